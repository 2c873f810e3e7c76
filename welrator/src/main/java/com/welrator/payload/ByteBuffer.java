/*
 * Holds a byte array whose capacity is always a whole multiple of the increment (256), while size
 * tracks the length in use. getBytes hands out the internal array itself. Each capacity change
 * allocates a new array and does not copy the old bytes into it.
 */
package com.welrator.payload;

public class ByteBuffer {

    private static final int DEFAULT_INCREMENT = 256;

    protected byte [] buffer = null;
    protected int size = 0;
    protected int capacity;
    protected int increment = DEFAULT_INCREMENT;

    public ByteBuffer(){
        setCapacity(DEFAULT_INCREMENT);
    }

    public ByteBuffer(int initialSize){
        setCapacity(initialSize);
        // Unlike the no-argument constructor, this one treats initialSize as already used, so size
        // starts at initialSize rather than 0.
        size = initialSize;
    }

    public final byte [] getBytes(){
        return buffer;
    }

    public final int getSize(){
        return size;
    }

    public final void setSize(int newSize) {
        // A newSize equal to capacity takes the reallocating branch. For example, 256 with
        // capacity 256 allocates a fresh 256-byte array.
        if (newSize < capacity)
            size = newSize;
        else {
            setCapacity(newSize);
            size = newSize;
        }
    }

    private final void setCapacity (int newCapacity){
        // Rounds up to whole increments: 300 gives (300+255)/256 = 2, so capacity is 512; 256
        // gives exactly 1, so capacity is 256. A zero request is raised to one increment.
        newCapacity = (newCapacity + increment - 1) / increment;
        if (newCapacity == 0)
            newCapacity = 1;
        capacity = newCapacity * increment;
        newCapacity = newCapacity * increment;

        buffer = new byte[capacity];
    }
}
