/*
 * Uses the same unsigned-byte element coding as the fixed-size variant, with the element count
 * supplied at run time by the variable-array base class from the constructor's string and optional
 * delta, both passed through unchanged.
 */
package com.welrator.payload;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.lang.reflect.Array;

public
class FieldUInt8VarArray
    extends PayloadFieldVarArrayDef
{
  public FieldUInt8VarArray(String memberName, String arraySize)
  {
    super(memberName, arraySize);
  }

  public FieldUInt8VarArray(String memberName, String arraySize, int delta)
  {
    super(memberName, arraySize, delta);
  }

  protected int getAtomSize(Payload payload) { return 1; }

  protected int readArray(DataInput in, int available, Payload parentPayload, Object array, int arraySize)
      throws IOException
  {
    for (int i=0; i<arraySize; i++) {
      Array.setInt(array, i, in.readUnsignedByte());
    }
    return arraySize*1;
  }

  protected void writeArray(Object array, int arraySize, DataOutput out)
      throws IOException
  {
    for (int i=0; i<arraySize; i++) {
      // Each element is cut to its low 8 bits on output, so 256 goes out as 0, while reads only
      // ever yield 0 to 255.
      out.writeByte(Array.getInt(array, i));
    }
  }

  protected String toStringAtom(Object array, int index)
  {
    long atom = Array.getLong(array, index);
    return Long.toHexString(atom);
  }
}
