/*
 * Maps an int member to a 2-byte big-endian unsigned value. Reading yields 0 to 65535, and writing
 * keeps only the low 16 bits, so 70000 goes out as 4464.
 */
package com.welrator.payload;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class FieldUInt16 extends PayloadFieldDef {
    public FieldUInt16(String memberName) {
        super(memberName);
    }

    @Override
    protected int getSize(Payload payload) {
        // The size is fixed at 2, whether or not an instance is given.
        return 2;
    }

    @Override
    protected int read(DataInput in, int available, Payload parentPayload, Payload payload) throws IOException {
        try {
            field.setInt(payload, in.readUnsignedShort());
            return 2;
        } catch (IllegalAccessException iae) {
            // Reflection failures are logged and rethrown as NullPointerException.
            log.error("BUG in PayloadDef=" + payloadDef.getPayloadName() + ", field=" + fieldName + " Illegal Access!");
            throw new NullPointerException();
        }
    }

    @Override
    protected void write(Payload payload, DataOutput out) throws IOException {
        try {
            out.writeShort(field.getInt(payload));
        } catch (IllegalAccessException iae) {
            log.error("BUG in PayloadDef=" + payloadDef.getPayloadName() + ", field=" + fieldName + " Illegal Access!");
            throw new NullPointerException();
        }
    }
}
