/*
 * Holds a connection response data block and serializes it as one length byte, one connection type
 * code byte and the raw host protocol data. The length byte counts itself and the code byte, so
 * read and write both work with two plus the data length. toString turns the known type codes into
 * short names.
 */
package com.welrator.eibnet.spi;

import com.welrator.eibbus.EibAddr;
import com.welrator.eibbus.spi.Util;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;

/** Connection Respone Data Block.
 */
public class CRD implements Serializable {
	/**
	 * Connection type codes: toString maps these five to names and prints any other value in hex.
	 */
	public static final int CTC_DEVICE_MGMT_CONNECTION = 0x03;
	public static final int CTC_TUNNEL_CONNECTION      = 0x04;
	public static final int CTC_REMLOG_CONNECTION      = 0x06;
	public static final int CTC_REMCONF_CONNECTION     = 0x07;
	public static final int CTC_OBJSVR_CONNECTION      = 0x08;
	
	protected int connectionTypeCode = 0;
	protected byte[] hostProtocolData = null;
	
	public CRD() {
	}
	public CRD(int code, byte[] data) {
		connectionTypeCode = code;
		hostProtocolData = data;
	}
	/** Create CRD for device management or object server connection.
	 * @param code CTC_DEVICE_MGMT_CONNECTION or CTC_OBJSVR_CONNECTION
	 * @param addr Physical address of server (responding device)
	 */
	public CRD(int code, EibAddr addr) {
		connectionTypeCode = code;
		if (addr!=null) {
			// hostProtocolData takes the data array of a new EibAddr built from addr, not the
			// array of addr itself.
			addr = new EibAddr(addr);
			hostProtocolData = addr.data;
		}
		else {
			// Without an address the block still carries two zero bytes, so getSize returns 4.
			hostProtocolData = new byte[] {(byte)0x00, (byte)0x00};
		}
	}
	
	protected int getSize() {
		// Two for the length and code bytes plus the data, e.g. 4 with two data bytes and 2 with
		// null data.
		return 2 + (hostProtocolData!=null?hostProtocolData.length:0);
	}
	
	protected void read(DataInput in) throws IOException {
		int len = in.readUnsignedByte();
		// A length below 2 cannot even cover the length and code bytes themselves.
		if (len<2) {
			throw new IOException("CRI len must be>=2!");
		}
		connectionTypeCode = in.readUnsignedByte();
		if (len>2) {
			// Example: len 4 reads two data bytes, while len 2 leaves the data null.
			hostProtocolData = new byte[len-2];
			in.readFully(hostProtocolData);
		}
		else {
			hostProtocolData = null;
		}
	}
	
	protected void write(DataOutput out) throws IOException {
		int len = getSize();
		// The total must fit in the single length byte, so the data may be at most 253 bytes.
		if (len>0xFF) {
			throw new IOException("CRD.hostProtocolData cannot be more than 253 bytes!");
		}
		out.writeByte(len);
		out.writeByte(connectionTypeCode);
		if (hostProtocolData!=null && hostProtocolData.length>0) {
			out.write(hostProtocolData);
		}
	}
	
	public String toString() {
		StringBuilder sb = new StringBuilder("CRD[ code=");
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
		sb.append(Util.toHexString(hostProtocolData));
		sb.append(" ]");
		return sb.toString();
	}
}
