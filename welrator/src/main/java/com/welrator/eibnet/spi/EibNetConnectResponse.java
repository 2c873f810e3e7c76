package com.welrator.eibnet.spi;

import com.welrator.payload.FieldUInt8;
import com.welrator.payload.Payload;
import com.welrator.payload.PayloadDef;
import com.welrator.payload.PayloadMemberDef;

/**
 * CONNECT_RESPONSE service payload
 */
public class EibNetConnectResponse extends EibNetPayloadBase
{
    /**
     * Status codes carried in the status field; the constant comments describe each one.
     */
    public final static int E_NO_ERROR               =0x00; //The connection was established successfully.
    public final static int E_HOST_PROTOCOL_TYPE     =0x01; //The KNXnet/IP server device does not support the requested protocol.
    public final static int E_VERSION_NOT_SUPPORTED  =0x02; //The KNXnet/IP server device does not support the requested protocol version.
    public final static int E_SEQUENCE_NUMBER        =0x04; //The KNXnet/IP server device detected an error concerning the sequence number of the received KNXnet/IP frame.

    public final static int E_CONNECTION_TYPE        =0x22; //The KNXnet/IP server device does not support the requested connection type.
    public final static int E_CONNECTION_OPTION      =0x23; //The KNXnet/IP server device does not support one or more requested connection options.
    public final static int E_NO_MORE_CONNECTIONS    =0x24; //The KNXnet/IP server device could not accept the new data connection (Maximum amount of connections is reached).

    public final static int E_TUNNELLING_LAYER       =0x29; //The KNXnet/IP server device does not support the requested tunneling layer.



    public int channelID;
    public int status;
    public HPAI dataEndpoint = null;
    public CRD crd = null;



    protected static class Definition extends PayloadDef
    {
        protected Definition()
        {
            // Member order is the wire order: channel ID, status, data endpoint HPAI, then the
            // variable-length CRD.
            super("EibNetConnectResponse", EibNetConnectResponse.class,
                new PayloadMemberDef[] {
                    new FieldUInt8("channelID"),
                    new FieldUInt8("status"),
        /*0x08*/    new FieldHPAI("dataEndpoint"),
        /*0x02+*/   new FieldCRD("crd")
                });
        }

        @Override
        public Payload newPayload()
        {
            return new EibNetConnectResponse();
        }
    }



    public static final PayloadDef def=new Definition();
    @Override
    public PayloadDef getDef()
    {
        return def;
    }

    public EibNetConnectResponse()
    {
    }

    public EibNetConnectResponse(int channelID, int status, HPAI dataEndpoint, CRD crd)
    {
        this.channelID = channelID;
        this.status = status;
        this.dataEndpoint = dataEndpoint;
        this.crd = crd;
    }

}
