package com.welrator.eibbus.data;

import com.welrator.eibbus.spi.Util;
import com.welrator.eibbus.spi.emi.NPDU;

import java.util.Calendar;

/**
 * Implements the Raw EibData.
 *
 */
public class EibDataRaw implements EibData {

    /**
     * Bit width for each fixed type 0..14, indexed by type. The -1 at index 15 is never read,
     * because getBitsCount handles type 15 itself.
     */
    protected static final int[] bits = {1, 2, 3, 4, 5, 6, 7, 8, 16, 24, 32, 48, 64, 80, 112, -1};
    /**
     * The data type.
     */
    protected int type;

    /**
     * The requested size of the eibData.
     */
    protected int dataLen;

    /**
     * The raw data.
     */
    protected byte[] data = new byte[254];

    /**
     * Creates an empty EibData container (type=VARUnknown with size 0 bytes).
     */
    public EibDataRaw() {
        type = TYPE_VARDATA;
        dataLen = 0;
    }

    /**
     * Creates an EibData container with a given pre-defined type, data
     * will be zero'ed by default.
     *
     * @param _type type of the new data container, must be a pre-defined data type.
     */
    public EibDataRaw(int _type) {
        // The length table here must stay in step with the one in setType and with the reverse
        // mapping in guessType.
        type = _type;
        // types 0..14 have a fixed length, type 15 is of variable length
        switch (type) {
            case TYPE_1BIT:
            case TYPE_2BIT:
            case TYPE_3BIT:
            case TYPE_4BIT:
            case TYPE_5BIT:
            case TYPE_6BIT:
            case TYPE_7BIT:
            case TYPE_1BYTE:
                dataLen = 1;
                break;

            case TYPE_2BYTE:
                dataLen = 2;
                break;

            case TYPE_3BYTE:
                dataLen = 3;
                break;

            case TYPE_4BYTE:
                dataLen = 4;
                break;

            case TYPE_6BYTE:
                dataLen = 6;
                break;

            case TYPE_8BYTE:
                dataLen = 8;
                break;

            case TYPE_10BYTE:
                dataLen = 10;
                break;

            case TYPE_14BYTE:
                dataLen = 14;
                break;

            case TYPE_VARDATA:
                dataLen = 0;
                break;

            default:
                // Any type outside 0..15 is rejected before an object is created.
                throw new NullPointerException("BUG! Invalid Type!");

        }

    }

    /**
     * Creates a new EibData container with the variable type and
     * the specified raw data.
     */
    public EibDataRaw(byte[] _data, int _dataLen) {
        // Only up to 14 bytes are accepted, even though the backing array holds 254.
        if ((_dataLen < 0) || (_dataLen > 14))
            throw new NullPointerException("BUG! dataLen > MAX_LEN(14 bytes)");

        if (_data == null)
            throw new NullPointerException("BUG! data == null");

        type = TYPE_VARDATA;
        dataLen = _dataLen;
        System.arraycopy(_data, 0, data, 0, dataLen);
    }

    /**
     * Constructor to extract data direct out of NPDU.
     */
    public EibDataRaw(NPDU npdu) {
        // Bulk data takes precedence. Small data is used only when the NPDU carries no data bytes.
        if (!npdu.isData())
            throw new NullPointerException("BUG! NPDU is not of type Data!");

        if (npdu.getData().getSize() > 0)
            set(npdu.getData());
        else if (npdu.isSmallDataValid()) {
            // Small data is always stored as type 5, so all 6 low bits are kept.
            type = TYPE_6BIT;
            dataLen = 1;
            setSmallData(npdu.getSmallData());
        } else {
            type = TYPE_VARDATA;
            dataLen = 0;
        }
    }

    public EibDataRaw(EibData d) {
        set(d);
    }

    /**
     * Sets the EibData.
     */
    public void set(EibData d) {
        if (d == null) {
            type = TYPE_VARDATA;
            dataLen = 0;
        } else {
            type = d.getType();
            dataLen = d.getSize();
            // Copies only the first getSize() bytes. Any bytes in this object beyond that length
            // keep their old contents.
            System.arraycopy(d.getData(), 0, data, 0, dataLen);
        }
    }

    /**
     * Returns the number of bits.
     */
    public final int getBitsCount() {
        // Fixed types report their nominal width. Type 15 reports its byte length times 8. Any
        // other type reports 0.
        if ((type >= TYPE_1BIT) && (type <= TYPE_14BYTE))
            return bits[type];
        else if (type == TYPE_VARDATA)
            return dataLen * 8;
        else
            return 0;
    }

    /**
     * Returns the type of the EibData.
     */
    public final int getType() {
        return type;
    }

