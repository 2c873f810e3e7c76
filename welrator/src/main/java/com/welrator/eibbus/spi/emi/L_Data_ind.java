/*
 * L_Data.ind payload holding a single LPDU; the cEMI constructor fills it through LPDU.set, which
 * maps control, addresses, hop count and NPDU.
 */
package com.welrator.eibbus.spi.emi;

import com.welrator.payload.Payload;
import com.welrator.payload.PayloadDef;
import com.welrator.payload.PayloadMemberDef;

public class L_Data_ind extends EmiCommand
{
	protected static class Definition extends PayloadDef
	{
		protected Definition()
		{
			super("L_Data.ind", L_Data_ind.class, new PayloadMemberDef[] 
				{
					new FieldLPDU("lpdu")
				});
		}
		public Payload newPayload()
		{
			return new L_Data_ind();
		}
	}

	public static final PayloadDef def = new Definition();

	public PayloadDef getDef() { return def; }

	// members
	public LPDU lpdu = new LPDU();

	protected L_Data_ind() { super(); }

	/**
	 * Public entry point from the cEMI form; set overwrites the LPDU fields.
	 */
	public L_Data_ind(CEmi_L_Data_ind ind) { set(ind); }

	public void set(CEmi_L_Data_ind ind)
	{
		lpdu.set(ind);
	}
}
