package com.welrator.eibbus;

import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Class for all BCU layer related implementations
 **/
public class BCU {
	
	// Application RAM (Group Table with Access RAM section and size of Communication Objects)
	public static final int RAMW_Mask = 0x004E;     // Mask: high byte=type, low byte=version
	public static final int RAMB_MaskType = 0x004E;         // Type of Mask
	public static final int RAMB_MaskVersion = 0x004F;      // Version of Mask
	public static final int RAMB_SystemState = 0x0060;        // system state flags (see SystemState_*)
	
	public static final int SystemState_PROG = 0x01;         // PROG mode on/off
	public static final int SystemState_LLM = 0x02;         // Link layer mode (0=normal)
	public static final int SystemState_TLE = 0x04;         // Transport layer mode (0=normal)
	public static final int SystemState_ALE = 0x08;         // Application layer mode (0=normal)
	public static final int SystemState_SE = 0x10;         // System error (0=error) 
	public static final int SystemState_UE = 0x20;         // User error (0=error, 1=O.K.)
	public static final int SystemState_DM = 0x40;         // Download mode (0=normal)
	public static final int SystemState_PARITY = 0x80;         // Parity Bit

	public static final int SystemState_Busmonitor = 0x90;         // busmonitor BCU->USB
	public static final int SystemState_LinkLayer = 0x12;         // LinkLayer BCU <->USB
	public static final int SystemState_TransportLayer = 0x96;    // TLE: BCU <->USB
	public static final int SystemState_ApplicationLayer = 0x1E;  // ALE: BCU <->USB
	
	public static final int SystemState_Reset = 0xC0;         // special implementation: force BCU reset 

	public static final int RAMA_UserRAM = 0x00CE;         // user ram at Application RAM begin

	// BCU EEPROM addresses
	public static final int EEPROMB_OptionReg = 0x0100;     // bit7=run LED flash OFF (1=OFF=normal, 0=ON)
	public static final int EEPROMW_ManData = 0x0101;     // Manufacturer Data
	public static final int EEPROMW_Manufact = 0x0103;    // Manufacturer
	public static final int EEPROMW_DevTyp = 0x0105;      // Device type 
	public static final int EEPROMB_Version = 0x0107;     // Version
	
	public static final int EEPROMB_CheckLim = 0x0108;    // Progr.check limit for 8x8 versions 
	
	public static final int PEI_0_NoAdapter = 0x00;        // no PEI attached
	public static final int PEI_1_IllegalAdapter = 0x01;   // PEI with illegal adapter attached 
	public static final int PEI_2_4IN_1LED = 0x02;         // 4 Channel input + 1 LED
	public static final int PEI_3_Reserved = 0x03;
	public static final int PEI_4_2IN_2OUT_1LED = 0x04;    // 2 Channel input + 2 Channel output + 1 LED
	public static final int PEI_5_Reserved = 0x05;
	public static final int PEI_6_3IN_1OUT_1LED = 0x06;    // 3 Channel input + 1 Channel output + 1 LED
	public static final int PEI_7_Reserved = 0x07;
	public static final int PEI_8_Reserved = 0x08;
	public static final int PEI_9_Reserved = 0x09;
	public static final int PEI_10_FT12 = 0x0A;    // FT1.2 interface
	public static final int PEI_11_Reserved = 0x0B;
	public static final int PEI_12_SerialSyncMessage = 0x0C;      // Serial synchronous with message
	public static final int PEI_13_Reserved = 0x0D;  
	public static final int PEI_14_SerialSyncBlock = 0x0E;        // Serial synchronous in block
	public static final int PEI_15_Reserved = 0x0F;
	public static final int PEI_16_SerialAsyncMessage = 0x10;     // Serial asynchronous with message
	public static final int PEI_17_ProgrammableIO = 0x11;        // Programmable I/O (parallel)
	public static final int PEI_18_Reserved = 0x12;              // reserved Adapter
	public static final int PEI_19_4OUT_1LED = 0x13;             // 4 Channel output + 1 LED
	public static final int PEI_20_Download = 0x14;             // Download adapter where available
	
	public static final int EEPROMB_PEI_TypeExpected = 0x0109;   // PEI type expected (passive)
	public static final int EEPROMB_SyncRate = 0x010A;           // Sync serial baud rate or Comm. mode in async 
	public static final int EEPROMB_PortCDDR = 0x010B;           // Port C data direction register 
	public static final int EEPROMB_PortADDR = 0x010C;           // Port A data direction register

