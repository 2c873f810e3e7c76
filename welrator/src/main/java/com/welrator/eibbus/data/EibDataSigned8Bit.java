/*
 * Holds a signed 8-bit EIB value in one raw byte under the fixed type code 1791 and maps it to a
 * Java int.
 */
package com.welrator.eibbus.data;

public class EibDataSigned8Bit extends EibDataRawTyped implements EibDataSigned {

    public EibDataSigned8Bit() {
        super(1791);
        this.data[0] = 0;
    }

    public EibDataSigned8Bit(final int value) {
        super(1791);
        // The cast keeps the low eight bits, so 200 is stored as -56.
        setByte(0, (byte) value);
    }

    // Copy constructor
    public EibDataSigned8Bit(final EibDataRaw data) {
        super(1791);
        // A null or empty source yields zero.
        if ((data != null) && (data.dataLen > 0)) {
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
    public final int getSigned() {
        return getByte(0);
    }

    @Override
    public final void setSigned(final int value) {
        // The same truncation as in the constructor, so setSigned(-129) stores 127.
        setByte(0, (byte) value);
    }

    @Override
    public String toString() {
        return "EIB.S8[" + getSigned() + "]";
    }
}
