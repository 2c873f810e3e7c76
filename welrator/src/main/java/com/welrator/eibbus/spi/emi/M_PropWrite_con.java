/*
 * M_Prop payload registered as M_PropWrite.con; makeCon produces it from write requests.
 */
package com.welrator.eibbus.spi.emi;

import com.welrator.payload.PayloadDef;

public class M_PropWrite_con extends M_Prop
{
	public static final PayloadDef def = new M_Prop.Definition("M_PropWrite.con", M_PropWrite_con.class);

	public PayloadDef getDef() { return def; }
}
