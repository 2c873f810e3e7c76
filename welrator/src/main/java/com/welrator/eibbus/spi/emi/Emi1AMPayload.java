/*
 * Describes an EMI1 payload as one unsigned octet named emi followed by a data member whose
 * definition is picked by the emi value from eight cases. The static def holds this layout, and
 * its newPayload creates the empty instances it fills. getEmiType always reports EMI_TYPE_EMI1.
 */
package com.welrator.eibbus.spi.emi;

import com.welrator.eibbus.EibConnection;
import com.welrator.payload.CaseDef;
import com.welrator.payload.FieldSwitch;
import com.welrator.payload.FieldUInt8;
import com.welrator.payload.Payload;
import com.welrator.payload.PayloadDef;
import com.welrator.payload.PayloadMemberDef;

public class Emi1AMPayload extends EmiPayload {

	protected static class Definition extends PayloadDef {

		protected Definition() {
			super(
					"Emi1AMPayload", 
					Emi1AMPayload.class,
					new PayloadMemberDef[] {
							new FieldUInt8("emi"),
							new FieldSwitch("data", "emi",
									new CaseDef[] {

											new CaseDef(0x11, L_Data_req.def),
											new CaseDef(0x4E, L_Data_con.def),
											new CaseDef(0x49, L_Data_ind.def),
											
											new CaseDef(0x46, PC_SetValue_req.def),
											new CaseDef(0x4C, PC_GetValue_req.def),
											new CaseDef(0x4B, PC_GetValue_con.def),
											new CaseDef(0x4D, U_Event_ind.def),
											
											new CaseDef(0xA0, LM_Reset_ind.def),
											} ) } ); }

		public Payload newPayload() {
			return new Emi1AMPayload();
		}

	}

	public static final PayloadDef def = new Emi1AMPayload.Definition();

	public PayloadDef getDef() {
		return def;
	}
	
	public int getEmiType() {
		return EibConnection.EMI_TYPE_EMI1;
	}


	protected Emi1AMPayload() {
	}

	/**
	 * Wraps a command that has already been built as the data member, without decoding anything.
	 */
	public Emi1AMPayload(EmiCommand data) {
		this.data = data;
	}

}
