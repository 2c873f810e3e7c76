/*
 * Checks that every root type in the type table yields a data object of its own raw type, that
 * packed numeric, date and time values encode and decode as expected, and that raw values are read
 * without sign extension. It also checks that the converter builds a boolean value and returns
 * null for null input.
 */
package com.welrator.eibbus.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.Calendar;
import java.util.List;
import org.junit.jupiter.api.Test;

/**
 * The type table, the data type encodings and the raw conversions they rest on.
 */
class EibDataRulesTest {

    @Test
    void everyRootTypeMakesDataOfItsRawSize() {
        // The loop skips null results but still counts each non-null one, so the final size check
        // fails if the factory has no data class for any root type.
        List roots = EibTypeDef.Helper.getRootTypes();
        int made = 0;
        for (Object o : roots) {
            EibTypeDef def = (EibTypeDef) o;
            EibDataRawTyped data = EibDataFactory.makeData(def);
            if (data == null)
                continue;
            made++;
            assertEquals(def.getRawType(), data.getRawType(), def.getName());
        }
        assertEquals(roots.size(), made);
        assertEquals(0, EibType.Helper.getDataRawType(0x0101));   // DPT 1.001: 1 bit
        assertEquals(8, new EibDataFloat16Bit().getRawType());     // 16 bits
        // The type code's high byte is the main number and its low byte is the subtype, so 0x0E1F
        // is 14 and 31; 0x18FF and 0x4EFF use 0xFF as the subtype.
        assertEquals(10, EibType.Helper.getDataRawType(0x0E1F));   // DPT 14.031: 32 bits
        assertEquals(14, EibType.Helper.getDataRawType(0x18FF));   // DPT 24: in the 14-byte string
        assertEquals(15, EibType.Helper.getDataRawType(0x4EFF));   // unknown: variable
    }

    @Test
    void float16EncodesMantissaAndExponent() {
        EibDataFloat16Bit f = new EibDataFloat16Bit(-20.48);
        assertEquals(-20.48, f.getFloat(), 1e-5);
        f.setFloat(0.01);
        // 0.01 is one step of resolution at exponent 0, so the mantissa is 1.
        assertEquals(0x0001, f.getShortData());
        f.setFloat(20.48);
        // 20.48 is 2048 steps, which exceeds the 11-bit mantissa, so it is halved once: 1024 × 2^1
        // × 0.01 = 20.48.
        assertEquals(0x0C00, f.getShortData());   // exponent 1, mantissa 1024
        // Sign bit set, exponent 0 and all mantissa bits set give mantissa −1 in two's complement,
        // which is −0.01.
        f.setShort(0, 0x87FF);
        assertEquals(-0.01, f.getFloat(), 1e-5);
        // −0.004 is under half a step, so it rounds to a zero mantissa.
        f.setFloat(-0.004);
        assertEquals(0.0, f.getFloat(), 1e-5);
    }

    @Test
    void dateAndTimeKeepTheirFields() {
        Calendar c = Calendar.getInstance();
        // Clearing first zeroes the fields that set() does not touch, such as milliseconds.
        c.clear();
        c.set(2026, Calendar.DECEMBER, 12, 16, 35, 7);
        EibDataDate d = new EibDataDate(c);
        assertEquals(12, d.getByte(0));
        // The month is stored 1-based, so DECEMBER gives 12, and the year keeps only its last two
        // digits.
        assertEquals(12, d.getByte(1));
        assertEquals(26, d.getByte(2));
        EibDataTime t = new EibDataTime(c);
        // Only the low five bits hold the hour, so the upper bits of this byte are masked off.
        assertEquals(16, t.getByte(0) & 0x1F);
        assertEquals(35, t.getByte(1));
        assertEquals(7, t.getByte(2));
        Calendar back = new EibDataDateTime(c).getCalendar();
        assertEquals(c.get(Calendar.YEAR), back.get(Calendar.YEAR));
        assertEquals(c.get(Calendar.MINUTE), back.get(Calendar.MINUTE));
    }

    @Test
    void rawLongDataDoesNotSignExtend() {
        // Big-endian: with 0x80 in byte 2 of six bytes, the top bit lands at bit 31 and the value
        // stays positive as a long.
        EibDataRaw six = new EibDataRaw(11);
        six.getData()[2] = (byte) 0x80;
        assertEquals(0x80000000L, six.getLongData());
        EibDataRaw eight = new EibDataRaw(12);
        eight.getData()[4] = (byte) 0x80;
        eight.getData()[7] = 1;
        assertEquals(0x80000001L, eight.getLongData());
        // 0xFF followed by 2 must read as 0xFF02, not as a negative value.
        EibDataRaw one = new EibDataRaw(new byte[] { (byte) 0xFF, 2 }, 2);
        assertEquals(0xFF02, one.getShortData());
    }

    @Test
    void converterHandsOnToTheFactory() {
        EibData d = EibDataConverter.toEibData(Boolean.TRUE, 0, ETDBoolean());
        assertNotNull(d);
        assertEquals(1, d.getByte(0));
        assertEquals(null, EibDataConverter.toEibData(null, 0, ETDBoolean()));
    }

    private static EibType ETDBoolean() {
        return com.welrator.eibbus.data.conv.ETDBoolean1Bit.RootType;
    }
}
