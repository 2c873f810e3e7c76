/*
 * Payload of a CONNECTIONSTATE_REQUEST: a one-byte channel ID, a reserved byte and the control
 * endpoint HPAI, serialized in that order through the member definitions. The two-argument
 * constructor sets the reserved byte to 0, and the empty one leaves every field at its default for
 * reading.
 */
package com.welrator.eibnet.spi;

import com.welrator.payload.FieldUInt8;
import com.welrator.payload.Payload;
import com.welrator.payload.PayloadDef;
import com.welrator.payload.PayloadMemberDef;

/**
 * CONNECTIONSTATE_REQUEST service payload
 */
public class EibNetConnectionstateRequest extends EibNetPayloadBase
{
    public int channelID;
    public int unused;
    public HPAI controlEndpoint = null;

    protected static class Definition extends PayloadDef
    {
        protected Definition()
        {
            super("EibNetConnectionstateRequest", EibNetConnectionstateRequest.class,
                new PayloadMemberDef[] {
                    new FieldUInt8("channelID"),
                    new FieldUInt8("unused"),//reserved, zero
        /*0x08*/    new FieldHPAI("controlEndpoint")
                });
        }

        @Override
        public Payload newPayload()
        {
            return new EibNetConnectionstateRequest();
        }
    }

    /**
     * One shared Definition serves every instance.
     */
    public static final PayloadDef def=new Definition();
    @Override
    public PayloadDef getDef()
    {
        return def;
    }

    public EibNetConnectionstateRequest()
    {
    }

    public EibNetConnectionstateRequest(int channelID, HPAI controlEndpoint)
    {
        this.channelID = channelID;
        this.unused = 0;
        this.controlEndpoint = controlEndpoint;
    }

}
