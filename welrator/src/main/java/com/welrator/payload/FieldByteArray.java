/*
 * Byte-array member whose length comes from PayloadFieldArrayDef. Because each atom is one byte,
 * the byte count equals the element count. Reading fills the first arraySize bytes of the supplied
 * array, and writing emits the same count. Each element is rendered through Util.toHexString.
 */
package com.welrator.payload;

import com.welrator.eibbus.spi.Util;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.lang.reflect.Array;

public class FieldByteArray extends PayloadFieldArrayDef{

    public FieldByteArray(String memberName, int arraySize){
    super(memberName, arraySize);
    } //constructor

    protected int getAtomSize(Payload payload){
    return 1;
    } //method getAtomSize(...)

    protected int readArray(DataInput in, int available, Payload parentPayload, Object array, int arraySize) throws IOException{
    // readFully blocks until arraySize bytes arrive, or throws EOFException. The return value is
    // the number of bytes consumed.
    in.readFully((byte [])array, 0, arraySize);
    return arraySize;
    } //method readArray(...)

    protected void writeArray(Object array, int arraySize, DataOutput out) throws IOException{
    // Writes only the first arraySize bytes, even if the array is longer.
    out.write((byte [])array,  0, arraySize);
    } //method writeArray(...)

    protected String toStringAtom(Object array, int index){
    byte atom = Array.getByte(array, index);
    return Util.toHexString(atom);
    } //method toStringAtom(...)

} //class FieldByteArray
