/*
 * Carries a device feature get request whose only encoded member is the featureID field. The
 * static Definition maps that field to the public featureID, and newPayload returns empty
 * instances.
 */
package com.welrator.eibbus.spi.usb;

import com.welrator.payload.FieldUInt8;
import com.welrator.payload.Payload;
import com.welrator.payload.PayloadDef;
import com.welrator.payload.PayloadMemberDef;

public class KnxUsbDeviceFeatureGet extends Payload implements KnxUsbDeviceFeature{
	static protected class Definition extends PayloadDef{
		protected Definition() {
			super("DeviceFeatureGet", KnxUsbDeviceFeatureGet.class, new PayloadMemberDef[] { 
					new FieldUInt8("featureID"),
			});
		}
		
		public Payload newPayload(){
			return new KnxUsbDeviceFeatureGet();
		}
		

	}
	
	static public final PayloadDef def = new Definition();
	public PayloadDef getDef(){
		return def ;
	}	
	
	public int featureID;
	
	protected KnxUsbDeviceFeatureGet() {
		super();
	}
	
	public KnxUsbDeviceFeatureGet(int _featureID) {
		super();
		featureID = _featureID;
	}
	
    public int getFeatureID() {
		return featureID;
	}

    /**
     * A get request carries no value, so this always returns -1.
     */
    public int getValue() {
		return -1;
	}

}
