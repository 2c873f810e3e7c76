/*
 * Starts KNXnet/IP servers on loopback ports and exchanges frames with them through one UDP
 * socket. The helpers build each frame with a six-byte header and loopback endpoint addresses,
 * then wait for a reply of a chosen service type. Connect, connection-state and
 * device-configuration replies are read at fixed byte offsets. openInterface must run before the
 * tunnel tests, because it opens the bus connection and the client socket. The discovery test
 * points the client's search at loopback through a system property.
 */
package com.welrator.eibnet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrator.eibbus.EibAddr;
import com.welrator.eibbus.EibBus;
import com.welrator.eibbus.EibConnection;
import com.welrator.eibnet.spi.EibNetClientImpl;
import com.welrator.eibnet.spi.EibNetServer2Impl;
import com.welrator.eibnet.spi.EibNetServerImpl;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The KNXnet/IP servers and the discovery client, with a small UDP client on loopback.
 */
class KnxNetIpTest {

    DatagramSocket client;
    EibConnection con;

    @AfterEach
    void close() {
        if (client != null)
            client.close();
        if (con != null)
            con.close();
    }

    /** A KNXnet/IP frame: header, service type, total length, body. */
    static byte[] frame(int service, byte[]... parts) {
        // Six header bytes come first: header length, protocol version 0x10, the service type and
        // the total length, both as big-endian 16-bit values.
        int len = 6;
        for (byte[] p : parts)
            len += p.length;
        byte[] f = new byte[len];
        f[0] = 0x06;
        f[1] = 0x10;
        f[2] = (byte) (service >> 8);
        f[3] = (byte) service;
        f[4] = (byte) (len >> 8);
        f[5] = (byte) len;
        int off = 6;
        for (byte[] p : parts) {
            System.arraycopy(p, 0, f, off, p.length);
            off += p.length;
        }
        return f;
    }

    byte[] hpai() {
        int port = client.getLocalPort();
        return new byte[] { 8, 1, 127, 0, 0, 1, (byte) (port >> 8), (byte) port };
    }

    void send(int port, byte[] data) throws Exception {
        client.send(new DatagramPacket(data, data.length, new InetSocketAddress("127.0.0.1", port)));
    }

