/*
 * Maps a byte array member that takes up all the bytes left to it when reading. The array length
 * is its size, so reading resizes the array to the available count and writing emits the whole
 * array.
 */
package com.welrator.payload;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.lang.reflect.Array;

/**
 * RestBytes
 */
public class FieldRestBytes extends PayloadFieldDef
{
    public FieldRestBytes(final String memberName) {
        super(memberName);
    }

    @Override
    protected int getSize(final Payload payload) {
        try {
            // Without an instance -1 is returned; with one, a null array counts as 0.
            if (payload == null) {
                return -1;
            }

            final Object array = field.get(payload);
            if (array == null) {
                return 0;
            }
            return Array.getLength(array);
        } catch (final IllegalAccessException iae) {
            log.error("BUG in PayloadDef=" + payloadDef.getPayloadName() + ", field=" + fieldName + " Illegal Access!");
            throw new NullPointerException();
        }
    }

    @Override
    protected int read(final DataInput in, int available, final Payload parentPayload, final Payload payload) throws IOException {
        try {
            // Zero or negative available means nothing is left, so the member is set to null and
            // no byte is read.
            if (available <= 0) {
                field.set(payload, null);
                return 0;
            }

            final int size = getSize(payload);
            // The existing array is reused only when its length equals available. For example,
            // available 5 with a 3-byte array allocates new byte[5], then all 5 bytes are read and
            // 5 is returned.
            if (size != available) {
                // надо заново
                field.set(payload, new byte[available]);
            }

            int res = 0;
            final Object array = field.get(payload);
            while (available-- > 0) {
                Array.setByte(array, res++, in.readByte());
            }

            return res;
        } catch (final IllegalAccessException iae) {
            log.error("BUG in PayloadDef=" + payloadDef.getPayloadName() + ", field=" + fieldName + " Illegal Access!");
            throw new NullPointerException();
        }
    }

    @Override
    protected void write(final Payload payload, final DataOutput out) throws IOException {
        try {
            final int size = getSize(payload);
            // The length comes from getSize, so a null or empty array writes nothing.
            if (size > 0) {
                final byte[] array = (byte[]) field.get(payload);
                out.write(array, 0, size);
            }
        } catch (final IllegalAccessException iae) {
            log.error("BUG in PayloadDef=" + payloadDef.getPayloadName() + ", field=" + fieldName + " Illegal Access!");
            throw new NullPointerException();
        }
    }
}
