/*
 * Packs a 5-bit status and a 3-bit mode into one byte, which can be read either as one unsigned
 * byte or as the two separate fields.
 */
package com.welrator.eibbus.data;

public class EibDataStatusMode8Bit extends EibDataRawTyped implements EibDataUnsigned {

    public EibDataStatusMode8Bit() {
        super(1791);
        this.data[0] = 0;
    }

    public EibDataStatusMode8Bit(final int value) {
        super(1791);
        setByte(0, value);
    }

    // Status goes into the upper 5 bits, mode into the lower 3 bits.
    public EibDataStatusMode8Bit(final int status, final int mode) {
        super(1791);
        // Each field is masked before the addition, so neither can carry into the other: status 5
        // and mode 3 give (5 << 3) + 3 = 43.
        this.data[0] = (byte) (((status & 0x1F) << 3) + (mode & 0x7));
    }

    // Copy constructor
    public EibDataStatusMode8Bit(final EibDataRaw data) {
        super(1791);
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
    public final int getUnsigned() {
        return getUnsignedByte(0);
    }

    @Override
    public final void setUnsigned(final int status) {
        setByte(0, status);
    }

    public final int getStatus() {
        // Masking with 0xFF first stops sign extension; without it, byte 0xF8 would shift to -1
        // instead of status 31.
        return ((data[0] & 0xFF) >> 3);
    }

    public final void setStatus(final int status) {
        // Keeps the three low mode bits and replaces the five upper bits.
        data[0] = (byte) ((data[0] & 0x7) + ((status & 0x1F) << 3));
    }

    public final int getMode() {
        return (data[0] & 0x7);
    }

    public final void setMode(final int mode) {
        data[0] = (byte) ((data[0] & 0xF8) + (mode & 0x7));
    }

    @Override
    public String toString() {
        // The binary output has no leading zeros, so status 5 prints as 101 and mode 3 as 11.
        return "EIB.SM8[S=" + Integer.toBinaryString(this.getStatus()) + ";M="
                + Integer.toBinaryString(this.getMode()) + "]";
    }

}
