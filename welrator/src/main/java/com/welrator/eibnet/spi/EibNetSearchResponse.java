/*
 * Search response body: an HPAI followed by two mandatory DIB blocks and an optional third. The
 * optional block has no marker of its own. Its presence is therefore inferred from the outer
 * frame's totalLen minus what has already been decoded, which ties this body to being decoded
 * inside an EibNetPayload.
 */
package com.welrator.eibnet.spi;

import com.welrator.payload.FieldPayload;
import com.welrator.payload.FieldPayloadOpt;
import com.welrator.payload.Payload;
import com.welrator.payload.PayloadDef;
import com.welrator.payload.PayloadMemberDef;

public class EibNetSearchResponse extends EibNetPayloadBase {

    protected static class Definition extends PayloadDef {
        protected Definition() {
            super("EibNetSearchResponse", EibNetSearchResponse.class, new PayloadMemberDef[] {
                    new FieldHPAI("hpai"),
                    new FieldPayload("hardwareDib", DIBPayload.def),
                    new FieldPayload("serviceDib", DIBPayload.def),
                    new FieldPayloadOpt("manufacturerDib", DIBPayload.def) {
                        // present only if bytes remain after the mandatory parts
                        @Override
                        protected boolean exists(Payload parentPayload, Payload payload) {
                            // The parent cast assumes this body sits inside the EibNet frame;
                            // under any other parent it throws ClassCastException.
                            EibNetPayload parent = (EibNetPayload)parentPayload;
                            EibNetSearchResponse p = (EibNetSearchResponse)payload;
                            // Example: totalLen 80 minus 6 header, 8 HPAI, 54 hardware and 10
                            // service bytes leaves 2, so the optional DIB is read; exactly 0 left
                            // means it is absent. hpai and both DIBs must already be decoded at
                            // this point.
                            int len = parent.totalLen - EibNetPayload.HEADER_SIZE;
                            len -= p.hpai.getSize();
                            len -= DIBPayload.def.getSize(p.hardwareDib);
                            len -= DIBPayload.def.getSize(p.serviceDib);
                            return len>0;
                        }
                    }
                    });
        }

        @Override
        public Payload newPayload() {
            return new EibNetSearchResponse();
        }
    }
    public static final PayloadDef def = new Definition();
    @Override
    public PayloadDef getDef() {
        return def;
    }

    // ------------------------- payload --------------
    public HPAI hpai = null;
    public DIBPayload hardwareDib = null;
    public DIBPayload serviceDib = null;
    public DIBPayload manufacturerDib = null;
    
    public EibNetSearchResponse() {
    }

    public EibNetSearchResponse(HPAI hpai) {
        this.hpai = hpai;
    }

    @Override
    public void release() {
        super.release();
    }
    
}
