/*
 * Defines the root 8-bit set type and two sub types, Integer valued from 0 to 255 and registered
 * under RootType.
 */
package com.welrator.eibbus.data.conv;

public class ETDUnsigned8BitSet extends EibTypeDefImpl {

    private static final Number _min = new Integer(0);
    private static final Number _max = new Integer(0xFF);


    // root
    public static final ETDUnsigned8BitSet RootType = new ETDUnsigned8BitSet( -1,      "8BitSet",    null                );


    // sub types register themselves with RootType
    static {
        new ETDUnsigned8BitSet(0x1501, "StatusGen",         "General Status");   // 21.001

        new ETDUnsigned8BitSet(0x1502, "DeviceControl",     "DeviceControl");   // 21.002
    }


    /**
     * With sub type -1 the root keeps 0x15FF and getDisplayName shows "21.*** 8BitSet", while
     * 0x1502 shows "21.002 DeviceControl".
     */
    protected ETDUnsigned8BitSet(int _eibSubType, String _name, String _units) {
        super(RootType,
                0x15FF,
                _eibSubType,
                _name,
                _units,
                Integer.class );
        minimum = _min;
        maximum = _max;
    }

}
