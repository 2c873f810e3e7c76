/*
 * Holds a signed 32-bit EIB value in four raw bytes under the fixed type code 3583. getSigned and
 * setSigned go straight to the inherited int accessors at offset 0, so no range is lost.
 */
package com.welrator.eibbus.data;

public class EibDataSigned32Bit extends EibDataRawTyped implements EibDataSigned {

    public EibDataSigned32Bit() {
        super(3583);
        this.data[0] = 0;
        this.data[1] = 0;
        this.data[2] = 0;
        this.data[3] = 0;
    }

    public EibDataSigned32Bit(final int value) {
        super(3583);
        setInt(0, value);
    }

    // Copy constructor
    public EibDataSigned32Bit(final EibDataRaw data) {
        super(3583);
        // Needs at least four source bytes; a null or shorter source leaves the value at zero
        // rather than copying part of it.
        if ((data != null) && (data.dataLen > 3)) {
            this.data[0] = data.data[0];
            this.data[1] = data.data[1];
            this.data[2] = data.data[2];
            this.data[3] = data.data[3];
        }
        else {
            this.data[0] = 0;
            this.data[1] = 0;
            this.data[2] = 0;
            this.data[3] = 0;
        }
    }

    /**
     * Ignored, so the type code set by the constructor cannot change.
     */
    @Override
    public final void setType(final int newType) {
        // Nothing to do here - constant type.
        return;
    }

    @Override
    public final int getSigned() {
        return getInt(0);
    }

    @Override
    public final void setSigned(final int value) {
        setInt(0, value);
    }

    @Override
    public String toString() {
        return "EIB.S32[" + getSigned() + "]";
    }
}
