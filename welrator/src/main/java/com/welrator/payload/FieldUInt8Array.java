/*
 * Maps a fixed-length array field to one unsigned byte per element, read into and written from the
 * array through java.lang.reflect.Array.
 */
package com.welrator.payload;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.lang.reflect.Array;

public
class FieldUInt8Array
    extends PayloadFieldArrayDef
{
  public FieldUInt8Array(String memberName, int arraySize)
  {
    super(memberName, arraySize);
  }

  protected int getAtomSize(Payload payload)
  {
    return 1;
  }

  protected int readArray(DataInput in, int available, Payload parentPayload, Object array, int arraySize)
      throws IOException
  {
    for (int i=0; i<arraySize; i++) {
      // Array.setInt only widens, so the element type must be int, long, float or double; a byte[]
      // field would make it throw IllegalArgumentException.
      Array.setInt(array, i, in.readUnsignedByte());
    }
    return arraySize*1;
  }

  protected void writeArray(Object array, int arraySize, DataOutput out)
      throws IOException
  {
    for (int i=0; i<arraySize; i++) {
      out.writeByte(Array.getInt(array, i));
    }
  }

  protected String toStringAtom(Object array, int index)
  {
    long atom = Array.getLong(array, index);
    return Long.toHexString(atom);
  }
}
