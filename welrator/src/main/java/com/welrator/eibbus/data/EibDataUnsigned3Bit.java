package com.welrator.eibbus.data;

/**
 * 3-bit unsigned EIB data.
 */
public class EibDataUnsigned3Bit extends EibDataRawTyped implements EibDataUnsigned {

    /**
     * The caller picks the type, while the copy constructor fixes it at 8191 (0x1FFF).
     */
    public EibDataUnsigned3Bit(final int eibType) {
        super(eibType);
        this.data[0] = 0;
    }

    public EibDataUnsigned3Bit(final int eibType, final int value) {
        super(eibType);
        setUnsigned(value);
    }

    /**
     * Copies the first byte of the given data, or fills with zero if the data
     * is missing or empty.
     *
     * @param eibData
     *            Prototype data to copy.
     */
    public EibDataUnsigned3Bit(final EibDataRaw eibData) {
        super(8191);
        if ((eibData != null) && (eibData.dataLen > 0)) {
            this.data[0] = eibData.data[0];
        }
        else {
            // Null or empty input leaves the value at zero.
            this.data[0] = 0;
        }
    }

    @Override
    public final void setType(final int newType) {
        // Nothing to do here - constant type.
        return;
    }

    @Override
    public String toString() {
        return "EIB.U3[" + getUnsigned() + "]";
    }

    @Override
    public int getUnsigned() {
        // The result is always 0..7.
        return this.data[0] & 7;
    }

    @Override
    public void setUnsigned(final int value) {
        // Writes the whole byte, clearing the high five bits, e.g. 9 becomes 1.
        data[0] = (byte) (value & 7);
    }
}
