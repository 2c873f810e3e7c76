package com.welrator.eibbus;

import com.welrator.eibbus.spi.emi.L_Busmon_ind;

/**
 * EIB Bus Monitor Receive Handler
 *
 */
public interface HandlerBusmon {

	/**
	 * New busmonitor packet received
	 *
	 * @param frame Frame data
	 */
	public boolean onBusmon(L_Busmon_ind frame);

}
