package com.welrator.eibbus.data;

import java.io.Serializable;

/**
 * EIB/KNX Data base interface
 *
 */
public interface EibData extends Serializable {

	// EIB Data types
	public final static int TYPE_1BIT = 0;
	/**
	 * Type codes run 0 to 15 without gaps, so each fits in four bits. Codes are listed in
	 * increasing size, and sizes with no entry, such as 5 or 7 bytes, have no fixed type.
	 */
	public final static int TYPE_2BIT = 1;
	public final static int TYPE_3BIT = 2;
	public final static int TYPE_4BIT = 3;
	public final static int TYPE_5BIT = 4;
	public final static int TYPE_6BIT = 5;
	public final static int TYPE_7BIT = 6;
	public final static int TYPE_1BYTE = 7;
	public final static int TYPE_2BYTE = 8;
	public final static int TYPE_3BYTE = 9;
	public final static int TYPE_4BYTE = 10;
	public final static int TYPE_6BYTE = 11;
	public final static int TYPE_8BYTE = 12;
	public final static int TYPE_10BYTE = 13;
	public final static int TYPE_14BYTE = 14;
	/**
	 * TYPE_VARDATA is the last and highest code. A new code after it would no longer fit in four
	 * bits.
	 */
	public final static int TYPE_VARDATA = 15;

	/**
	 * Get type of data
	 * @return Data type (TYPE_XXX)
	 */
	public int getType();

	/**
	 * Get bits count in data
	 * @return Bits count (1 for each bit)
	 */
	public int getBitsCount();

	/**
	 * Get bytes count in data
	 */
	public int getSize();

	/**
	 * Get data bytes
	 * @return Data bytes
	 */
	public byte[] getData();

	/**
	 * Return byte at requested index
	 *
	 * @param index -- Byte index in data array
	 * @return -- Byte with signed flag
	 */
	public byte getByte(int index);

	/**
	 * Return byte at requested index (and don't use "signed" flag for byte)
	 *
	 * @param index -- Byte index in data array
	 * @return -- Unsigned byte as integer
	 */
	public int getUnsignedByte(int index);

	// Maximum data size
	public final static int MAX_DATA_SIZE = 254;

	/**
	 * Equals method ignoring data type and compare only data bytes
	 *
	 * @param data
	 */
	public boolean equalsIgnoreType(EibData data);

}
