/*
 * Holds a signed 16-bit EIB value in two raw bytes under the fixed type code 2303, converting to
 * and from a Java int through the inherited short accessors at offset 0.
 */
package com.welrator.eibbus.data;

public class EibDataSigned16Bit extends EibDataRawTyped implements EibDataSigned {

    public EibDataSigned16Bit() {
        super(2303);
        this.data[0] = 0;
        this.data[1] = 0;
    }

    public EibDataSigned16Bit(final int value) {
        super(2303);
        // The cast keeps only the low 16 bits, so 40000 is stored as -25536.
        setShort(0, (short) value);
    }

    // Copy constructor
    public EibDataSigned16Bit(final EibDataRaw data) {
        super(2303);
        // Fewer than two source bytes, or a null source, gives zero; the bytes are copied as they
        // are, without being reinterpreted.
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
    public final int getSigned() {
        return getShort(0);
    }

    @Override
    public final void setSigned(final int value) {
        // The same 16-bit truncation as in the constructor.
        setShort(0, (short) value);
    }

    @Override
    public String toString() {
        return "EIB.S16[" + getSigned() + "]";
    }
}
