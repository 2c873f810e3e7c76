package com.welrator.eibbus;

import java.io.IOException;

/**
 * EIB/KNX interface implementation
 *
 */
public interface EibInterface {

	// Interface technology type
	public final static int T_PEI16 = 0x01;
	/**
	 * Type codes start at 1 and leave 0 unused. These are the values EibBus.findInterfaces(int)
	 * passes on to each driver.
	 */
	public final static int T_PEI10 = 0x02;
	public final static int T_USB = 0x03;

	/**
	 * Return interface type (T_PEIXX and so)
	 *
	 * @return -- Interface type
	 */
	public int getType();

	/**
	 * Return interface name
	 *
	 * @return interface name
	 */
	public String getName();

	/**
	 * Check connection to EIB Interface.
	 * Returns true if connection works
	 *
	 */
	public boolean checkConnection();
	
	/**
	 * Error message if connection check failed
	 *
	 */
	public String getCheckConnectionError();

	/**
	 * Connect to Primary EIB/KNX Bus 
	 *
	 * @return -- EibConnection instance
	 */
	public EibConnection connect() throws IOException;

	/**
	 * Connect to EIB/KNX Bus (secondary if secondary param is true)
	 *
	 * @param secondary -- Connect to secondary bus if true
	 * @return -- EibConnection instance
	 */
	public EibConnection connect(boolean secondary) throws IOException;

}
