/*
 * Matches a fixed 32-bit constant in the stream and always counts as 4 bytes. Writing emits the
 * value big-endian. Reading consumes four bytes and fails with IOException when they differ from
 * it.
 */
package com.welrator.payload;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class Const32 extends PayloadMemberDef{

    protected int value;

    public Const32(int value){
    this.value = value;
    } //constructor

    protected String getName(){
    return "Const32:" + Integer.toHexString(value);
    } //method

    protected int getSize(Payload payload){
    return 4;
    } //method getSize(...)

    protected int read(DataInput in, int available, Payload parentPayload, Payload payload) throws IOException{
    // readInt is signed, so constants such as 0xFFFFFFFF (stored as -1) compare equal as ints.
    int val = in.readInt();
    if (val != value)
      throw new IOException("Readed Const32 not match!");
    return 4;
    } //method read(...)

    protected String toString(Payload payload){
    return getName();
    } //method toString(...)

    protected void write(Payload payload, DataOutput out) throws IOException{
    out.writeInt(value);
    } //method write(...)

} //class Const32
