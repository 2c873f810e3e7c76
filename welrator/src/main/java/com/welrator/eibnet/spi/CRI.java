/*
 * Holds a connection request information block with the same wire layout as CRD: a length byte
 * counting itself, a connection type code byte and optional type data. getTunnellingLayer reads
 * the first data byte of tunnel requests, and toString turns the known type codes into names.
 */
package com.welrator.eibnet.spi;

import com.welrator.eibbus.spi.Util;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;

/** Connection Request Information Block.
 */
public class CRI implements Serializable {
	public static final int CTC_DEVICE_MGMT_CONNECTION = 0x03;
	public static final int CTC_TUNNEL_CONNECTION      = 0x04;
	public static final int CTC_REMLOG_CONNECTION      = 0x06;
	public static final int CTC_REMCONF_CONNECTION     = 0x07;
	public static final int CTC_OBJSVR_CONNECTION      = 0x08;
	
	/**
	 * Values for the first type data byte of a tunnel request, as returned by getTunnellingLayer.
	 */
	public static final int CTD0_TUNNEL_LINKLAYER    = 0x02;
	public static final int CTD0_TUNNEL_RAW          = 0x04;
	public static final int CTD0_TUNNEL_BUSMONITOR   = 0x80;
	
	protected int connectionTypeCode;
	protected byte[] connectionTypeData;
	
	public int getTunnellingLayer() {
		// Returns -1 for any non-tunnel code and for missing or empty data; otherwise the first
		// byte as 0 to 255, e.g. 0x80 for bus monitor.
		if (connectionTypeCode!=CTC_TUNNEL_CONNECTION) return -1;
		if (connectionTypeData==null || connectionTypeData.length<1) return -1;
		return connectionTypeData[0] & 0xFF;
	}
	
	protected int getSize() {
		return 2 + (connectionTypeData!=null?connectionTypeData.length:0);
	}
	
	protected void read(DataInput in) throws IOException {
		int len = in.readUnsignedByte();
		// Rejects lengths that cannot cover the length and code bytes, and a length of exactly 2
		// leaves the data null.
		if (len<2) {
			throw new IOException("CRI len must be>=2!");
		}
		connectionTypeCode = in.readUnsignedByte();
		if (len>2) {
			connectionTypeData = new byte[len-2];
			in.readFully(connectionTypeData);
		}
		else {
			connectionTypeData = null;
		}
	}
	
	protected void write(DataOutput out) throws IOException {
		int len = getSize();
		// Example: 254 data bytes give a size of 256, which no longer fits the length byte.
		if (len>0xFF) {
			throw new IOException("CRI.connectionTypeData cannot be more than 253 bytes!");
		}
		out.writeByte(len);
		out.writeByte(connectionTypeCode);
		if (connectionTypeData!=null && connectionTypeData.length>0) {
			out.write(connectionTypeData);
		}
	}
	
	public String toString() {
		StringBuilder sb = new StringBuilder("CRI[ code=");
		switch (connectionTypeCode) {
			case CTC_DEVICE_MGMT_CONNECTION:
				sb.append("MGMT");
				break;
				
			case CTC_TUNNEL_CONNECTION:
				sb.append("TUNNEL");
				break;
				
			case CTC_REMLOG_CONNECTION:
				sb.append("REMLOG");
				break;
				
			case CTC_REMCONF_CONNECTION:
				sb.append("REMCONF");
				break;
				
			case CTC_OBJSVR_CONNECTION:
				sb.append("OBJSVR");
				break;
				
			default:
				sb.append("Unknown(0x");
				sb.append(Util.toHexString(connectionTypeCode));
				sb.append(')');
		}
		sb.append(" data=");
		sb.append(Util.toHexString(connectionTypeData));
		sb.append(" ]");
		return sb.toString();
	}
}
