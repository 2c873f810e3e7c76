/*
 * Holds an EIB time-of-day value in three raw bytes under the fixed type code 2815 and exchanges
 * it with java.util.Calendar through the inherited getTime and setTime at offset 0. The
 * getTime/setTime pair and the EibDataCalendar getCalendar/setCalendar pair read and write the
 * same bytes. toString renders the decoded calendar as a weekday and a clock time.
 */
package com.welrator.eibbus.data;

import java.util.Calendar;

public class EibDataTime extends EibDataRawTyped implements EibDataCalendar {

    public EibDataTime() {
        super(2815);
        this.data[0] = 0;
        this.data[1] = 0;
        this.data[2] = 0;
    }

    public EibDataTime(final Calendar time) {
        super(2815);
        setTime(0, time);
    }

    // Copy constructor
    public EibDataTime(final EibDataRaw data) {
        super(2815);
        // At least three source bytes are needed; a null or shorter source gives all-zero bytes.
        if ((data != null) && (data.dataLen > 2)) {
            this.data[0] = data.data[0];
            this.data[1] = data.data[1];
            this.data[2] = data.data[2];
        }
        else {
            this.data[0] = 0;
            this.data[1] = 0;
            this.data[2] = 0;
        }
    }

    @Override
    public final void setType(final int newType) {
        // Nothing to do here - constant type.
        return;
    }

    public final Calendar getTime() {
        return getTime(0);
    }

    public final void setTime(final Calendar time) {
        setTime(0, time);
    }

    // EibDataCalendar interface
    @Override
    public final Calendar getCalendar() {
        return getTime(0);
    }

    @Override
    public final void setCalendar(final Calendar time) {
        setTime(0, time);
    }

    /**
     * Index 0 is blank, for an unknown weekday; indexes 1 to 7 run Monday to Sunday, and each name
     * carries its own trailing space.
     */
    private static final String weekDays[] = { "", "Mon ", "Tue ", "Wed ", "Thu ", "Fri ", "Sat ", "Sun " };

    @Override
    public String toString() {
        final Calendar t = getTime();

        int weekDay = 0;

        // Calendar numbers Sunday as 1, so the switch maps each day to the Monday-first index used
        // by weekDays; an unset field leaves index 0 and prints no day.
        if (t.isSet(Calendar.DAY_OF_WEEK)) {
            switch (t.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY:
                weekDay = 1;
                break;

            case Calendar.TUESDAY:
                weekDay = 2;
                break;

            case Calendar.WEDNESDAY:
                weekDay = 3;
                break;

            case Calendar.THURSDAY:
                weekDay = 4;
                break;

            case Calendar.FRIDAY:
                weekDay = 5;
                break;

            case Calendar.SATURDAY:
                weekDay = 6;
                break;

            case Calendar.SUNDAY:
                weekDay = 7;
                break;

            default:
                weekDay = 0;
                break;
            }
        }

        // Fields that are not set print as zero and are not read with get.
        final int hour = (t.isSet(Calendar.HOUR_OF_DAY)) ? t.get(Calendar.HOUR_OF_DAY) : 0;

        final int min = (t.isSet(Calendar.MINUTE)) ? t.get(Calendar.MINUTE) : 0;

        final int sec = (t.isSet(Calendar.SECOND)) ? t.get(Calendar.SECOND) : 0;

        // For example, Wednesday 14:05:09 prints as EIB.TIME[ Wed 14:05:09 ].
        return String.format("EIB.TIME[ %s%02d:%02d:%02d ]", weekDays[weekDay], hour, min, sec);
    }

}
