/*
 * Wraps a three-byte date kept in data[0..2] and exposes it as a Calendar. getDate, getCalendar
 * and both setters use the base class's offset-0 date helpers, so the two accessor pairs are
 * interchangeable.
 */
package com.welrator.eibbus.data;

import java.util.Calendar;

/**
 * EIB Date data
 *
 */
public class EibDataDate extends EibDataRawTyped implements EibDataCalendar {

	public EibDataDate() {
		super(3071);
		data[0] = 0;
		data[1] = 0;
		data[2] = 0;
	}

	public EibDataDate(Calendar value) {
		super(3071);
		setDate(0, value);
	}

	public EibDataDate(EibDataRaw eibRawData) {
		super(3071);
		// Raw data that is null or shorter than three bytes gives an all-zero date instead of
		// failing.
		if ((eibRawData == null) || (eibRawData.dataLen < 3)) {
			data[0] = 0;
			data[1] = 0;
			data[2] = 0;
		}
		else {
			data[0] = eibRawData.data[0];
			data[1] = eibRawData.data[1];
			data[2] = eibRawData.data[2];
		}
	}

	// Don't allow to change type for 3-bytes
	@Override
	public final void setType(int type) {
		// Do nothing
	}

	/**
	 * @return Date
	 */
	public final Calendar getDate() {
		return getDate(0);
	}

	/**
	 * @param date new date
	 */
	public final void setDate(Calendar date) {
		setDate(0, date);
	}

	/**
	 * @return Date
	 */
	public final Calendar getCalendar() {
		return getDate(0);
	}

	/**
	 * @param date new date
	 */
	public final void setCalendar(Calendar date) {
		setDate(0, date);
	}

	public String toString() {
		Calendar v = getDate();
		// Calendar fields that are not set print as 0, and MONTH is zero-based, hence the +1.
		int year = v.isSet(Calendar.YEAR) ? v.get(Calendar.YEAR) : 0;
		int month = v.isSet(Calendar.MONTH) ? v.get(Calendar.MONTH)+1 : 0;
		int day = v.isSet(Calendar.DATE) ? v.get(Calendar.DATE) : 0;
		return String.format("EIB.DATE[ %02d/%02d/%04d ]", day, month, year);
	}
	
}
