/*
 * Reads big-endian primitives straight out of a window of a caller-owned byte array without
 * copying it, in the way DataInput reads from a stream. Each read checks the space left in the
 * window, then advances one shared cursor, so getReadedBytes reports how much of the window the
 * reads have used.
 */
package com.welrator.payload;

import java.io.DataInput;
import java.io.EOFException;
import java.io.IOException;

public
class PayloadDataInput
    implements DataInput
{
// === VARIABLES ======================================================================================================
  private byte[] buffer;
  /**
   * Absolute index in buffer where the window starts.
   */
  private int    offset;
  /**
   * Window size in bytes; no read may go past offset+length.
   */
  private int    length;
  /**
   * Absolute index of the next byte to read, running from offset up to offset+length.
   */
  private int    pos;
// === CONSTRUCTOR ====================================================================================================
  public PayloadDataInput(byte[] buf, int off, int len)
  {
    buffer = buf;
    offset = off;
    length = len;
    pos    = offset;
  }
// === METHODS ========================================================================================================
  // --- Custom Methods
  public int getReadedBytes() { return pos-offset; }

  // --- DataInput Methods
  private final void _checkCapacity(int size) throws IOException
  {
    // The check runs before pos moves, so a failed read leaves the cursor where it was. With off
    // 10 and len 4, a readInt moves pos to 14; after that, 4+1>4 makes the next readByte throw
    // EOFException.
    if (pos-offset+size > length) throw new EOFException();
  }
  public final boolean readBoolean() throws IOException
  {
    _checkCapacity(1);
    return (buffer[pos++] != 0);
  }
  public final byte readByte() throws IOException
  {
    _checkCapacity(1);
    return buffer[pos++];
  }
  public final char readChar() throws IOException
  {
    _checkCapacity(2);
    return (char)(
        ((buffer[pos++]&0xFF)<<8)+
            ((buffer[pos++]&0xFF)<<0)
    );
  }
  public final double readDouble() throws IOException
  {
    // Reuses readLong's bounds check and byte order, then reinterprets the 64 bits as a double.
    return Double.longBitsToDouble(readLong());
  }
  public final float readFloat() throws IOException
  {
    return Float.intBitsToFloat(readInt());
  }
  public final void readFully(byte[] b) throws IOException
  {
    _checkCapacity(b.length);
    System.arraycopy(buffer, pos, b, 0, b.length);
    pos += b.length;
  }
  public final void readFully(byte[] b, int off, int len) throws IOException
  {
    _checkCapacity(len);
    System.arraycopy(buffer, pos, b, off, len);
    pos += len;
  }
  public final int readInt() throws IOException
  {
    _checkCapacity(4);
    return
        ((buffer[pos++]&0xFF)<<24)+
            ((buffer[pos++]&0xFF)<<16)+
            ((buffer[pos++]&0xFF)<<8)+
            ((buffer[pos++]&0xFF)<<0)
    ;
  }
  public String readLine() throws IOException
  {
    throw new NullPointerException("Not Implemented Yet!");
  }
  public final long readLong() throws IOException
  {
    _checkCapacity(8);
    // The top byte needs no mask, because its sign-extension bits are shifted out past bit 63.
    return (
                           (long)(buffer[pos++])<<56)+
        ((long)(buffer[pos++]&0xFF)<<48)+
        ((long)(buffer[pos++]&0xFF)<<40)+
        ((long)(buffer[pos++]&0xFF)<<32)+
        ((long)(buffer[pos++]&0xFF)<<24)+
        ((buffer[pos++]&0xFF)<<16)+
        ((buffer[pos++]&0xFF)<<8)+
        ((buffer[pos++]&0xFF)<<0)
    ;
  }
  public final short readShort() throws IOException
  {
    _checkCapacity(2);
    // The cast to short makes the top bit a sign bit, so the bytes FF FE give -2, while
    // readUnsignedShort returns 65534 for the same bytes.
    return (short)(
        ((buffer[pos++]&0xFF)<<8)+
            ((buffer[pos++]&0xFF)<<0)
    );
  }
  public String readUTF() throws IOException
  {
    throw new NullPointerException("Not Implemented Yet!");
  }
  public final int readUnsignedByte() throws IOException
  {
    _checkCapacity(1);
    return (buffer[pos++]&0xFF);
  }
  public final int readUnsignedShort() throws IOException
  {
    _checkCapacity(2);
    return (
        ((buffer[pos++]&0xFF)<<8)+
            ((buffer[pos++]&0xFF)<<0)
    );
  }
  public final int skipBytes(int n) throws IOException
  {
    _checkCapacity(n);
    pos += n;
    return n;
  }
}
