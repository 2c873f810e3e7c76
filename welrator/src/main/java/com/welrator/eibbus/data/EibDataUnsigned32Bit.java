/*
 * Holds an unsigned 32-bit EIB value in four raw bytes under the fixed type code 3327, exposed as
 * a Java long so the whole unsigned range fits. getLong/setLong and getUnsignedInt/setUnsignedInt
 * read and write the same bytes.
 */
package com.welrator.eibbus.data;

public class EibDataUnsigned32Bit extends EibDataRawTyped implements EibDataLong {

    public EibDataUnsigned32Bit() {
        super(3327);
        this.data[0] = 0;
        this.data[1] = 0;
        this.data[2] = 0;
        this.data[3] = 0;
    }

    public EibDataUnsigned32Bit(final long value) {
        super(3327);
        // The (int) cast keeps the low 32 bits: 4294967295L is stored with all bits set, and
        // 4294967296L wraps to 0.
        setInt(0, (int) value);
    }

    // Copy constructor
    public EibDataUnsigned32Bit(final EibDataRaw data) {
        super(3327);
        // A null source, or one shorter than four bytes, gives zero.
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

    @Override
    public final void setType(final int newType) {
        // Nothing to do here - constant type.
        return;
    }

    public final long getUnsignedInt() {
        return getUnsignedInt(0);
    }

    public final void setUnsignedInt(final long value) {
        setInt(0, (int) value);
    }

    @Override
    public final long getLong() {
        // The same read as getUnsignedInt.
        return getUnsignedInt(0);
    }

    @Override
    public final void setLong(final long value) {
        setInt(0, (int) value);
    }

    @Override
    public String toString() {
        return "EIB.U32[" + getLong() + "]";
    }

}
