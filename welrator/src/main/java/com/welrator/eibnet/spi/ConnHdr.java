/*
 * Declares a four-byte connection header payload: a constant size byte of 4 followed by one-byte
 * channelID, sequenceCounter and status, with Definition supplying the layout and factory to the
 * payload framework.
 */
package com.welrator.eibnet.spi;

import com.welrator.payload.Const8;
import com.welrator.payload.FieldUInt8;
import com.welrator.payload.Payload;
import com.welrator.payload.PayloadDef;
import com.welrator.payload.PayloadMemberDef;

public class ConnHdr extends EibNetPayloadBase {
	protected static final int HEADER_SIZE = 0x04;
	
	public int channelID;
	public int sequenceCounter;
	public int status;
	
	protected static class Definition extends PayloadDef {
		protected Definition() {
			super("ConnHdr", ConnHdr.class, new PayloadMemberDef[] {
				new Const8(HEADER_SIZE),
				new FieldUInt8("channelID"),
				new FieldUInt8("sequenceCounter"),
				new FieldUInt8("status")
			});
		}
		
		public Payload newPayload() {
			return new ConnHdr();
		}
	}
	
	/**
	 * Shared definition that getDef returns for every ConnHdr.
	 */
	public static final PayloadDef def = new Definition();
	
	public PayloadDef getDef() {
		return def;
	}
}
