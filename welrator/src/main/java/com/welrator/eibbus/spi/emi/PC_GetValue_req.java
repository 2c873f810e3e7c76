/*
 * Request payload that carries only a length byte and a 16-bit address, with no data. The public
 * constructor builds an instance to send, while Definition.newPayload creates empty ones through
 * the protected constructor.
 */
package com.welrator.eibbus.spi.emi;

import com.welrator.payload.FieldUInt16;
import com.welrator.payload.FieldUInt8;
import com.welrator.payload.Payload;
import com.welrator.payload.PayloadDef;
import com.welrator.payload.PayloadMemberDef;

public class PC_GetValue_req extends EmiCommand {
	static protected class Definition extends PayloadDef {
		protected Definition() {
			super ("PC_GetValue.req", PC_GetValue_req.class, new PayloadMemberDef[] {
					new FieldUInt8("length"),
					new FieldUInt16("address"),
			});
		}
		@Override
        public Payload newPayload() {
			return new PC_GetValue_req();
		}
	}
    public  PayloadDef getDef() {
        return def;
    }
	public static  final PayloadDef def = new Definition();

	public static final int MAX_DATA_SIZE= 15; 
	
	public int length;
	public int address;
	
	protected PC_GetValue_req() { }
	/**
	 * Sets both members that the definition encodes.
	 */
	public PC_GetValue_req(int length, int address) {
		this.length = length;
		this.address = address;
	}
}
