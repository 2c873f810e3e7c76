package com.welrator.eibbus.spi.emi;

import com.welrator.eibbus.data.EibDataRaw;
import com.welrator.eibbus.spi.Util;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/** CEMI decoded network layer service data unit.
 * See also TPCI.toString(c) and APCI.toString(a)
 * for symbolic messages. */
public class CEmi_NPDU implements EmiSerializable
{
	/** Length in octetts */
	public int l;
	/** TPCI; on the wire its Bit0|Bit1 carry the high 2 bits of APCI */
	public int tpci;
	/** APCI, including the high 2 bits taken from the TPCI octet */
	public int apci;
	/** Small data carried in the low bits of APCI, -1 if none */
	public int smallData;
	/** Substantial data of APDU after APCI (without TPCI) */
	public EibDataRaw data = new EibDataRaw(); 
	
	/**
	 * All of l, tpci and apci start at -1, so _check() fails until the unit is read or assigned.
	 */
	public CEmi_NPDU()
	{
		l = -1;
		tpci = -1;
		apci = -1;
	}
	
	public CEmi_NPDU(NPDU npdu)
	{
		set(npdu);
	}
	
	public CEmi_NPDU(CEmi_NPDU npdu) {
		set(npdu);
	}

	public void set(NPDU npdu)
	{
		// Length is left at 0 here; write() recomputes it from the data size, so it need not be
		// right yet.
		this.l = 0;
		this.tpci = npdu.tpci;
		this.apci = npdu.apci;
		this.smallData = npdu.smallData;
		
		data.set(npdu.data);
	}

	public void set(CEmi_NPDU npdu) {
		l = npdu.l;
		tpci = npdu.tpci;
		apci = npdu.apci;
		smallData = npdu.smallData;
		
		data.set(npdu.data);
	}

	public final boolean isData()
	{
		return TPCI.isData(tpci); 
	}
	
	public final boolean isControl()
	{
		return TPCI.isControl(tpci); 
	}
	
	public final boolean isDataAck()
	{
		return TPCI.isDataAck(tpci); 
	}
	
	public final boolean isDataNak()
	{
		return TPCI.isDataNak(tpci); 
	}
	
	/** Returns true if the APDU contains a small data value 
	 * Call after parsed or assigned TPCI and APCI! */
	public final boolean isSmallDataValid()
	{
		// Small data only counts for data frames; control frames never carry it, whatever apci
		// holds.
		return isData() && APCI.isSmallDataValid(apci); 
	}
	
	/** Returns the small data value in the APDU.
	 * Returns -1 if no such value exists. */
	public final int getSmallData()
	{
		return isSmallDataValid() ? smallData : -1; 
	}

	/** Returns the EibDataRaw of APDU without TPCI */
	public final EibDataRaw getData() {
		return data;
	}

	public final EibDataRaw getDataRaw() {
		return data;
	}

	
	/**
	 * False while the length or TPCI has not been set, i.e. still -1 from the default constructor.
	 */
	private final boolean _check()
	{
		return !(l < 0 || tpci < 0);
	}
	
	/** Returns the size including length, TPCI, APCI and DATA
	 * Call after parsed or assigned TPCI */
	public int getSize() {
		// An unset or control unit is just the length and TPCI octets, 2 in all.
		if(!_check())
			return 2;
		if(TPCI.isControl(tpci))
			return 2;
		// Length octet, TPCI octet, APCI octet, then data; e.g. 3 data bytes give 2+1+3 = 6.
		return 2+1+ data.getSize();
	}

	public void read(DataInput in) throws IOException {
		l = in.readUnsignedByte();
		tpci = in.readUnsignedByte();
		// Control frames end after the TPCI octet, so no APCI or data is read.
		if(TPCI.isControl(tpci)) {
			apci = -1;			
			smallData = -1;
			data.setSize(0);			
		} else {
			apci = in.readUnsignedByte();
			// move the high 2 APCI bits from the TPCI octet into apci and clear them in tpci
			apci |= (tpci&3) << 8;
			tpci &= 0xFC;
			
			int smallDataMask = APCI.getSmallDataMask(apci); 
			// The small data bits are split off so apci holds only the service code; write()
			// merges them back.
			if (smallDataMask > 0) {
				smallData = apci&smallDataMask;
				apci &= (~smallDataMask);
			} else
				smallData = -1;
			
			// The length counts the APCI octet plus data, so a length of 1 means no data and data
			// is emptied.
			int len = l;
			if (len > 1) {
				data.setSize(len-1);
				in.readFully(data.getData(), 0, len-1);
			} else
				data.setSize(0);
		}
		
	}

	public void write(DataOutput out) throws IOException {
		// An unset unit writes two zero octets and nothing more, as getSize() counts.
		if(!_check()) {
			out.writeShort(0);
			return;
		}
		if(TPCI.isControl(tpci)) {
			// Control frames always carry a length of 0, whatever l held before.
			l = 0;
			out.writeByte(l);
			out.writeByte(tpci);
		} else {
			// Length counts the APCI octet plus data, so data may hold at most 254 bytes.
			int len = data.getSize()+1;
			if(len > 255)
				throw new IOException("CEmiNPDU.data[] > 255 bytes!");
			l = len & 0xFF;
			out.writeByte(l);
			// The high 2 APCI bits go back into the low 2 bits of the TPCI octet, the reverse of
			// read().
			out.writeByte( (tpci&0xFC) | ((apci>>8)&0x3) );
			int smallDataMask = APCI.getSmallDataMask(apci);
			if(smallDataMask > 0) {
				// A small data value of 0 or -1 writes the APCI octet alone, which comes out the
				// same as 0.
				if(smallData > 0) {
					out.writeByte( (apci&0xFF) | (smallData & smallDataMask));
				} else
					out.writeByte( (apci&0xFF) );
			} else
				out.writeByte( (apci&0xFF) );
			
			if(data.getSize() > 0)
				out.write(data.getData(), 0, data.getSize());
		}
	}

	public String toString()
	{
		StringBuilder sb = new StringBuilder("CEmiNPDU[ Len=");
		// Shows the length that write() would produce, not the stored l.
		if(TPCI.isControl(tpci))
			sb.append('0');
		else
			sb.append(data.getSize()+1);
		sb.append(" TPCI=")
			.append(TPCI.toString(tpci));
		if(TPCI.isData(tpci)) {
			sb.append(" APCI=")
				.append(APCI.toString(apci));
			int smallDataMask = APCI.getSmallDataMask(apci); 
			if(smallDataMask > 0)
			{
				sb.append(" SmallData=0x");
				if(smallData > 0)
					sb.append(Integer.toHexString(smallData&smallDataMask));
				else
					sb.append('0');
			}
			if(data.getSize() > 0) {
				sb.append(" data[")
					.append(data.getSize())
					.append("]={")
					.append(Util.toHexString(data.getData(), 0, data.getSize()))
					.append('}');
			}
		}
		sb.append(" ]");
		return sb.toString();
	}

}