    /**
     * Compares two EibData objects, type is ignored.
     *
     * @param other the other EibData used for comperision
     * @return true if the two objects have the same data, false otherwise
     */
    public final boolean equalsIgnoreType(EibData other) {

        if (other == null)
            return false;

        // The sizes must match first, so only the first getSize() bytes of each side are compared.
        // Bytes past the length are ignored.
        if (getSize() != other.getSize())
            return false;

        for (int i = 0; i < getSize(); i++)
            if (getByte(i) != other.getByte(i))
                return false;

        return true;
    }

    /**
     * Sets the type for the data.
     * The new type may be wrong for the existing data, to ensure
     * correct data, this type may only select the correct
     * (known) data length, taken from the pre-defined known KNX/EIB data types
     *
     * @param newType the new type of this EibData object, one of the known EIB/KNX data types
     */
    public void setType(int newType) {
        // The type is assigned before validation. An invalid type therefore stays set even though
        // an exception is thrown.
        type = newType;

        switch (type) {
            case TYPE_1BIT:
            case TYPE_2BIT:
            case TYPE_3BIT:
            case TYPE_4BIT:
            case TYPE_5BIT:
            case TYPE_6BIT:
            case TYPE_7BIT:
            case TYPE_1BYTE:
                dataLen = 1;
                break;

            case TYPE_2BYTE:
                dataLen = 2;
                break;

            case TYPE_3BYTE:
                dataLen = 3;
                break;

            case TYPE_4BYTE:
                dataLen = 4;
                break;

            case TYPE_6BYTE:
                dataLen = 6;
                break;

            case TYPE_8BYTE:
                dataLen = 8;
                break;

            case TYPE_10BYTE:
                dataLen = 10;
                break;

            case TYPE_14BYTE:
                dataLen = 14;
                break;

            // The variable type keeps the current length, and switching to it never truncates or
            // extends the data.
            case TYPE_VARDATA:
                break;

            default:
                throw new NullPointerException("BUG! Invalid new Type!");

        }
    }

    /**
     * Tries to "guess" the type from the data length, if no fixed type
     * matches, the variable type (15) is returned.
     */
    public final int guessType() {
        // Only the variable type is mapped. A fixed type is returned as it is.
        if (type != TYPE_VARDATA)
            return type;

        switch (dataLen) {
            // One byte is guessed as a full byte (type 7), never as a sub-byte small type. Lengths
            // with no fixed type, such as 0, 5, 7 or over 14, stay 15.
            case 1:
                return TYPE_1BYTE;
            case 2:
                return TYPE_2BYTE;
            case 3:
                return TYPE_3BYTE;
            case 4:
                return TYPE_4BYTE;
            case 6:
                return TYPE_6BYTE;
            case 8:
                return TYPE_8BYTE;
            case 10:
                return TYPE_10BYTE;
            case 14:
                return TYPE_14BYTE;
            default:
                return TYPE_VARDATA;
        }
    }

    /**
     * Returns whether this is of type Small when it is sent on the bus.
     */
    public final boolean isSmallDataValid() {
        // These checks rely on the type numbers growing with width, so "fits in X" becomes a
        // single upper bound on the type.
        return (guessType() <= TYPE_6BIT);
    }

    /**
     * Returns whether this is of type Byte, when it is sent on the bus.
     */
    public final boolean isByteDataValid() {
        return (guessType() <= TYPE_1BYTE);
    }

    /**
     * Returns whether this is of type Short, when it is sent on the bus.
     */
    public final boolean isShortDataValid() {
        return (guessType() <= TYPE_2BYTE);
    }

    /**
     * Returns whether this is of type Int, when it is sent on the bus.
     */
    public final boolean isIntDataValid() {
        return (guessType() <= TYPE_4BYTE);
    }

    /**
     * Returns whether this is of type Long, when it is sent on the bus.
     */
    public final boolean isLongDataValid() {
        return (guessType() <= TYPE_8BYTE);
    }

    /**
     * Extract the unsigned small data as integer.
     */
    public final int getSmallData() {
        // This uses the actual type, not guessType, so a variable-type byte is never treated as
        // small data.
        switch (type) {
            case TYPE_1BIT:
                return (data[0] & 0x01);
            case TYPE_2BIT:
                return (data[0] & 0x03);
            case TYPE_3BIT:
                return (data[0] & 0x07);
            case TYPE_4BIT:
                return (data[0] & 0x0f);
            case TYPE_5BIT:
                return (data[0] & 0x1f);
            case TYPE_6BIT:
                return (data[0] & 0x3f);

            default:
                throw new NullPointerException("BUG! Lost of precission!");

        }
    }

