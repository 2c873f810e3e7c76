/*
 * Defines the EIBnet/IP disconnect request payload: a one-byte channel ID, a one-byte reserved
 * field and the control endpoint HPAI, in that order. The definition maps these by name onto the
 * public fields, and instances come either blank from newPayload or filled in by the constructor.
 */
package com.welrator.eibnet.spi;

import com.welrator.payload.FieldUInt8;
import com.welrator.payload.Payload;
import com.welrator.payload.PayloadDef;
import com.welrator.payload.PayloadMemberDef;

/**
 * EIBnet/IP Disconnect Request Frame
 * 
 */
public class EibNetDisconnectRequest extends EibNetPayloadBase {

	public int channelID;
	public int unused; // reserved, always zero
	public HPAI controlEndpoint = null;

	/**
	 * create definition
	 */
	protected static class Definition extends PayloadDef {
		protected Definition() {
			super("EibNetDisconnectRequest", EibNetDisconnectRequest.class,
					new PayloadMemberDef[] { new FieldUInt8("channelID"),
							new FieldUInt8("unused"),
							new FieldHPAI("controlEndpoint") });
		}

		public Payload newPayload() {
			return new EibNetDisconnectRequest();
		}
	}

	public static final PayloadDef def = new Definition();

	/**
	 * return definition
	 * 
	 * @return
	 */

	public PayloadDef getDef() {
		return def;
	}

	public EibNetDisconnectRequest() {
	}

	public EibNetDisconnectRequest(int channelID, HPAI controlEndpoint) {
		this.channelID = channelID;
		// Sets the reserved byte explicitly so an encoded request carries 0 there.
		this.unused = 0;
		this.controlEndpoint = controlEndpoint;
	}
}
