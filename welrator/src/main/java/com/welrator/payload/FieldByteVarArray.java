/*
 * Byte-array member of variable length. The constructors hand PayloadFieldVarArrayDef a size name
 * and an optional delta. Once the length is known, reading fills arraySize bytes and writing emits
 * the same count, one byte per element. Each element prints as two lowercase hex digits.
 */
package com.welrator.payload;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.lang.reflect.Array;

public class FieldByteVarArray extends PayloadFieldVarArrayDef{

    public FieldByteVarArray(String memberName, String arraySize){
    super(memberName, arraySize);
    } //constructor

    public FieldByteVarArray(String memberName, String arraySize, int delta){
    super(memberName, arraySize, delta);
    } //constructor

    protected int getAtomSize(Payload payload){
    return 1;
    } //method getAtomSize(...)

    protected int readArray(DataInput in, int available, Payload parentPayload, Object array, int arraySize) throws IOException{
    // Fails with EOFException if the stream ends before arraySize bytes; the return value is the
    // byte count consumed.
    in.readFully((byte [])array, 0, arraySize);
    return arraySize;
    } //method readArray(...)

    protected void writeArray(Object array, int arraySize, DataOutput out) throws IOException{
    out.write((byte [])array,  0, arraySize);
    } //method writeArray(...)

    protected String toStringAtom(Object array, int index){
    // Without the mask a byte such as 0xC3 would read as -61. Masked it becomes 195 and prints
    // "c3", while 0x0A prints "0a".
    int atom = Array.getByte(array, index) & 0xFF; //It's translation byte-to-unsigned_byte ...
    if (atom > 0x0F)
      return Integer.toHexString(atom);
    else
      return "0" + Integer.toHexString(atom);
    } //method toStringAtom(...)

} //class FieldByteVarArray
