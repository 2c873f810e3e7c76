/*
 * Defines the root 8-bit unsigned type and its sub types, all Integer valued from 0 to 255 and
 * attached to RootType as the static block runs.
 */
package com.welrator.eibbus.data.conv;

public class ETDUnsigned8Bit extends EibTypeDefImpl {

    private static final Number _min = new Integer(0);
    private static final Number _max = new Integer(0xFF);

    // root
    public static final ETDUnsigned8Bit RootType = new ETDUnsigned8Bit( -1,      "8Bit Unsigned",    null                );

    // sub types register themselves with RootType
    static {
        new ETDUnsigned8Bit(0x0501, "Scaling",           "0x00=0%/0xff=100%");   // 5.001
        new ETDUnsigned8Bit(0x0503, "Angle",             "0x00=0deg/0xff=360deg");   // 5.003
        new ETDUnsigned8Bit(0x0504, "RelPosValve",       "0x00=0%/0xff=255%");   // 5.004

        // Sub types are appended in construction order, so getSubEibTypeDefs lists 0x050A before
        // 0x0505 rather than in numeric order.
        new ETDUnsigned8Bit(0x050A, "Value",             "0-255"); // 5.010

        new ETDUnsigned8Bit(0x0505, "DecimalFactor",     "0x00=10^0/0xff=10^255");   // 5.005

        new ETDUnsigned8Bit(0x0506, "Tarif",             "0x00=TarifA..");   // 5.006
    }


    /**
     * RootType passes -1, so it keeps the root code 0x05FF, and getEibSubType returns -1 for it.
     */
    protected ETDUnsigned8Bit(int _eibSubType, String _name, String _units) {
        super(RootType,
                0x05FF,
                _eibSubType,
                _name,
                _units,
                Integer.class );
        minimum = _min;
        maximum = _max;
    }

}
