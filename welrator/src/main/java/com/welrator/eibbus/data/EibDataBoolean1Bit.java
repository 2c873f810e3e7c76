package com.welrator.eibbus.data;

/**
 * EIB Boolean data 1-Bit
 *
 */
public class EibDataBoolean1Bit extends EibDataRawTyped implements EibDataBoolean {

	public EibDataBoolean1Bit() {
		super(511);
		data[0] = 0;
	}

	public EibDataBoolean1Bit(boolean value) {
		super(511);
		data[0] = value ? (byte)1 : (byte)0;
	}

	public EibDataBoolean1Bit(EibDataRaw eibRawData) {
		super(511);
		// Null or empty raw data reads as false.
		if ((eibRawData == null) || (eibRawData.dataLen < 1)) {
			data[0] = 0;
		}
		else {
			// Any nonzero raw byte becomes 1, so within this class data[0] is only ever written as
			// 0 or 1.
			data[0] = eibRawData.data[0] != 0 ? (byte)1 : (byte)0;
		}
	}

	// Don't allow to change type for 1-Bit
	@Override
	public final void setType(int type) {
		// Do nothing
	}

	/**
	 * Get boolean value as "true" or "false"
	 */
	public final boolean getBoolean() {
		return data[0] != 0;
	}

	/**
	 * Set EIB Boolean to "true" or "false"
	 *
	 * @param bool -- New boolean value
	 */
	public final void setBoolean(boolean bool) {
		data[0] = bool ? (byte)1 : (byte)0;
	}

	public String toString() {
		return "EIB.BOOL[" + getBoolean() + "]";
	}
	
}
