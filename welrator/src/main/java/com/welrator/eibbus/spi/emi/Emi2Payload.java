/*
 * Describes an EMI2 payload as a single unsigned emi octet with no switched data member, unlike
 * the EMI1 layouts. getEmiType reports EMI_TYPE_EMI2.
 */
package com.welrator.eibbus.spi.emi;

import com.welrator.eibbus.EibConnection;
import com.welrator.payload.FieldUInt8;
import com.welrator.payload.Payload;
import com.welrator.payload.PayloadDef;
import com.welrator.payload.PayloadMemberDef;

public class Emi2Payload extends EmiPayload {

	protected static class Definition extends PayloadDef {

		protected Definition() {
			super(
					"Emi2Payload", 
					Emi2Payload.class,
					new PayloadMemberDef[] {
							new FieldUInt8("emi"),
							} ); }

		public Payload newPayload() {
			return new Emi2Payload();
		}

	}

	public static final PayloadDef def = new Emi2Payload.Definition();

	public PayloadDef getDef() {
		return def;
	}
	
	public int getEmiType() {
		return EibConnection.EMI_TYPE_EMI2;
	}	

	/**
	 * This is the only constructor, so code outside the package and its subclasses obtains
	 * instances through def.newPayload().
	 */
	protected Emi2Payload() {
	}
}
