package com.welrator.eibbus.data;

/**
 * Interface definition for FloatData. 
 *
 */
public interface EibDataFloat extends EibData {
    /**
     * Get data as a float value.
     * @return the float value of the data
     */
    public double getFloat();
    
    /**
     * Set data as a float value.
     * @param value the float value to set
     */
    public void setFloat(double value);
}
