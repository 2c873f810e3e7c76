package com.welrator.eibbus.data;

/**
 * EIB Access data
 *
 */
public class EibDataAccess extends EibDataRawTyped implements EibDataLong {

	public EibDataAccess() {
		super(4095);
		data[0] = 0;
		data[1] = 0;
		data[2] = 0;
		data[3] = 0;
	}

	public EibDataAccess(long value) {
		super(4095);
		// Only the low 32 bits of value are kept by the int cast, e.g. 0x100000005 is stored as 5.
		setInt(0, (int)value);
	}

	public EibDataAccess(EibDataRaw eibRawData) {
		super(4095);
		// Raw data shorter than four bytes yields zero instead of a partial copy. Bytes past the
		// fourth are ignored.
		if ((eibRawData == null) || (eibRawData.dataLen < 4)) {
			data[0] = 0;
			data[1] = 0;
			data[2] = 0;
			data[3] = 0;
		}
		else {
			data[0] = eibRawData.data[0];
			data[1] = eibRawData.data[1];
			data[2] = eibRawData.data[2];
			data[3] = eibRawData.data[3];
		}
	}

	// Don't allow to change type for 4-bytes
	@Override
	public final void setType(int type) {
		// Do nothing
	}

	/**
	 * Get unsigned integer value
	 *
	 */
	public final long getUnsignedInt() {
		return getUnsignedInt(0);
	}

	/**
	 * Set unsigned integer value
	 *
	 * @param value
	 */
	public final void setUnsignedInt(long value) {
		setInt(0, (int)value);
	}

	/* (non-Javadoc)
	 * @see com.welrator.eibbus.data.EibDataLong#getLong()
	 */
	public final long getLong() {
		return getUnsignedInt(0);
	}

	/* (non-Javadoc)
	 * @see com.welrator.eibbus.data.EibDataLong#setLong(long)
	 */
	public final void setLong(long value) {
		setInt(0, (int)value);
	}

	public String toString() {
		return "EIB.ACCESS[" + Long.toHexString(getLong()) + "]";
	}

}
