/*
 * Models a description information block: a total length byte, a type code byte, then a body
 * chosen by the code, which is a DIBDevice for 1, a DIBService for 2 or a DIBManufacturer for
 * 0xFE. Before writing, totalLen is recomputed from the body's size.
 */
package com.welrator.eibnet.spi;

import com.welrator.payload.CaseDef;
import com.welrator.payload.FieldSwitch;
import com.welrator.payload.FieldUInt8;
import com.welrator.payload.Payload;
import com.welrator.payload.PayloadDef;
import com.welrator.payload.PayloadMemberDef;

/** Description Information Block.
 */
public class DIBPayload extends EibNetPayloadBase {
	public static final int DTC_DEVICE_INFO          = 0x01;
	public static final int DTC_SUPP_SVC_FAMILIES    = 0x02;
	public static final int DTC_MFR_DATA             = 0xFE;
	
	public int totalLen;
	public int descriptionTypeCode;
	public Payload dib = null;
	
	protected static class Definition extends PayloadDef {
		protected Definition() {
			super("DIB", DIBPayload.class, new PayloadMemberDef[] {
				new FieldUInt8("totalLen"),
				new FieldUInt8("descriptionTypeCode"),
				new FieldSwitch("dib", "descriptionTypeCode", new CaseDef[] {
					new CaseDef(DTC_DEVICE_INFO, DIBDevice.def),
					new CaseDef(DTC_SUPP_SVC_FAMILIES, DIBService.def),
					new CaseDef(DTC_MFR_DATA, DIBManufacturer.def)
				})
			});
		}
		
		public Payload newPayload() {
			return new DIBPayload();
		}
		
		
		public void prepareToWrite(Payload payload) {
			super.prepareToWrite(payload);
			DIBPayload p = (DIBPayload)payload;
			if (p.dib!=null) {
				// Example: a DIBManufacturer with 4 data bytes has size 6, giving totalLen 8,
				// which its read turns back into 4 data bytes.
				p.totalLen = 2+p.dib.getDef().getSize(p.dib);
			}
			else {
				p.totalLen = 2;
			}
		}
	}
	
	public static final PayloadDef def = new Definition();
	
	
	public PayloadDef getDef() {
		return def;
	}
}
