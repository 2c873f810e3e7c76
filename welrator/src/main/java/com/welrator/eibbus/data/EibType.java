package com.welrator.eibbus.data;

/**
 * An EIB data point type: the main type in bits 8-15 of its code, the sub type in bits 0-7
 * (255 for a main type without a sub type), and the raw {@link EibDataRaw} type that holds it.
 */
public interface EibType {

    /**
     * @return the raw data type (0..15) of {@link EibDataRaw}
     */
    public int getRawType();

    /**
     * @return the main type code (low byte 0xFF), or -1 if not typed
     */
    public int getEibType();

    /**
     * @return the sub type code, or -1 if there is none
     */
    public int getEibSubType();

    /**
     * @return true if both have the same main type
     */
    public boolean isCompatibleEibType(EibType other);

    /**
     * @return true if both have the same main and sub type
     */
    public boolean isEqualEibType(EibType other);

    public static final class Helper {

        /**
         * Raw type by main type byte: 0..6 are 1..7 bits, 7 is 8 bits, 8 is 16, 9 is 24,
         * 10 is 32, 12 is 64 and 14 is 112 bits; 15 is of variable length.
         */
        public static final int getDataRawType(final int eibTypeOrSubType) {
            // Only bits 8-15 are read, so a full code and a main-type-only code map alike: 0x0E3A
            // and 0x0EFF both give 0x0E, a 4-byte type. An untyped -1 shifts to 0xFF and falls to
            // the default.
            switch ((eibTypeOrSubType >> 8) & 0xFF) {
                case 0x01: return EibData.TYPE_1BIT;    // DPT 1 boolean
                case 0x02: return EibData.TYPE_2BIT;    // DPT 2 controlled 1-bit
                // Several main types share one raw type, so the raw type cannot be mapped back to
                // a main type.
                case 0x17: return EibData.TYPE_2BIT;    // DPT 23 2-bit enum
                case 0x1F: return EibData.TYPE_3BIT;    // DPT 31 3-bit enum
                case 0x03: return EibData.TYPE_4BIT;    // DPT 3 controlled 3-bit
                case 0x04:                              // DPT 4 character
                case 0x05:                              // DPT 5 unsigned
                case 0x06:                              // DPT 6 signed
                case 0x11:                              // DPT 17 scene
                case 0x12:                              // DPT 18 scene control
                case 0x14:                              // DPT 20 enum
                case 0x15:                              // DPT 21 bit set
                case 0x1A: return EibData.TYPE_1BYTE;   // DPT 26 scene info
                case 0x07:                              // DPT 7 unsigned
                case 0x08:                              // DPT 8 signed
                case 0x09: return EibData.TYPE_2BYTE;   // DPT 9 float
                case 0x0A:                              // DPT 10 time
                case 0x0B:                              // DPT 11 date
                case 0x1E:                              // DPT 30 24-bit set
                case 0xE8: return EibData.TYPE_3BYTE;   // DPT 232 RGB
                case 0x0C:                              // DPT 12 unsigned
                case 0x0D:                              // DPT 13 signed
                case 0x0E:                              // DPT 14 float
                case 0x0F:                              // DPT 15 access
                case 0x1B: return EibData.TYPE_4BYTE;   // DPT 27 mask/value
                case 0x13:                              // DPT 19 date time
                case 0x1D: return EibData.TYPE_8BYTE;   // DPT 29 64-bit signed
                case 0x10:                              // DPT 16 string
                case 0x18:                              // DPT 24 string, held in the 14-byte string
                case 0x1C: return EibData.TYPE_14BYTE;  // DPT 28 string, held in the 14-byte string
                // Main type 0x00, 0xFF and every code not listed above land here, so a new main
                // type needs its own case or it is treated as variable length.
                default:   return EibData.TYPE_VARDATA; // unknown: variable length
            }
        }
    }
}
