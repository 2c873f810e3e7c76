/*
 * Finds KNXnet/IP control endpoints by repeating a search request over UDP and collecting the
 * search responses. discovery picks the local address that routes to the target and opens a socket
 * on port 3672 that has joined the multicast group. It then starts a DiscoveryReceiver thread,
 * while the calling thread sends a request about once a second until the timeout passes. The
 * receiver parses each datagram, keeps only new search responses as FoundCtrlEndp objects in a
 * list guarded by its own lock, and notifies the handler. discovery then stops the thread, closes
 * the socket and returns an array of that list; the connection methods are not supported.
 */
package com.welrator.eibnet.spi;

import com.welrator.eibbus.EibAddr;
import com.welrator.eibbus.spi.Util;
import com.welrator.eibnet.EibNet;
import com.welrator.eibnet.EibNetClient;
import com.welrator.eibnet.EibNetConnection;
import com.welrator.eibnet.EibNetCtrlEndp;
import com.welrator.eibnet.EibNetServer;
import com.welrator.logger.LoggerOld;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.LinkedList;

/**
 * EibNet Discovery Client.
 */
public class EibNetClientImpl implements EibNetClient
{
    private static final LoggerOld log=LoggerOld.getLogger(EibNetClientImpl.class);

    /**
     * Interval in milliseconds between repeated search requests.
     */
    private static final long DISCOVERY_REQUEST_SEND_TIMEOUT=1000L;

    /**
     * The system property naming the address that search requests go to instead of the
     * multicast group.
     */
    public static final String DISCOVERY_ADDRESS_PROPERTY="eibnet.discovery.address";

    @Override
    public EibNetCtrlEndp[] discovery(long timeout, DiscoveryHandler handler) throws InterruptedException, IOException
    {
        InetAddress mgrp = InetAddress.getByAddress(EibNetServer.EIBNET_MULTICAST_GROUP);
        // The request is sent to the multicast group, or to the address that the system property
        // names; the HPAI advertises this host's address on the way there as the reply endpoint.
        String dst = System.getProperty(DISCOVERY_ADDRESS_PROPERTY);
        InetAddress dstip = dst==null ? mgrp : InetAddress.getByName(dst);
        InetAddress myip;
        // Connecting a UDP socket sends nothing but makes the system choose a route, so
        // getLocalAddress then gives the interface address that reaches dstip; that address goes
        // into the HPAI.
        DatagramSocket route=new DatagramSocket();
        try
        {
            route.connect(new InetSocketAddress(dstip, EibNet.EIBNET_PORT));
            myip=route.getLocalAddress();
        }
        finally
        {
            route.close();
        }
        // Created unbound so that the broadcast option is set before bind.
        MulticastSocket skt=new MulticastSocket(null); //TODO
        try
        {
            skt.setBroadcast(true);
            // Bound to the same port the HPAI advertises, so responses sent to the reply endpoint
            // arrive on this socket.
            skt.bind(new InetSocketAddress(3672));
            // The 500 ms receive timeout lets the receiver thread wake up and see an interrupt
            // even when no packets come.
            skt.setSoTimeout(500); //TODO
            skt.joinGroup(mgrp);
        }
        catch (IOException ex)
        {
            // On a setup failure the socket is closed here, because no caller ever gets hold of
            // it.
            skt.close();
            throw ex;
        }
        long start=System.currentTimeMillis();
        // Starting at 0 makes the first pass of the loop send a request at once.
        long reqTime=0;

        DiscoveryReceiver receiver=new DiscoveryReceiver(handler, skt);
        Thread receiverThread=new Thread(receiver, "EibNet Discovery Receiver");
        receiverThread.start();
        long now=start;
        // Math.abs keeps the elapsed-time check working if the clock steps backwards.
        while (Math.abs(now-start)<timeout) //TODO && не прибили
        {
            // E.g. with a timeout of 2500 ms, requests go out near 0, 1000 and 2000 ms.
            if (Math.abs(now-reqTime)>=DISCOVERY_REQUEST_SEND_TIMEOUT)
            {
                HPAI hpai=new HPAI();
                hpai.setHostProtocol(HPAI.HPC_IPV4_UDP, myip, 3672); //TODO

                EibNetSearchRequest req=new EibNetSearchRequest(hpai);

                System.out.println("Send!");
                EibNetPayload p=new EibNetPayload(req);
                send(p,skt,dstip,EibNet.EIBNET_PORT);

                reqTime=System.currentTimeMillis();
            }

            // The receiver thread reads the responses; this loop only repeats the request.
            Thread.sleep(Math.min(DISCOVERY_REQUEST_SEND_TIMEOUT, Math.max(1, timeout-Math.abs(System.currentTimeMillis()-start))));
            // The sleep above waits until the next request is due, capped by the time left and at
            // least 1 ms; e.g. with 300 ms left it sleeps 300 ms.
            now=System.currentTimeMillis();
        }

        // Interrupting and then joining makes sure the receiver has left its loop before the
        // socket closes and the list is read; it notices the interrupt within one 500 ms receive
        // timeout.
        receiverThread.interrupt();
        receiverThread.join();
        skt.leaveGroup(mgrp);
        skt.close();
        // This is the same lock the receiver takes when adding, so the copy includes every stored
        // endpoint.
        synchronized (receiver.result)
        {
            return receiver.result.toArray(new EibNetCtrlEndp[receiver.result.size()]);
        }
    }

