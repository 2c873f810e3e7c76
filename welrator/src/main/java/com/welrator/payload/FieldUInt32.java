/*
 * Maps an int member to a 4-byte big-endian integer. readInt is signed, so stored values above
 * 2147483647 appear as negative ints; bytes FF FF FF FF give -1, and writing emits the same 32
 * bits back.
 */
package com.welrator.payload;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class FieldUInt32 extends PayloadFieldDef {
    public FieldUInt32(String memberName) {
        super(memberName);
    }

    @Override
    protected int getSize(Payload payload) {
        // The size is always 4, with or without an instance.
        return 4;
    }

    @Override
    protected int read(DataInput in, int available, Payload parentPayload, Payload payload) throws IOException {
        try {
            field.setInt(payload, in.readInt());
            return 4;
        } catch (IllegalAccessException iae) {
            log.error("BUG in PayloadDef=" + payloadDef.getPayloadName() + ", field=" + fieldName + " Illegal Access!");
            throw new NullPointerException();
        }
    }

    @Override
    protected void write(Payload payload, DataOutput out) throws IOException {
        try {
            out.writeInt(field.getInt(payload));
        } catch (IllegalAccessException iae) {
            log.error("BUG in PayloadDef=" + payloadDef.getPayloadName() + ", field=" + fieldName + " Illegal Access!");
            throw new NullPointerException();
        }
    }
}
