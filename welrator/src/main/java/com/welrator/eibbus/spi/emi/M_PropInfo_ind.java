/*
 * M_Prop payload registered as M_PropInfo.ind, created reflectively through its definition.
 */
package com.welrator.eibbus.spi.emi;

import com.welrator.payload.PayloadDef;

public class M_PropInfo_ind extends M_Prop
{
	public static final PayloadDef def = new M_Prop.Definition("M_PropInfo.ind", M_PropInfo_ind.class);

	public PayloadDef getDef() { return def; }
}
