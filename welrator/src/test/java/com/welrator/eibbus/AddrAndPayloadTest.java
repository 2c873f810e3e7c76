/*
 * Checks that physical and group addresses parse and pack into 16-bit codes and that the hex and
 * binary helpers format and reject input as expected. It also reads a sample frame through the
 * payload definitions and writes it back to identical bytes.
 */
package com.welrator.eibbus;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrator.eibbus.spi.Util;
import com.welrator.eibbus.spi.usb.KnxUsbLMPayload;
import com.welrator.payload.Payload;
import java.io.EOFException;
import org.junit.jupiter.api.Test;

/**
 * Address parsing, hex helpers and the payload framework read/write round trip.
 */
class AddrAndPayloadTest {

    @Test
    void addressesParseInBothNotations() {
        EibAddr phys = EibAddr.parseEibAddr("1.1.5");
        assertEquals(false, phys.isGroupAddress());
        // 1.1.5 packs as 1<<12 | 1<<8 | 5 = 0x1105.
        assertEquals(0x1105, phys.getAddress());
        EibAddr grp = EibAddr.parseEibAddr("0/2/1");
        assertEquals(true, grp.isGroupAddress());
        assertEquals(0x0201, grp.getAddress());
        // Mixed separators and trailing characters are rejected.
        assertThrows(IllegalArgumentException.class, () -> EibAddr.parseEibAddr("1.2/3"));
        assertThrows(IllegalArgumentException.class, () -> EibAddr.parseEibAddr("1.2.3x"));
    }

    @Test
    void hexHelpersParseAndFormat() {
        assertArrayEquals(new byte[] { 0, 8, (byte) 0xbc }, Util.fromHexString("00 08 bc"));
        // Tokens of odd length and non-hex digits both throw.
        assertThrows(NumberFormatException.class, () -> Util.fromHexString("0 8"));
        assertThrows(NumberFormatException.class, () -> Util.fromHexString("zz"));
        assertEquals("0f", Util.toHexString((byte) 15));
        // The lowest 3 bits of 5, most significant first.
        assertEquals("101", Util.toBinString((byte) 5, 3));
        assertEquals("0x1f(31)", Util.toHexDec(31));
        assertEquals("null", Util.toHexString((byte[]) null));
    }

    @Test
    void payloadReadWriteRoundTrip() throws Exception {
        byte[] frame = Util.fromHexString("00 08 00 0a 01 01 00 00 49 bc 14 66 30 08 b2 00 80 02");
        Payload p = KnxUsbLMPayload.def.read(frame, 0, frame.length);
        assertTrue(p.toString().contains("APCI=GroupValueWrite"), p.toString());
        byte[] out = new byte[64];
        int n = p.write(out, 0, out.length);
        // Writing back must produce the same length and the same bytes that were read.
        assertEquals(frame.length, n);
        assertArrayEquals(frame, java.util.Arrays.copyOf(out, n));
        // A 10-byte buffer is shorter than the 18-byte frame, so write throws instead of
        // truncating.
        assertThrows(EOFException.class, () -> p.write(new byte[10], 0, 10));
    }
}
