/*
 * Defines the root 32-bit unsigned type and its single Value sub type, which is attached to
 * RootType when the static block runs.
 */
package com.welrator.eibbus.data.conv;

public class ETDUnsigned32Bit extends EibTypeDefImpl {

    private static final Number _min = new Integer(0);
    private static final Number _max = new Long(0xFFFFFFFFL);
    
    // root
    public static final ETDUnsigned32Bit RootType = new ETDUnsigned32Bit( -1,  "32Bit Unsigned",    null              );

    // sub types register themselves with RootType
    static {
        new ETDUnsigned32Bit(0x0C01, "Value",            "0-4294967295");  // 12.001
    }
    

    protected ETDUnsigned32Bit(int _eibSubType, String _name, String _units) {
        super(RootType,
                0x0CFF,
                _eibSubType,
                _name,
                _units,
                Integer.class );
        // A zero minimum makes isUnsigned true, because the native type Integer is a Number.
        minimum = _min;
        maximum = null;
    }

}
