/*
 * Describes a cEMI message for the payload framework as three members: an unsigned message-code
 * byte, an additional-info block and a message body. The message code picks the definition used
 * for each of the other two. Link-layer codes take a CEmiAddInfo block, while property and reset
 * codes map to null there. Bodies are mapped for the bus-monitor, data and property codes; the raw
 * and poll codes appear only in the additional-info switch, and reset codes map to null.
 */
package com.welrator.eibbus.spi.emi;

import com.welrator.eibbus.EibConnection;
import com.welrator.payload.CaseDef;
import com.welrator.payload.FieldSwitch;
import com.welrator.payload.FieldUInt8;
import com.welrator.payload.Payload;
import com.welrator.payload.PayloadDef;
import com.welrator.payload.PayloadMemberDef;

public class CEmiPayload extends EmiPayload {
	/**
	 * Message-code values; each one appears as a case key in the switches below.
	 */
	public static final int EMI_L_Busmon_ind = 0x2b;
	public static final int EMI_L_Raw_ind = 0x2d;
	public static final int EMI_L_Raw_req = 0x10;
	public static final int EMI_L_Raw_con = 0x2f;
	public static final int EMI_L_Data_req = 0x11;
	public static final int EMI_L_Data_con = 0x2e;
	public static final int EMI_L_Data_ind = 0x29;
	public static final int EMI_L_Poll_Data_req = 0x13;
	public static final int EMI_L_Poll_Data_con = 0x25;
	public static final int EMI_M_PropRead_req = 0xfc;
	public static final int EMI_M_PropRead_con = 0xfb;
	public static final int EMI_M_PropWrite_req = 0xf6;
	public static final int EMI_M_PropWrite_con = 0xf5;
	public static final int EMI_M_PropInfo_ind = 0xf7;
	public static final int EMI_M_Reset_req = 0xf1;
	public static final int EMI_M_Reset_ind = 0xf0;
	protected static class Definition extends PayloadDef {
		protected Definition() {
			// Both switches name the emi member as their selector, and it is listed ahead of them.
			super("CEmiPayload", CEmiPayload.class, new PayloadMemberDef[] { new FieldUInt8("emi"),
					new FieldSwitch("addInfo", "emi", new CaseDef[] {
							// MESSAGES with ADDITIONAL INFO
							new CaseDef(EMI_L_Busmon_ind, CEmiAddInfo.def),
							new CaseDef(EMI_L_Raw_ind, CEmiAddInfo.def), new CaseDef(EMI_L_Raw_req, CEmiAddInfo.def),
							new CaseDef(EMI_L_Raw_con, CEmiAddInfo.def),
							new CaseDef(EMI_L_Data_req, CEmiAddInfo.def),
							new CaseDef(EMI_L_Data_con, CEmiAddInfo.def),
							new CaseDef(EMI_L_Data_ind, CEmiAddInfo.def),
							new CaseDef(EMI_L_Poll_Data_req, CEmiAddInfo.def),
							new CaseDef(EMI_L_Poll_Data_con, CEmiAddInfo.def),
							// MESSAGES without ADDITIONAL INFO
							new CaseDef(EMI_M_PropRead_req, null), new CaseDef(EMI_M_PropRead_con, null),
							new CaseDef(EMI_M_PropWrite_req, null), new CaseDef(EMI_M_PropWrite_con, null),
							new CaseDef(EMI_M_PropInfo_ind, null),
							new CaseDef(EMI_M_Reset_req, null),
							new CaseDef(EMI_M_Reset_ind, null), }),
					new FieldSwitch("data", "emi", new CaseDef[] {
							new CaseDef(EMI_L_Busmon_ind, CEmi_L_Busmon_ind.def),
							new CaseDef(EMI_L_Data_req, CEmi_L_Data_req.def),
							new CaseDef(EMI_L_Data_con, CEmi_L_Data_con.def),
							new CaseDef(EMI_L_Data_ind, CEmi_L_Data_ind.def),
							new CaseDef(EMI_M_PropRead_req, M_PropRead_req.def),
							new CaseDef(EMI_M_PropRead_con, M_PropRead_con.def),
							new CaseDef(EMI_M_PropWrite_req, M_PropWrite_req.def),
							new CaseDef(EMI_M_PropWrite_con, M_PropWrite_con.def),
							new CaseDef(EMI_M_PropInfo_ind, M_PropInfo_ind.def),
							new CaseDef(EMI_M_Reset_req, null),
							new CaseDef(EMI_M_Reset_ind, null), }), });
		}

		public Payload newPayload() {
			return new CEmiPayload();
		}
	}
	public static final PayloadDef def = new Definition();

	public PayloadDef getDef() {
		return def;
	}

	public Payload addInfo = null;

	/**
	 * Reports cEMI whatever the message code.
	 */
	public int getEmiType() {
		return EibConnection.EMI_TYPE_cEMI;
	}
}
