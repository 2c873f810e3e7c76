package com.welrator.eibbus;

import com.welrator.payload.Payload;

/**
 * EIB Raw Packet Receive Handler
 *
 */
public interface HandlerRaw {

	/**
	 * New raw packet received
	 *
	 * @param packet Packet instance
	 * @return set to true is packet have been consumed 
	 */
	public boolean onRaw(Payload packet);

}
