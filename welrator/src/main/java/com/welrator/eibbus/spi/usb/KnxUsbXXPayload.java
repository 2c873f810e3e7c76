/*
 * Describes a KNX USB frame layout whose EMI1 case uses Emi1XXPayload, and carries one frame of
 * it. Reading and writing go through the shared static def: a constant version and header size,
 * then the length, protocol, service and manufacturer fields, then a body chosen by the two IDs.
 */
package com.welrator.eibbus.spi.usb;

import com.welrator.eibbus.spi.emi.CEmiPayload;
import com.welrator.eibbus.spi.emi.Emi1XXPayload;
import com.welrator.eibbus.spi.emi.Emi2Payload;
import com.welrator.payload.CaseDef;
import com.welrator.payload.Const8;
import com.welrator.payload.FieldSwitch;
import com.welrator.payload.FieldUInt16;
import com.welrator.payload.FieldUInt8;
import com.welrator.payload.Payload;
import com.welrator.payload.PayloadDef;
import com.welrator.payload.PayloadMemberDef;

public class KnxUsbXXPayload extends KnxUsbPayload{
	static protected class Definition extends PayloadDef{
		protected Definition() {
			// Seven cases cover three tunnel services under protocol 0x01 and four feature
			// services under protocol 0x0F. Other protocol IDs, such as PID_MBus_Tunnel, have no
			// case here.
			super("KnxUsb", KnxUsbXXPayload.class, new PayloadMemberDef[] { 
					new Const8(PROTO_VERSION), 
					new Const8(HEADER_SIZE),
					new FieldUInt16("bodyLen"),
					new FieldUInt8("protocolID"),
					new FieldUInt8("serviceID"),
					new FieldUInt16("manufacturerCode"),
					// body payload depends on protocolID and serviceID
					new FieldSwitch("body", "protocolID", "serviceID", new CaseDef[] {
							new CaseDef(PID_KNX_Tunnel,  SID_KnxTunnel_EMI1,				Emi1XXPayload.def),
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
			return new KnxUsbXXPayload();
		}
		
		public void prepareToWrite(Payload p) {
			super.prepareToWrite(p);
			KnxUsbPayload pay = (KnxUsbPayload)p;
			
			// Runs after the base preparation and derives bodyLen from the body's encoded size, or
			// sets it to 0 when there is no body.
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
	
	public KnxUsbXXPayload(){
		super() ;
	}
	
	/**
	 * The protocolID and serviceID are not derived from the body.
	 */
	public KnxUsbXXPayload(Payload b){
		super();
		setBody(b) ;
	}



}