    /**
     * Runs on its own thread for one discovery call and owns the list of endpoints found.
     */
    private class DiscoveryReceiver implements Runnable
    {
        DiscoveryHandler handler;
        DatagramSocket skt;
        /**
         * Guarded by synchronizing on the list itself, both here and in discovery.
         */
        LinkedList<EibNetCtrlEndp> result=new LinkedList<EibNetCtrlEndp>();

        DiscoveryReceiver (DiscoveryHandler handler, DatagramSocket skt)
        {
            this.handler=handler;
            this.skt=skt;
        }

        @Override
        public void run()
        {
            // One 1500-byte packet is reused for every receive.
            DatagramPacket pkt =new DatagramPacket(new byte[1500],1500);

            for (;;)
            {
                // Thread.interrupted also clears the flag; the loop ends at the first check after
                // discovery interrupts it.
                if (Thread.interrupted())
                    break; //exit

                EibNetPayload p;
                try
                {
                    skt.receive(pkt);
                    if (log.isDebugEnabled())
                        log.debug("Discovery Client: Received Packet = "+dumpPkt(pkt));

                    p=null;

                }
                catch (SocketTimeoutException ste)
                {
                    //timeout -- next loop
                    continue;
                }
                catch (SocketException se)
                {
                    //TODO interrupted or socket closed
                    //TODO
                    break;
                }
                catch (IOException ex)
                {
                    //TODO
                    ex.printStackTrace();
                    // Any I/O failure other than a receive timeout ends the receiver, and the
                    // endpoints found so far stay in the list.
                    break;
                }
                catch (Throwable th)
                {
                    log.error("Unhandled exception on packet processing: "+th.getMessage(), th);
                    break;
                }

                try
                {
                    // Parses the whole datagram as an EibNet frame; a parse failure is logged and
                    // skipped, so one bad packet does not stop discovery.
                    p=(EibNetPayload)EibNetPayload.def.read(pkt.getData(), pkt.getOffset(), pkt.getLength());
                    if (log.isDebugEnabled())
                        log.debug("processPacket = "+p);
                }
                catch (IOException ex)
                {
                    log.debug("Exception on parse packet!", ex);//TODO
                    continue;
                }

                if (p.serviceID!=EibNetPayload.SID_SEARCH_RESPONSE) //only search responses are handled
                    continue;

                // This cast relies on the service ID check above.
                EibNetSearchResponse body=(EibNetSearchResponse)p.body;
                FoundCtrlEndp endp=new FoundCtrlEndp(body);
                synchronized (result)
                {
                    // Each request is answered again: an endpoint already found is not repeated.
                    if (result.contains(endp))
                        continue;
                    result.add(endp);
                }
                // Called outside the lock, and only once per new endpoint; handler may be null.
                if (handler!=null)
                    handler.onDiscovery(endp);
            }
        }
    }

    /**
     * A control endpoint found by discovery, as its search response describes it.
     */
    private static class FoundCtrlEndp implements EibNetCtrlEndp
    {
        /**
         * Equality and the hash use only this address, so repeated responses from one socket
         * address count as a single endpoint.
         */
        final HPAI hpai;
        final DIBDevice device;
        final DIBService services;
        final DIBManufacturer manufacturer;

        FoundCtrlEndp(EibNetSearchResponse res)
        {
            hpai=res.hpai;
            device=(DIBDevice)res.hardwareDib.dib;
            services=(DIBService)res.serviceDib.dib;
            // A response may lack the manufacturer DIB; the manufacturer getters then give 0 and
            // null.
            manufacturer=res.manufacturerDib==null ? null : (DIBManufacturer)res.manufacturerDib.dib;
        }