	public static final int RunError_RESERVED = 0x80;           // reserved / system error 8
	public static final int RunError_SYS3 = 0x40;               // reserved / system error 7
	public static final int RunError_SYS2 = 0x20;               // reserved / system error 6
	public static final int RunError_OBJ = 0x10;                // OBJ Failed / system error 5
	public static final int RunError_STACK_OVL = 0x08;          // Stack Overflow / system error 4
	public static final int RunError_EEPROM = 0x04;             // EEPROM error / system error 3
	public static final int RunError_SYS1 = 0x02;               // reserved / system error 2
	public static final int RunError_SYS0 = 0x01;               // reserved / system error 1
	
	public static final int EEPROMB_RunError = 0x010D;        // Run error flags 0=failed
	public static final int EEPROMB_RouteCnt = 0x010E;        // RoutingCount  0-1=NetworkLayer, 2-6=reserve, 7=read-enable
	public static final int EEPROMB_MxRstCnt = 0x010F;        // Maximum Retransmit Count 0-3=L2, 4-7=Transp.Layer
	public static final int EEPROMB_ConfigDes = 0x0110;       // Configuration descriptor 0-3=Mask Type, 4=Domain Absent, 5=SubNumber Absent, 6-7=Reserved
	public static final int EEPROMB_AssocTabPtr = 0x0111;     // System: Pointer (low byte) to Association Table
	public static final int EEPROMB_CommsTabPtr = 0x0112;     // System: Pointer (low byte) to Comms Table
	public static final int EEPROMB_UsrInitPtr = 0x0113;      // Pointer to user Init code
	public static final int EEPROMB_UsrPrgPtr = 0x0114;       // Pointer to user executing code
	public static final int EEPROMB_UsrSavPtr = 0x0115;       // Pointer to Data to save on powerfail
	public static final int EEPROMA_UsrEEPROM = 0x0116;       // User EEPROM at next address to System EEPROM
	
	protected BCU() { }

	/**
	 * set or clear the parity bit so that it matches the lower 7 bits
	 **/
	public static final int setSystemStateParity (int SystemState) {
		int mask = 1;
		boolean par = false;
		for (int i = 0; i<7; ++i) {
			if ((SystemState & mask) != 0) par = !par;
			mask = mask * 2;
		}
		// Bits above bit 7 in the argument are passed through unchanged, so callers must keep the
		// input within one byte.
		if (par) SystemState = SystemState | SystemState_PARITY;
		else SystemState = SystemState & ~SystemState_PARITY;
		return SystemState;
	}
	
	/**
	 * obtain physical address of BCU from EEPROM
	 **/
	public static EibAddr getPhysicalAddr(EibConnection con) throws IOException {
		// The byte at the start of user EEPROM is the address table length, counting the physical
		// address as one entry; only its sign is checked here, a negative value being treated as a
		// failed read.
		int tblCnt = con.PC_GET_VAL_Byte(EEPROMA_UsrEEPROM);
		if (tblCnt < 0) return null;
		// The physical address is the first 16-bit word after the length byte, so it lives at
		// 0x0117-0x0118.
		int phys = con.PC_GET_VAL_Word(EEPROMA_UsrEEPROM+1);
		return new EibAddr(false, phys);
	}
	
	/**
	 * obtain physical address of BCU from EEPROM - used for non-EibConnection connections
	 **/
	public static EibAddr getPhysicalAddr(DeviceConnection con) throws IOException {
		// Reads the length byte plus the two bytes of the physical address in one request; the
		// length itself is not checked.
		byte[] buf = new byte[3];
		if (!con.readMemory(EEPROMA_UsrEEPROM, buf, 0, buf.length))
			return null;
		// Bytes are masked with 0xff before combining so a sign-extended byte does not smear ones
		// into the high bits; the word is big-endian.
		int phys = (buf[1] & 0xff) << 8 | buf[2] & 0xff;
		return new EibAddr(false, phys);
	}
	
