/*
 * Base for cEMI data-frame bodies: two control bytes, 16-bit source and destination addresses and
 * an NPDU. An instance comes either from the payload parser through a reflective no-argument
 * constructor or from an LPDU through set. The NPDU object is created on first use and updated in
 * place afterwards.
 */
package com.welrator.eibbus.spi.emi;

import com.welrator.payload.FieldUInt16;
import com.welrator.payload.FieldUInt8;
import com.welrator.payload.Payload;
import com.welrator.payload.PayloadDef;
import com.welrator.payload.PayloadMemberDef;

public abstract class CEmi_L_Data extends EmiCommand {
	protected static class Definition extends PayloadDef {
		protected Definition(String name, Class clazz) {
			super(name, clazz, new PayloadMemberDef[] {
					new FieldUInt8("ctrl1"),
					new FieldUInt8("ctrl2"),
					new FieldUInt16("src"),
					new FieldUInt16("dst"),
					new FieldEmiSerializable("npdu", CEmi_NPDU.class) });
		}

		public Payload newPayload() {
			try {
				return (Payload) getPayloadClass().newInstance();
			} catch (IllegalAccessException ex) {
				ex.printStackTrace();
			} catch (InstantiationException ex) {
				ex.printStackTrace();
			}
			// Reached only when reflection fails; the exception is printed and then this throws,
			// so newPayload never returns null.
			throw new NullPointerException("BUG! Cannot create default instance of class "
					+ getPayloadClass());
		}

	}

	public int ctrl1;
	public int ctrl2;
	public int src;
	public int dst;
	public CEmi_NPDU npdu = null;

	/** used by payload parser */
	protected CEmi_L_Data() {
	}
	public void set(LPDU lpdu) {
		ctrl1 = lpdu.control.getValue();
		// group destination flag and hop count
		ctrl2 = (lpdu.dstAddr == null || lpdu.dstAddr.isGroupAddress ? 0x80 : 0) |
				(lpdu.hopCount & 0x07) << 4;
		// A missing address is stored as 0.
		src = (lpdu.srcAddr != null ? lpdu.srcAddr.getAddress() : 0);
		dst = (lpdu.dstAddr != null ? lpdu.dstAddr.getAddress() : 0);
		setNPDU(lpdu.npdu);
	}

	public void setNPDU(NPDU npdu) {
		if (this.npdu == null) {
			this.npdu = new CEmi_NPDU(npdu);
		} else {
			this.npdu.set(npdu);
		}
	}
	public void setNPDU(CEmi_NPDU npdu) {
		if (this.npdu == null) {
			this.npdu = new CEmi_NPDU(npdu);
		} else {
			this.npdu.set(npdu);
		}
	}
}
