/*
 * M_Prop payload registered as M_PropRead.req; makeCon answers it with M_PropRead.con.
 */
package com.welrator.eibbus.spi.emi;

import com.welrator.payload.PayloadDef;

public class M_PropRead_req extends M_Prop
{
	public static final PayloadDef def = new M_Prop.Definition("M_PropRead.req", M_PropRead_req.class);

	public PayloadDef getDef() { return def; }
}
