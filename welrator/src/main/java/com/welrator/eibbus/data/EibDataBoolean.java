package com.welrator.eibbus.data;

/**
 * EIB Boolean data interface
 *
 */
public interface EibDataBoolean {

	/**
	 * Get boolean value as "true" or "false"
	 */
	public boolean getBoolean();

	/**
	 * Set EIB Boolean to "true" or "false"
	 *
	 * @param bool -- New boolean value
	 */
	public void setBoolean(boolean bool);

}
