/*
 * Maps a fixed-length array field of a payload to consecutive big-endian 4-byte integers, filling
 * or emitting the array one element at a time, while the base class resolves the field and fixes
 * the element count.
 */
package com.welrator.payload;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.lang.reflect.Array;

public
class FieldUInt32Array
    extends PayloadFieldArrayDef
{
  public FieldUInt32Array(String memberName, int arraySize)
  {
    super(memberName, arraySize);
  }

  protected int getAtomSize(Payload payload)
  {
    return 4;
  }

  protected int readArray(DataInput in, int available, Payload parentPayload, Object array, int arraySize)
      throws IOException
  {
    for (int i=0; i<arraySize; i++) {
      Array.setInt(array, i, in.readInt());
    }
    // Reports the bytes consumed, four per element, so 3 elements give 12.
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
