package com.welrator.eibbus.data;

import java.util.Calendar;

/**
 * EIB Calendar data interface
 *
 */
public interface EibDataCalendar {

	/**
	 * Set new calendar value
	 *
	 * @param value Java Calendar instance
	 */
	public void setCalendar(Calendar value);

	/**
	 * Get calendar value
	 *
	 * @return Java Calendar instance
	 */
	public Calendar getCalendar();

}
