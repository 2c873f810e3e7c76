package com.welrator.eibbus.data;

/**
 * Interface definition for LongData. 
 *
 */
public interface EibDataLong  extends EibData {
    /**
     * Get data as a long value.
     * @return the long value of the data
     */
    public long getLong();
    
    /**
     * Set data as a long value.
     * @param value the long value to set
     */
    public void setLong(long value);
}
