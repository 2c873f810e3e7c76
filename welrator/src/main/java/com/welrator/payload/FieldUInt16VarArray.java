/*
 * Handles a variable-length array of unsigned 16-bit values whose element count is named by
 * another member. That name and the optional delta are passed unchanged to
 * PayloadFieldVarArrayDef. Each element is read as 0 to 65535 and written as its low 16 bits.
 */
package com.welrator.payload;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.lang.reflect.Array;

/**
 * UInt16 VarArray Field Definition... <br>
 */
public class FieldUInt16VarArray extends PayloadFieldVarArrayDef {
    public FieldUInt16VarArray(String memberName, String arraySize) {
        super(memberName, arraySize);
    }

    public FieldUInt16VarArray(String memberName, String arraySize, int delta) {
        super(memberName, arraySize, delta);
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

        // Two bytes per element, so 4 elements report 8 bytes.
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
        // Shown as lowercase hex of the element widened to long.
        final long atom = Array.getLong(array, index);
        return Long.toHexString(atom);
    }
}
