/*
 * Subclass of CEmi_L_Data with its own definition named CEmi_L_Data.req; set hands an L_Data_req's
 * lpdu to the parent.
 */
package com.welrator.eibbus.spi.emi;

import com.welrator.payload.PayloadDef;

public class CEmi_L_Data_req extends CEmi_L_Data {
	public static final PayloadDef def = new CEmi_L_Data.Definition("CEmi_L_Data.req", CEmi_L_Data_req.class);
			
	public PayloadDef getDef() {
		return def;
	}
	
	public void set(L_Data_req req) {
		super.set(req.lpdu);
	}

}
