/*
 * Models one link-layer frame (LPDU) as a control byte, an optional extended control byte, source
 * and destination addresses and an NPDU. It reads and writes that layout from byte streams, or
 * fills itself from a cEMI L_Data record through set. The frame type is decoded from the control
 * byte, or from the extended control byte for cEMI input. Before writing, prepareToWrite re-picks
 * standard or extended form by data length and stamps the matching type bits back into the control
 * byte. While reading or writing the header, checksum accumulates an XOR of the header bytes
 * starting from 0xff.
 */
package com.welrator.eibbus.spi.emi;

import com.welrator.eibbus.EibAddr;
import com.welrator.payload.PayloadReadedException;
import com.welrator.logger.LoggerOld;
import com.welrator.util.Flag;
import com.welrator.util.Flags;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class LPDU implements EmiSerializable
{
	/**
	 * Shared logger, used to report a write of a frame whose type was never set.
	 */
	public static LoggerOld log = LoggerOld.getLogger(LPDU.class);

	/**
	 * Control-byte flag: a bit value, optionally paired with a mask, plus a display name.
	 */
	protected static class ControlFlag extends Flag
	{
		protected ControlFlag(int bitvalue, String name) 
		{
			super(bitvalue, name);
		}
		protected ControlFlag(int bitvalue, int bitmask, String name) 
		{
			super(bitvalue, bitmask, name);
		}
	}
	
	// Masks to detect type of LPDU and flags
	public static final ControlFlag 
		CF_DataFrame			= new ControlFlag(0x90, 0xd3, "DataFrame"),
		CF_ExtDataFrame			= new ControlFlag(0x10, 0xd3, "ExtDataFrame"),
		CF_PoolDataFrame		= new ControlFlag(0xf0, 0xff, "PoolDataFrame"),
		CF_AckFrame				= new ControlFlag(0x00, 0x33, "AckFrame"),
		CF_Repeated				= new ControlFlag(0x00, 0x20, "Repeated"),
		CF_First				= new ControlFlag(0x20, 0x20, "First"),
		CF_PrioSystem			= new ControlFlag(0x00, 0x0c, "Prio-System"),
		CF_PrioHigh				= new ControlFlag(0x04, 0x0c, "Prio-High"),
		CF_PrioAlarm			= new ControlFlag(0x08, 0x0c, "Prio-Alarm"),
		CF_PrioLow				= new ControlFlag(0x0c, 0x0c, "Prio-Low"),
		CF_SendError			= new ControlFlag(0x01, 0x01, "SendError");
	
	/**
	 * Decoded frame kinds; they are the values of frameType and the cases switched on by getSize,
	 * prepareToWrite and write.
	 */
	public static final int
		FrameType_Unknown		= 0,
		FrameType_Data			= 1,
		FrameType_ExtData		= 2,
		FrameType_PoolData		= 3,
		FrameType_Ack			= 4;

	private static final String frameTypeNames[] = 
	{
		"Unknown",
		"Data",
		"ExtData",
		"PoolData",
		"Ack"
	};
	

	/**
	 * Flag set over the control byte that names its bits using the control_flags table.
	 */
	public class Control extends Flags
	{
		public Flag[] getFlags() { return LPDU.control_flags; }
	}
	
	/**
	 * Table of every control flag that Control reports; a new ControlFlag must be added here to
	 * show up.
	 */
	private static Flag control_flags[] =
	{
		CF_DataFrame, CF_ExtDataFrame, CF_PoolDataFrame, CF_AckFrame,
		CF_Repeated, CF_First,
		CF_PrioSystem, CF_PrioHigh, CF_PrioAlarm, CF_PrioLow,
		CF_SendError
	};
	
	///////////////////////////////////////////////////////////////////////////
	// members
	///////////////////////////////////////////////////////////////////////////
	public int frameType					= FrameType_Unknown;
	public Control control						= new Control();
	public int controlEx					= 0x00;
	public EibAddr srcAddr					= null;
	public EibAddr dstAddr					= null;
	public int hopCount					= LPCI.DEFAULT_HOP_COUNT;
	public NPDU npdu						= new NPDU();
	/**
	 * Header checksum: 0xff XORed with each header byte that read or write handles, and -1 until
	 * one of them has run.
	 */
	public int checksum						= -1;// calculated: it's not included in serialized data

	public LPDU() { super(); }

	/**
	 * Copies every field except checksum; the source and destination EibAddr objects are shared
	 * with lpdu rather than duplicated, while the NPDU is copied into this frame's own npdu.
	 */
	public void set(LPDU lpdu)
	{
		frameType = lpdu.frameType;
		control.setValue(lpdu.control.getValue());
		controlEx = lpdu.controlEx;
		srcAddr = lpdu.srcAddr;
		dstAddr = lpdu.dstAddr;
		hopCount = lpdu.hopCount;
		npdu.set(lpdu.npdu);
	}

	public void set(CEmi_L_Data cemi)
	{
		// Only the low six control bits are kept. The frame type is taken below from the extended
		// control byte, not from these bits.
		control.setValue(cemi.ctrl1&0xff & 0x3f);
		controlEx = cemi.ctrl2;
		// A source of 0 is treated as absent; write then emits two zero bytes for it.
		if (cemi.src == 0)
		{
			srcAddr = null;
		}
		else
		{
			srcAddr = new EibAddr(false, cemi.src);
		}
		// Bit 0x80 of the extended control byte marks the destination as a group address.
		if ((controlEx&0x80) != 0)	dstAddr = new EibAddr(true, cemi.dst);
		else						dstAddr = new EibAddr(false, cemi.dst);
		// Hop count sits in bits 4-6, e.g. controlEx 0xE0 gives (0xE0>>4)&7 = 6.
		hopCount = (controlEx>>4) & 0x07;
		if (npdu == null) npdu = new NPDU();
		npdu.set(cemi);
		// if the extended frame format bits are zero, we have the normal
		// frame type, else it's an extended frame
		if ((controlEx&0x0f) == 0)		frameType = FrameType_Data;
		else							frameType = FrameType_ExtData;
	}

	///////////////////////////////////////////////////////////////////////////
	// properties
	///////////////////////////////////////////////////////////////////////////
	public final boolean isExtDataFrame() 
	{
		return frameType == FrameType_ExtData;
	}

	public final boolean isDataFrame()
	{
		return frameType == FrameType_Data;
	}

	public final boolean isPoolDataFrame() 
	{
		return frameType == FrameType_PoolData;
	}

	public final boolean isAckFrame()
	{
		return frameType == FrameType_Ack;
	}

	/**
	 * Only data and extended data frames can report a repeat; ack, pool and unknown frames always
	 * return false.
	 */
	public final boolean isRepeated() 
	{
		return
			(isDataFrame() || isExtDataFrame()) &&
			control.isSet(CF_Repeated);
	}

	public final boolean isTransportAck()
	{
		return TPCI.isDataAck(npdu.tpci);
	}

	public final boolean isTransportNak()
	{
		return TPCI.isDataNak(npdu.tpci);
	}

	///////////////////////////////////////////////////////////////////////////
	// EmiSerializable
	///////////////////////////////////////////////////////////////////////////
	public int getSize()
	{
		// Runs first so the size matches the form write would choose; as a side effect it may
		// change frameType and the control flags.
		prepareToWrite();

		int npdu_size = npdu.getSize();

		switch (frameType)
		{
			case FrameType_Data:	return 5 + npdu_size;
			case FrameType_ExtData:	return 6 + npdu_size;
			case FrameType_PoolData:return -1;
			case FrameType_Ack:		return 1;
		}

		return -1;
	}

	/**
	 * First match wins, so the test order decides which type a control byte with overlapping flag
	 * patterns gets.
	 */
	private void decodeFrameType()
	{
		if (control.isSet(CF_DataFrame))
		{
			frameType = FrameType_Data;
		}
		else if (control.isSet(CF_ExtDataFrame))
		{
			frameType = FrameType_ExtData;
		}
		else if (control.isSet(CF_PoolDataFrame))
		{
			frameType = FrameType_PoolData;
		}
		else if (control.isSet(CF_AckFrame))
		{
			frameType = FrameType_Ack;
		}
		else
		{
			frameType = FrameType_Unknown;
		}
	}

	private void prepareToWrite()
	{
		// Switch between standard and extended frame depending on the
		// data length and the extended frame format bits
		if (isDataFrame())
		{
			// More than 14 data bytes do not fit a standard frame, so it is promoted to extended.
			if (npdu.data.getSize() > 14)
			{
				frameType = FrameType_ExtData;
			}
		}
		else if (isExtDataFrame())
		{
			// An extended frame is demoted only when it fits and carries no extended-format bits,
			// since those bits would be lost in the standard form.
			if (npdu.data.getSize() <= 14 && (controlEx & 0x0f) == 0)
			{
				frameType = FrameType_Data;
			}
		}

		// Writes the type bits that match the chosen frameType into the control byte; for Unknown
		// the control byte is left unchanged.
		switch (frameType)
		{
			case FrameType_Data:	control.set(CF_DataFrame); break;
			case FrameType_ExtData:	control.set(CF_ExtDataFrame); break;
			case FrameType_PoolData:control.set(CF_PoolDataFrame); break;
			case FrameType_Ack:		control.set(CF_AckFrame); break;
		}
	}

	public void read(DataInput in) throws IOException
	{
		// Get frame type
		checksum = 0xff;
		// Reset so a standard frame does not keep the extended control byte from a previous read.
		controlEx = 0;
		
		int value = in.readUnsignedByte();
		checksum ^= value;
		control.setValue(value);
		
		if (control.isSet(CF_DataFrame))
		{
			frameType = FrameType_Data;
		}
		else if (control.isSet(CF_ExtDataFrame))
		{
			frameType = FrameType_ExtData;
			value = in.readUnsignedByte();
			checksum ^= value;
			controlEx = value;
			// Only the extended frame carries a hop count here; for a standard frame hopCount
			// keeps its prior value.
			hopCount = (controlEx&0x70)>>4;
		}
		else if (control.isSet(CF_PoolDataFrame))
		{
			frameType = FrameType_PoolData;
		}
		else if (control.isSet(CF_AckFrame))
		{
			// ack frame
			frameType = FrameType_Ack;
			srcAddr = null;
			dstAddr = null;
			npdu.lpci = -1;
			// An ack frame is a single byte, so the addresses and LPCI are cleared and reading
			// stops by this exception instead of a return.
			throw new PayloadReadedException();
		}
		else
		{
			// unknown frame type
			frameType = FrameType_Unknown;
			// The LPCI is marked -1 and the rest of the input is not consumed.
			npdu.lpci = -1;
			return;
		}

		srcAddr = new EibAddr();
		srcAddr.isGroupAddress = false;
		dstAddr = new EibAddr();

		value = in.readUnsignedByte();
		checksum ^= value;
		srcAddr.data[0] = (byte)value;
		
		value = in.readUnsignedByte();
		checksum ^= value;
		srcAddr.data[1] = (byte)value;
		
		value = in.readUnsignedByte();
		checksum ^= value;
		dstAddr.data[0] = (byte)value;
		
		value = in.readUnsignedByte();
		checksum ^= value;
		dstAddr.data[1] = (byte)value;

		// An extended frame takes the group flag from its extended control byte. A standard frame
		// learns it only after the NPDU is read, so the read must come first.
		if (isExtDataFrame())
		{
			dstAddr.isGroupAddress = (controlEx & 0x80) != 0;
			npdu.readExt(in, controlEx);
		}
		else
		{
			npdu.read(in);
			dstAddr.isGroupAddress = npdu.isGroupAddress();
		}
	}
	
	public void write(DataOutput out) throws IOException
	{
		// Unknown has no type bits or size, so writing is refused before any byte is output.
		if	( frameType == FrameType_Unknown )
		{
			// An uninitialized frame cannot be serialized
			log.error("LPDU Frame is not initialized! but write() is called!");
			throw new IOException("Unable to serialize uninitialized LPDU!");
		}

		prepareToWrite();

		// control byte
		checksum = 0xff;
		int value = control.getValue()&0xff;
		out.writeByte(value);
		checksum ^= value;

		// An ack frame ends after its control byte.
		if (frameType == FrameType_Ack) return;
	
		// Switch between standard and extended frame depending on the
		// data length and the extended frame format bits
		if (isDataFrame())
		{
			if (npdu.data.getSize() > 14)
			{
				frameType = FrameType_ExtData;
			}
		}
		else if (isExtDataFrame())
		{
			if (npdu.data.getSize() <= 14 && (controlEx & 0x0f) == 0)
			{
				frameType = FrameType_Data;
			}
		}
		
		// extended control byte (only for extended frames)
		if (isExtDataFrame())
		{
			// Builds the extended control byte from the group flag, hop count and format nibble.
			// Example: group destination, hop count 6, format 0 gives 0x80|0x60 = 0xE0.
			value = dstAddr.isGroupAddress() ? 0x80 : 0x00;
			value |= (hopCount&0x07)<<4;
			value |= (controlEx&0x0f);
			out.writeByte(value);
			checksum ^= value;
		}

		// write source address

		if (srcAddr != null)
		{
			value = (int)srcAddr.data[0]&0xff;
			out.writeByte(value); checksum ^= value;
			value = (int)srcAddr.data[1]&0xff;
			out.writeByte(value); checksum ^= value;
		}
		else
		{
			// Two zero bytes; leaving them out of the checksum changes nothing, since XOR with
			// zero has no effect.
			out.writeShort(0);
		}
		
		// write destination address
		if (dstAddr != null)
		{
			value = (int)dstAddr.data[0]&0xff;
			out.writeByte(value); checksum ^= value;
			value = (int)dstAddr.data[1]&0xff;
			out.writeByte(value); checksum ^= value;
		}
		else
		{
			out.writeShort(0);
		}

		// The group flag is passed into the NPDU before it is written, because a standard frame
		// carries it there; read recovers it from the same place.
		if (dstAddr != null)
			npdu.setGroupAddress(dstAddr.isGroupAddress());
		else
			npdu.setGroupAddress(false);
		
		// write NPDU
		if (isExtDataFrame())
		{
			npdu.writeExt(out);
		}
		else
		{
			npdu.write(out);
		}
	}

	/**
	 * Compact debug form; the address parts are omitted when the address is null.
	 */
	public String toString()
	{
		StringBuilder sb = new StringBuilder("LPDU[ ctrl=");
		sb.append(control);

		if (srcAddr != null)
		{
			sb.append(" src=");
			sb.append(srcAddr);
		}

		if (dstAddr != null)
		{
			sb.append(" dst=");
			sb.append(dstAddr);
		}

		sb.append(' ');
		sb.append(npdu);
		sb.append(" ]");
		return sb.toString();
	}
}