    /**
     * Sets the small data for this container, throws an NullPointerException when the type is not a small type.
     *
     * @param d the byte data to be set for the small data
     */
    public final void setSmallData(int d) {
        switch (type) {
            case TYPE_1BIT:
                data[0] = (byte) (d & 0x01);
                break;
            case TYPE_2BIT:
                data[0] = (byte) (d & 0x03);
                break;
            case TYPE_3BIT:
                data[0] = (byte) (d & 0x07);
                break;
            case TYPE_4BIT:
                data[0] = (byte) (d & 0x0f);
                break;
            case TYPE_5BIT:
                data[0] = (byte) (d & 0x1f);
                break;
            case TYPE_6BIT:
                data[0] = (byte) (d & 0x3f);
                break;

            default:
                throw new NullPointerException("BUG! Lost of precission!");

        }
    }

    /**
     * Extract the unsigned byte data as integer.
     *
     * @return data byte
     */
    public final int getByteData() {
        // Each sub-byte type masks to its own width. Example: type 3 with data[0]=0xAB returns
        // 0x0B.
        switch (guessType()) {
            case TYPE_1BIT:
                return (data[0] & 0x01);
            case TYPE_2BIT:
                return (data[0] & 0x03);
            case TYPE_3BIT:
                return (data[0] & 0x07);
            case TYPE_4BIT:
                return (data[0] & 0x0f);
            case TYPE_5BIT:
                return (data[0] & 0x1f);
            case TYPE_6BIT:
                return (data[0] & 0x3f);
            case TYPE_7BIT:
                return (data[0] & 0x7f);
            case TYPE_1BYTE:
                return (data[0] & 0xff);

            default:
                throw new NullPointerException("BUG! Lost of precission!");

        }
    }

    /**
     * Sets the byte data for this container, throws an NullPointerException when the type is not a byte type.
     *
     * @param d the byte data to be set for the byte data
     */
    public final void setByteData(int d) {
        if (isByteDataValid()) {
            // Writes all 8 bits even for narrower types. Reading it back applies the type's own
            // mask.
            data[0] = (byte) (d & 0xff);
        } else {
            throw new NullPointerException("BUG! Lost of precission!");
        }
    }

    /**
     * Extract the unsigned short data as integer.
     *
     * @return short value
     */
    public int getShortData() {
        switch (guessType()) {
            case TYPE_1BIT:
                return (data[0] & 0x01);
            case TYPE_2BIT:
                return (data[0] & 0x03);
            case TYPE_3BIT:
                return (data[0] & 0x07);
            case TYPE_4BIT:
                return (data[0] & 0x0f);
            case TYPE_5BIT:
                return (data[0] & 0x1f);
            case TYPE_6BIT:
                return (data[0] & 0x3f);
            case TYPE_7BIT:
                return (data[0] & 0x7f);
            case TYPE_1BYTE:
                return (data[0] & 0xff);
            case TYPE_2BYTE:
                return ((data[0] & 0xff) << 8) | (data[1] & 0xff);

            default:
                throw new NullPointerException("BUG! Lost of precission!");

        }
    }

    /**
     * Extract the unsigned int data as integer.
     *
     * @return int value
     */
    public int getIntData() {
        switch (guessType()) {
            case TYPE_1BIT:
            case TYPE_2BIT:
            case TYPE_3BIT:
            case TYPE_4BIT:
            case TYPE_5BIT:
            case TYPE_6BIT:
                // Unlike getShortData, all small types 0..5 use the 6-bit mask here.
                return (data[0] & 0x3f);
            case TYPE_7BIT:
                return (data[0] & 0x7f);
            case TYPE_1BYTE:
                return (data[0] & 0xff);
            case TYPE_2BYTE:
                return ((data[0] & 0xff) << 8) | (data[1] & 0xff);
            case TYPE_4BYTE:
                // For type 10, a top byte of 0x80 or higher makes the result negative, because it
                // is a 32-bit signed int.
                return ((data[0] & 0xff) << 24) | ((data[1] & 0xff) << 16) |
                        ((data[2] & 0xff) << 8) | (data[3] & 0xff);
            case TYPE_3BYTE:
                return ((data[0] & 0xff) << 16) | ((data[1] & 0xff) << 8) | (data[2] & 0xff);

            default:
                throw new NullPointerException("BUG! Lost of precission!");

        }
    }


