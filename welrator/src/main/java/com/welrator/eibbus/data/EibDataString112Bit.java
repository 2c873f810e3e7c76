package com.welrator.eibbus.data;

public class EibDataString112Bit extends EibDataRawTyped implements EibDataString {

    public EibDataString112Bit() {
        // 4351 is 0x10FF, main type 16 with no sub type.
        super(4351);
        this.data[0] = 0;
    }

    public EibDataString112Bit(final String str) {
        super(4351);
        this.setString(str);
    }

    /**
     * Creates string data from the string value of the given data.
     *
     * @param data
     *            Prototype data whose string value is taken.
     */
    public EibDataString112Bit(final EibDataRaw data) {
        super(4351);
        // Throws NullPointerException when data is null, unlike the copy constructors of the
        // numeric types.
        this.setString(data.getString());
    }

    @Override
    public final void setType(final int newType) {
        // Nothing to do here - constant type.
        return;
    }

    @Override
    public String toString() {
        return "EIB.STR['" + getString() + "']";
    }
}
