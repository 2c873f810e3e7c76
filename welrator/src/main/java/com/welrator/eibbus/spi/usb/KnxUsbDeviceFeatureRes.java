/*
 * Models a device feature response, in which the featureID field chooses, through the static
 * Definition's switch, a 16-bit or 8-bit value payload stored as data. getFeatureID and getValue
 * expose both values through KnxUsbDeviceFeature.
 */
package com.welrator.eibbus.spi.usb;

import com.welrator.payload.CaseDef;
import com.welrator.payload.FieldSwitch;
import com.welrator.payload.FieldUInt8;
import com.welrator.payload.Payload;
import com.welrator.payload.PayloadDef;
import com.welrator.payload.PayloadMemberDef;
import com.welrator.payload.PayloadUInt;
import com.welrator.payload.PayloadUInt16;
import com.welrator.payload.PayloadUInt8;

public class KnxUsbDeviceFeatureRes extends Payload implements KnxUsbDeviceFeature {
	static protected class Definition extends PayloadDef{
		protected Definition() {
			// FID_SupportedEmiTypes, FID_HostDeviceDescriptorType and FID_KnxManufacturerCode use
			// PayloadUInt16, while FID_BusConnectionStatus and FID_ActiveEmiType use PayloadUInt8.
			super("DeviceFeatureRes", KnxUsbDeviceFeatureRes.class, new PayloadMemberDef[] { 
					new FieldUInt8("featureID"),
					new FieldSwitch("data", "featureID", new CaseDef[]{
							
							new CaseDef(FID_SupportedEmiTypes, 				PayloadUInt16.def),
							new CaseDef(FID_HostDeviceDescriptorType,		PayloadUInt16.def),
							new CaseDef(FID_BusConnectionStatus,			PayloadUInt8.def),
							new CaseDef(FID_KnxManufacturerCode,			PayloadUInt16.def),
							new CaseDef(FID_ActiveEmiType,					PayloadUInt8.def),
					
					}) 
			
			});

		}
		
		public Payload newPayload(){
			return new KnxUsbDeviceFeatureRes();
		}
		
	}
	
	static public final PayloadDef def = new Definition();
	public PayloadDef getDef(){
		return def ;
	}
	
	public int featureID;
	public PayloadUInt data = null;
	
	protected KnxUsbDeviceFeatureRes() {
		super();
	}
	
	/**
	 * Records the ID only and leaves data null.
	 */
	protected KnxUsbDeviceFeatureRes(int _featureID) {
		super();
		featureID = _featureID;
	}

    public int getFeatureID() {
		return featureID;
	}

    /**
     * Returns -1 while no value payload is attached, as is the case after either protected
     * constructor.
     */
    public int getValue() {
		return (data != null)? data.getValue(): -1 ;
	}

}
