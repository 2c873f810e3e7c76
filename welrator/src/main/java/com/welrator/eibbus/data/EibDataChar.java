package com.welrator.eibbus.data;

/**
 * EIB Character interface
 *
 */
public interface EibDataChar {

	/**
	 * Return data as char object
	 *
	 * @return Unicode char
	 */
	public char getChar();

	/**
	 * Set char to data object
	 *
	 * @param character
	 */
	public void setChar(char character);

}
