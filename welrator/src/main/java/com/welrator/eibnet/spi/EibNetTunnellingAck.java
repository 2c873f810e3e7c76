/*
 * Tunnelling acknowledgement body whose wire form is only the connection header inherited from
 * EibNetPayloadAck. It adds one status code to the shared set. The Definition maps the inherited
 * connHdr field, so no field is declared here.
 */
package com.welrator.eibnet.spi;

import com.welrator.payload.FieldPayload;
import com.welrator.payload.Payload;
import com.welrator.payload.PayloadDef;
import com.welrator.payload.PayloadMemberDef;

public class EibNetTunnellingAck extends EibNetPayloadAck {
    //ACK status
    public static final int E_TUNNELLING_LAYER = 0x29;

    protected static class Definition extends PayloadDef {
        protected Definition() {
            super("EibNetTunnellingAck", EibNetTunnellingAck.class, new PayloadMemberDef[] {
                    new FieldPayload("connHdr", ConnHdr.def)
                    });
        }

        @Override
        public Payload newPayload() {
            return new EibNetTunnellingAck();
        }
    }
    public static final PayloadDef def = new Definition();
    @Override
    public PayloadDef getDef() {
        return def;
    }
    
}
