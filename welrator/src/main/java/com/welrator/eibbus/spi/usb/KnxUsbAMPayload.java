/*
 * Defines the wire layout of a KNX USB frame whose body is an Emi1AMPayload, an Emi2Payload, a
 * CEmiPayload or one of the four device feature payloads, and holds one such frame. A fixed header
 * comes first, then a body whose type is chosen by the protocolID and serviceID pair.
 */
package com.welrator.eibbus.spi.usb;

import com.welrator.eibbus.spi.emi.CEmiPayload;
import com.welrator.eibbus.spi.emi.Emi1AMPayload;
import com.welrator.eibbus.spi.emi.Emi2Payload;
import com.welrator.payload.CaseDef;
import com.welrator.payload.Const8;
import com.welrator.payload.FieldSwitch;
import com.welrator.payload.FieldUInt16;
import com.welrator.payload.FieldUInt8;
import com.welrator.payload.Payload;
import com.welrator.payload.PayloadDef;
import com.welrator.payload.PayloadMemberDef;

public class KnxUsbAMPayload extends KnxUsbPayload{
	static protected class Definition extends PayloadDef{
		protected Definition() {
			// Both IDs are needed to pick a case because service numbers repeat across protocols.
			// For example, serviceID 0x01 selects Emi1AMPayload under protocol 0x01 but
			// KnxUsbDeviceFeatureGet under protocol 0x0F.
			super("KnxUsb", KnxUsbAMPayload.class, new PayloadMemberDef[] { 
					new Const8(PROTO_VERSION), 
					new Const8(HEADER_SIZE),
					new FieldUInt16("bodyLen"),
					new FieldUInt8("protocolID"),
					new FieldUInt8("serviceID"),
					new FieldUInt16("manufacturerCode"),
					// body payload depends on protocolID and serviceID 
					new FieldSwitch("body", "protocolID", "serviceID", new CaseDef[] {
							new CaseDef(PID_KNX_Tunnel,  SID_KnxTunnel_EMI1,				Emi1AMPayload.def),
							new CaseDef(PID_KNX_Tunnel,  SID_KnxTunnel_EMI2,				Emi2Payload.def),
							new CaseDef(PID_KNX_Tunnel,  SID_KnxTunnel_cEMI,				CEmiPayload.def),
							new CaseDef(PID_BusAccFeatureService,  SID_DeviceFeatureGet,	KnxUsbDeviceFeatureGet.def),
							new CaseDef(PID_BusAccFeatureService,  SID_DeviceFeatureRes,	KnxUsbDeviceFeatureRes.def),
							new CaseDef(PID_BusAccFeatureService,  SID_DeviceFeatureSet,	KnxUsbDeviceFeatureSet.def),
							new CaseDef(PID_BusAccFeatureService,  SID_DeviceFeatureInfo,	KnxUsbDeviceFeatureInfo.def)
					}),
			});
		}
		
		public Payload newPayload(){
			return new KnxUsbAMPayload();
		}

		public void prepareToWrite(Payload p) {
			super.prepareToWrite(p);
			KnxUsbPayload pay = (KnxUsbPayload)p;
			
			// bodyLen is recomputed on every write, after the base preparation runs. It is the
			// body definition's size for this body, or 0 when no body is attached.
			if (pay.body != null)
				pay.bodyLen = pay.body.getDef().getSize(pay.body) ;
			else 
				pay.bodyLen = 0 ;
		}

	}
	
	static public final PayloadDef def = new Definition();
	public PayloadDef getDef(){
		return def ;
	}	
	
	public KnxUsbAMPayload(){
		super() ;
	}
	
	/**
	 * Attaches the body only, because protocolID and serviceID are not derived from it.
	 */
	public KnxUsbAMPayload(Payload b){
		super();
		setBody(b) ;
	}



}
