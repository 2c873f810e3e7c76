/*
 * Holds one network-layer frame as separate link, transport and application control values plus a
 * payload, and converts it to and from bytes. read and write use the short layout, where the low
 * nibble of the link byte carries the length, so a frame holds at most 14 payload bytes. readExt
 * and writeExt use the extended layout, which has a separate length byte, takes the link flags
 * from the caller and does not write them. Decoding moves the two low transport bits into the top
 * of a 10-bit apci and splits off any small data, and encoding reverses both steps. tpci and apci
 * start at -1, so getSize returns -1 and both writers throw until a frame is read or set.
 */
package com.welrator.eibbus.spi.emi;

import com.welrator.eibbus.data.EibDataRaw;
import com.welrator.eibbus.spi.Util;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * This class contains the EIB Network Protocol Data Unit.
 */

public class NPDU implements EmiSerializable {

	/**
	 * Link control byte: bit 0x80 is the group-address flag, and write overwrites the low nibble
	 * with the length.
	 */
	public int lpci;
	/**
	 * After a data read the two low bits are cleared because they belong to apci; control values
	 * keep all eight bits.
	 */
	public int tpci;
	/**
	 * Ten-bit application code with any small-data bits masked out; it is -1 for control frames
	 * and before anything is set.
	 */
	public int apci;
	/**
	 * Holds the bits split off apci by APCI.getSmallDataMask, or -1 when the code has none.
	 */
	public int smallData;
	public EibDataRaw data = new EibDataRaw();
	public NPDU() {
		lpci = LPCI.lpci(false, LPCI.DEFAULT_HOP_COUNT, 0);
		// The -1 values make _check fail, so an unfilled frame cannot be sized or written.
		tpci = -1;
		apci = -1;
	}

	void set(NPDU npdu) {
	lpci= npdu.lpci;
	tpci= npdu.tpci;
	apci= npdu.apci;
	smallData= npdu.smallData;
	data.set(npdu.data);
	}

	public void set(CEmi_L_Data cemi) {
		// Bit 0x80 of ctrl2 becomes the group flag and bits 4 to 6 the hop count; ctrl2 0xE0 gives
		// group true and hop count 6.
		lpci= LPCI.lpci((cemi.ctrl2 & 0x80) != 0, (cemi.ctrl2 >> 4) & 0x7, 0);
		tpci= cemi.npdu.tpci;
		apci= cemi.npdu.apci;
		smallData= cemi.npdu.smallData;
		data.set(cemi.npdu.data);
	}

	public final boolean isGroupAddress() {
		return LPCI.isGroupAddress(lpci);
	}
	/**
	 * Changes only bit 0x80 of lpci and keeps the hop count and length bits.
	 */
	public final void setGroupAddress(boolean isGroupAddress) {
		if (isGroupAddress)
			lpci |= 0x80;
		else
			lpci &= ~0x80;
	}
	public final boolean isData() {
		return TPCI.isData(tpci);
	}
	public final boolean isControl() {
		return TPCI.isControl(tpci);
	}
	public final boolean isDataAck() {
		return TPCI.isDataAck(tpci);
	}
	public final boolean isDataNak() {
		return TPCI.isDataNak(tpci);
	}
	public final boolean isSmallDataValid() {
		return isData() && APCI.isSmallDataValid(apci);
	}
	/**
	 * Returns -1 for control frames and for codes without small data, so callers need not call
	 * isSmallDataValid first.
	 */
	public final int getSmallData() {
		return isSmallDataValid() ? smallData : -1;
	}
	/**
	 * Returns the live payload object itself, so changes made through it alter this frame.
	 */
	public final EibDataRaw getData() {
		return data;
	}
	public final EibDataRaw getDataRaw() {
		return data;
	}
	
	private final boolean _check() {
		return ((lpci >= 0) && (tpci >= 0));
	}

	@Override
    public int getSize() {
		if (!_check())
			return -1;
		// A control frame is two bytes (lpci, tpci); a data frame adds the low apci byte, hence 3
		// plus the payload.
		if (TPCI.isControl(tpci))
			return 2;
		return 3 + data.getSize();
	}

	@Override
    public void read(DataInput in) throws IOException {
		lpci = in.readUnsignedByte();
		tpci = in.readUnsignedByte();
		if (TPCI.isControl(tpci)) {
			apci= -1;
			smallData= -1;
			data.setSize(0);
		}
		else {
			apci = in.readUnsignedByte();
			// The low two bits of the transport byte are the top of apci: tpci 0x42 followed by
			// 0x80 gives apci 0x280 and tpci 0x40.
			apci |= (tpci & 3) << 8;
			tpci &= 0xfc;
            int smallDataMask= APCI.getSmallDataMask(apci);
            // If the mask were 0x3F, apci 0x081 would yield smallData 1 and apci 0x080.
            if (smallDataMask > 0) {
                smallData = apci & smallDataMask;
                apci &= ~smallDataMask;
            }
            else
                smallData= -1;

			// A length of 1 means APCI only; for example 3 means two data bytes follow. With 0 or
			// 1, data is emptied.
			int len= LPCI.getLen(lpci);

			// A length of 1 means APCI only; for example 3 means two data bytes follow. With 0 or
			// 1, data is emptied.
			if (len > 1) {
				// Sizing data first gives readFully a backing array large enough for the payload.
				data.setSize(len - 1);
				in.readFully(data.getData(), 0, len - 1);
			} else
				data.setSize(0);
		}
	}

