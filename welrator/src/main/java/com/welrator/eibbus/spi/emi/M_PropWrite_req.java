/*
 * M_Prop payload registered as M_PropWrite.req; makeCon answers it with M_PropWrite.con.
 */
package com.welrator.eibbus.spi.emi;

import com.welrator.payload.PayloadDef;

public class M_PropWrite_req extends M_Prop
{
	public static final PayloadDef def = new M_Prop.Definition("M_PropWrite.req", M_PropWrite_req.class);

	public PayloadDef getDef() { return def; }
}
