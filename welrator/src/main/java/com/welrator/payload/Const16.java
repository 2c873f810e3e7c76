/*
 * Matches a fixed 16-bit constant in the stream and always counts as 2 bytes. Writing emits the
 * constant big-endian, for example 0x1234 as 0x12 0x34. Reading consumes two bytes and fails with
 * IOException when they differ from the constant.
 */
package com.welrator.payload;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class Const16 extends PayloadMemberDef{

    protected int value;

    public Const16(int value){
    this.value = value;
    } //constructor

    protected String getName(){
    return "Const16:" + Integer.toHexString(value);
    } //method

    protected int getSize(Payload payload){
    return 2;
    } //method getSize(...)

    protected int read(DataInput in, int available, Payload parentPayload, Payload payload) throws IOException{
    // readUnsignedShort yields 0..65535, so a negative value or one above 0xFFFF can never match
    // here.
    int val = in.readUnsignedShort();
    if (val != value)
      throw new IOException("Readed Const16 not match!");
    return 2;
    } //method read(...)

    protected String toString(Payload payload){
    return getName();
    } //method toString(...)

    protected void write(Payload payload, DataOutput out) throws IOException{
    out.writeShort(value);
    } //method write(...)

} //class Const16
