package com.welrator.eibbus.data;

/**
 * Data read as a non-negative Java int; values that need 32 bits use EibDataLong instead.
 */
public interface EibDataUnsigned extends EibData {

    /**
     * Generate Java-standard unsigned (yet 32bit) int value from EIB type
     * unsigned data value.
     *
     * @return returned integer value
     */
    public int getUnsigned();

    /**
     * Set new value into EIB type unsigned data.
     *
     * @param newStatus
     *            Unsigned value to store.
     */
    public void setUnsigned(int newStatus);
}
