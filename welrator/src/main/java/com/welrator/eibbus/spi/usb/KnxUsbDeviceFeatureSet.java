/*
 * Builds a device feature set message, which is a featureID followed by a value whose payload
 * width depends on the ID. The public constructor picks that payload itself, so the encoded width
 * agrees with the switch cases in the Definition.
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

public class KnxUsbDeviceFeatureSet extends Payload implements KnxUsbDeviceFeature {
	static protected class Definition extends PayloadDef{
		protected Definition() {
			super("DeviceFeatureSet", KnxUsbDeviceFeatureSet.class, new PayloadMemberDef[] { 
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
			return new KnxUsbDeviceFeatureSet();
		}

	}
	
	static public final PayloadDef def = new Definition();
	public PayloadDef getDef(){
		return def ;
	}
	
	public int featureID;
	public PayloadUInt data = null;
	
	protected KnxUsbDeviceFeatureSet() {
		super();
	}
	
	public KnxUsbDeviceFeatureSet(int _featureID, int value) {
		super();
		featureID = _featureID;
		// Mirrors the switch cases in the Definition: IDs 1, 2 and 4 get a PayloadUInt16, and IDs
		// 3 and 5 get a PayloadUInt8. For example, passing FID_ActiveEmiType with value v stores
		// PayloadUInt8(v).
		switch(featureID) {
		case FID_SupportedEmiTypes:
		case FID_HostDeviceDescriptorType:
		case FID_KnxManufacturerCode:
			data = new PayloadUInt16(value);
			break;
		case FID_BusConnectionStatus:
		case FID_ActiveEmiType:
			data = new PayloadUInt8(value);
			break;
		// Any other ID logs an error and throws NullPointerException, so no instance is returned.
		default:
		    log.error("BUG! Unimplemented protocol case!");
		    throw new NullPointerException();
		}
	}
	
    public int getFeatureID() {
		return featureID;
	}

    /**
     * Returns -1 only when data is null, as for an instance made by the protected constructor.
     */
    public int getValue() {
		return (data != null)? data.getValue(): -1 ;
	}

}