    /**
     * Extract the unsigned long data as long.
     *
     * @return long value
     */
    public long getLongData() {
        switch (guessType()) {
            case TYPE_1BIT:
            case TYPE_2BIT:
            case TYPE_3BIT:
            case TYPE_4BIT:
            case TYPE_5BIT:
            case TYPE_6BIT:
                return (data[0] & 0x3f);
            case TYPE_7BIT:
                return (data[0] & 0x7f);
            case TYPE_1BYTE:
                return (data[0] & 0xff);
            case TYPE_2BYTE:
                // These cases are computed in int before widening. For type 10, a top byte of 0x80
                // or higher sign-extends into a negative long.
                return ((data[0] & 0xff) << 8) | (data[1] & 0xff);
            case TYPE_3BYTE:
                return ((data[0] & 0xff) << 16) | ((data[1] & 0xff) << 8) | (data[2] & 0xff);
            case TYPE_4BYTE:
                return ((data[0] & 0xff) << 24) | ((data[1] & 0xff) << 16) |
                        ((data[2] & 0xff) << 8) | (data[3] & 0xff);
            case TYPE_6BYTE:
                // The bytes from bit 24 up are widened to long before shifting, because an int
                // shift by 32 or more would wrap and a set bit 31 would sign-extend.
                return (((long) (data[0] & 0xff) << 40) |
                        ((long) (data[1] & 0xff) << 32) |
                        ((long) (data[2] & 0xff) << 24) | ((data[3] & 0xff) << 16) |
                        ((data[4] & 0xff) << 8) | (data[5] & 0xff));
            case TYPE_8BYTE:
                return (((long) (data[0] & 0xff) << 56) |
                        ((long) (data[1] & 0xff) << 48) |
                        ((long) (data[2] & 0xff) << 40) |
                        ((long) (data[3] & 0xff) << 32) |
                        ((long) (data[4] & 0xff) << 24) | ((data[5] & 0xff) << 16) |
                        ((data[6] & 0xff) << 8) | (data[7] & 0xff));

            default:
                throw new NullPointerException("BUG! Lost of precission!");

        }
    }

    /**
     * Returns this data as readable string.
     *
     * @return data string
     */
    public String toString() {
        switch (type) {
            case TYPE_1BIT:
                return "1BIT=0x" + Util.toHexString(data[0]) + '(' + Util.toBinString(data[0], 1) + ')';

            case TYPE_2BIT:
                return "2BIT=0x" + Util.toHexString(data[0]) + '(' + Util.toBinString(data[0], 2) + ')';

            case TYPE_3BIT:
                return "3BIT=0x" + Util.toHexString(data[0]) + '(' + Util.toBinString(data[0], 3) + ')';

            case TYPE_4BIT:
                return "4BIT=0x" + Util.toHexString(data[0]) + '(' + Util.toBinString(data[0], 4) + ')';

            case TYPE_5BIT:
                return "5BIT=0x" + Util.toHexString(data[0]) + '(' + Util.toBinString(data[0], 5) + ')';

            case TYPE_6BIT:
                return "6BIT=0x" + Util.toHexString(data[0]) + '(' + Util.toBinString(data[0], 6) + ')';

            case TYPE_7BIT:
                return "7BIT=0x" + Util.toHexString(data[0]) + '(' + Util.toBinString(data[0], 7) + ')';

            case TYPE_1BYTE:
                return "1BYTE=0x" + Util.toHexString(data[0]) + '(' + Util.toBinString(data[0]) + ')';

            case TYPE_2BYTE:
                return "2BYTE=0x" + Util.toHexString(data[0]) + Util.toHexString(data[1]);

            case TYPE_3BYTE:
                return "3BYTE=0x" + Util.toHexString(data[0]) + Util.toHexString(data[1]) +
                        Util.toHexString(data[2]);

            case TYPE_4BYTE:
                return "4BYTE=0x" + Util.toHexString(data[0]) + Util.toHexString(data[1]) +
                        Util.toHexString(data[2]) + Util.toHexString(data[3]);

            case TYPE_6BYTE:
                return "6BYTE=0x" + Util.toHexString(data[0]) + Util.toHexString(data[1]) +
                        Util.toHexString(data[2]) + Util.toHexString(data[3]) +
                        Util.toHexString(data[4]) + Util.toHexString(data[5]);

            case TYPE_8BYTE:
                return "8BYTE=0x" + Util.toHexString(data[0]) + Util.toHexString(data[1]) +
                        Util.toHexString(data[2]) + Util.toHexString(data[3]) +
                        Util.toHexString(data[4]) + Util.toHexString(data[5]) +
                        Util.toHexString(data[6]) + Util.toHexString(data[7]);

            case TYPE_10BYTE:
                return "10BYTE=0x" + Util.toHexString(data[0]) + Util.toHexString(data[1]) +
                        Util.toHexString(data[2]) + Util.toHexString(data[3]) +
                        Util.toHexString(data[4]) + Util.toHexString(data[5]) +
                        Util.toHexString(data[6]) + Util.toHexString(data[7]) +
                        Util.toHexString(data[8]) + Util.toHexString(data[9]);

            case TYPE_14BYTE:
                return "14BYTE=0x" + Util.toHexString(data[0]) + Util.toHexString(data[1]) +
                        Util.toHexString(data[2]) + Util.toHexString(data[3]) +
                        Util.toHexString(data[4]) + Util.toHexString(data[5]) +
                        Util.toHexString(data[6]) + Util.toHexString(data[7]) +
                        Util.toHexString(data[8]) + Util.toHexString(data[9]) +
                        Util.toHexString(data[10]) + Util.toHexString(data[11]) +
                        Util.toHexString(data[12]) + Util.toHexString(data[13]);

            // Covers type 15 and any other type, showing only the first dataLen bytes.
            default:
                return "VAR" + '[' + dataLen + "]={" + Util.toHexString(data, 0, dataLen) +
                        '}';

        }
    }

