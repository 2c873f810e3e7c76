/*
 * Indication payload holding one unsigned byte, event, which Definition describes and creates
 * empty through the protected constructor.
 */
package com.welrator.eibbus.spi.emi;

import com.welrator.payload.FieldUInt8;
import com.welrator.payload.Payload;
import com.welrator.payload.PayloadDef;
import com.welrator.payload.PayloadMemberDef;

public class U_Event_ind extends EmiCommand {
	static protected class Definition extends PayloadDef {
		protected Definition() {
			super ("U_Event.ind", U_Event_ind.class, new PayloadMemberDef[] {
					new FieldUInt8("event"),
			});
		}
		@Override
        public Payload newPayload() {
			return new U_Event_ind();
		}
	}
    public  PayloadDef getDef() {
        return def;
    }
	public static  final PayloadDef def = new Definition();
	
	/**
	 * Stays 0 until a value is filled in.
	 */
	public int event= 0;
	
	protected U_Event_ind() { }
}
