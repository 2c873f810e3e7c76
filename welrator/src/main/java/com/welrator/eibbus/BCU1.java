package com.welrator.eibbus;

/**
 * Class for all BCU1 (BJT) layer related implementations - partial
 **/
public class BCU1 extends BCU {

	/**
	 * 233 bytes of user EEPROM start at EEPROMA_UsrEEPROM (0x0116) and end at 0x01FE, just before
	 * the EXOR byte.
	 */
	public static final int UsrEEPROM_Size = 233;  // size of user area in EEPROM
	public static final int EEPROMB_EE_EXOR   = 0x01FF;     // EEPROM EXOR byte
	
	protected BCU1() { }
	
}
