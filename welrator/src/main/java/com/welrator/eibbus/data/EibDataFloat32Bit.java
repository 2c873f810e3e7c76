package com.welrator.eibbus.data;

import java.text.DecimalFormat;

/**
 * EibDataFloat32Bit Class. Implements EIS data type 14 32-bit float.
 * 
 * @see EibDataFloat16Bit
 * @see EibDataSigned32Bit
 */
public class EibDataFloat32Bit extends EibDataRawTyped implements EibDataFloat { // DPT 14
    
    /**
     * Default constructor. Initialize Object data to 0.
     */
    public EibDataFloat32Bit() {
        super(0x0EFF);
        data[0] = (byte)0;
        data[1] = (byte)0;
        data[2] = (byte)0;
        data[3] = (byte)0;
   }

    /**
     * Constructor with data value provided in a double.
     * @param value the data value
     */
    public EibDataFloat32Bit(double value) {
        super(0x0EFF);
        // Narrowing to float loses precision for doubles with more significant digits than a float
        // holds.
        setFloat(0, (float)value);
    }
    
    /**
     * Constructor with EibDataRaw object.
     * @param d the EibDataRaw
     */
    public EibDataFloat32Bit(EibDataRaw d) {
        super(0x0EFF);
        // At least four source bytes are needed; a shorter source yields zero instead of a partial
        // copy.
        if ((d != null) && (d.dataLen > 3)) {
            data[0] = d.data[0];
            data[1] = d.data[1];
            data[2] = d.data[2];
            data[3] = d.data[3];
        } else {
            data[0] = (byte)0;
            data[1] = (byte)0;
            data[2] = (byte)0;
            data[3] = (byte)0;
        }
    }

    /**
     * Override EibDataRaw function. Does nothing!
     * @param newType override param.
     */
    public final void setType(int newType) {
    }

    //
    // EibDataFloat implementation
    //

    /**
     * Get data as a double
     * @return the data as a double
     */
    public final double getFloat() {
        // The four-byte float at offset 0 is widened to double, which adds no precision.
        return (double)getFloat(0);
    }
    
    /**
     * Set data from a double
     * @param value the data as a double
     */
    public final void setFloat(double value) {
        setFloat(0, (float)value);
    }

    //
    //Data utility functions
    private static final DecimalFormat formatter = new DecimalFormat("0.00");
    
    @Override
    public String toString() {
        // Output is rounded to two decimals, so for example 0.004 prints as 0.00 although the
        // stored value is not zero.
        return "EIB.F32["+formatter.format(getFloat())+"]";
    }
}
