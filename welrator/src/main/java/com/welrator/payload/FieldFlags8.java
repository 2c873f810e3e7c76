/*
 * Reads and writes one byte inside a Flags object held in the payload field that the base class
 * resolves. The byte is read unsigned, and the member always counts as 1 byte. Reflection access
 * errors are logged and rethrown as NullPointerException.
 */
package com.welrator.payload;

import com.welrator.util.Flags;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class FieldFlags8 extends PayloadFieldDef {

    public FieldFlags8(String memberName){
    super(memberName);
    } //constructor

    protected int getSize(Payload payload){
    return 1;
    } //method getSize(...)

    protected int read(DataInput in, int available, Payload parentPayload, Payload payload) throws IOException{
    try{
      // The existing Flags object is updated in place, so the field must already hold one; a null
      // field leads to NullPointerException.
      Flags f = ((Flags)field.get(payload));
      // readUnsignedByte stores 0..255, so 0xFF becomes 255 rather than -1.
      f.setValue(in.readUnsignedByte());
      return 1;
      } //try
    catch(IllegalAccessException iae){
      log.error("BUG in PayloadDef=" + payloadDef.getPayloadName() + ", field=" + fieldName + " Illegal Access!");
      throw new NullPointerException();
      } //catch(IllegalAccessException iae)
    } //method read(...)

    protected void write(Payload payload, DataOutput out) throws IOException{
    try{
      Flags f = ((Flags)field.get(payload));
      // writeByte keeps only the low 8 bits, so 0x1FF is written as 0xFF.
      out.writeByte(f.getValue());
      return;
      } //try
    catch(IllegalAccessException iae){
      log.error("BUG in PayloadDef=" + payloadDef.getPayloadName() + ", field=" + fieldName + " Illegal Access!");
      throw new NullPointerException();
      } //catch(IllegalAccessException iae)
    } //method write(...)

} //class FieldFlags8