        public void onRegister(EibNet server) { }
        public void onUnregister(EibNet server) { }
        /**
         * Found endpoints belong to no EibNet, so connection helpers built on them report not
         * connected.
         */
        public EibNet getEibNet() { return null; }
        public int getKnxMedium() { return device.getKnxMedium(); }
        public int getDeviceStatus() { return device.getDeviceStatus(); }
        public EibAddr getEibPhysicalAddress() { return device.getEibPhysicalAddress(); }
        public int getProjectInstallationId() { return device.getProjectInstallationId(); }
        public byte[] getEibNetDeviceSerialNumber() { return device.getEibNetDeviceSerialNumber(); }
        public byte[] getEibNetDeviceRoutingMulticastAddress() { return device.getEibNetDeviceRoutingMulticastAddress(); }
        public byte[] getEibNetDeviceMacMulticastAddress() { return device.getEibNetDeviceMacMulticastAddress(); }
        public String getDeviceFriendlyName() { return device.getDeviceFriendlyName(); }
        public int getServiceVersion(int sid) { return services.getServiceVersion(sid); }
        public int getManufacturerID() { return manufacturer==null ? 0 : manufacturer.manufacturerID; }
        public byte[] getManufacturerData() { return manufacturer==null ? null : manufacturer.manufacturerData; }

        public boolean equals(Object o)
        {
            // Comparing the string forms lets a null socket address match another null.
            return o instanceof FoundCtrlEndp && String.valueOf(hpai.getSocketAddress()).equals(String.valueOf(((FoundCtrlEndp)o).hpai.getSocketAddress()));
        }

        public int hashCode()
        {
            return String.valueOf(hpai.getSocketAddress()).hashCode();
        }

        public String toString()
        {
            return "EibNetCtrlEndp[ '"+getDeviceFriendlyName()+"' at "+hpai+" addr="+getEibPhysicalAddress()
                +" tunnelling="+getServiceVersion(DIBService.SID_Tunneling)+" ]";
        }
    }

    //-------------------------------------------
    // External interface:
    //-------------------------------------------
    @Override
    public EibNetConnection connect(EibNetCtrlEndp server, int serviceID)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean isConnected(EibNetConnection conn)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean close(EibNetConnection conn)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }



    //-------------------------------------------
    // Helpers:
    //-------------------------------------------
    final transient DatagramPacket spkt=new DatagramPacket(new byte[1500], 1500);
    /**
     * Serializes p into the shared packet and sends it. Returns true only when a socket is given
     * and the send succeeds; on an I/O error it prints the stack trace and returns false.
     */
    protected boolean send(EibNetPayload p, DatagramSocket skt, InetAddress addr, int port)
    {
        if (p!=null)
            p.getDef().prepareToWrite(p);

        if (log.isDebugEnabled())
            log.warn("sendPacket[ dst="+addr.toString()+" port="+port+" ]= "+p);

        try
        {
            // spkt is shared by all calls, so filling it and sending it both happen under its
            // lock.
            synchronized (spkt)
            {
                // The payload is written into at most 1500 bytes, and the packet length is set to
                // what was written.
                int size=p.write(spkt.getData(), 0, 1500);
                spkt.setLength(size);
                spkt.setAddress(addr);
                spkt.setPort(port);
                if (skt!=null)
                {
                    skt.send(spkt);
                    return true; //ok
                }
            }
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }

        return false; //error
    }
    protected boolean send(EibNetPayload p, DatagramSocket skt, SocketAddress addr)
    {
        // Any null argument gives false without sending.
        if (p==null || skt==null || addr==null)
            return false;

        // addr must be an InetSocketAddress, or the cast throws.
        return send(p, skt, ((InetSocketAddress)addr).getAddress(),((InetSocketAddress)addr).getPort());
    }

    private static String dumpPkt(DatagramPacket pkt)
    {
        StringBuilder res = new StringBuilder("Pkt[ addr=");
        res.append(pkt.getAddress());
        res.append(":");
        res.append(pkt.getPort());
        res.append(" len=");
        res.append(pkt.getLength());

        res.append(" data=");
        // The hex dump covers only the received bytes, from the packet's offset over its length.
        res.append(Util.toHexString(pkt.getData(), pkt.getOffset(), pkt.getLength()));

        res.append(" ]");
        return res.toString();
    }
}