    /** The next frame of the service type; others are passed over. */
    byte[] receive(int service) throws Exception {
        DatagramPacket pkt = new DatagramPacket(new byte[1500], 1500);
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            // This blocks for at most the socket timeout set in openInterface, so a silent server
            // ends the test with a timeout exception.
            client.receive(pkt);
            byte[] d = java.util.Arrays.copyOf(pkt.getData(), pkt.getLength());
            if (((d[2] & 0xFF) << 8 | (d[3] & 0xFF)) == service)
                return d;
        }
        throw new AssertionError("no frame of service 0x" + Integer.toHexString(service));
    }

    /** A management connection to the server's port; its channel. */
    int connectManagement(int port) throws Exception {
        // Request body 2, 3 is a two-byte connection request of type 3, which is device
        // management. The reply carries the channel ID in byte 6 and the status in byte 7.
        send(port, frame(0x0205, hpai(), hpai(), new byte[] { 2, 3 }));
        byte[] res = receive(0x0206);
        assertEquals(0, res[7], "connect status");
        return res[6] & 0xFF;
    }

    int connectTunnel(int port) throws Exception {
        // Type 4 requests a tunnelling connection, and 2 selects the link layer.
        send(port, frame(0x0205, hpai(), hpai(), new byte[] { 4, 4, 2, 0 }));
        byte[] res = receive(0x0206);
        assertEquals(0, res[7], "connect status");
        return res[6] & 0xFF;
    }

    int connectionState(int port, int channel) throws Exception {
        send(port, frame(0x0207, new byte[] { (byte) channel, 0 }, hpai()));
        byte[] res = receive(0x0208);
        assertEquals(channel, res[6] & 0xFF);
        return res[7] & 0xFF;
    }

    /** A device configuration request on the channel, acknowledged; the cEMI of the answer. */
    byte[] configure(int port, int channel, int seq, int... cemi) throws Exception {
        byte[] body = new byte[cemi.length];
        for (int i = 0; i < cemi.length; i++)
            body[i] = (byte) cemi[i];
        // The four-byte connection header is its length, the channel, the sequence number and a
        // reserved byte, so the ack status is at byte 9 and the cEMI starts at byte 10.
        send(port, frame(0x0310, new byte[] { 4, (byte) channel, (byte) seq, 0 }, body));
        assertEquals(0, receive(0x0311)[9], "device configuration ack status");
        byte[] res = receive(0x0310);
        // The server's own request is acknowledged with the sequence number it sent, found at byte
        // 8.
        send(port, frame(0x0311, new byte[] { 4, (byte) channel, res[8], 0 }));
        return java.util.Arrays.copyOfRange(res, 10, res.length);
    }

    void openInterface() throws Exception {
        con = EibBus.findInterfaces()[0].connect(true);
        assertTrue(con.setActiveEmiType(1));
        con.setLocalAddress(new EibAddr(1, 1, 0), true);
        assertTrue(con.setActiveMode(2));
        // Port 0 gives an ephemeral loopback port, which hpai() then reports to the server.
        client = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        client.setSoTimeout(3000);
    }

    @Test
    void server2TunnelCarriesGroupWriteAndItsConfirmation() throws Exception {
        openInterface();
        EibNetServer2Impl srv = new EibNetServer2Impl();
        srv.setPort(13671);
        srv.setEib(con);
        srv.start();
        try {
            Thread.sleep(300);
            int channel = connectTunnel(13671);
            // cEMI L_Data.req, group write of 1 to 0/2/1
            byte[] cemi = { 0x11, 0, (byte) 0xbc, (byte) 0xe0, 0, 0, 0x02, 0x01, 1, 0, (byte) 0x81 };
            send(13671, frame(0x0420, new byte[] { 4, (byte) channel, 0, 0 }, cemi));
            byte[] ack = receive(0x0421);
            assertEquals(0, ack[9], "tunnelling ack status");
            byte[] con = receive(0x0420);
            // Byte 10 is the first cEMI byte, the message code. After the additional-info length,
            // two control bytes and the source address, bytes 16 and 17 hold the destination
            // 0/2/1.
            assertEquals(0x2E, con[10] & 0xFF, "L_Data.con");
            assertEquals(0x02, con[16]);
            assertEquals(0x01, con[17]);
            assertEquals(0, connectionState(13671, channel));
            // M_PropRead of the IP capabilities: one element, 6
            assertEquals(6, configure(13671, connectManagement(13671), 0, 0xFC, 0, 11, 1, 56, 0x10, 1)[7]);
        } finally {
            srv.stop();
        }
    }

    @Test
    void serverAnswersDescriptionTunnelManagementAndConnectionState() throws Exception {
        openInterface();
        EibNetServer srv = new EibNetServerImpl();
        EibNetCtrlEndpServerHelper endp = new EibNetCtrlEndpServerHelper("KNXNet/IP-Srv");
        srv.registerControlEndpoint(endp, 50000);
        srv.start();
        endp.attachEibConnection(con, true);
        try {
            Thread.sleep(300);
            send(50000, frame(0x0203, hpai()));
            byte[] desc = receive(0x0204);
            assertTrue(new String(desc, "ISO-8859-1").contains("KNXNet/IP-Srv"));
            int channel = connectTunnel(50000);
            assertEquals(0, connectionState(50000, channel));
            // A channel that was never opened gets status 0x21; the mask keeps the channel number
            // within one byte.
            assertEquals(0x21, connectionState(50000, (channel + 1) & 0xFF));

            int mgmt = connectManagement(50000);
            // M_PropRead of the IP capabilities: one element, 6
            byte[] cap = configure(50000, mgmt, 0, 0xFC, 0, 11, 1, 56, 0x10, 1);
            // 0xFB is the confirmation of the read; byte 5 echoes the element count.
            assertEquals(0xFB, cap[0] & 0xFF);
            assertEquals(0x10, cap[5]);
            assertEquals(6, cap[7]);
            // M_PropWrite of the device state switches programming mode on a working bus
            byte[] set = configure(50000, mgmt, 1, 0xF6, 0, 11, 1, 69, 0x10, 1, 1);
            assertEquals(0xF5, set[0] & 0xFF);
            assertEquals(0x10, set[5]);
            assertTrue(con.getProgramMode());
            assertEquals(1, configure(50000, mgmt, 2, 0xFC, 0, 11, 1, 69, 0x10, 1)[7]);
            send(50000, frame(0x0203, hpai()));
            assertEquals(1, receive(0x0204)[9], "device status in the description");
        } finally {
            // Program mode is switched off, the connection detached and the server stopped even if
            // an assertion fails.
            con.setProgramMode(false);
            endp.attachEibConnection(null, true);
            srv.stop();
        }
    }

    @Test
    void discoveryReturnsTheServersEndpoint() throws Exception {
        EibNetServer srv = new EibNetServerImpl();
        srv.registerControlEndpoint(new EibNetCtrlEndpServerHelper("Discovered"), 50000);
        srv.start();
        System.setProperty(EibNetClientImpl.DISCOVERY_ADDRESS_PROPERTY, "127.0.0.1");
        try {
            Thread.sleep(300);
            List<EibNetCtrlEndp> seen = new ArrayList<EibNetCtrlEndp>();
            EibNetCtrlEndp[] found = new EibNetClientImpl().discovery(2500, e -> seen.add(e));
            assertEquals(1, found.length);
            // The callback must have seen the same endpoints, in the same order, as the returned
            // array.
            assertEquals(seen, java.util.Arrays.asList(found));
            assertEquals("Discovered", found[0].getDeviceFriendlyName());
            // Service family 4 is tunnelling; a positive version means the server offers it.
            assertTrue(found[0].getServiceVersion(4) > 0, "tunnelling");
        } finally {
            srv.stop();
        }
    }
}
