package com.welrator.eibbus.data;

/**
 * EIB 8-Bit character data
 *
 */
public class EibDataChar8Bit extends EibDataRawTyped implements EibDataChar {

	public EibDataChar8Bit() {
		super(1279);
		data[0] = 0;
	}

	public EibDataChar8Bit(char value) {
		super(1279);
		setChar(0, value);
	}

	public EibDataChar8Bit(EibDataRaw eibRawData) {
		super(1279);
		// Null or empty raw data gives character zero.
		if ((eibRawData == null) || (eibRawData.dataLen < 1)) {
			data[0] = 0;
		}
		else {
			// The raw byte is copied unchanged. The char constructor goes through setChar instead.
			data[0] = eibRawData.data[0];
		}
	}

	// Don't allow to change type for 8-Bit character
	@Override
	public final void setType(int type) {
		// Do nothing
	}

	/**
	 * Return data as char object
	 *
	 * @return Unicode char
	 */
	public final char getChar() {
		return getChar(0);
	}

	/**
	 * Set char to data object
	 *
	 * @param character
	 */
	public final void setChar(char character) {
		setChar(0, character);
	}

	public String toString() {
		return "EIB.CHAR['" + getChar() + "']";
	}
	
}
