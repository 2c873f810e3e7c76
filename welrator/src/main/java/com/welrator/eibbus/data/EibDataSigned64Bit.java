/*
 * Holds a signed 64-bit EIB value in eight raw bytes under the fixed type code 7679. It is exposed
 * through the EibDataLong interface, unlike the 8-, 16- and 32-bit signed classes, which use
 * EibDataSigned's int accessors.
 */
package com.welrator.eibbus.data;

public class EibDataSigned64Bit extends EibDataRawTyped implements EibDataLong {

    public EibDataSigned64Bit() {
        super(7679);
        this.data[0] = 0;
        this.data[1] = 0;
        this.data[2] = 0;
        this.data[3] = 0;
        this.data[4] = 0;
        this.data[5] = 0;
        this.data[6] = 0;
        this.data[7] = 0;
    }

    public EibDataSigned64Bit(final long value) {
        super(7679);
        setLong(0, value);
    }

    // Copy constructor
    public EibDataSigned64Bit(final EibDataRaw data) {
        super(7679);
        // Requires at least eight source bytes; otherwise all eight stay zero.
        if ((data != null) && (data.dataLen > 7)) {
            this.data[0] = data.data[0];
            this.data[1] = data.data[1];
            this.data[2] = data.data[2];
            this.data[3] = data.data[3];
            this.data[4] = data.data[4];
            this.data[5] = data.data[5];
            this.data[6] = data.data[6];
            this.data[7] = data.data[7];
        }
        else {
            this.data[0] = 0;
            this.data[1] = 0;
            this.data[2] = 0;
            this.data[3] = 0;
            this.data[4] = 0;
            this.data[5] = 0;
            this.data[6] = 0;
            this.data[7] = 0;
        }
    }

    /**
     * The type code stays 7679 whatever is passed.
     */
    @Override
    public final void setType(final int newType) {
        // Nothing to do here - constant type.
        return;
    }

    @Override
    public String toString() {
        return "EIB.S64[" + getLong() + "]";
    }

    @Override
    public long getLong() {
        // Delegates to the inherited getLong(int) overload with offset 0; it does not call itself.
        return getLong(0);
    }

    @Override
    public void setLong(final long value) {
        // Same overload pattern: the one-argument setLong writes through setLong(0, value).
        setLong(0, value);
    }

}
