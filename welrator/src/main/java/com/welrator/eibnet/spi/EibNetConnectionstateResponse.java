package com.welrator.eibnet.spi;

import com.welrator.payload.FieldUInt8;
import com.welrator.payload.Payload;
import com.welrator.payload.PayloadDef;
import com.welrator.payload.PayloadMemberDef;

/**
 * CONNECTIONSTATE_RESPONSE service payload
 */
public class EibNetConnectionstateResponse extends EibNetPayloadBase
{
    /**
     * Status codes carried in the status field of a connection-state response.
     */
    public final static int E_NO_ERROR               =0x00; //The connection is fully operational.
    public final static int E_TUNNEL_UNKNOWN         =0x15; //The KNXnet/IP server device could not find an active data connection with the requested channel ID.
    public final static int E_CONNECTION_ID          =0x21; //The KNXnet/IP server device could not find an active connection with the requested communication channel ID.
    public final static int E_DATA_CONNECTION        =0x26; //The KNXnet/IP server device detected an error concerning the data connection with the requested channel ID.
    public final static int E_KNX_CONNECTION         =0x27; //The KNXnet/IP server device detected an error concerning the EIB bus / KNX subsystem connection with the requested communication channel ID.

    /**
     * Both fields are serialised as single unsigned octets, so only values 0 to 255 fit.
     */
    public int channelID;
    public int status;

    protected static class Definition extends PayloadDef
    {
        protected Definition()
        {
            super("EibNetConnectionstateResponse", EibNetConnectionstateResponse.class,
                new PayloadMemberDef[] {
                    new FieldUInt8("channelID"),
                    new FieldUInt8("status")
                });
        }

        @Override
        public Payload newPayload()
        {
            return new EibNetConnectionstateResponse();
        }
    }

    public static final PayloadDef def=new Definition();
    @Override
    public PayloadDef getDef()
    {
        return def;
    }

    public EibNetConnectionstateResponse()
    {
    }

    public EibNetConnectionstateResponse(int channelID, int status)
    {
        this.channelID = channelID;
        this.status = status;
    }
}
