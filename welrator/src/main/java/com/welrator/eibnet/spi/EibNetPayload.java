/*
 * Defines the outer frame that wraps each EibNet service message: a fixed two-byte prefix, a
 * 16-bit service id, a 16-bit total length and a body. The nested Definition describes this layout
 * to the generic payload reader and writer. Its FieldSwitch chooses the body definition from the
 * service id by matching it against the case table. Before writing, prepareToWrite recomputes
 * totalLen from the body's size, so callers set only serviceID and the body. release frees the
 * body together with the frame.
 */
package com.welrator.eibnet.spi;

import com.welrator.payload.CaseDef;
import com.welrator.payload.Const8;
import com.welrator.payload.FieldSwitch;
import com.welrator.payload.FieldUInt16;
import com.welrator.payload.Payload;
import com.welrator.payload.PayloadDef;
import com.welrator.payload.PayloadMemberDef;

public class EibNetPayload extends EibNetPayloadBase {
    /** Protocol version (1.0) */
    protected static final int PROTO_VERSION = 0x10;
    /**
     * The header is 1 byte size + 1 byte version + 2 bytes service id + 2 bytes total length = 6
     * bytes, so this value is also what the first header byte carries.
     */
    protected static final int HEADER_SIZE = 6;
    
    /**
     * Service ids; the ids within each group below share their high byte, and every id listed here
     * appears as a case in the Definition so its body can be decoded.
     */
    public static final int SID_SEARCH_REQUEST = 0x0201;
    public static final int SID_SEARCH_RESPONSE = 0x0202;
    public static final int SID_DESCRIPTION_REQUEST = 0x0203;
    public static final int SID_DESCRIPTION_RESPONSE = 0x0204;
    public static final int SID_CONNECT_REQUEST = 0x0205;
    public static final int SID_CONNECT_RESPONSE = 0x0206;
    public static final int SID_CONNECTIONSTATE_REQUEST = 0x0207;
    public static final int SID_CONNECTIONSTATE_RESPONSE = 0x0208;
    public static final int SID_DISCONNECT_REQUEST = 0x0209;
    public static final int SID_DISCONNECT_RESPONSE = 0x020A;
    
    public static final int SID_DEVICE_CONFIGURATION_REQUEST = 0x0310;
    public static final int SID_DEVICE_CONFIGURATION_ACK = 0x0311;
    
    public static final int SID_TUNNELLING_REQUEST = 0x0420;
    public static final int SID_TUNNELLING_ACK = 0x0421;
    
    public static final int SID_ROUTING_INDICATION = 0x0530;
    public static final int SID_ROUTING_LOST_MESSAGE = 0x0531;
    
    // ------------------------- Header --------------
    // constant 0x06 (HeaderSize)
    // constant 0x10 (PROTOCOL_VERSION=1.0)
    public int serviceID; //16
    /**
     * Frame length in bytes including the 6-byte header; prepareToWrite overwrites it before
     * writing, and after reading, the search response's optional-DIB check relies on it.
     */
    public int totalLen; //16
    public int protocolID; //16

    // ------------------------- Header --------------
    public Payload body = null;

    protected static class Definition extends PayloadDef {
        protected Definition() {
            // Member order is the wire order: serviceID is decoded before the FieldSwitch consults
            // it to pick the body definition.
            super("EibNet", EibNetPayload.class, new PayloadMemberDef[] {
                    new Const8(HEADER_SIZE),
                    new Const8(PROTO_VERSION),
                    new FieldUInt16("serviceID"),
                    new FieldUInt16("totalLen"),
                    new FieldSwitch("body", "serviceID", new CaseDef[] {
                        new CaseDef(SID_SEARCH_REQUEST, EibNetSearchRequest.def),
                        new CaseDef(SID_SEARCH_RESPONSE, EibNetSearchResponse.def),
                        new CaseDef(SID_DESCRIPTION_REQUEST, EibNetDescriptionRequest.def),
                        new CaseDef(SID_DESCRIPTION_RESPONSE, EibNetDescriptionResponse.def),
                        new CaseDef(SID_CONNECT_REQUEST, EibNetConnectRequest.def),
                        new CaseDef(SID_CONNECT_RESPONSE, EibNetConnectResponse.def),
                        new CaseDef(SID_CONNECTIONSTATE_REQUEST, EibNetConnectionstateRequest.def),
                        new CaseDef(SID_CONNECTIONSTATE_RESPONSE, EibNetConnectionstateResponse.def),
                        new CaseDef(SID_DISCONNECT_REQUEST, EibNetDisconnectRequest.def),
                        new CaseDef(SID_DISCONNECT_RESPONSE, EibNetDisconnectResponse.def),
                        new CaseDef(SID_DEVICE_CONFIGURATION_REQUEST, EibNetDeviceConfigurationRequest.def),
                        new CaseDef(SID_DEVICE_CONFIGURATION_ACK, EibNetDeviceConfigurationAck.def),
                        new CaseDef(SID_TUNNELLING_REQUEST, EibNetTunnellingRequest.def),
                        new CaseDef(SID_TUNNELLING_ACK, EibNetTunnellingAck.def),
                        new CaseDef(SID_ROUTING_INDICATION, EibNetRoutingIndication.def),
                        new CaseDef(SID_ROUTING_LOST_MESSAGE, EibNetRoutingLostMessage.def)
                    })
            });
        }

        @Override
        public Payload newPayload() {
            return new EibNetPayload();
        }

        @Override
        public void prepareToWrite(Payload payload) {
            super.prepareToWrite(payload);
            EibNetPayload p = (EibNetPayload)payload;
            if (p.body != null) {
                // Example: a body whose definition reports 8 bytes gives totalLen = 6 + 8 = 14.
                p.totalLen = HEADER_SIZE + p.body.getDef().getSize(p.body);
            }else{
                // A frame without a body consists of the 6-byte header alone.
                p.totalLen = HEADER_SIZE;
            }
        }


    }
    /**
     * A single shared definition instance, returned by getDef for every frame.
     */
    public static final PayloadDef def = new Definition();
    @Override
    public PayloadDef getDef() {
        return def;
    }
    

    public EibNetPayload() {
    }

    public EibNetPayload(Payload body) {
        setBody(body);
    }
    
    public void setBody(Payload body) {
        // The cast makes a non-null body that is not an EibNetPayloadBase fail here with
        // ClassCastException; null is accepted and clears the body.
        this.body =(EibNetPayloadBase) body;
    }

    @Override
    public void release() {
        super.release();
        // The body is released and then dropped, so a second release call does not release it
        // again.
        if (body != null) {
            ((EibNetPayloadBase)body).release();
            body = null;
        }
    }
}
