/*
 * Confirmation payload laid out as a length byte, a 16-bit address and a byte array whose count
 * comes from the length member. Definition names these members and its newPayload returns empty
 * instances through the protected constructor, ready to be filled.
 */
package com.welrator.eibbus.spi.emi;

import com.welrator.payload.FieldByteVarArray;
import com.welrator.payload.FieldUInt16;
import com.welrator.payload.FieldUInt8;
import com.welrator.payload.Payload;
import com.welrator.payload.PayloadDef;
import com.welrator.payload.PayloadMemberDef;

public class PC_GetValue_con extends EmiCommand {
	static protected class Definition extends PayloadDef {
		protected Definition() {
			super ("PC_GetValue.con", PC_GetValue_con.class, new PayloadMemberDef[] {
					new FieldUInt8("length"),
					new FieldUInt16("address"),
					new FieldByteVarArray("data", "length" ),
			});
		}
		@Override
        public Payload newPayload() {
			return new PC_GetValue_con();
		}
	}
    public  PayloadDef getDef() {
        return def;
    }
	public static  final PayloadDef def = new Definition();
	
	public static final int MAX_DATA_SIZE= 15; 
	
	public int length;
	public int address;
	/**
	 * Preallocated to MAX_DATA_SIZE, fifteen bytes, whatever length holds.
	 */
	public byte[] data = new byte[MAX_DATA_SIZE];
	
	protected PC_GetValue_con() { }
}
