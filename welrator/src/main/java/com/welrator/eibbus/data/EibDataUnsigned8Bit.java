/*
 * Holds an unsigned 8-bit EIB value in one raw byte under the fixed type code 1535, read through
 * getUnsignedByte and written through the int-taking setByte at offset 0.
 */
package com.welrator.eibbus.data;

public class EibDataUnsigned8Bit extends EibDataRawTyped implements EibDataUnsigned {

    public EibDataUnsigned8Bit() {
        super(1535);
        this.data[0] = 0;
    }

    public EibDataUnsigned8Bit(final int value) {
        super(1535);
        setByte(0, value);
    }

    // Copy constructor
    public EibDataUnsigned8Bit(final EibDataRaw data) {
        super(1535);
        // A null or empty source gives zero.
        if ((data != null) && (data.dataLen > 0)) {
            this.data[0] = data.data[0];
        }
        else {
            this.data[0] = 0;
        }
    }

    /**
     * Ignored, so the type code stays 1535.
     */
    @Override
    public final void setType(final int newType) {
        // Nothing to do here - constant type.
        return;
    }

    @Override
    public final int getUnsigned() {
        return getUnsignedByte(0);
    }

    @Override
    public final void setUnsigned(final int value) {
        // Uses the same write path as the value constructor.
        setByte(0, value);
    }

    @Override
    public String toString() {
        return "EIB.U8[" + getUnsigned() + "]";
    }
}
