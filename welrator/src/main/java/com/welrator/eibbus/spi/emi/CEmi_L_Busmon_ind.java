/*
 * Body of a cEMI bus-monitor indication: the captured link frame followed by one unsigned check
 * byte, as its definition lists them, with a constructor and a set method that copy both from an
 * L_Busmon_ind.
 */
package com.welrator.eibbus.spi.emi;

import com.welrator.payload.FieldUInt8;
import com.welrator.payload.Payload;
import com.welrator.payload.PayloadDef;
import com.welrator.payload.PayloadMemberDef;

public class CEmi_L_Busmon_ind extends EmiCommand {
	protected static class Definition extends PayloadDef {
		protected Definition() {
			super("CEmi_L_Busmon.ind", CEmi_L_Busmon_ind.class, new PayloadMemberDef[] {
					new FieldLPDU("lpdu"),
					new FieldUInt8("crc") });
		}
		public Payload newPayload() {
			return new CEmi_L_Busmon_ind();
		}
	}
	public static final PayloadDef def = new Definition();
	public PayloadDef getDef() {
		return def;
	}

	public LPDU lpdu = new LPDU();
	public int crc;

	/** used by payload parser */
	protected CEmi_L_Busmon_ind() {
	}
	public CEmi_L_Busmon_ind(L_Busmon_ind ind) {
		set(ind);
	}
	public void set(L_Busmon_ind ind) {
		// Hands ind.lpdu to the existing lpdu's set rather than replacing the field.
		lpdu.set(ind.lpdu);
		crc = ind.crc;
	}
}
