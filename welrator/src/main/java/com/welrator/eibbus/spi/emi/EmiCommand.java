package com.welrator.eibbus.spi.emi;

import com.welrator.payload.Payload;

/**
 * Abstract base for command payloads; release only passes through to Payload.release.
 */
public abstract class EmiCommand extends Payload {
	
	public EmiCommand() {
		super();
	}

	public void release() {
		super.release();
	}

}
