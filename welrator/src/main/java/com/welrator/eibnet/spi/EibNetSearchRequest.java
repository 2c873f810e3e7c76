/*
 * Search request body consisting of a single HPAI, read and written through FieldHPAI, which
 * creates the HPAI when decoding into an instance where it is null.
 */
package com.welrator.eibnet.spi;

import com.welrator.payload.Payload;
import com.welrator.payload.PayloadDef;
import com.welrator.payload.PayloadMemberDef;

public class EibNetSearchRequest extends EibNetPayloadBase {

    protected static class Definition extends PayloadDef {
        protected Definition() {
            super("EibNetSearchRequest", EibNetSearchRequest.class, new PayloadMemberDef[] {
                    new FieldHPAI("hpai")
                    });
        }

        @Override
        public Payload newPayload() {
            return new EibNetSearchRequest();
        }
    }
    public static final PayloadDef def = new Definition();
    @Override
    public PayloadDef getDef() {
        return def;
    }

    // ------------------------- payload --------------
    public HPAI hpai = null;
    
    public EibNetSearchRequest() {
    }

    public EibNetSearchRequest(HPAI hpai) {
        this.hpai = hpai;
    }

}
