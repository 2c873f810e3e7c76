/*
 * Holds a host protocol address block: a length byte, a protocol code byte and protocol data. For
 * the UDP and TCP codes the data is a 4-byte IPv4 address followed by a big-endian 16-bit port.
 * read and write convert the block to and from the wire with length checks, and setHostProtocol
 * fills it from Java address objects. The getters turn it back into an InetAddress, a port or a
 * SocketAddress, yielding null or 0 for other protocol codes.
 */
package com.welrator.eibnet.spi;

import com.welrator.eibbus.spi.Util;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.UnknownHostException;

public class HPAI implements Serializable {
    public static final int HPC_IPV4_UDP = 0x01;
    public static final int HPC_IPV4_TCP = 0x02;

    // ------------------------- HPAI --------------
    protected int hostProtocolCode; //8
    /**
     * Data only, without the two prefix bytes; null until read or set.
     */
    protected byte hostProtocolData[]; //6*8

    protected int getSize() {
        // The 2 covers the length and code bytes, so 6 data bytes give 8.
        return 2+(hostProtocolData!=null?hostProtocolData.length:0);
    }

    protected void read(DataInput in) throws IOException {
        int len = in.readUnsignedByte();
        // A length of 2 or less would leave no data bytes, so it is rejected before the code byte
        // is read.
        if (len<=2) {
            throw new IOException("HPAI len must be>2!");
        }

        hostProtocolCode = in.readUnsignedByte();
        byte[] data = new byte[len-2];
        in.readFully(data);
        // The IPv4 codes need at least the address plus the port; other codes accept any data
        // length.
        if (((hostProtocolCode == HPC_IPV4_TCP) || (hostProtocolCode == HPC_IPV4_UDP)) && data.length < 6) {
            throw new IOException("HPAI IPv4 len must be>=8!");
        }
        hostProtocolData = data;
    }

    protected void write(DataOutput out) throws IOException {
        if (hostProtocolData == null || hostProtocolData.length==0) {
            throw new IOException("HPAI.hostProtocolData cannot be empty!");
        }
        int len = 2+hostProtocolData.length;
        // The length byte holds at most 255, which leaves room for at most 253 data bytes.
        if (len>255) {
            throw new IOException("HPAI.hostProtocolData cannot be more than 253 bytes!");
        }
        out.writeByte(len);
        out.writeByte(hostProtocolCode);
        out.write(hostProtocolData);
    }

    public void setHostProtocol(int code, InetAddress addr, int port) {
        hostProtocolCode = code;
        // An existing 6-byte array is reused in place; an array of any other length is replaced.
        if (hostProtocolData != null && hostProtocolData.length != 6) {
            hostProtocolData = null;
        }
        if (hostProtocolData == null) {
            hostProtocolData = new byte[6];
        }
        if (addr != null) {
            // Only the first four bytes of the address are copied.
            System.arraycopy(addr.getAddress(), 0, hostProtocolData, 0, 4);
        }else{
            hostProtocolData[0] = 0;
            hostProtocolData[1] = 0;
            hostProtocolData[2] = 0;
            hostProtocolData[3] = 0;
        }
        // Big-endian and truncated to 16 bits: port 50000 (0xC350) stores 0xC3, then 0x50.
        hostProtocolData[4] = (byte) ((port >> 8) & 0xFF);
        hostProtocolData[5] = (byte) (port & 0xFF);
    }
    public void setHostProtocol(int code, InetSocketAddress addr) {
        if (addr != null) {
            setHostProtocol(code, addr.getAddress(), addr.getPort());
        }else{
            setHostProtocol(code, null, 0);
        }
    }
    
    public InetAddress getInetAddress() {
        if ((hostProtocolCode == HPC_IPV4_TCP) || (hostProtocolCode == HPC_IPV4_UDP)) {
            try {
                return InetAddress.getByAddress(new byte[]{
                    hostProtocolData[0],
                    hostProtocolData[1],
                    hostProtocolData[2],
                    hostProtocolData[3]
                });
            } catch (UnknownHostException ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    public int getPort() {
        if ((hostProtocolCode == HPC_IPV4_TCP) || (hostProtocolCode == HPC_IPV4_UDP)) {
            // Masking undoes sign extension: byte 0xC3 reads as -61, & 0xFF gives 195, and 195 <<
            // 8 | 80 = 50000.
            return (((int) hostProtocolData[4])&0xFF) << 8 | (((int) hostProtocolData[5])&0xFF);
        }
        return 0;
    }

    public SocketAddress getSocketAddress() {
        if ((hostProtocolCode == HPC_IPV4_TCP) || (hostProtocolCode == HPC_IPV4_UDP)) {
            return new InetSocketAddress(getInetAddress(), getPort());
        }
        return null;
    }

    public boolean isValidSocketAddress() {
        if ((hostProtocolCode == HPC_IPV4_TCP) || (hostProtocolCode == HPC_IPV4_UDP)) {
            return (hostProtocolData!=null) && (hostProtocolData.length>=6) && (hostProtocolData[0] != 0) && (getPort() != 0);
        }
        return false;
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("HPAI-");
        switch (hostProtocolCode) {
            case HPC_IPV4_UDP:
                sb.append("UDP");
                break;
            case HPC_IPV4_TCP:
                sb.append("TCP");
                break;
            default:
                return "HPAI-ERR[code=0x"+Integer.toHexString(hostProtocolCode)+" data="+Util.toHexString(hostProtocolData)+"]";
        }
        sb.append('[');
        sb.append(String.valueOf(getInetAddress()));sb.append(':');sb.append(getPort());
        sb.append(']');
        return sb.toString();
    }
    
    
}
