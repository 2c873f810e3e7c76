/*
 * Holds a 4-bit value in data[0], where bit 3 is a control flag and bits 0 to 2 are a mode. The
 * mode and control accessors mask their own field, so changing one keeps the other. The unsigned
 * accessors read or replace all four bits at once.
 */
package com.welrator.eibbus.data;

/**
 * EIB Controlled 3-Bit data
 *
 */
public class EibDataControlled3Bit extends EibDataRawTyped implements EibDataControl, EibDataMode, EibDataUnsigned {

	public EibDataControlled3Bit() {
		super(1023);
		data[0] = 0;
	}

	public EibDataControlled3Bit(int mode) {
		super(1023);
		// Masks with 15, not 7, so bit 3 of the argument sets the control flag: 12 gives control
		// on and mode 4.
		data[0] = (byte)(mode & 15);
	}

	public EibDataControlled3Bit(boolean ctrlValue, int mode) {
		super(1023);
		// Control true with mode 5 stores 8 + 5 = 13, and mode bits above 7 are dropped.
		data[0] = (byte)((ctrlValue ? 8 : 0) + (mode & 7));
	}

	public EibDataControlled3Bit(EibDataRaw eibRawData) {
		super(1023);
		if ((eibRawData == null) || (eibRawData.dataLen < 1)) {
			data[0] = 0;
		}
		else {
			data[0] = (byte)(eibRawData.data[0] & 15);
		}
	}

	// Don't allow to change type for 3-Bit
	@Override
	public final void setType(int type) {
		// Do nothing
	}

	/* (non-Javadoc)
	 * @see com.welrator.eibbus.data.EibDataMode#getMode()
	 */
	public final int getMode() {
		return data[0] & 7;
	}

	/* (non-Javadoc)
	 * @see com.welrator.eibbus.data.EibDataMode#setMode(int)
	 */
	public final void setMode(int mode) {
		// Keeps the control bit: from 13, setMode(2) stores 8 + 2 = 10.
		data[0] = (byte)((data[0] & 8) + (mode & 7));
	}

	/* (non-Javadoc)
	 * @see com.welrator.eibbus.data.EibDataControl#getControl()
	 */
	public final boolean getControl() {
		return (data[0] & 8) != 0;
	}

	/* (non-Javadoc)
	 * @see com.welrator.eibbus.data.EibDataControl#setControl(boolean)
	 */
	public final void setControl(boolean value) {
		data[0] = (byte)((data[0] & 7) + (value ? 8 : 0));
	}

	/* (non-Javadoc)
	 * @see com.welrator.eibbus.data.EibDataUnsigned#getUnsigned()
	 */
	public final int getUnsigned() {
		return data[0] & 15;
	}

	/* (non-Javadoc)
	 * @see com.welrator.eibbus.data.EibDataUnsigned#setUnsigned(int)
	 */
	public final void setUnsigned(int value) {
		data[0] = (byte)(value & 15);
	}

	public String toString() {
		// The mode is printed in binary without leading zeros, so mode 1 shows as "1" and mode 5
		// as "101".
		return "EIB.CTRL3[C=" + getControl() + ";V=" + Integer.toBinaryString(getMode()) + "]";
	}

}
