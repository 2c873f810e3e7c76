/*
 * Builds and tests transport control bytes, where bit 0x80 marks control frames and bit 0x40
 * sequenced ones. Bits 2 to 5 carry a sequence number, and in data frames bits 0 and 1 carry the
 * top of the 10-bit application code. The builders mask the sequence number to four bits, so 17
 * wraps to 1, and toString turns a byte back into a short label.
 */
package com.welrator.eibbus.spi.emi;

/**
 * This class contains functions and constants for
 * Transport Protocol Control Information.
 *
 * @see NPDU
 */
public final class TPCI
{
	// Bitmasks 
	public static final int BM_ControlPDU	= 0x80;
	public static final int BM_SequencedPDU	= 0x40;

	// PDU Types
	public static final int DataUnackReqPDU   = 0x00;
	public static final int DataReqPDU        = 0x40;
	public static final int ConnectReqPDU     = 0x80;
	public static final int ConnectConfPDU    = 0x82;
	public static final int DisconnectReqPDU  = 0x81;
	public static final int DataAckPDU        = 0xC2;
	public static final int DataNakPDU        = 0xC3;
	
	private TPCI() {
    }

	public final static int dataUnackReq(int apci) {
		// Only the two apci bits remain; apci 0x2C0 gives 2.
		return (apci>>8) & 0x03;
	}
	public final static int dataReq(int seqNum, int apci) {
		// seqNum 5 with apci 0x080 gives 0x14 | 0x40 = 0x54.
		return (seqNum & 0x0F) << 2 | DataReqPDU | ((apci>>8) & 0x03);
	}
	public final static int connectReq() {
		return ConnectReqPDU;
	}
	public final static int connectConf() {
		return ConnectConfPDU;
	}
	public final static int disconnectReq() {
		return DisconnectReqPDU;
	}
	public final static int dataAck(int seqNum) {
		// dataAck(3) gives 0x0C | 0xC2 = 0xCE.
		return ((seqNum& 0x0F) << 2) | DataAckPDU;
	}
	public final static int dataNak(int seqNum) {
		return ((seqNum& 0x0F) << 2) | DataNakPDU;
	}

	public final static boolean isControl(int tpci) {
		return (tpci & BM_ControlPDU) != 0;
	}
	public final static boolean isData(int tpci) {
		return (tpci & BM_ControlPDU) == 0;
	}
	public final static boolean isSequenced(int tpci) {
		return (tpci & BM_SequencedPDU) != 0;
	}
	public final static boolean isDataAck(int tpci) {
		// Masking with 0xC3 drops the sequence bits, so 0xCE counts as an ack.
		return (tpci & 0xC3) == DataAckPDU;
	}
	public final static boolean isDataNak(int tpci) {
		return (tpci & 0xC3) == DataNakPDU;
	}
	public final static int getSeqNum(int tpci) {
		return isSequenced(tpci) ? ((tpci>>2) & 0x0F) : -1;
	}

	public final static String toString(int tpci) {
		String rc;
		// Negative values, such as an unset -1, give null.
		if (tpci < 0)
			return null;

		if (isControl(tpci)) {
			switch (tpci) {
			case TPCI.ConnectReqPDU 	: return "ConnReq";
			case TPCI.ConnectConfPDU 	: return "ConnCon";
			case TPCI.DisconnectReqPDU 	: return "Disconnect";
			default:
				// The exact connect codes are matched first; other control bytes are told apart by
				// their type bits once the sequence bits are masked out.
				switch (tpci & 0xC3) {
				case TPCI.DataAckPDU 	: return "DataAck;Seq#" + ((tpci>>2) & 0x0F);
				case TPCI.DataNakPDU 	: return "DataNak;Seq#" + ((tpci>>2) & 0x0F);
				default :
					if (isSequenced(tpci)) 
						return "CtrlUnkown;Seq#" +((tpci>>2) & 0x0F);
					else
						return "CtrlUnknown";
				}
			}
		}

		rc = "Data";
		if (isSequenced(tpci))
			rc+= ";Seq#" + ((tpci>>2) & 0x0F);
		return rc;
	}
}
