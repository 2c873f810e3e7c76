/*
 * Defines the EIBnet/IP device configuration request payload: a connection header followed by a
 * cEMI frame, bound by name to the inherited connHdr and cEmi fields. getDef returns the shared
 * static definition, and getRequestSID reports the device configuration request service ID for
 * this type.
 */
package com.welrator.eibnet.spi;

import com.welrator.eibbus.spi.emi.CEmiPayload;
import com.welrator.payload.FieldPayload;
import com.welrator.payload.Payload;
import com.welrator.payload.PayloadDef;
import com.welrator.payload.PayloadMemberDef;

/**
 * EIBnet/IP Device Configuration Request Frame
 * 
 */
public class EibNetDeviceConfigurationRequest extends EibNetPayloadRequest {

	/**
	 * create definition
	 */
	protected static class Definition extends PayloadDef {
		protected Definition() {
			super("EibNetDeviceConfigurationRequest",
					EibNetDeviceConfigurationRequest.class,
					new PayloadMemberDef[] {
							new FieldPayload("connHdr", ConnHdr.def),
							new FieldPayload("cEmi", CEmiPayload.def)

					});
		}

		public Payload newPayload() {
			return new EibNetDeviceConfigurationRequest();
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

	public EibNetDeviceConfigurationRequest() {
	}

	/**
	 * Only cEmi is assigned here; the connection header is left untouched.
	 */
	public EibNetDeviceConfigurationRequest(CEmiPayload cEmi) {
		this.cEmi = cEmi;
	}

	public int getRequestSID() {
		return EibNetPayload.SID_DEVICE_CONFIGURATION_REQUEST;
	}
}
