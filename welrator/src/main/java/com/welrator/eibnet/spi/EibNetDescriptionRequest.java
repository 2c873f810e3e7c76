/*
 * Declares the payload of an EIBnet/IP description request, whose only member is one HPAI. The
 * nested Definition binds that member to the public field hpai by name and hands out blank
 * instances through newPayload; getDef returns the one shared static definition.
 */
package com.welrator.eibnet.spi;

import com.welrator.payload.Payload;
import com.welrator.payload.PayloadDef;
import com.welrator.payload.PayloadMemberDef;

/**
 * EIBnet/IP description request
 */
public class EibNetDescriptionRequest extends EibNetPayloadBase {

	public HPAI hpai = null;

	/**
	 * create definition
	 */
	protected static class Definition extends PayloadDef {
		protected Definition() {
			super("EibNetDescriptionRequest", EibNetDescriptionRequest.class,
					new PayloadMemberDef[] { new FieldHPAI("hpai") });
		}

		public Payload newPayload() {
			return new EibNetDescriptionRequest();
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

	public EibNetDescriptionRequest() {
	}

	/**
	 * The no-argument constructor leaves hpai null, so only this constructor yields a request that
	 * already carries an endpoint.
	 */
	public EibNetDescriptionRequest(HPAI hpai) {
		this.hpai = hpai;
	}
}
