/*
 * Handles a fixed-length array of unsigned 16-bit values, each held in an element that accepts
 * Array.setInt and each encoded as 2 big-endian bytes. The element count is given at construction.
 */
package com.welrator.payload;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.lang.reflect.Array;

/**
 * UInt16 Array Field Definition... <br>
 */
public class FieldUInt16Array extends PayloadFieldArrayDef {
    public FieldUInt16Array(String memberName, int arraySize) {
        super(memberName, arraySize);
    }

    @Override
    protected int getAtomSize(Payload payload) {
        return 2;
    }

    @Override
    protected int readArray(DataInput in, int available, Payload parentPayload, Object array, int arraySize) throws IOException {
        for (int i = 0; i < arraySize; i++) {
            Array.setInt(array, i, in.readUnsignedShort());
        }
        // The count returned is arraySize * 2, so 3 elements give 6 bytes; available is not
        // consulted.
        return arraySize * 2;
    }

    @Override
    protected void writeArray(Object array, int arraySize, DataOutput out) throws IOException {
        for (int i = 0; i < arraySize; i++) {
            out.writeShort(Array.getInt(array, i));
        }
    }

    @Override
    protected String toStringAtom(Object array, int index) {
        // The element is widened to long and shown as lowercase hex, so 43981 becomes "abcd".
        final long atom = Array.getLong(array, index);
        return Long.toHexString(atom);
    }
}
