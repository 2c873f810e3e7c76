/*
 * Defines the EIBnet/IP device configuration acknowledge payload, which carries only a connection
 * header in the ConnHdr format. Its Definition names that member "connHdr", builds blank instances
 * through newPayload and is shared as the static def that getDef returns.
 */
package com.welrator.eibnet.spi;

import com.welrator.payload.FieldPayload;
import com.welrator.payload.Payload;
import com.welrator.payload.PayloadDef;
import com.welrator.payload.PayloadMemberDef;

/**
 * EibNet/IP Device Configuration Acknowledge frame
 */
public class EibNetDeviceConfigurationAck extends EibNetPayloadAck {

	/**
	 * create definition
	 */
	protected static class Definition extends PayloadDef {
		protected Definition() {
			super("EibNetDeviceConfigurationAck",
					EibNetDeviceConfigurationAck.class,
					new PayloadMemberDef[] { new FieldPayload("connHdr",
							ConnHdr.def) });
		}

		public Payload newPayload() {
			return new EibNetDeviceConfigurationAck();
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
}