    /**
     * Returns the desired amount of bytes, that is the "real" size of this object.
     *
     * @return desired amount of bytes
     */
    public final int getSize() {
        return dataLen;
    }

    /**
     * Sets the desired amount of bytes.
     */
    public final void setSize(int len) {
        // Not checked against the type or the array size. Later reads can then go past the
        // meaningful bytes.
        dataLen = len;
    }

    /**
     * Returns the raw data (the array may exceed the desired size).
     *
     * @return data byte-array
     */
    public final byte[] getData() {
        // Returns the backing 254-byte array itself, so writes through it change this object.
        return data;
    }

    /**
     * Returns the byte-wise data.
     *
     * @param offset offset in the byte-wise data
     */
    public final byte getByte(int offset) {
        return data[offset];
    }

    /**
     * Returns the byte-wise data - unsigned.
     *
     * @param offset offset in the byte-wise data
     */
    public final int getUnsignedByte(int offset) {
        return (data[offset] & 0xff);
    }

    /**
     * Sets the byte-wise data.
     */
    public final void setByte(int offset, int v) {
        data[offset] = (byte) v;
    }

    /**
     * Returns the short-wise data.
     *
     * @param offset offset in the byte-wise data
     */
    public final short getShort(int offset) {
        // Big-endian, with byte offset holding the high byte. Both bytes must lie inside the
        // array.
        return (short) (((data[offset] & 0xff) << 8) + ((data[offset + 1] & 0xff) << 0));
    }

    /**
     * Returns the short-wise data - unsigned.
     *
     * @param offset offset in the byte-wise data
     */
    public final int getUnsignedShort(int offset) {
        return ((data[offset] & 0xff) << 8) + ((data[offset + 1] & 0xff) << 0);
    }

    /**
     * Sets the short-wise data.
     */
    public final void setShort(int offset, int v) {
        data[offset] = (byte) (v >>> 8);
        data[offset + 1] = (byte) (v >>> 0);
    }

    /**
     * Returns the char-wise data.
     *
     * @param offset offset in the byte-wise data
     */
    public final char getChar(int offset) {
        return (char) (data[offset] & 0xff);
    }

    /**
     * Sets the char-wise data.
     */
    public final void setChar(int offset, char v) {
        // Characters above 0xff are clamped to 0xff instead of being truncated to their low byte.
        data[offset] = (byte) ((v > 0xff) ? 0xff : v);
    }

    /**
     * Returns the int-wise data.
     *
     * @param offset offset in the byte-wise data
     */
    public final int getInt(int offset) {
        // Big-endian, with a signed result. Example: bytes 00 00 01 2C give 300.
        return ((data[offset] & 0xff) << 24) + ((data[offset + 1] & 0xff) << 16) +
                ((data[offset + 2] & 0xff) << 8) + ((data[offset + 3] & 0xff) << 0);
    }

    /**
     * Returns the unsigned int-wise data.
     */
    public final long getUnsignedInt(int offset) {
        // The top byte is widened to long first, so 0xFF000000 gives 4278190080 and not a negative
        // value.
        return (((long) (data[offset] & 0xff) << 24) +
                ((data[offset + 1] & 0xff) << 16) +
                ((data[offset + 2] & 0xff) << 8) + ((data[offset + 3] & 0xff) << 0));
    }

    /**
     * Sets the int-wise data.
     */
    public final void setInt(int offset, int v) {
        data[offset] = (byte) (v >>> 24);
        data[offset + 1] = (byte) (v >>> 16);
        data[offset + 2] = (byte) (v >>> 8);
        data[offset + 3] = (byte) (v >>> 0);
    }

    /**
     * Returns the long-wise data.
     *
     * @param offset offset in the byte-wise data
     */
    public final long getLong(int offset) {
        // The first byte is left unmasked on purpose. Its sign extension is pushed out by the
        // shift of 56, so the result is the same.
        return (((long) data[offset] << 56) +
                ((long) (data[offset + 1] & 255) << 48) +
                ((long) (data[offset + 2] & 255) << 40) +
                ((long) (data[offset + 3] & 255) << 32) +
                ((long) (data[offset + 4] & 255) << 24) +
                ((data[offset + 5] & 255) << 16) +
                ((data[offset + 6] & 255) << 8) + ((data[offset + 7] & 255) << 0));
    }

