/*
 * L_Data.con payload holding a single LPDU; the cEMI constructor fills it through LPDU.set, which
 * maps control, addresses, hop count and NPDU.
 */
package com.welrator.eibbus.spi.emi;

import com.welrator.payload.Payload;
import com.welrator.payload.PayloadDef;
import com.welrator.payload.PayloadMemberDef;

public class L_Data_con extends EmiCommand
{
	protected static class Definition extends PayloadDef
	{
		protected Definition()
		{
			super("L_Data.con", L_Data_con.class, new PayloadMemberDef[] 
				{
					new FieldLPDU("lpdu")
				});
		}
		public Payload newPayload()
		{
			return new L_Data_con();
		}
	}

	public static final PayloadDef def = new Definition();

	public PayloadDef getDef() { return def; }

	// members
	public LPDU lpdu = new LPDU();

	protected L_Data_con() { super(); }

	/**
	 * Public entry point from the cEMI form; set overwrites the LPDU fields.
	 */
	public L_Data_con(CEmi_L_Data_con con) { set(con); }

	public void set(CEmi_L_Data_con con)
	{
		lpdu.set(con);
	}
}
