package com.welrator.eibbus.data;

import java.text.DecimalFormat;

/**
 * EibDataFloat16Bit Class. Implements EIS data type 9 16-bit float.
 * 
 * @see EibDataFloat32Bit
 * @see EibDataSigned32Bit
 */
public class EibDataFloat16Bit extends EibDataRawTyped implements EibDataFloat { // DPT 9
    
    /**
     * Default constructor. Initialize Object data to 0.
     */
    public EibDataFloat16Bit() {
        // The fixed code 0x09FF is set first; the factory may overwrite eibType with a sub-type
        // afterwards.
        super(0x09FF);
        data[0] = (byte)0;
        data[1] = (byte)0;
    }
    
    /**
     * Constructor with data value provided in a double.
     * @param value the data value
     */
    public EibDataFloat16Bit(double value) {
        super(0x09FF);
        // The value is narrowed to float before encoding, and setTiny stores it in the two-byte
        // form at offset 0.
        setTiny(0, (float)value);
    }

    /**
     * Constructor with EibDataRaw object.
     * @param d the EibDataRaw
     */
    public EibDataFloat16Bit(EibDataRaw d) {
        super(0x09FF);
        // Fewer than two source bytes leave the value at zero instead of reading past the source
        // data.
        if ((d != null) && (d.dataLen > 1)) {
            data[0] = d.data[0];
            data[1] = d.data[1];
        } else {
            data[0] = (byte)0;
            data[1] = (byte)0;
        }
    }

    /**
     * Override EibDataRaw function. Do nothing!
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
        // Decoding reads only the two bytes at offset 0, so precision is limited to that encoding,
        // not to the double return type.
        return (double)getTiny(0);
    }
    
    /**
     * Set data from a double
     * @param value the data as a double
     */
    public final void setFloat(double value) {
        setTiny(0, (float)value);
    }

    //
    //Data utility functions

    private static final DecimalFormat formatter = new DecimalFormat("0.00");
    
    @Override
    public String toString() {
        return "EIB.F16["+formatter.format(getFloat())+"]";
    }
}
