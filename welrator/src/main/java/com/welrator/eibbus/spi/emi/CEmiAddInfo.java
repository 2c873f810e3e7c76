/*
 * Holds the additional-info block of a cEMI frame as one byte array of entries, each a type byte,
 * a length byte and that many data bytes. The block is serialized as a leading total-length byte
 * followed by the array. The nested definition plugs this into the payload framework: it reads and
 * writes the block, reports its size and prints each entry by type. addOrReplace keeps the entry
 * layout by giving each known type a fixed data length and either overwriting the entry of that
 * type in place or appending a new one.
 */
package com.welrator.eibbus.spi.emi;

import com.welrator.eibbus.spi.Util;
import com.welrator.payload.Payload;
import com.welrator.payload.PayloadDef;
import com.welrator.payload.PayloadMemberDef;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class CEmiAddInfo extends Payload {
	public static final int AIT_PL_Medium = 0x01;
	public static final int AIT_RF_Medium = 0x02;
	public static final int AIT_BUSMON_Status = 0x03;
	public static final int AIT_Timestamp = 0x04;
	public static final int AIT_DelaySending = 0x05;

	protected static class Definition extends PayloadDef {
		protected Definition() {
			super("CEmiAddInfo", CEmiAddInfo.class, new PayloadMemberDef[0]);
		}

		public Payload newPayload() {
			return new CEmiAddInfo();
		}

		public void write(Payload payload, DataOutput out) throws IOException {
			CEmiAddInfo p = (CEmiAddInfo) payload;
			if (p.addInfo != null) {
				out.writeByte(p.addInfo.length);
				out.write(p.addInfo);
			} else {
				out.writeByte(0);
			}
		}

		public Payload read(DataInput in, int available, Payload parentPayload, Payload payload) throws IOException {
			CEmiAddInfo p = (CEmiAddInfo) payload;
			// Reuses the array when its length equals the incoming length and allocates otherwise;
			// a zero length leaves addInfo null, so an empty block and no block read back the
			// same.
			int len = in.readUnsignedByte();
			if (len > 0) {
				if (p.addInfo != null) {
					if (p.addInfo.length != len) {
						p.addInfo = new byte[len];
					}
				} else {
					p.addInfo = new byte[len];
				}
				in.readFully(p.addInfo);
			} else {
				p.addInfo = null;
			}
			return payload;
		}

		public int getSize(Payload payload) {
			if (payload == null) {
				return -1;
			}
			CEmiAddInfo p = (CEmiAddInfo) payload;
			if (p.addInfo != null) {
				// The length byte plus the entries; example: a single Timestamp entry is 4 bytes,
				// so the size is 5.
				return 1 + p.addInfo.length;
			} else {
				return 1;
			}
		}

		public String toString(Payload payload) {
			StringBuilder res = new StringBuilder();
			res.append(getPayloadName());
			res.append("[ ");

			CEmiAddInfo p = (CEmiAddInfo) payload;
			int pos = 0;
			// At least two bytes must remain for a type and length header; the entry's data is
			// printed in hex, and pos then skips past it.
			while (p.addInfo != null && pos < p.addInfo.length - 1) {
				int typeid = (int) p.addInfo[pos++] & 0xff;
				int addlen = (int) p.addInfo[pos++] & 0xff;
				switch (typeid) {
					case AIT_PL_Medium:
						res.append("PL_Medium=");
						break;
					case AIT_RF_Medium:
						res.append("RF_Medium=");
						break;
					case AIT_BUSMON_Status:
						res.append("BUSMON_Status=");
						break;
					case AIT_Timestamp:
						res.append("Timestamp=");
						break;
					case AIT_DelaySending:
						res.append("DelaySending=");
						break;
					default:
						res.append("Unknown<");
						res.append(typeid);
						res.append(">=");
				}
				res.append(Util.toHexString(p.addInfo, pos, addlen));
				res.append(" ");
				pos += addlen;
			}

			res.append("]");
			return res.toString();
		}
	}

	public static final PayloadDef def = new Definition();

	public PayloadDef getDef() {
		return def;
	}

	public byte[] addInfo = null;

	/**
	 * Each known type has a fixed data length and any other type throws; data must hold that many
	 * bytes from offset.
	 */
	protected void addOrReplace(int ait, byte[] data, int offset) {
		int addlen = -1;
		switch (ait) {
			case AIT_PL_Medium:
				addlen = 2;
				break;
			case AIT_RF_Medium:
				addlen = 7;
				break;
			case AIT_BUSMON_Status:
				addlen = 1;
				break;
			case AIT_Timestamp:
				addlen = 2;
				break;
			case AIT_DelaySending:
				addlen = 4;
				break;
			default:
				throw new NullPointerException("BUG! Unknown Additional Info Type code=" + ait);
		}
		if (data.length < offset + addlen) {
			throw new NullPointerException("BUG! Data is less than required for Additional Info Type code=" + ait
					+ ", length must be=" + addlen);
		}
		int pos = 0;
		while (addInfo != null && pos < addInfo.length - 1) {
			int typeid = (int) addInfo[pos++] & 0xff;
			int caddlen = (int) addInfo[pos++] & 0xff;
			if (typeid == ait) {
				// The additional info is found. Replace with data.
				System.arraycopy(data, offset, addInfo, pos, addlen);
				return;
			}
			pos += caddlen;
		}
		// The additional info is not found. Add with data.
		if (addInfo == null) {
			pos = 0;
			// Example: on an empty block, adding Timestamp 0x1234 gives {0x04, 0x02, 0x12, 0x34};
			// a later add of another type grows the array by 2 plus that type's length.
			addInfo = new byte[2 + addlen];
		} else {
			pos = addInfo.length;
			byte[] n = new byte[addInfo.length + 2 + addlen];
			System.arraycopy(addInfo, 0, n, 0, addInfo.length);
			addInfo = n;
		}
		addInfo[pos++] = (byte) ait;
		addInfo[pos++] = (byte) addlen;
		System.arraycopy(data, offset, addInfo, pos, addlen);
	}

	public void addOrReplace(int ait, byte[] data) {
		addOrReplace(ait, data, 0);
	}

	public void addOrReplaceByte(int ait, byte data) {
		addOrReplace(ait, new byte[] { data }, 0);
	}

	public void addOrReplaceShort(int ait, short data) {
		// High byte first.
		addOrReplace(ait, new byte[] { (byte) (data >>> 8), (byte) data }, 0);
	}
}
