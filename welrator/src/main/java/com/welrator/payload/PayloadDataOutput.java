/*
 * Writes big-endian primitives into the slice buf[off, off+len). pos is an absolute index into the
 * array that starts at off. Every write checks the remaining room before touching the array and
 * throws EOFException instead of writing part of a value. getWrittenBytes reports how far pos has
 * moved.
 */
package com.welrator.payload;

import java.io.DataOutput;
import java.io.EOFException;
import java.io.IOException;

/**
 * Big-endian DataOutput over a slice of a byte array, never writing past off+len.
 */
public
class PayloadDataOutput
    implements DataOutput
{
// === VARIABLES ======================================================================================================
  private byte[] buffer;
  private int    offset;
  private int    length;
  /**
   * Absolute index of the next byte; pos-offset bytes have been written so far.
   */
  private int    pos;
// === CONSTRUCTOR ====================================================================================================
  public PayloadDataOutput(byte[] buf, int off, int len)
  {
    buffer = buf;
    offset = off;
    length = len;
    pos    = offset;
  }
// === METHODS ========================================================================================================
  // --- Custom Methods
  public int getWrittenBytes() { return pos-offset; }

  // --- DataOutput Methods
  private final void _checkCapacity(int size) throws IOException
  {
    // Counts in written bytes, not array indices. With off 4, len 3 and pos 6, two bytes are
    // written, and a 2-byte write makes 4 > 3, so it throws with nothing written.
    if (pos-offset+size > length) throw new EOFException();
  }
  public final void write(int b) throws IOException
  {
    _checkCapacity(1);
    buffer[pos++] = (byte)b;
  }
  public final void write(byte[] b) throws IOException
  {
    write(b, 0, b.length);
  }
  public final void write(byte[] b, int off, int len) throws IOException
  {
    // Checked before the copy, so a failed write leaves the buffer and pos unchanged.
    _checkCapacity(len);
    System.arraycopy(b, off, buffer, pos, len);
    pos += len;
  }
  public final void writeBoolean(boolean v) throws IOException
  {
    write(v ? 1 : 0);
  }
  public final void writeByte(int v) throws IOException
  {
    write(v);
  }
  public final void writeShort(int v) throws IOException
  {
    _checkCapacity(2);
    // High byte first: 0x1234 is written as 12 34.
    buffer[pos++] = (byte)(v>>8);
    buffer[pos++] = (byte)v;
  }
  public final void writeChar(int v) throws IOException
  {
    writeShort(v);
  }
  public final void writeInt(int v) throws IOException
  {
    _checkCapacity(4);
    buffer[pos++] = (byte)(v>>24);
    buffer[pos++] = (byte)(v>>16);
    buffer[pos++] = (byte)(v>>8);
    buffer[pos++] = (byte)v;
  }
  public final void writeLong(long v) throws IOException
  {
    // All 8 bytes are checked up front, so a failure cannot leave only the high half written.
    _checkCapacity(8);
    writeInt((int)(v>>32));
    writeInt((int)v);
  }
  public final void writeFloat(float v) throws IOException
  {
    // Stores the raw IEEE 754 bits, so a float round-trips exactly.
    writeInt(Float.floatToIntBits(v));
  }
  public final void writeDouble(double v) throws IOException
  {
    writeLong(Double.doubleToLongBits(v));
  }
  public void writeBytes(String s) throws IOException
  {
    throw new NullPointerException("Not Implemented Yet!");
  }
  public void writeChars(String s) throws IOException
  {
    throw new NullPointerException("Not Implemented Yet!");
  }
  public void writeUTF(String s) throws IOException
  {
    throw new NullPointerException("Not Implemented Yet!");
  }
}
