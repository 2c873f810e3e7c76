/*
 * Defines the root 8-bit enumeration type and its sub types, each an Integer from 0 to 255 whose
 * units string holds a readable label. The range constants and RootType are initialized before the
 * static block, so each sub type is attached to RootType's list and registered. If the block were
 * moved above RootType, every sub type would be left without a parent.
 */
package com.welrator.eibbus.data.conv;

public class ETDUnsigned8BitEnum extends EibTypeDefImpl {

    private static final Number _min = new Integer(0);
    private static final Number _max = new Integer(0xFF);

    // root
    public static final ETDUnsigned8BitEnum RootType = new ETDUnsigned8BitEnum( -1,      "8Bit Enum",    null                );

    // sub types register themselves with RootType
    static {
        new ETDUnsigned8BitEnum(0x1401, "SCLOMode",         "SCLO Mode");   // 20.001
        new ETDUnsigned8BitEnum(0x1402, "BuildingMode",     "Building Mode");   // 20.002
        new ETDUnsigned8BitEnum(0x1403, "OccMode",          "Occupied Mode");   // 20.003
        new ETDUnsigned8BitEnum(0x1404, "Priority",         "Priority");   // 20.004

        new ETDUnsigned8BitEnum(0x1407, "AlarmClassType",   "Alarm Class Type");   // 20.007

        new ETDUnsigned8BitEnum(0x140B, "ErrSystem",        "System Error Class");   // 20.011

        new ETDUnsigned8BitEnum(0x140C, "ErrHVAC",          "HVAC Error Class");   // 20.012

        new ETDUnsigned8BitEnum(0x140E, "BWFS",             "Beaufort Wind Force Scale (0..12)");   // 20.014

        // The sub type number shown is the low byte in decimal: 0x66 is 102, so getDisplayName
        // yields "20.102 HVACMode".
        new ETDUnsigned8BitEnum(0x1466, "HVACMode",         "HVAC Mode");   // 20.102

        new ETDUnsigned8BitEnum(0x1467, "DHWMode",          "DHW Mode");   // 20.103

        new ETDUnsigned8BitEnum(0x1468, "LoadPrio",         "Load Priority");   // 20.104

        new ETDUnsigned8BitEnum(0x1469, "HVACCtrlMode",     "HVAC Control Mode");   // 20.105

        new ETDUnsigned8BitEnum(0x146A, "HVACEmrgMode",     "HVAC Emergency Mode");   // 20.106

        new ETDUnsigned8BitEnum(0x146B, "ChangeoverMode",   "Changeover Mode");   // 20.107

        new ETDUnsigned8BitEnum(0x146C, "ValveMode",        "Valve Mode");   // 20.108

        new ETDUnsigned8BitEnum(0x146D, "DamperMode",       "Damper Mode");   // 20.109

        new ETDUnsigned8BitEnum(0x146E, "HeaterMode",       "Heater Mode");   // 20.110

        new ETDUnsigned8BitEnum(0x146F, "FanMode",          "Fan Mode");   // 20.111

        new ETDUnsigned8BitEnum(0x1470, "MasterSlaveMode",  "Master/Slave Mode");   // 20.112

        new ETDUnsigned8BitEnum(0x1471, "StatRoomSetp",     "Status Room Setpoint");   // 20.113
    }

    
    /**
     * RootType itself is built with -1, so it keeps code 0x14FF. Its superType argument is still
     * null at that point, which gives it no parent.
     */
    protected ETDUnsigned8BitEnum(int _eibSubType, String _name, String _units) {
        super(RootType,
                0x14FF,
                _eibSubType,
                _name,
                _units,
                Integer.class );
        // The bounds are assigned only after the super constructor has registered this instance,
        // and toString then prints range={0;255}.
        minimum = _min;
        maximum = _max;
    }

}