	public void readExt(DataInput in, int controlEx) throws IOException {
		// This layout has no link byte, so the group flag and hop count come from the caller's
		// extended control byte.
		lpci= LPCI.lpci((controlEx & 0x80) != 0, (controlEx >> 4) & 0x7, 0);
		// A full length byte lets up to 254 payload bytes follow, unlike the 4-bit nibble that
		// read uses.
		int len= in.readUnsignedByte();
		tpci = in.readUnsignedByte();
		if (TPCI.isControl(tpci)) {
			apci= -1;
			smallData= -1;
			data.setSize(0);
		}
		else {
			apci = in.readUnsignedByte();
			apci |= (tpci & 3) << 8;
			tpci &= 0xfc;
            int smallDataMask= APCI.getSmallDataMask(apci);
            if (smallDataMask > 0) {
                smallData = apci & smallDataMask;
                apci &= ~smallDataMask;
            }
            else
                smallData= -1;
			if (len > 1) {
				data.setSize(len - 1);
				in.readFully(data.getData(), 0, len - 1);
			} else
				data.setSize(0);
		}
	}

	@Override
    public void write(DataOutput out) throws IOException {
		if (!_check())
			throw new java.io.IOException("NPDU is invalid!");

		if (TPCI.isControl(tpci)) {
			// Clearing the low nibble stores length 0 in the lpci field as well as on the wire.
			lpci &= 0xF0;
			out.writeByte(lpci);
			out.writeByte(tpci);
			return;
		}

		int len= data.getSize() + 1;
		// The length must fit the 4-bit nibble, which allows at most 14 payload bytes.
		if (len > 15)
			throw new java.io.IOException("NPDU.data[] > 14 bytes!");
		// The new length also stays in the lpci field after the call.
		lpci = (lpci & 0xF0) | len;
		out.writeByte(lpci);
		// Puts the top two apci bits back into the low transport bits, the reverse of read.
		out.writeByte((tpci & 0xfc) | ((apci >> 8) & 3));
		int smallDataMask= APCI.getSmallDataMask(apci);
		if (smallDataMask > 0) {
		    // A smallData of 0 or -1 writes the bare code, so both values mean no small bits are
		    // set.
		    if (smallData > 0)
		        out.writeByte((apci & 0xFF) | (smallData & smallDataMask));
		    else
		        out.writeByte(apci & 0xFF);
		}
		else
		    out.writeByte(apci & 0xFF);
		if (data.getSize() > 0) {
			out.write(data.getData(), 0, data.getSize());
		}
	}

	public void writeExt(DataOutput out) throws IOException {
		if (!_check())
			throw new java.io.IOException("NPDU is invalid!");

		if (TPCI.isControl(tpci)) {
			// A zero goes in the length byte for control frames.
			out.writeByte(0);
			out.writeByte(tpci);
			return;
		}

		int len= data.getSize() + 1;
		if (len > 254)
			throw new java.io.IOException("NPDU.data[] > 254 bytes!");
        out.writeByte(len);
        out.writeByte((tpci & 0xfc) | ((apci >> 8) & 3));
        int smallDataMask= APCI.getSmallDataMask(apci);
        if (smallDataMask > 0) {
            if (smallData > 0)
                out.writeByte((apci & 0xFF) | (smallData & smallDataMask));
            else
                out.writeByte(apci & 0xFF);
        }
        else
            out.writeByte(apci & 0xFF);
		if (data.getSize() > 0) {
			out.write(data.getData(), 0, data.getSize());
		}
	}

	@Override
    public String toString() {
		StringBuilder sb = new StringBuilder("NPDU[ ");
		sb.append("DAF=");
		if (LPCI.isGroupAddress(lpci))
			sb.append("Grp");
		else
			sb.append("Phy");
		sb.append(" Hop=");
		sb.append(LPCI.getHopCount(lpci));
		sb.append(" Len=");
		// Len shows the same value the short layout stores in the length nibble.
		if (TPCI.isControl(tpci))
			sb.append('0');
		else
			sb.append(data.getSize() + 1);
		sb.append(" TPCI=");
		sb.append(TPCI.toString(tpci));
		if (TPCI.isData(tpci)) {
			sb.append(" APCI=");
			sb.append(APCI.toString(apci));
			int smallDataMask = APCI.getSmallDataMask(apci);
			if (smallDataMask > 0) {
			    sb.append(" SmallData=0x");
	            if (smallData > 0)
	                sb.append(Integer.toHexString(smallData & smallDataMask));
	            else
	                sb.append('0');
			}
			if (data.getSize() > 0) {
				sb.append(" data[");
				sb.append(data.getSize());
				sb.append("]={");
				sb.append(Util.toHexString(data.getData(), 0, data.getSize()));
				sb.append('}');
			}
		}
		sb.append(" ]");
		return sb.toString();
	}
}
