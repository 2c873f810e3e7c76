/*
 * Holds an unsigned 16-bit EIB value in two raw bytes under the fixed type code 2047. It reads
 * through getUnsignedShort at offset 0, not the getShort reader that the signed 16-bit class uses.
 */
package com.welrator.eibbus.data;

public class EibDataUnsigned16Bit extends EibDataRawTyped implements EibDataUnsigned {

    public EibDataUnsigned16Bit() {
        super(2047);
        this.data[0] = 0;
        this.data[1] = 0;
    }

    public EibDataUnsigned16Bit(final int value) {
        super(2047);
        setShort(0, value);
    }

    // Copy constructor
    public EibDataUnsigned16Bit(final EibDataRaw data) {
        super(2047);
        // Fewer than two source bytes, or a null source, gives zero.
        if ((data != null) && (data.dataLen > 1)) {
            this.data[0] = data.data[0];
            this.data[1] = data.data[1];
        }
        else {
            this.data[0] = 0;
            this.data[1] = 0;
        }
    }

    @Override
    public final void setType(final int newType) {
        // Nothing to do here - constant type.
        return;
    }

    @Override
    public final int getUnsigned() {
        return getUnsignedShort(0);
    }

    @Override
    public final void setUnsigned(final int value) {
        // Passes the int unchanged to the inherited setShort overload that takes an int.
        setShort(0, value);
    }

    @Override
    public String toString() {
        return "EIB.U16[" + (getUnsigned()) + "]";
    }
}
