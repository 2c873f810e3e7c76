/*
 * M_Prop payload registered as M_PropRead.con; makeCon produces it from read requests.
 */
package com.welrator.eibbus.spi.emi;

import com.welrator.payload.PayloadDef;

public class M_PropRead_con extends M_Prop
{
	public static final PayloadDef def = new M_Prop.Definition("M_PropRead.con", M_PropRead_con.class);

	public PayloadDef getDef() { return def; }
}