    /**
     * Sets the long-wise data.
     */
    public final void setLong(int offset, long v) {
        data[offset] = (byte) (v >>> 56);
        data[offset + 1] = (byte) (v >>> 48);
        data[offset + 2] = (byte) (v >>> 40);
        data[offset + 3] = (byte) (v >>> 32);
        data[offset + 4] = (byte) (v >>> 24);
        data[offset + 5] = (byte) (v >>> 16);
        data[offset + 6] = (byte) (v >>> 8);
        data[offset + 7] = (byte) (v >>> 0);
    }

    /**
     * Returns the A2F16 16-bit float data.
     *
     * @param offset offset in the byte-wise data
     */
    public final float getTiny(int offset) {
        // Decodes a 2-byte value: bit 15 is the sign, bits 14..11 the exponent e, bits 10..0 the
        // mantissa m. The value is 0.01 * m * 2^e. Example: 0x0C1A gives e=1 and m=26, so the
        // result is 0.52.
        int w = getUnsignedShort(offset);

        // The 0x7fff pattern is reserved for "no value" and is reported as NaN instead of being
        // decoded as a number.
        if (w == 0x7fff)
            return Float.NaN;

        int e = (w & 0x7800) >> 11;
        int m = (short) (w & 0x07ff);

        // A negative mantissa is stored as the 11-bit two's complement. Example: m=0x7E6 gives (~m
        // & 0x7ff)+1 = 26, so the magnitude is 0.26 * 2^e.
        if ((w & 0x8000) != 0) { // negative
            m = ((~m & 0x07ff) + 1);
            return (float) (-0.01 * m) * (1 << e);
        } else {
            return (float) (0.01 * m) * (1 << e);
        }
    }

    /**
     * Sets the 2 byte tiny float.
     */
    public final void setTiny(int offset, float v) {
        boolean s = (v < 0.0f);
        // Scales to hundredths and truncates toward zero. Example: 21.5 becomes t=2150.
        long t = (long) (Math.abs(v) * 100);
        // A negative value that truncates to zero is stored as plain zero, without the sign bit.
        if (t == 0)
            s = false;
        int e = 0;
        // Halves t, counting the exponent, until t fits in 11 bits (at most 2047). Example: t=2150
        // takes one shift, giving e=1 and t=1075.
        while ((t & 0x07ffL) != t) {
            e++;
            t >>= 1;
        }
        // With more than 15 halvings the exponent cannot fit in 4 bits, so the value is clamped to
        // the largest positive mantissa and exponent.
        if (e > 15) {
            e = 15;
            t = 0x07ff;
        }
        // Stores a negative value as the 11-bit two's complement of its magnitude. This mirrors
        // the negation in getTiny.
        if (s)
            t = (~(t - 1) & 0x07ff);
        // Byte 0 holds the sign bit, then 4 exponent bits, then the top 3 mantissa bits. Byte 1
        // holds the low 8 mantissa bits.
        data[offset] = (byte) ((s ? 0x80 : 0) + (e << 3) + (t >> 8));
        data[offset + 1] = (byte) t;
    }

    /**
     * Returns the float-wise data.
     *
     * @param offset offset in the byte-wise data
     */
    public final float getFloat(int offset) {
        return Float.intBitsToFloat(getInt(offset));
    }

    /**
     * Sets the float-wise data.
     */
    public final void setFloat(int offset, float v) {
        setInt(offset, Float.floatToIntBits(v));
    }

    /**
     * Returns the double-wise data.
     *
     * @param offset offset in the byte-wise data
     */
    public final double getDouble(int offset) {
        return Double.longBitsToDouble(getLong(offset));
    }

    /**
     * Sets the double-wise data.
     */
    public final void setDouble(int offset, double v) {
        setLong(offset, Double.doubleToLongBits(v));
    }

    /**
     * Returns the time-wise data.
     *
     * @param offset offset in the byte-wise data
     */
    public final Calendar getTime(int offset) {
        // Byte 0 holds the day of week in the top 3 bits (0 means none, 1 is Monday, 7 is Sunday)
        // and the hour in the low 5 bits.
        int dayOfWeek = (data[offset] & 0xe0) >> 5;
        // The modulo keeps out-of-range raw values inside the Calendar field ranges instead of
        // letting them roll over.
        int hour = ((data[offset] & 0x1f) % 24);
        int min = ((data[offset + 1] & 0x3f) % 60);
        int sec = ((data[offset + 2] & 0x3f) % 60);

        Calendar res = Calendar.getInstance();
        // Clearing all fields leaves the date unset, so only the time fields, and the day of week
        // when it is non-zero, carry meaning.
        res.clear();
        res.set(Calendar.HOUR_OF_DAY, hour);
        res.set(Calendar.MINUTE, min);
        res.set(Calendar.SECOND, sec);

        switch (dayOfWeek) {
            case 1:
                res.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                break;
            case 2:
                res.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
                break;
            case 3:
                res.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
                break;
            case 4:
                res.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
                break;
            case 5:
                res.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
                break;
            case 6:
                res.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                break;
            case 7:
                res.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                break;

        }

        return res;
    }

