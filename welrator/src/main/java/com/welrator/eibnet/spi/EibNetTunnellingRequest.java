/*
 * Tunnelling request body: a connection header followed by a cEmi frame, both fields inherited
 * from EibNetPayloadRequest. The Definition fixes that order on the wire, and getRequestSID
 * returns the tunnelling request id for the outer frame.
 */
package com.welrator.eibnet.spi;

import com.welrator.eibbus.spi.emi.CEmiPayload;
import com.welrator.payload.FieldPayload;
import com.welrator.payload.Payload;
import com.welrator.payload.PayloadDef;
import com.welrator.payload.PayloadMemberDef;

public class EibNetTunnellingRequest extends EibNetPayloadRequest {


    protected static class Definition extends PayloadDef {
        protected Definition() {
            super("EibNetDeviceTunnellingRequest", EibNetTunnellingRequest.class, new PayloadMemberDef[] {
                    new FieldPayload("connHdr", ConnHdr.def),
                    new FieldPayload("cEmi", CEmiPayload.def)
                    });
        }

        @Override
        public Payload newPayload() {
            return new EibNetTunnellingRequest();
        }
    }
    public static final PayloadDef def = new Definition();
    @Override
    public PayloadDef getDef() {
        return def;
    }

    // ------------------------- payload --------------
    
    public EibNetTunnellingRequest() {
    }

    /**
     * Only the frame is set here; connHdr keeps the fresh instance created by the base class.
     */
    public EibNetTunnellingRequest(CEmiPayload cEmi) {
        this.cEmi = cEmi;
    }

    @Override
    public int getRequestSID() {
        return EibNetPayload.SID_TUNNELLING_REQUEST;
    }
    
}
