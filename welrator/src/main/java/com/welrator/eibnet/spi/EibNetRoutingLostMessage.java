/*
 * Routing lost-message body: a fixed 4-byte structure holding a device state byte and a 16-bit
 * count of lost messages. The Definition writes the structure length as a constant rather than
 * taking it from structureLen, and newPayload supplies empty instances for decoding.
 */
package com.welrator.eibnet.spi;

import com.welrator.payload.Const8;
import com.welrator.payload.FieldUInt16;
import com.welrator.payload.FieldUInt8;
import com.welrator.payload.Payload;
import com.welrator.payload.PayloadDef;
import com.welrator.payload.PayloadMemberDef;

public class EibNetRoutingLostMessage extends EibNetPayloadBase {

    protected static class Definition extends PayloadDef {
        protected Definition() {
            // The constant 4 is the structure's own length: 1 length byte + 1 state byte + 2 count
            // bytes.
            super("EibNetRoutingLostMessage", EibNetRoutingLostMessage.class, new PayloadMemberDef[] {
                    new Const8(4),
                    new FieldUInt8("deviceState"),
                    new FieldUInt16("numberOfLostMessages")
                    });
        }

        @Override
        public Payload newPayload() {
            return new EibNetRoutingLostMessage();
        }
    }
    public static final PayloadDef def = new Definition();
    @Override
    public PayloadDef getDef() {
        return def;
    }

    // ------------------------- payload --------------
    public int structureLen = 0x04; //8
    public int deviceState = 0x00; //8
    public int numberOfLostMessages = 0x00;//16
    

    public int getRequestSID() {
        return EibNetPayload.SID_ROUTING_LOST_MESSAGE;
    }

}
