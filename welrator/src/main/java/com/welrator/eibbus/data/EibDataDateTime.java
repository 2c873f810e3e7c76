/*
 * Wraps an eight-byte date and time kept in data[0..7] and exposes it as a Calendar. It goes
 * through the base class's offset-0 date-time helpers, so getDateTime and getCalendar, and their
 * setters, are interchangeable.
 */
package com.welrator.eibbus.data;

import java.util.Calendar;

/**
 * EIB Date time data
 *
 */
public class EibDataDateTime extends EibDataRawTyped implements EibDataCalendar {

	public EibDataDateTime() {
		super(5119);
		data[0] = 0x00;
		data[1] = 0x00;
		data[2] = 0x00;
		data[3] = 0x00;
		data[4] = 0x00;
		data[5] = 0x00;
		// Bytes 6 and 7 default to 0xFF and 0x80 rather than zero. The raw-data fallback below
		// writes the same bytes, so both empty cases hold identical data.
		data[6] = (byte)0xFF;
		data[7] = (byte)0x80;
	}

	public EibDataDateTime(Calendar value) {
		super(5119);
		setDateTime(0, value);
	}

	public EibDataDateTime(EibDataRaw eibRawData) {
		super(5119);
		// All eight bytes are needed; null or shorter raw data falls back to the default bytes
		// instead of copying part of it.
		if ((eibRawData == null) || (eibRawData.dataLen < 8)) {
			data[0] = 0x00;
			data[1] = 0x00;
			data[2] = 0x00;
			data[3] = 0x00;
			data[4] = 0x00;
			data[5] = 0x00;
			data[6] = (byte)0xFF;
			data[7] = (byte)0x80;
		}
		else {
			data[0] = eibRawData.data[0];
			data[1] = eibRawData.data[1];
			data[2] = eibRawData.data[2];
			data[3] = eibRawData.data[3];
			data[4] = eibRawData.data[4];
			data[5] = eibRawData.data[5];
			data[6] = eibRawData.data[6];
			data[7] = eibRawData.data[7];
		}
	}

	// Don't allow to change type for 8-bytes
	@Override
	public final void setType(int type) {
		// Do nothing
	}

	/**
	 * @return Date time
	 */
	public final Calendar getDateTime() {
		return getDateTime(0);
	}

	/**
	 * @param dateTime new date time
	 */
	public final void setDateTime(Calendar dateTime) {
		setDateTime(0, dateTime);
	}

	/**
	 * @return Date time
	 */
	public final Calendar getCalendar() {
		return getDateTime(0);
	}

	/**
	 * @param dateTime new date time
	 */
	public final void setCalendar(Calendar dateTime) {
		setDateTime(0, dateTime);
	}

	public String toString() {
		Calendar v = getDateTime();
		// Fields the Calendar leaves unset print as 0, and MONTH is shifted up from zero-based.
		// Output reads day/month/year then hour:minute:second, with two digits per field and four
		// for the year.
		int year = v.isSet(Calendar.YEAR) ? v.get(Calendar.YEAR) : 0;
		int month = v.isSet(Calendar.MONTH) ? v.get(Calendar.MONTH)+1 : 0;
		int day = v.isSet(Calendar.DATE) ? v.get(Calendar.DATE) : 0;
		int hour = v.isSet(Calendar.HOUR_OF_DAY) ? v.get(Calendar.HOUR_OF_DAY) : 0;
		int min = v.isSet(Calendar.MINUTE) ? v.get(Calendar.MINUTE) : 0;
		int sec = v.isSet(Calendar.SECOND) ? v.get(Calendar.SECOND) : 0;
		return String.format("EIB.DATETIME[ %02d/%02d/%04d %02d:%02d:%02d ]", day, month, year, hour, min, sec);
	}
	
}