    /**
     * Sets the time-wise data.
     *
     * @param offset offset in the byte-wise data
     */
    public void setTime(int offset, Calendar v) {
        // Day of week 0 means "no day", and is used when the Calendar does not have it set.
        int dayOfWeek = 0;
        if (v.isSet(Calendar.DAY_OF_WEEK)) {
            switch (v.get(Calendar.DAY_OF_WEEK)) {
                case Calendar.MONDAY:
                    dayOfWeek = 1;
                    break;
                case Calendar.TUESDAY:
                    dayOfWeek = 2;
                    break;
                case Calendar.WEDNESDAY:
                    dayOfWeek = 3;
                    break;
                case Calendar.THURSDAY:
                    dayOfWeek = 4;
                    break;
                case Calendar.FRIDAY:
                    dayOfWeek = 5;
                    break;
                case Calendar.SATURDAY:
                    dayOfWeek = 6;
                    break;
                case Calendar.SUNDAY:
                    dayOfWeek = 7;
                    break;

            }
        }

        int hour = (v.isSet(Calendar.HOUR_OF_DAY) ? v.get(Calendar.HOUR_OF_DAY) : 0);
        int min = (v.isSet(Calendar.MINUTE) ? v.get(Calendar.MINUTE) : 0);
        int sec = (v.isSet(Calendar.SECOND) ? v.get(Calendar.SECOND) : 0);

        // The hour is added unmasked. A value above 31 would spill into the day-of-week bits, but
        // HOUR_OF_DAY is at most 23.
        data[offset] = (byte) ((dayOfWeek << 5) + hour);
        data[offset + 1] = (byte) min;
        data[offset + 2] = (byte) sec;
    }


    /**
     * Returns the date-wise data.
     *
     * @param offset offset in the byte-wise data
     */
    public final Calendar getDate(int offset) {
        int day = ((data[offset] & 0x1f) % 32);
        // Months are 1-based on the wire and 0-based in Calendar, so a raw 0 gives -1.
        int month = ((data[offset + 1] & 0x0f) % 13 - 1);
        int year = (data[offset + 2] & 0x7f) % 100;
        // Two-digit years 90..99 map to 1990..1999, and 0..89 map to 2000..2089.
        if (year >= 90)
            year += 1900;
        else
            year += 2000;

        Calendar res = Calendar.getInstance();
        res.clear();
        res.set(Calendar.YEAR, year);
        res.set(Calendar.MONTH, month);
        res.set(Calendar.DAY_OF_MONTH, day);

        return res;
    }

    /**
     * Sets the date-wise data.
     *
     * @param offset offset in the byte-wise data
     */
    public final void setDate(int offset, Calendar v) {
        int year = 2000;
        if (v.isSet(Calendar.YEAR))
            year = v.get(Calendar.YEAR);

        int month = 0;
        if (v.isSet(Calendar.MONTH))
            month = v.get(Calendar.MONTH);

        int day = 0;
        if (v.isSet(Calendar.DAY_OF_MONTH))
            day = v.get(Calendar.DAY_OF_MONTH);

        // This is the inverse of the year mapping in getDate. Years before 1990 are stored as 0,
        // which reads back as 2000.
        if (year >= 2000) year -= 2000;
        else if (year >= 1990) year -= 1900;
        else year = 0;

        data[offset] = (byte) day;
        // Calendar months are 0-based, while the wire format is 1-based. Example: JUNE (5) is
        // stored as 6.
        data[offset + 1] = (byte) (month + 1);
        data[offset + 2] = (byte) year;
    }

