/*
 * Feeds hand-built byte sequences to the frame units and checks data size, written size and name
 * lookups. The checks show that a unit read twice drops the data of the earlier frame, and that
 * getSize matches the number of bytes that write produces.
 */
package com.welrator.eibbus.spi.emi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import org.junit.jupiter.api.Test;

/**
 * The EMI and cEMI frame units: what a reused unit keeps, and sizes against written bytes.
 */
class EmiFramesTest {

    static DataInputStream in(int... bytes) {
        // Each int is cut to its low byte, so values from 0x80 to 0xFF become negative bytes.
        byte[] b = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++)
            b[i] = (byte) bytes[i];
        return new DataInputStream(new ByteArrayInputStream(b));
    }

    static int written(EmiSerializable unit) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        unit.write(new DataOutputStream(out));
        return out.size();
    }

    @Test
    void aReusedUnitForgetsTheDataOfTheFrameBefore() throws Exception {
        NPDU npdu = new NPDU();
        npdu.read(in(0xE3, 0x00, 0x80, 1, 2));
        // Length 3 in the low nibble of 0xE3 covers the two control bytes plus data, which leaves
        // two data bytes; length 1 leaves none.
        assertEquals(2, npdu.data.getSize());
        npdu.read(in(0xE1, 0x00, 0x81));
        assertEquals(0, npdu.data.getSize());
        // Here the length comes as its own first byte, and the control value 0x80 is passed
        // separately.
        npdu.readExt(in(3, 0x00, 0x80, 1, 2), 0x80);
        npdu.readExt(in(1, 0x00, 0x81), 0x80);
        assertEquals(0, npdu.data.getSize());
        // The length-1 frame with no data writes three bytes.
        assertEquals(3, written(npdu));

        CEmi_NPDU cemi = new CEmi_NPDU();
        cemi.read(in(3, 0x00, 0x80, 1, 2));
        assertEquals(2, cemi.getData().getSize());
        cemi.read(in(1, 0x00, 0x81));
        assertEquals(0, cemi.getData().getSize());
    }

    @Test
    void sizeIsWhatWriteEmits() throws Exception {
        CEmi_NPDU unset = new CEmi_NPDU();
        // A unit that has never been read must still report the same size it writes.
        assertEquals(unset.getSize(), written(unset));
        LPDU ack = new LPDU();
        ack.frameType = LPDU.FrameType_Ack;
        ack.control.setValue(0xCC);
        assertEquals(1, ack.getSize());
        assertEquals(1, written(ack));
    }

    @Test
    void dataIndicationIsRegistered() {
        assertEquals("L_Data.ind", EmiFactory.getEmiName(EmiFactory.L_Data_ind));
        // The cEMI message code 0x29 is L_Data.ind; looking it up together with 2 must give the
        // same name as the constant.
        assertEquals("L_Data.ind", EmiFactory.getEmiName(2, 0x29));
    }
}
