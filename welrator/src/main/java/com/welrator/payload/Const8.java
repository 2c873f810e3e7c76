/*
 * Matches a fixed single-byte constant in the stream and always counts as 1 byte. Reading consumes
 * one byte and fails with IOException when it differs from the constant. The name pads the hex
 * value to two digits.
 */
package com.welrator.payload;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class Const8 extends PayloadMemberDef{

    protected int value;

    public Const8(int value){
    this.value = value;
    } //constructor

    protected String getName(){
    // Single hex digits get a leading zero: 5 gives "Const8:05", 0x1A gives "Const8:1a".
    if (value > 0x0F)
      return "Const8:" + Integer.toHexString(value);
    else
      return "Const8:0" + Integer.toHexString(value);
    } //method

    protected int getSize(Payload payload){
    return 1;
    } //method getSize(...)

    protected int read(DataInput in, int available, Payload parentPayload, Payload payload) throws IOException{
    // readUnsignedByte returns 0..255, so only constants in that range can match.
    int val = in.readUnsignedByte();
    if (val != value)
      throw new IOException("Readed Const8 not match!");
    return 1;
    } //method read(...)

    protected String toString(Payload payload){
    return getName();
    } //method toString(...)

    protected void write(Payload payload, DataOutput out) throws IOException{
    out.writeByte(value);
    } //method write(...)

} //class Const8
