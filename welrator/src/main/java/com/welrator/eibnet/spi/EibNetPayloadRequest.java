/*
 * Base for connection-bound request bodies: reports its service id, carries a pre-created
 * connection header and an unset cEmi frame.
 */
package com.welrator.eibnet.spi;

import com.welrator.eibbus.spi.emi.CEmiPayload;

public abstract class EibNetPayloadRequest extends EibNetPayloadBase {
    public abstract int getRequestSID();

    // ------------------------- payload --------------
    public ConnHdr connHdr = new ConnHdr();//4
    public CEmiPayload cEmi = null;

    public EibNetPayloadRequest() {
    }

    
}
