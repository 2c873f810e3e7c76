package com.welrator.eibbus.data;

/**
 * EIB Control data interface 
 *
 */
public interface EibDataControl {
	
	/**
	 * Get controlled state
	 * @return If true controlled value activated
	 */
	public boolean getControl();

	/**
	 * Set controlled state
	 * @param control If true controlled value activated
	 */
	public void setControl(boolean control);
	
}
