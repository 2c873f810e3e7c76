/*
 * Connects to the one interface found on the bus before each test and closes it afterwards. The
 * frame file written in setup is named through a system property, and the tests expect its two
 * frames back. The tests check the memory dump, link-mode writes and received frames, reads and
 * writes on a remote device, and busmonitor delivery.
 */
package com.welrator.eibbus.spi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrator.eibbus.BCU;
import com.welrator.eibbus.DeviceConnection;
import com.welrator.eibbus.EibAddr;
import com.welrator.eibbus.EibBus;
import com.welrator.eibbus.EibConnection;
import com.welrator.eibbus.EibInterface;
import com.welrator.eibbus.HandlerBusmon;
import com.welrator.eibbus.HandlerData;
import com.welrator.eibbus.spi.emi.L_Busmon_ind;
import com.welrator.eibbus.spi.emi.LPDU;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The KNX/USB connection code of the library, run against the simulated interface of stubs/.
 */
class UsbInterfaceTest {

    EibConnection con;

    @BeforeEach
    void connect(@TempDir Path dir) throws Exception {
        Path frames = dir.resolve("frames.txt");
        // The first frame's destination bytes 02 01 give group 0/2/1. The second frame has source
        // 0x1466, which is 1.4.102, and destination 0x3008, which is 6/0/8.
        Files.write(frames, "# two frames\nbc 11 0b 02 01 e1 00 81\nbc 14 66 30 08 b2 00 80 02\n".getBytes("UTF-8"));
        System.setProperty("knxusb.frames", frames.toString());
        EibInterface[] ifaces = EibBus.findInterfaces();
        assertEquals(1, ifaces.length);
        con = ifaces[0].connect();
        // Bit 0 of the supported EMI types must be set before EMI type 1 is selected.
        assertEquals(1, con.getSupportedEmiTypes() & 1);
        assertTrue(con.setActiveEmiType(1));
    }

    @AfterEach
    void close() {
        con.close();
    }

    @Test
    void dumpShowsTheBcuMemory() throws Exception {
        String dump = BCU.dumpDevice(con);
        assertTrue(dump.contains("Mask Ver    = TP-BCU ver 1.2"), dump);
        assertTrue(dump.contains("SystemState = 0x"), dump);
        assertTrue(dump.contains("RunError = 0xff (EEPROM-Ok;STACK-Ok;OBJ-Ok)"), dump);
        assertTrue(dump.contains("Addresses   = Phy["), dump);
    }

    @Test
    void linkModeConfirmsWritesAndDeliversFrames() throws Exception {
        List<LPDU> received = new CopyOnWriteArrayList<LPDU>();
        // The handler records the frame and then returns false.
        con.addDataHandler(frame -> received.add(frame) && false);
        // The address set here is read back at the end to show that sending did not change it.
        con.setLocalAddress(new EibAddr(4, 5, 6), true);
        assertTrue(con.setActiveMode(2));
        assertEquals(2, con.getActiveMode());
        assertTrue(con.L_Data(new EibAddr(true, 0, 2, 1), 128, 1, null, -1, -1));
        // Both frames from the file must arrive: the group frame for 0/2/1 first, then the frame
        // from 1.4.102.
        waitFor(received, 2);
        assertEquals("Grp[0/2/1]", received.get(0).dstAddr.toString());
        assertEquals("Phy[1.4.102]", received.get(1).srcAddr.toString());
        assertEquals(new EibAddr(4, 5, 6), con.getLocalAddress());
    }

    @Test
    void deviceConnectionReadsTheRemoteDevice() throws Exception {
        assertTrue(con.setActiveMode(2));
        DeviceConnection dev = con.connectToDevice(new EibAddr(1, 1, 5), false);
        assertNotNull(dev);
        assertEquals(0x12, dev.getMaskVersion());
        byte[] buf = new byte[2];
        assertTrue(dev.readMemory(0x4E, buf, 0, 2));
        assertEquals(0x12, buf[1]);
        assertEquals(28.5, dev.readEibBusVoltage(4), 1e-9);
        // The system state the device reports must match the byte read directly from address 0x60.
        assertTrue(dev.readMemory(0x60, buf, 0, 1));
        assertEquals(buf[0] & 0xFF, dev.getSystemState());
        dev.close();
    }

    @Test
    void anErasedAddressTableIsReadWithinItsBuffer() throws Exception {
        assertTrue(con.setActiveMode(2));
        DeviceConnection dev = con.connectToDevice(new EibAddr(1, 1, 5), false);
        try {
            // A count byte of 0xFF at 0x116 gives 255 table entries: one physical address and 254
            // group addresses. All of them must be read without running past the buffer.
            assertTrue(dev.writeMemory(0x116, new byte[] { (byte) 0xFF }, 0, 1));
            assertEquals(254, BCU.getGroupAddrs(dev).length);
            assertEquals(255, BCU.getAllAddrs(dev).length);
        } finally {
            // The count byte is set back to 3 and the device connection is closed whether or not
            // the assertions pass.
            dev.writeMemory(0x116, new byte[] { 3 }, 0, 1);
            dev.close();
        }
    }

    @Test
    void busmonitorFramesReachTheBusmonHandler() throws Exception {
        List<L_Busmon_ind> received = new CopyOnWriteArrayList<L_Busmon_ind>();
        HandlerBusmon handler = frame -> received.add(frame) && false;
        con.addBusmonHandler(handler);
        // Mode 1 routes the file's frames to the busmonitor handler; the second one must have
        // destination 6/0/8.
        assertTrue(con.setActiveMode(1));
        waitFor(received, 2);
        assertEquals("Grp[6/0/8]", received.get(1).lpdu.dstAddr.toString());
        assertEquals(1, con.getActiveMode());
    }

    /**
     * Polls the list up to 100 times, 20 ms apart (about two seconds), then requires exactly n
     * entries, so extra entries also fail.
     */
    static void waitFor(List<?> list, int n) throws InterruptedException {
        for (int i = 0; i < 100 && list.size() < n; i++)
            Thread.sleep(20);
        assertEquals(n, list.size());
    }
}
