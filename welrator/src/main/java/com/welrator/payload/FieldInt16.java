/*
 * Signed 16-bit integer member stored in an int field of the payload through reflection. It always
 * counts as 2 bytes. Reflection access errors are logged and rethrown as NullPointerException, as
 * in the other field members.
 */
package com.welrator.payload;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class FieldInt16 extends PayloadFieldDef {

    public FieldInt16(String memberName){
    super(memberName);
    } //constructor

    protected int getSize(Payload payload){
    return 2;
    } //method getSize(...)

    protected int read(DataInput in, int available, Payload parentPayload, Payload payload) throws IOException{
    try{
      // readShort sign-extends, so bytes 0xFF 0xFE store -2 in the int field.
      field.setInt(payload, in.readShort());
      return 2;
      } //try
    catch(IllegalAccessException iae){
      log.error("BUG in PayloadDef=" + payloadDef.getPayloadName() + ", field=" + fieldName + " Illegal Access!");
      throw new NullPointerException();
      } //catch(IllegalAccessException iae)
    } //method read(...)

    protected void write(Payload payload, DataOutput out) throws IOException{
    try{
      // writeShort emits only the low 16 bits, big-endian: 70000 (0x11170) goes out as 0x11 0x70,
      // and -2 as 0xFF 0xFE.
      out.writeShort(field.getInt(payload));
      return;
      } //try
    catch(IllegalAccessException iae){
      log.error("BUG in PayloadDef=" + payloadDef.getPayloadName() + ", field=" + fieldName + " Illegal Access!");
      throw new NullPointerException();
      } //catch(IllegalAccessException iae)
    } //method write(...)

} //class FieldInt16
