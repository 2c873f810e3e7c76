/*
 * Describes the payload of an EIBnet/IP description response: a hardware DIB, a service DIB and an
 * optional manufacturer DIB, all in the DIBPayload format. The data carries no flag for the last
 * one; its presence is inferred from the frame's total length once the first two DIBs are known.
 */
package com.welrator.eibnet.spi;

import com.welrator.payload.FieldPayload;
import com.welrator.payload.FieldPayloadOpt;
import com.welrator.payload.Payload;
import com.welrator.payload.PayloadDef;
import com.welrator.payload.PayloadMemberDef;

public class EibNetDescriptionResponse extends EibNetPayloadBase {

	public DIBPayload hardwareDib = null;
	public DIBPayload serviceDib = null;

	public DIBPayload manufacturerDib = null;

	/**
	 * create definition
	 */
	protected static class Definition extends PayloadDef {
		protected Definition() {
			super("EibNetDescriptionResponse", EibNetDescriptionResponse.class,
					new PayloadMemberDef[] {
							new FieldPayload("hardwareDib", DIBPayload.def),
							new FieldPayload("serviceDib", DIBPayload.def),

							new FieldPayloadOpt("manufacturerDib",
									DIBPayload.def) {

								protected boolean exists(Payload parentPayload,
										Payload payload) {

									EibNetPayload parent = (EibNetPayload) parentPayload;
									EibNetDescriptionResponse p = (EibNetDescriptionResponse) payload;

									// exists subtracts 6 bytes and both DIB sizes from
									// parent.totalLen, so it relies on hardwareDib and serviceDib
									// already holding decoded DIBs. With totalLen 80 and sizes 54
									// and 10, 10 bytes remain and the DIB is read; with totalLen
									// 70 nothing remains and it is skipped.
									int len = parent.totalLen - 6;

									len -= DIBPayload.def.getSize(p.hardwareDib);
									len -= DIBPayload.def.getSize(p.serviceDib);

									if (len > 0)
										return true;
									else
										return false;
								}
							}

					});
		}

		public Payload newPayload() {
			return new EibNetDescriptionResponse();
		}
	}

	public static final PayloadDef def = new Definition();

	/**
	 * return definition
	 * 
	 * @return
	 */
	public PayloadDef getDef() {
		return def;
	}
}
