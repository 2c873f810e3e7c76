/*
 * Binds one public payload field to a single unsigned byte: read stores 0 to 255 into the field
 * through reflection, and write emits the field's low 8 bits.
 */
package com.welrator.payload;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public
class FieldUInt8
    extends PayloadFieldDef
{
  public FieldUInt8(String memberName)
  {
    super(memberName);
  }

  protected int getSize(Payload payload)
  {
    return 1;
  }

  protected int read(DataInput in, int available, Payload parentPayload, Payload payload)
      throws IOException
  {
    try {
      // setInt needs a field of type int or wider, since it will not narrow to byte;
      // readUnsignedByte turns 0xFF into 255 rather than -1.
      field.setInt(payload, in.readUnsignedByte());
      return 1;

    } catch (IllegalAccessException iae) {
      log.error("BUG in PayloadDef="+payloadDef.getPayloadName()+
          ", field="+fieldName+" Illegal Access!");
      throw new NullPointerException();
    }
  }

  protected void write(Payload payload, DataOutput out)
      throws IOException
  {
    try {
      // writeByte keeps only the low 8 bits, so a field value of 300 goes out as 44.
      out.writeByte(field.getInt(payload));

    } catch (IllegalAccessException iae) {
      log.error("BUG in PayloadDef="+payloadDef.getPayloadName()+
          ", field="+fieldName+" Illegal Access!");
      throw new NullPointerException();
    }
  }
}