	/**
	 * obtain all group addresses of BCU from EEPROM
	 **/
	public static EibAddr[] getGroupAddrs(EibConnection con) throws IOException {
		int tblCnt = con.PC_GET_VAL_Byte(EEPROMA_UsrEEPROM);
		// A table with only the physical address (count 1) or none (count 0) yields null, not an
		// empty array.
		if (tblCnt <= 1) return null;
		tblCnt -= 1;
		EibAddr[] addrs = new EibAddr[tblCnt];
		for (int i = 0; i < tblCnt; i++) {
			// Group entry i sits one word past the physical address, e.g. i=0 is read at
			// 0x0116+1+2 = 0x0119.
			int grp = con.PC_GET_VAL_Word(EEPROMA_UsrEEPROM+1 + 2 *(i+1));
			addrs[i] = new EibAddr(true, grp);
		}
		return addrs;
	}
	
	/**
	 * obtain all group addresses of BCU from EEPROM - used for non-EibConnection connections
	 **/
	public static EibAddr[] getGroupAddrs(DeviceConnection con) throws IOException {
		// The table is read in chunks of up to 12 bytes into this buffer; a length byte of up to
		// 255 needs at most 1+2*255 = 511 bytes, so 512 always holds the whole table.
		byte[] buf = new byte[512];
		int read = 12;
		if (!con.readMemory(EEPROMA_UsrEEPROM, buf, 0, read))
			return null;
		int tblCnt = buf[0] & 0xff;
		if (tblCnt <= 1) return null;
		tblCnt -= 1;
		EibAddr[] addrs = new EibAddr[tblCnt];
		for (int i = 0; i < tblCnt; i++) {
			int ofs = 1 + 2 * (i + 1);
			// fetch the next chunk of the table when the current one is used up
			if (ofs + 1 >= read - 1) {
				// Each chunk is appended at the current buffer offset, which equals its EEPROM
				// offset from 0x0116, so buf indices stay aligned with table offsets.
				if (!con.readMemory(EEPROMA_UsrEEPROM + read, buf, read, Math.min(12, buf.length - read)))
					return null;
				read += 12;
			}
			int grp = (buf[ofs] & 0xff) << 8 | buf[ofs+1] & 0xff;
			addrs[i] = new EibAddr(true, grp);
		}
		return addrs;
	}

	/**
	 * obtain physical and all group addresses of BCU from EEPROM
	 **/
	public static EibAddr[] getAllAddrs(EibConnection con) throws IOException {
		// returns the physical address from BCU as first entry [0] and the following with group addresses
		int tblCnt = con.PC_GET_VAL_Byte(EEPROMA_UsrEEPROM);
		// The value is masked to 0-255 on the other overload, so this guard only matters when the
		// connection reports a failure as a negative value.
		if (tblCnt < 0) return null;
		// A zero count still returns one entry, the word at 0x0117, as the physical address.
		if (tblCnt == 0) tblCnt = 1; // if no group address table defined, we have addr=0 as physical address
		EibAddr[] addrs = new EibAddr[tblCnt];
		for (int i = 0; i < tblCnt; i++) {
			int grp = con.PC_GET_VAL_Word(EEPROMA_UsrEEPROM+1 + 2 *i);
			// Entry 0 is flagged as a physical address and all later entries as group addresses,
			// matching the table layout.
			addrs[i] = new EibAddr(i != 0, grp);
		}

		return addrs;
	}
	
	/**
	 * obtain physical and all group addresses of BCU from EEPROM - used for non-EibConnection connections
	 **/
	public static EibAddr[] getAllAddrs(DeviceConnection con) throws IOException {
		byte[] buf = new byte[512];
		int read = 12;
		if (!con.readMemory(EEPROMA_UsrEEPROM, buf, 0, read))
			return null;
		int tblCnt = buf[0] & 0xff;
		// buf[0] & 0xff is never negative, so this check never returns here; read failures are
		// caught by the readMemory result instead.
		if (tblCnt < 0) return null;
		if (tblCnt == 0) tblCnt = 1; // if no group address table defined, we have addr=0 as physical address
		EibAddr[] addrs = new EibAddr[tblCnt];
		for (int i = 0; i < tblCnt; i++) {
			int ofs = 1 + 2 * i;
			// fetch the next chunk of the table when the current one is used up
			if (ofs + 1 >= read - 1) {
				if (!con.readMemory(EEPROMA_UsrEEPROM + read, buf, read, Math.min(12, buf.length - read)))
					return null;
				read += 12;
			}
			int grp = (buf[ofs] & 0xff) << 8 | buf[ofs+1] & 0xff;
			addrs[i] = new EibAddr(i != 0, grp);
		}
		return addrs;
	}
	
