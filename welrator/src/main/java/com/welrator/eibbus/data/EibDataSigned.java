package com.welrator.eibbus.data;

/**
 * Data that can be read and written as a Java int, with sign.
 */
public interface EibDataSigned extends EibData {

    /**
     * Generate Java-standard signed int value from EIB type signed int.
     *
     * @return returned integer value
     */
    public int getSigned();

    /**
     * Set new value into EIB type signed data.
     *
     * @param newStatus
     *            Signed value to store.
     */
    public void setSigned(int newStatus);
}
