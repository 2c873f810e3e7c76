package com.welrator.eibbus.data;

public class EibDataUnsigned24Bit extends EibDataRawTyped implements EibDataUnsigned {

    /**
     * The type is supplied by the caller, but the copy constructor always uses 7935.
     */
    public EibDataUnsigned24Bit(final int eibType) {
        super(eibType);
        this.data[0] = 0;
        this.data[1] = 0;
        this.data[2] = 0;
    }

    public EibDataUnsigned24Bit(final int eibType, final int value) {
        super(eibType);
        // Values above 0xFFFFFF lose their top byte.
        setUnsigned(value);
    }

    /**
     * Copies the first three bytes of the given data, or fills with zeroes if
     * the data is missing or too short.
     *
     * @param data
     *            Prototype data to copy.
     */
    public EibDataUnsigned24Bit(final EibDataRaw data) {
        // 7935 is 0x1EFF, main type 30 with no sub type.
        super(7935);
        if ((data != null) && (data.dataLen > 2)) {
            this.data[0] = data.data[0];
            this.data[1] = data.data[1];
            this.data[2] = data.data[2];
        }
        else {
            this.data[0] = 0;
            this.data[1] = 0;
            this.data[2] = 0;
        }
    }

    @Override
    public final void setType(final int newType) {
        // Nothing to do here - constant type.
        return;
    }

    @Override
    public String toString() {
        return "EIB.U24[" + getUnsigned() + "]";
    }

    @Override
    public int getUnsigned() {
        // Big-endian, e.g. bytes 01 02 03 give 66051; the & 0xFF masks stop sign extension.
        return ((this.data[0] & 0xFF) << 16) | ((this.data[1] & 0xFF) << 8) | (this.data[2] & 0xFF);
    }

    @Override
    public void setUnsigned(final int value) {
        // Bits above 23 are dropped.
        this.data[0] = (byte) (value >>> 16);
        this.data[1] = (byte) (value >>> 8);
        this.data[2] = (byte) (value >>> 0);
    }

}
