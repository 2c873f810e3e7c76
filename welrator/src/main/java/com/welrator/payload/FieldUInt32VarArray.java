/*
 * Uses the same 4-byte big-endian element coding as the fixed-size variant, but the element count
 * comes from the variable-array base class, which gets the constructor's string and optional delta
 * unchanged.
 */
package com.welrator.payload;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.lang.reflect.Array;

public
class FieldUInt32VarArray
    extends PayloadFieldVarArrayDef
{
  public FieldUInt32VarArray(String memberName, String arraySize)
  {
    super(memberName, arraySize);
  }

  public FieldUInt32VarArray(String memberName, String arraySize, int delta)
  {
    super(memberName, arraySize, delta);
  }

  protected int getAtomSize(Payload payload) { return 4; }

  protected int readArray(DataInput in, int available, Payload parentPayload, Object array, int arraySize)
      throws IOException
  {
    for (int i=0; i<arraySize; i++) {
      Array.setInt(array, i, in.readInt());
    }
    // Returns the bytes consumed, four per element; available is not consulted, so running past
    // the end of the input is left to the DataInput to report.
    return arraySize*4;
  }

  protected void writeArray(Object array, int arraySize, DataOutput out)
      throws IOException
  {
    for (int i=0; i<arraySize; i++) {
      out.writeInt(Array.getInt(array, i));
    }
  }

  protected String toStringAtom(Object array, int index)
  {
    long atom = Array.getLong(array, index);
    return Long.toHexString(atom);
  }
}
