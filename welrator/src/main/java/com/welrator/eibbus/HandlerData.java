package com.welrator.eibbus;

import com.welrator.eibbus.spi.emi.LPDU;

/**
 * EIB Data Frame Receive Handler
 *
 */
public interface HandlerData {

	/**
	 * New data frame received (Called only if handler registered!)
	 *
	 * @param frame Frame data
	 * @return true if handler consume received frame
	 */
	public boolean onData(LPDU frame);

}
