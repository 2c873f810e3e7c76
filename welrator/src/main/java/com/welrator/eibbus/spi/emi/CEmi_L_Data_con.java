/*
 * Subclass of CEmi_L_Data with its own definition named CEmi_L_Data.con; set hands an L_Data_con's
 * lpdu to the parent.
 */
package com.welrator.eibbus.spi.emi;

import com.welrator.payload.PayloadDef;

public class CEmi_L_Data_con extends CEmi_L_Data {
	public static final PayloadDef def = new CEmi_L_Data.Definition("CEmi_L_Data.con", CEmi_L_Data_con.class);
			
	public PayloadDef getDef() {
		return def;
	}	

	public void set(L_Data_con con) {
		super.set(con.lpdu);
	}

}
