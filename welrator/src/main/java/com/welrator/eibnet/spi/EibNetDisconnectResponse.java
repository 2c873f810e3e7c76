/*
 * Defines the EIBnet/IP disconnect response payload: a one-byte channel ID followed by a one-byte
 * status, with E_NO_ERROR and E_CONNECTION_ID as the status codes named here. The static
 * definition maps both bytes onto the public fields, and the two-argument constructor builds a
 * reply directly.
 */
package com.welrator.eibnet.spi;

import com.welrator.payload.FieldUInt8;
import com.welrator.payload.Payload;
import com.welrator.payload.PayloadDef;
import com.welrator.payload.PayloadMemberDef;

/**
 * EIBnet/IP Disconnect Response Frame
 * 
 */
public class EibNetDisconnectResponse extends EibNetPayloadBase {

	// -- No Error
	public static final int E_NO_ERROR = 0x00;

	// -- Invalid Fields Error

	public static final int E_CONNECTION_ID = 0x21;

	public int channelID;
	/**
	 * Normally set to one of the status constants above; it is encoded as a single unsigned byte.
	 */
	public int status;

	/**
	 * create definition
	 */
	protected static class Definition extends PayloadDef {
		protected Definition() {
			super("EibNetDisconnectResponse", EibNetDisconnectResponse.class,
					new PayloadMemberDef[] { new FieldUInt8("channelID"),
							new FieldUInt8("status") });
		}

		public Payload newPayload() {
			return new EibNetDisconnectResponse();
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

	public EibNetDisconnectResponse() {
	}

	public EibNetDisconnectResponse(int channelID, int status) {
		this.channelID = channelID;
		this.status = status;
	}
}
