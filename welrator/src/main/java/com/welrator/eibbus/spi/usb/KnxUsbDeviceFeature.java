/*
 * Holds the feature identifiers 1 to 5 and the two getters shared by the get, response, set and
 * info device feature payloads.
 */
package com.welrator.eibbus.spi.usb;

public interface KnxUsbDeviceFeature {
    static final int FID_SupportedEmiTypes = 1 ;
    static final int FID_HostDeviceDescriptorType = 2 ;
    static final int FID_BusConnectionStatus = 3 ;
    static final int FID_KnxManufacturerCode = 4 ;
    static final int FID_ActiveEmiType = 5 ;
    
    public int getFeatureID() ;
    public int getValue();
}
