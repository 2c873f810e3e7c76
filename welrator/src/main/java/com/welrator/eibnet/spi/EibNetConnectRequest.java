/*
 * Payload of a CONNECT_REQUEST: the control endpoint HPAI, the data endpoint HPAI and the CRI.
 * These are read and written in that order through the member definitions, and each definition's
 * name matches the public field it fills.
 */
package com.welrator.eibnet.spi;

import com.welrator.payload.Payload;
import com.welrator.payload.PayloadDef;
import com.welrator.payload.PayloadMemberDef;

/**
 * CONNECT_REQUEST service payload
 */
public class EibNetConnectRequest extends EibNetPayloadBase
{
    //TODO Can't set/get CRD&CRD for custom CRI types
    public HPAI controlEndpoint = null;
    public HPAI dataEndpoint = null;
    public CRI cri = null;



    protected static class Definition extends PayloadDef
    {
        protected Definition()
        {
            super("EibNetConnectRequest", EibNetConnectRequest.class,
                new PayloadMemberDef[] {
        /*0x08*/    new FieldHPAI("controlEndpoint"),
        /*0x08*/    new FieldHPAI("dataEndpoint"),
        /*0x04+*/   new FieldCRI("cri")
                });
        }

        @Override
        public Payload newPayload()
        {
            return new EibNetConnectRequest();
        }
    }



    /**
     * A single shared Definition is returned by every instance's getDef.
     */
    public static final PayloadDef def=new Definition();
    @Override
    public PayloadDef getDef()
    {
        return def;
    }

    public EibNetConnectRequest()
    {
    }

    /**
     * The given objects are stored as they are, not copied.
     */
    public EibNetConnectRequest(HPAI controlEndpoint, HPAI dataEndpoint, CRI cri)
    {
        this.controlEndpoint = controlEndpoint;
        this.dataEndpoint = dataEndpoint;
        this.cri = cri;
    }

}
