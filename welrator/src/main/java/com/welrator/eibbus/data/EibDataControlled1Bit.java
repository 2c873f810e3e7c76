package com.welrator.eibbus.data;

/**
 * EIB Controlled data 1-Bit
 *
 */
public class EibDataControlled1Bit extends EibDataRawTyped implements EibDataControl, EibDataBoolean, EibDataMode, EibDataUnsigned {
	
	public EibDataControlled1Bit() {
		super(767);
		data[0] = 0;
	}

	public EibDataControlled1Bit(boolean boolValue) {
		super(767);
		// Bit 1 is the control flag and bit 0 the value. A value passed alone is therefore stored
		// as controlled: true gives 3, false gives 2.
		data[0] = (byte)(boolValue ? 3 : 2);
	}

	public EibDataControlled1Bit(boolean ctrlValue, boolean boolValue) {
		super(767);
		data[0] = (byte)((ctrlValue ? 2 : 0) + (boolValue ? 1 : 0));
	}

	public EibDataControlled1Bit(int unsignedValue) {
		super(767);
		// Only the low two bits are kept, e.g. 6 becomes 2, which is control set and value false.
		data[0] = (byte)(unsignedValue & 3);
	}
	
	public EibDataControlled1Bit(EibDataRaw eibRawData) {
		super(767);
		if ((eibRawData == null) || (eibRawData.dataLen < 1)) {
			data[0] = 0;
		}
		else {
			data[0] = (byte)(eibRawData.data[0] & 3);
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
		return (data[0] & 0x01) != 0;
	}

	/**
	 * Set EIB Boolean to "true" or "false"
	 *
	 * @param bool -- New boolean value
	 */
	public final void setBoolean(boolean bool) {
		// Each setter keeps the other bit, e.g. with data 3, setBoolean(false) leaves 2.
		data[0] = (byte)((data[0] & 0x02) + (bool ? 1 : 0));
	}

	/**
	 * Get controlled state
	 * @return If true controlled value activated
	 */
	public final boolean getControl() {
		return (data[0] & 0x02) != 0;
	}

	/**
	 * Set controlled state
	 * @param control If true controlled value activated
	 */
	public final void setControl(boolean control) {
		data[0] = (byte)((data[0] & 0x01) + (control ? 0x02 : 0));
	}

	/* (non-Javadoc)
	 * @see com.welrator.eibbus.data.EibDataMode#getMode()
	 */
	public final int getMode() {
		// The mode is the same bit 0 as the boolean value, so setMode and setBoolean overwrite
		// each other.
		return data[0] & 1;
	}

	/* (non-Javadoc)
	 * @see com.welrator.eibbus.data.EibDataMode#setMode(int)
	 */
	public final void setMode(int mode) {
		data[0] = (byte)((data[0] & 2) + (mode & 1));
	}

	/* (non-Javadoc)
	 * @see com.welrator.eibbus.data.EibDataUnsigned#getUnsigned()
	 */
	public final int getUnsigned() {
		return data[0] & 3;
	}

	/* (non-Javadoc)
	 * @see com.welrator.eibbus.data.EibDataUnsigned#setUnsigned(int)
	 */
	public final void setUnsigned(int value) {
		data[0] = (byte)(value & 3);
	}

	public String toString() {
		return "EIB.CTRL1[C=" + getControl() + ";V=" + getBoolean() + "]";
	}
	
}
