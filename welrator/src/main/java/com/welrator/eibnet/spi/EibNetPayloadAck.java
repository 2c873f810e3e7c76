/*
 * Common base for acknowledgement bodies, holding shared status codes and a connection header that
 * is created up front, so it is non-null on a new instance.
 */
package com.welrator.eibnet.spi;

public abstract class EibNetPayloadAck extends EibNetPayloadBase {

    public static final int E_NO_ERROR = 0x00;
    public static final int E_HOST_PROTOCOL_TYPE = 0x01;
    public static final int E_VERSION_NOT_SUPPORTED = 0x02;
    public static final int E_SEQUENCE_NUMBER = 0x04;

    
    //ACK status
    public static final int E_CONNECTION_ID = 0x21;
    

    // ------------------------- payload --------------
    public ConnHdr connHdr = new ConnHdr();

    public EibNetPayloadAck() {
    }

}
