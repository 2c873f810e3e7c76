/*
 * Routing indication body consisting of a single cEmi frame, which the payload layer reads and
 * writes through CEmiPayload.def. Decoding obtains empty instances from newPayload, and senders
 * pass a ready frame to the constructor. getRequestSID gives the service id that the outer frame
 * must carry for this body.
 */
package com.welrator.eibnet.spi;

import com.welrator.eibbus.spi.emi.CEmiPayload;
import com.welrator.payload.FieldPayload;
import com.welrator.payload.Payload;
import com.welrator.payload.PayloadDef;
import com.welrator.payload.PayloadMemberDef;

public class EibNetRoutingIndication extends EibNetPayloadBase {


    protected static class Definition extends PayloadDef {
        protected Definition() {
            super("EibNetRoutingIndication", EibNetRoutingIndication.class, new PayloadMemberDef[] {
                    new FieldPayload("cEmi", CEmiPayload.def)
                    });
        }

        @Override
        public Payload newPayload() {
            return new EibNetRoutingIndication();
        }
    }
    public static final PayloadDef def = new Definition();
    @Override
    public PayloadDef getDef() {
        return def;
    }

    // ------------------------- payload --------------
    public CEmiPayload cEmi = null;
    
    public EibNetRoutingIndication() {
    }

    public EibNetRoutingIndication(CEmiPayload cEmi) {
        this.cEmi = cEmi;
    }

    public int getRequestSID() {
        return EibNetPayload.SID_ROUTING_INDICATION;
    }
    
}
