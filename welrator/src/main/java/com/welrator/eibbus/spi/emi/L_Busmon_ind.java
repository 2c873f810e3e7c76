/*
 * Bus-monitor indication payload. Its definition lists the fields in order: a status flag byte, a
 * 16-bit timestamp, an LPDU, and a trailing crc byte. The status byte's high bits flag frame, bit,
 * parity and lost errors. Its low three bits hold a sequence number 0-7, matched by eight
 * value/mask pairs with mask 0x07. Instances are created through the definition's newPayload.
 */
package com.welrator.eibbus.spi.emi;

import com.welrator.payload.FieldFlags8;
import com.welrator.payload.FieldUInt16;
import com.welrator.payload.FieldUInt8;
import com.welrator.payload.Payload;
import com.welrator.payload.PayloadDef;
import com.welrator.payload.PayloadMemberDef;
import com.welrator.util.Flag;
import com.welrator.util.Flags;

public class L_Busmon_ind extends EmiCommand
{
	protected static class Definition extends PayloadDef
	{
		protected Definition()
		{
			super("L_Busmon.ind", L_Busmon_ind.class, new PayloadMemberDef[] 
				{
					new FieldFlags8("status"),
					new FieldUInt16("timestamp"),
					new FieldLPDU("lpdu"),
					new FieldUInt8("crc")
				});
		}
		public Payload newPayload()
		{
			return new L_Busmon_ind();
		}
	}

	/**
	 * Shared definition that supplies the field layout and creates empty instances.
	 */
	public static final PayloadDef def = new Definition();

	public PayloadDef getDef() { return def; }

	protected static class StatusFlag extends Flag
	{
		protected StatusFlag(int bitvalue, String name) 
		{
			super(bitvalue, name);
		}
		protected StatusFlag(int bitvalue, int bitmask, String name) 
		{
			super(bitvalue, bitmask, name);
		}
	}
	
	// Masks to detect the status flags and sequence number
	public static final StatusFlag 
		SF_FrameError		= new StatusFlag(0x80, "FrameError"),
		SF_BitError			= new StatusFlag(0x40, "BitError"),
		SF_ParityError		= new StatusFlag(0x20, "ParityError"),
		SF_LostFlag			= new StatusFlag(0x08, "LostFlag"),
		
		SF_Seq0 = new StatusFlag(0, 0x07, "Seq=0"),
		SF_Seq1 = new StatusFlag(1, 0x07, "Seq=1"),
		SF_Seq2 = new StatusFlag(2, 0x07, "Seq=2"),
		SF_Seq3 = new StatusFlag(3, 0x07, "Seq=3"),
		SF_Seq4 = new StatusFlag(4, 0x07, "Seq=4"),
		SF_Seq5 = new StatusFlag(5, 0x07, "Seq=5"),
		SF_Seq6 = new StatusFlag(6, 0x07, "Seq=6"),
		SF_Seq7 = new StatusFlag(7, 0x07, "Seq=7");

	public class Status extends Flags
	{
		public Flag[] getFlags() { return L_Busmon_ind.status_flags; }
	}
	
	/**
	 * Every status flag that Status reports when describing the byte.
	 */
	private static Flag status_flags[] =
	{
		SF_FrameError, SF_BitError, SF_ParityError, SF_LostFlag,
		SF_Seq0, SF_Seq1, SF_Seq2, SF_Seq3, SF_Seq4, SF_Seq5, SF_Seq6, SF_Seq7
	};

	// members
	public Status status = new Status();
	public int timestamp;
	public LPDU lpdu = new LPDU();
	public int crc;
	
	protected L_Busmon_ind() { super(); }
}