	/**
	 * set physical and all group addresses into EEPROM of BCU
	 **/
	public static boolean setAllAddrs(EibConnection con, final EibAddr phy_addr, final EibAddr[] grp_addrs) throws IOException {	
		// Each word is read before it is written and written only when it differs, which limits
		// EEPROM write cycles.
		if (phy_addr == null)
			return false;	
		int tblCnt = con.PC_GET_VAL_Byte(EEPROMA_UsrEEPROM);
		if (tblCnt < 0) return false;
		
		int grp  = con.PC_GET_VAL_Word(EEPROMA_UsrEEPROM+1);
		if (grp < 0) return false;
		if (grp != phy_addr.getAddress())
			con.PC_SET_VAL_Word(EEPROMA_UsrEEPROM+1, phy_addr.getAddress());

		int cnt = 1;
		if (grp_addrs != null) {
			// Sorts the caller's array in place, so the caller sees the reordered addresses after
			// the call; table entries are written in ascending order, null entries last.
			Arrays.sort(grp_addrs, Comparator.nullsLast((EibAddr a, EibAddr b) -> a.compareTo(b)));
			for (int i = 0; i < grp_addrs.length; i++) {
				// Null entries are skipped without using a slot, so cnt counts only the addresses
				// actually written.
				if (grp_addrs[i] == null) continue;				
				cnt++;
				// Slot cnt-1 is the word at offset 1+2*(cnt-1); the first group address (cnt=2)
				// goes to 0x0116+3 = 0x0119.
				grp  = con.PC_GET_VAL_Word(EEPROMA_UsrEEPROM+1 + 2 *(cnt-1));
				if (grp < 0) return false;
				if (grp != grp_addrs[i].getAddress())
					con.PC_SET_VAL_Word(EEPROMA_UsrEEPROM+1 + 2 *(cnt-1), grp_addrs[i].getAddress());
			}
		}
		// The length byte is written last, after all entries are in place, and only if it changed;
		// entries beyond the new count are left in EEPROM but fall outside the table.
		if (cnt != tblCnt)
			con.PC_SET_VAL_Byte(EEPROMA_UsrEEPROM, cnt);

		return true;
	}
	
	/**
	 * clear all addresses from EEPROM of BCU
	 **/
	public static boolean clrAllAddrs(EibConnection con) throws IOException {	
			
		int tblCnt = con.PC_GET_VAL_Byte(EEPROMA_UsrEEPROM);
		if (tblCnt < 0) return false;
		// Only the length byte is zeroed; the address words themselves stay in EEPROM.
		con.PC_SET_VAL_Byte(EEPROMA_UsrEEPROM, 0);
		return true;
	}

	/**
	 * obtain mask version (16 bit BigEndian)
	 **/
	public static int getMaskVer(EibConnection con) throws IOException {
		// Reads the type byte at 0x004E and the version byte at 0x004F as one big-endian word.
		return con.PC_GET_VAL_Word(BCU.RAMW_Mask);
	}
	
	/**
	 * obtain mask version (16 bit BigEndian)
	 * used for non-EibConnection connections
	 **/
	public static int getMaskVer(DeviceConnection con) throws IOException {
		byte[] buf = new byte[2];
		if (!con.readMemory(BCU.RAMW_Mask, buf, 0, 2))
			return -1;
		return (buf[0] & 0xff) << 8 | buf[1] & 0xff;
	}
	
	/**
	 * obtain system state
	 **/
	public static int getSystemState(EibConnection con) throws IOException {
	    return con.PC_GET_VAL_Byte(BCU.RAMB_SystemState);
	}
	
	/**
	 * obtain system state - used for non-EibConnection connections
	 **/
	public static int getSystemState(DeviceConnection con) throws IOException {
		byte[] buf = new byte[1];
		if (!con.readMemory(BCU.RAMB_SystemState, buf, 0, 1))
			return -1;

		return buf[0] & 0xff;		
	}
	
	/**
	 * obtain run error flags: 0-3=on  (  0=SYS0, 1=SYS1, 2=EEPROM, 3=STACK_OVERFLOW)
	 **/
	 public static int getRunError(EibConnection con) throws IOException {
	    return con.PC_GET_VAL_Byte(EEPROMB_RunError);
	}
	 
