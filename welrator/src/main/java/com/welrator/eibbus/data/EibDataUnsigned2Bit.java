package com.welrator.eibbus.data;

public class EibDataUnsigned2Bit extends EibDataRawTyped implements EibDataUnsigned {

    /**
     * The caller picks the type, while both copy constructors fix it at 6143 (0x17FF).
     */
    public EibDataUnsigned2Bit(final int eibType) {
        super(eibType);
        this.data[0] = 0;
    }

    public EibDataUnsigned2Bit(final int eibType, final int value) {
        super(eibType);
        setUnsigned(value);
    }

    public EibDataUnsigned2Bit(final int eibType, final EibDataRaw data) {
        // The eibType argument is not used; the type is always 6143.
        super(6143);
        if ((data != null) && (data.dataLen > 0)) {
            this.data[0] = data.data[0];
        }
        else {
            this.data[0] = 0;
        }
    }

    /**
     * Copies the first byte of the given data, or fills with zero if the data
     * is missing or empty.
     *
     * @param data
     *            Prototype data to copy.
     */
    public EibDataUnsigned2Bit(final EibDataRaw data) {
        super(6143);
        if ((data != null) && (data.dataLen > 0)) {
            // The whole byte is copied, but getUnsigned reads only its low two bits.
            this.data[0] = data.data[0];
        }
        else {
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
        return "EIB.U2[" + getUnsigned() + "]";
    }

    @Override
    public int getUnsigned() {
        // The result is always 0..3.
        return this.data[0] & 3;
    }

    @Override
    public void setUnsigned(final int value) {
        // Writes the whole byte, so only the low two bits are stored and the rest are cleared,
        // e.g. 6 becomes 2.
        data[0] = (byte) (value & 3);
    }
}
