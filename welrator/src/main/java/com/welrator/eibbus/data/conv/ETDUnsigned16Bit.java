/*
 * Defines the root 16-bit unsigned type and its sub types, each holding an Integer from 0 to
 * 65535. Class initialization runs in a fixed order: first the range constants, then RootType,
 * then the static block. Because of that order, each sub type finds RootType already set, is
 * appended to its sub type list, and is registered through EibTypeDef.Helper.
 */
package com.welrator.eibbus.data.conv;

public class ETDUnsigned16Bit extends EibTypeDefImpl {

    private static final Number _min = new Integer(0);
    private static final Number _max = new Integer(0xFFFF);

    // root
    public static final ETDUnsigned16Bit RootType = new ETDUnsigned16Bit( -1,  "16Bit Unsigned",    null              );

    // sub types register themselves with RootType
    static {
        // Sub type code 0x0701 is stored as the type itself. getEibType ORs in 0xFF to give
        // 0x07FF, and the display name becomes "7.001 Value".
        new ETDUnsigned16Bit(0x0701, "Value",            "0-65535");  // 7.001

        new ETDUnsigned16Bit(0x070A, "PropDataType",     "0-65535");  // 7.010

        new ETDUnsigned16Bit(0x0702, "PeriodMsec",       "ms");       // 7.002
        new ETDUnsigned16Bit(0x0703, "Period10Msec",     "*10ms");    // 7.003
        new ETDUnsigned16Bit(0x0704, "Period100Msec",    "*100ms");   // 7.004
        new ETDUnsigned16Bit(0x0705, "PeriodSec",        "sec");      // 7.005
        new ETDUnsigned16Bit(0x0706, "PeriodMin",        "min");      // 7.006
        new ETDUnsigned16Bit(0x0707, "PeriodHrs",        "h");        // 7.007

        new ETDUnsigned16Bit(0x070B, "Length",           "mm");       // 7.011

        new ETDUnsigned16Bit(0x070C, "CurrentMa",        "mA");       // 7.012

        new ETDUnsigned16Bit(0x070D, "Brightness",       "lux");      // 7.013
    }


    protected ETDUnsigned16Bit(int _eibSubType, String _name, String _units) {
        super(RootType,
                0x07FF,
                _eibSubType,
                _name,
                _units,
                Integer.class );
        minimum = _min;
        maximum = _max;
    }

}