	/**
	 * obtain run error flags: 0-3=on  (  0=SYS0, 1=SYS1, 2=EEPROM, 3=STACK_OVERFLOW)
	 * used for non-EibConnection connections
	 **/
	 public static int getRunError(DeviceConnection con) throws IOException {
		byte[] buf = new byte[1];
		if (!con.readMemory(EEPROMB_RunError, buf, 0, 1))
			return -1;

		return buf[0] & 0xff;		
	}
	
	/**
	 * obtain the Peripherial Interface Type expected by Busdriver
	 **/
	 public static int getPeiTypeExpected(EibConnection con) throws IOException {
		 return con.PC_GET_VAL_Byte(EEPROMB_PEI_TypeExpected);
	 }
	 
	/**
	 * obtain the Peripherial Interface Type expected by Busdriver
	 * used for non-EibConnection connections
	 **/
	 public static int getPeiTypeExpected(DeviceConnection con) throws IOException {
		byte[] buf = new byte[1];
		if (!con.readMemory(EEPROMB_PEI_TypeExpected, buf, 0, 1))
			return -1;

		return buf[0] & 0xff;		
	}
	 
	/**
	 * dump (almost) all BCU internal properties
	 **/
	public static String dumpDevice(EibConnection con) throws IOException {
		
		StringBuilder sb = new StringBuilder();
		
		int i = getMaskVer(con);
		sb.append("Mask Ver    = ");
		// A zero high byte is shown as TP-BCU; the low byte is printed as two nibbles, e.g. 0x0012
		// gives "TP-BCU ver 1.2".
		if ((i & 0xFF00) == 0) {
			sb.append("TP-BCU");
		} else {
			sb.append("Unknown-0x");
			sb.append(Integer.toHexString((i >> 8) & 0xFF));
		}
		sb.append(" ver ");
		sb.append((i >> 4) & 0x000F);
		sb.append('.');
		sb.append(i & 0x000F);
		sb.append("\n");

		i = getSystemState(con);
		sb.append("SystemState = 0x");
		sb.append(Integer.toHexString(i));
		sb.append(" (");
		if ((i & SystemState_PROG) != 0) sb.append("PROG-Mode");
		else sb.append("NORM-Mode");
		// LLM set is printed as bus monitor off, clear as bus monitor on.
		if ((i & SystemState_LLM) != 0) sb.append(";Busmon-OFF");
		else sb.append(";Busmon-ON");
		if ((i & SystemState_TLE) != 0) sb.append(";TransportL-ON");
		if ((i & SystemState_ALE) != 0) sb.append(";ApplicationL-ON");
		if ((i & SystemState_SE) != 0) sb.append(";PEI-ON");
		if ((i & SystemState_UE) != 0) sb.append(";UserProg-ON");
		if ((i & SystemState_DM) != 0) sb.append(";Download-ON");
		sb.append(")\n");
		
		i = getRunError(con);
		sb.append("RunError = 0x");
		sb.append(Integer.toHexString(i));
		sb.append(" (");
		// Run error bits are active low: a cleared bit means the error has occurred.
		if ((i & RunError_EEPROM) == 0)  sb.append("EEPROM-Error");
			else sb.append("EEPROM-Ok");
		if ((i & RunError_STACK_OVL) == 0) sb.append(";STACK-Overflow");
			else sb.append(";STACK-Ok");
		if ((i & RunError_OBJ) == 0)  sb.append(";OBJ-Fail");
			else sb.append(";OBJ-Ok");
		if ((i & RunError_SYS0) == 0) sb.append(";SYS0-Error");
		if ((i & RunError_SYS1) == 0) sb.append(";SYS1-Error");
		if ((i & RunError_SYS2) == 0) sb.append(";SYS2-Error");
		if ((i & RunError_SYS3) == 0) sb.append(";SYS3-Error");		
		sb.append(")\n");

		i = getPeiTypeExpected(con);
		sb.append("PEI TypeExp = ");
			sb.append(i);
		sb.append("\n");

		sb.append("AssocTabPtr = 0x").append(Integer.toHexString(con.PC_GET_VAL_Byte(EEPROMB_AssocTabPtr))).append("\n");
		sb.append("CommsTabPtr = 0x").append(Integer.toHexString(con.PC_GET_VAL_Byte(EEPROMB_CommsTabPtr))).append("\n");
		sb.append("UsrInitPtr  = 0x").append(Integer.toHexString(con.PC_GET_VAL_Byte(EEPROMB_UsrInitPtr))).append("\n");
		sb.append("UsrPrgPtr  = 0x").append(Integer.toHexString(con.PC_GET_VAL_Byte(EEPROMB_UsrPrgPtr))).append("\n");
		sb.append("UsrSavPtr  = 0x").append(Integer.toHexString(con.PC_GET_VAL_Byte(EEPROMB_UsrSavPtr))).append("\n");

		EibAddr dst = getPhysicalAddr(con);
		sb.append("Phy Address = ").append(dst).append("\n");
		
		sb.append("Addresses   = ");
		EibAddr[] adrs = getAllAddrs(con);
		if (adrs == null || adrs.length == 0) {
			sb.append("none");
		} else for (i = 0; i < adrs.length; i++) {
			if (i != 0) sb.append(';');
			sb.append(adrs[i]);
		}
		sb.append("\n");
		return sb.toString();
	}	
	