    /**
     * Returns the date-time-wise data.
     *
     * @param offset offset in the byte-wise data
     */
    public final Calendar getDateTime(int offset) {
        // Eight bytes: year offset from 1900, month, day, day of week with hour, minute, second,
        // flags, and one further byte.
        int year = (data[offset] & 0xff) + 1900;
        int month = (data[offset + 1] & 0xf) % 13 - 1;
        int day = (data[offset + 2] & 0x1f) % 32;

        int dayOfWeek = (data[offset + 3] & 0xe0) >> 5;
        // Takes the hour modulo 25, so the value 24 is kept as a valid hour.
        int hour = (data[offset + 3] & 0x1f) % 25;
        // hour 24 means midnight of the following day
        boolean add1day = false;
        if (hour == 24) {
            hour = 0;
            add1day = true;
        }
        int min = (data[offset + 4] & 0x3f) % 60;
        int sec = (data[offset + 5] & 0x3f) % 60;
        // Each set flag bit marks a field group as invalid, and that group is then left unset:
        // 0x02 time, 0x04 day of week, 0x08 day and month, 0x10 year.
        int flags = (data[offset + 6] & 0xff);

        Calendar res = Calendar.getInstance();
        res.clear();

        if ((flags & 0x02) == 0) { // time valid
            res.set(Calendar.HOUR_OF_DAY, hour);
            res.set(Calendar.MINUTE, min);
            res.set(Calendar.SECOND, sec);
        }

        if ((flags & 0x04) == 0) { // day of week valid
            switch (dayOfWeek) {
                case 1:
                    res.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                    break;
                case 2:
                    res.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
                    break;
                case 3:
                    res.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
                    break;
                case 4:
                    res.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
                    break;
                case 5:
                    res.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
                    break;
                case 6:
                    res.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                    break;
                case 7:
                    res.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                    break;

            }
        }

        if ((flags & 0x10) == 0) // year valid
            res.set(Calendar.YEAR, year);

        if ((flags & 0x08) == 0) { // day and month valid
            res.set(Calendar.MONTH, month);
            res.set(Calendar.DAY_OF_MONTH, day);
        }

        // This is applied last, so the rollover works on the date fields that were already set.
        if (add1day)
            res.add(Calendar.DAY_OF_MONTH, 1);

        return res;
    }

    /**
     * Sets the date-time-wise data.
     *
     * @param offset offset in the byte-wise data
     */
    public final void setDateTime(int offset, Calendar v) {
        int flags = 0;

        int year = 0;
        if (v.isSet(Calendar.YEAR)) {
            year = v.get(Calendar.YEAR);
            // Years before 1900 cannot be stored, so they are flagged as invalid instead of
            // wrapping.
            if (year >= 1900) {
                year -= 1900;
            } else {
                year = 0;
                flags |= 0x10;
            }
        } else {
            flags |= 0x10;
        }

        int month = 0;
        int day = 0;
        // Day and month are only valid together. If either is missing, both are written as 0 and
        // flagged.
        if (v.isSet(Calendar.MONTH) && v.isSet(Calendar.DAY_OF_MONTH)) {
            month = v.get(Calendar.MONTH) + 1;
            day = v.get(Calendar.DAY_OF_MONTH);
        } else {
            flags |= 0x08;
        }

        int dayOfWeek = 0;
        if (v.isSet(Calendar.DAY_OF_WEEK)) {
            switch (v.get(Calendar.DAY_OF_WEEK)) {
                case Calendar.MONDAY:
                    dayOfWeek = 1;
                    break;
                case Calendar.TUESDAY:
                    dayOfWeek = 2;
                    break;
                case Calendar.WEDNESDAY:
                    dayOfWeek = 3;
                    break;
                case Calendar.THURSDAY:
                    dayOfWeek = 4;
                    break;
                case Calendar.FRIDAY:
                    dayOfWeek = 5;
                    break;
                case Calendar.SATURDAY:
                    dayOfWeek = 6;
                    break;
                case Calendar.SUNDAY:
                    dayOfWeek = 7;
                    break;

            }
        } else {
            flags |= 0x04;
        }

        int hour = 0;
        int min = 0;
        int sec = 0;
        // The time needs at least hour and minute. A missing second defaults to 0 without raising
        // the flag.
        if (v.isSet(Calendar.HOUR_OF_DAY) && v.isSet(Calendar.MINUTE)) {
            hour = v.get(Calendar.HOUR_OF_DAY);
            min = v.get(Calendar.MINUTE);
            if (v.isSet(Calendar.SECOND))
                sec = v.get(Calendar.SECOND);
        } else {
            flags |= 0x02;
        }

        data[offset] = (byte) year;
        data[offset + 1] = (byte) month;
        data[offset + 2] = (byte) day;
        data[offset + 3] = (byte) ((dayOfWeek << 5) + hour);
        data[offset + 4] = (byte) min;
        data[offset + 5] = (byte) sec;
        data[offset + 6] = (byte) flags;
        data[offset + 7] = 0; // quality unused!
    }


    /**
     * Returns the string from the 14 bytes.
     */
    public final String getString() {
        StringBuilder sb = new StringBuilder();

        // Reads at most 14 bytes as Latin-1 characters and stops at the first zero byte.
        for (int i = 0; i < 14; i++) {
            char ch = (char) (data[i] & 0xff);
            if (ch == 0)
                break;

            sb.append(ch);
        }

        return sb.toString();
    }

    /**
     * Converts the given string (with length 0..14) and sets it into the 14
     * byte data container - zero terminated only if shorter than 14 chars.
     */
    public final void setString(String s) {
        int i;
        // Characters past 14 are dropped. No terminator is written when 14 or more characters are
        // stored.
        for (i = 0; (i < 14) && (i < s.length()); i++)
            setChar(i, s.charAt(i));

        if (i < 14)
            data[i] = 0;
    }

}
