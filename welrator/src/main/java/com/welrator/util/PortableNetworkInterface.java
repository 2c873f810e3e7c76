/*
 * Presents one network interface through a NetworkInterface-like API, backed either by a
 * java.net.NetworkInterface or, when that fails, by fields parsed from /sbin/ifconfig output for a
 * named interface. Each getter delegates to the wrapped interface when there is one, and otherwise
 * returns the parsed values or fixed defaults. The static useJni flag is shared by all callers:
 * the first Throwable from NetworkInterface switches it off, and from then on getByName and
 * getNetworkInterfaces use only the ifconfig path.
 */
package com.welrator.util;

import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

public class PortableNetworkInterface {
    /**
     * Null marks an instance built from ifconfig output; only then do the parsed fields below back
     * the getters.
     */
    private NetworkInterface intf = null;
    private String name = null;
    private byte[] mac = null;
    private byte[] ip = null;
    private byte[] mask = null;
    private List<InetAddress> inetAddresses = new LinkedList<InetAddress>();
    /**
     * Defaults that stand until parseIfConfig gets past the IP check, which then sets mtu and all
     * three flags.
     */
    private int mtu = 1500;
    private boolean isLoopback = false;
    private boolean isUp = true;
    private boolean isMulticast = true;

    private PortableNetworkInterface (NetworkInterface _intf) {
        this.intf = _intf;
    }
    private PortableNetworkInterface (String _name) {
        this.intf = null;
        this.name = _name;
    }
    /**
     * Each value comes from ExExec.extract with a regex whose group 1 holds it. An "inet addr" of
     * exactly four octets is required, or the result is false. If extract yields null for the mask
     * or MAC, that field stays null. MTU falls back to 1500, and each flag depends on whether its
     * keyword appears anywhere in the text. Any Throwable, such as an MTU too large for an int,
     * also yields false.
     */
    private boolean parseIfConfig(String ifconfig) {
        // Cleared first so that a re-parse never keeps addresses from earlier text.
        inetAddresses.clear();
        try {
            String ip = ExExec.extract(ifconfig, "inet addr:([0-9]+\\.[0-9]+\\.[0-9]+\\.[0-9]+)", 1);
            this.ip = parseIp(ip);
            if (this.ip==null||this.ip.length!=4) {
                return false;
            }
            this.inetAddresses.add(InetAddress.getByAddress(this.ip));

            String mask = ExExec.extract(ifconfig, "Mask:([0-9]+\\.[0-9]+\\.[0-9]+\\.[0-9]+)", 1);
            this.mask = parseIp(mask);

            String mac = ExExec.extract(ifconfig, "HWaddr ([0-9a-fA-F]{2}(?:[:][0-9a-fA-F]{2})+)", 1);
            this.mac = parseMac(mac);
            String mtu = ExExec.extract(ifconfig, "MTU:([0-9]+)", 1);
            if (mtu!=null) this.mtu = Integer.parseInt(mtu);
            else this.mtu = 1500;
            if (ifconfig.indexOf("LOOPBACK")>=0) this.isLoopback = true;
            else this.isLoopback = false;
            if (ifconfig.indexOf("MULTICAST")>=0) this.isMulticast = true;
            else this.isMulticast = false;
            if (ifconfig.indexOf("RUNNING")>=0) this.isUp = true;
            else this.isUp = false;
        } catch (Throwable th) {
            System.err.println("Err: "+th.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Splits on ':', '-' or space and reads each part as hex, keeping the low 8 bits. For example,
     * "00:1A:2B:3C:4D:5E" gives six bytes, while a lone "1A" gives null because it yields one
     * part. Any part that is not hex also gives null.
     */
    private static byte[] parseMac(String mac) {
        if (mac==null) return null;
        String[] macBytes = mac.split("[:\\- ]");
        if (macBytes.length==1) return null;
        byte[] res = new byte[macBytes.length];
        for (int i=0; i<macBytes.length; i++) {
            try {
                int b = Integer.parseInt(macBytes[i],16);
                res[i] = (byte)(b & 0xff);
            } catch (Exception e) {
                return null;
            }
        }
        return res;
    }
    
    private static byte[] parseIp(String ip) {
        if (ip==null) return null;
        String[] ipBytes = ip.split("[\\.]");
        if (ipBytes.length==1) return null;
        byte[] res = new byte[ipBytes.length];
        for (int i=0; i<ipBytes.length; i++) {
            try {
                int b = Integer.parseInt(ipBytes[i]);
                res[i] = (byte)(b & 0xff);
            } catch (Exception e) {
                return null;
            }
        }
        return res;
    }

    public String getName() {
        if (intf!=null) return this.intf.getName();
        else return this.name;
    }
    
    public String getDisplayName()  {
        if (intf!=null) return this.intf.getDisplayName();
        else return this.name;
    }
    
    public byte[] getHardwareAddress() throws SocketException {
        if (intf!=null) return this.intf.getHardwareAddress();
        else return this.mac;
    }
    
    public Enumeration<InetAddress> getInetAddresses() {
        if (intf!=null) return this.intf.getInetAddresses();
        return Collections.enumeration(this.inetAddresses);
    }
    
    /**
     * Returns the first address that is not the wildcard address, or null if there is none.
     */
    public InetAddress getInetAddress() {
        Enumeration<InetAddress> iter = getInetAddresses();
        while (iter!=null&&iter.hasMoreElements()) {
            InetAddress addr = iter.nextElement();
            if (!addr.isAnyLocalAddress()) return addr;
        }
        return null;
    }
    
    public List<InterfaceAddress> getInterfaceAddresses() {
        if (intf!=null) return this.intf.getInterfaceAddresses();
        return null;
    }
    
    public int getMTU() throws SocketException {
        if (intf!=null) return this.intf.getMTU();
        else return this.mtu;
    }
    
    public NetworkInterface getParent() { 
        if (intf!=null) return this.intf.getParent();
        else return null;
    }

    /**
     * Wraps the parent in a new instance on each call; ifconfig-backed instances have no parent.
     */
    public PortableNetworkInterface getPortableParent() { 
        if (intf!=null) {
            NetworkInterface ni = this.intf.getParent();
            if (ni!=null) return new PortableNetworkInterface(ni);
            else return null;
        } else return null;
    }
    
    public Enumeration<NetworkInterface> getSubInterfaces() { 
        if (intf!=null) return this.intf.getSubInterfaces();
        else return null;
    }

    public Enumeration<NetworkInterface> getSubPortableInterfaces() { 
        return null;
    }
    
    public boolean isLoopback() throws SocketException {
        if (intf!=null) return this.intf.isLoopback();
        else return this.isLoopback;
    }
    
    public boolean isPointToPoint() throws SocketException {
        if (intf!=null) return this.intf.isPointToPoint();
        else return false;
    }
    
    public boolean isUp() throws SocketException {
        if (intf!=null) return this.intf.isUp();
        else return this.isUp;
    }
    
    public boolean isVirtual() {
        if (intf!=null) return this.intf.isVirtual();
        else return false;
    }
    
    public boolean supportsMulticast() throws SocketException {
        if (intf!=null) return this.intf.supportsMulticast();
        else return this.isMulticast;
    }


    private static boolean useJni = true;
    /**
     * While useJni is set, every interface Java reports is wrapped and returned. A Throwable
     * clears both the flag and the partial list. The fallback then probes only lo, eth0 and eth1
     * through getByName, and leaves out any whose ifconfig output does not parse.
     */
    public static Enumeration<PortableNetworkInterface> getNetworkInterfaces() throws SocketException {
        List<PortableNetworkInterface> res = new LinkedList<PortableNetworkInterface>();
        
        if (useJni) {
            // Try using JNI interface
            try { 
                Enumeration<NetworkInterface> iter = NetworkInterface.getNetworkInterfaces();
                while (iter.hasMoreElements()) {
              res.add(new PortableNetworkInterface(iter.nextElement()));
                }
                return Collections.enumeration(res);
            } catch (Throwable th) {
                useJni = false;
                res.clear();
            }
        }
    
        // Alternative interface
        PortableNetworkInterface pni = null;

        pni = getByName("lo");
        if (pni!=null) res.add(pni);

        pni = getByName("eth0");
        if (pni!=null) res.add(pni);

        pni = getByName("eth1");
        if (pni!=null) res.add(pni);
        
        return Collections.enumeration(res);
        
    }
    
    /**
     * A null from NetworkInterface.getByName means no such interface and returns null without
     * trying ifconfig; only a Throwable leads to ifconfig. Its output must pass parseIfConfig, and
     * an exception while running the command also gives null.
     */
    public static PortableNetworkInterface getByName(String name) throws SocketException {
        if (useJni) {
            try {
                NetworkInterface ni = NetworkInterface.getByName(name);
                if (ni==null) return null;
                else return new PortableNetworkInterface(ni);
            } catch (Throwable th) {
                useJni = false;
            }
        }
        try { 
            String res = ExExec.executeOutputCommand("/sbin/ifconfig "+name);
            PortableNetworkInterface pni = new PortableNetworkInterface(name);
            if (!pni.parseIfConfig(res)) return null;
            return pni;
        } catch (Exception e) {
            return null;
        }
    }
}