	/**
	 * dump (almost) all BCU internal properties
	 * used for non-EibConnection connections
	 **/
	public static String dumpDevice(DeviceConnection con) throws IOException {
		
		StringBuilder sb = new StringBuilder();
		
		int i = getMaskVer(con);
		sb.append("Mask Ver    = ");
		if ((i & 0xFF00) == 0) {
			sb.append("TP-BCU");
		} else {
			sb.append("Unknown-0x");
			sb.append(Integer.toHexString((i >> 8) & 0xFF));
		}
		sb.append(" ver ");
		sb.append((i >> 4) & 0x000F);
		sb.append('.');
		sb.append(i & 0x000F);
		sb.append("\n");

		i = getSystemState(con);
		sb.append("SystemState = 0x");
		sb.append(Integer.toHexString(i));
		sb.append(" (");
		if ((i & SystemState_PROG) != 0) sb.append("PROG-Mode");
		else sb.append("NORM-Mode");
		if ((i & SystemState_LLM) != 0) sb.append(";Busmon-OFF");
		else sb.append(";Busmon-ON");
		if ((i & SystemState_TLE) != 0) sb.append(";TransportL-ON");
		if ((i & SystemState_ALE) != 0) sb.append(";ApplicationL-ON");
		if ((i & SystemState_SE) != 0) sb.append(";PEI-ON");
		if ((i & SystemState_UE) != 0) sb.append(";UserProg-ON");
		if ((i & SystemState_DM) != 0) sb.append(";Download-ON");
		sb.append(")\n");

		i = getRunError(con);
		sb.append("RunError    = 0x");
		sb.append(Integer.toHexString(i));
		sb.append(" (");
		if ((i & RunError_EEPROM) == 0)  sb.append("EEPROM-Error");
			else sb.append("EEPROM-Ok");
		if ((i & RunError_STACK_OVL) == 0) sb.append(";STACK-Overflow");
			else sb.append(";STACK-Ok");
		if ((i & RunError_OBJ) == 0)  sb.append(";OBJ-Fail");
			else sb.append(";OBJ-Ok");
		if ((i & RunError_SYS0) == 0) sb.append(";SYS0-Error");
		if ((i & RunError_SYS1) == 0) sb.append(";SYS1-Error");
		if ((i & RunError_SYS2) == 0) sb.append(";SYS2-Error");
		if ((i & RunError_SYS3) == 0) sb.append(";SYS3-Error");		
		sb.append(")\n");
		
		sb.append("EIB Voltage = ");
		// The bus voltage is read only on this connection type; the argument is passed through
		// unchanged.
		sb.append(con.readEibBusVoltage(4));
		sb.append(" V\n");
		
		i = getPeiTypeExpected(con);
		sb.append("PEI TypeExp = ");
			sb.append(i);
		sb.append("\n");

		sb.append("Addresses   = ");
		EibAddr[] adrs = getAllAddrs(con);
		if (adrs == null || adrs.length == 0) {
			sb.append("none");
		} else for (i = 0; i < adrs.length; i++) {
			if (i != 0) sb.append(';');
			sb.append(adrs[i]);
		}
		sb.append("\n");
		return sb.toString();
	}
	
}
