/*
 * Shared base for the KNX USB frame variants, holding the header field values and the body and
 * defining the constants that their layouts use. Protocol IDs and service IDs are read as pairs,
 * since service numbers repeat between the tunnel protocol and the feature protocol.
 */
package com.welrator.eibbus.spi.usb;

import com.welrator.payload.Payload;

public abstract class KnxUsbPayload extends Payload {
	/**
	 * Written as the two leading constant members of each variant's layout.
	 */
	protected final static int  PROTO_VERSION = 0 ;
	protected final static int  HEADER_SIZE = 8 ;
	
	public final static int PID_KNX_Tunnel = 0x01;
    public final static int PID_MBus_Tunnel	= 0x02;
    public final static int PID_BatiBus_Tunnel = 0x03;
    public final static int PID_BusAccFeatureService	= 0x0F;
    
    public final static int SID_KnxTunnel_EMI1 = 0x01;
    public final static int SID_KnxTunnel_EMI2 = 0x02;
    public final static int SID_KnxTunnel_cEMI = 0x03;

    public final static int SID_DeviceFeatureGet = 0x01;
    public final static int SID_DeviceFeatureRes = 0x02;
    public final static int SID_DeviceFeatureSet = 0x03;
    public final static int SID_DeviceFeatureInfo = 0x04;

	/**
	 * Set by prepareToWrite in each variant rather than by callers.
	 */
	public int bodyLen ;
	public int protocolID;
	public int serviceID;
	public int manufacturerCode;
	
	// the body payload, selected by protocolID and serviceID : an EMI frame or a device feature service
	public Payload body = null;
	
	public KnxUsbPayload(){
		super() ;
	}

	public KnxUsbPayload(Payload b){
		super();
		setBody(b) ;
	}

	public void setBody(Payload b) {
		body = b ;
	}
	
	public void release() {
		super.release();
	}

}
