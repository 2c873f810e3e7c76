package com.welrator.eibbus.data.conv;

import java.util.Calendar;

/** Base class extending the {@link EibTypeDefImpl EibTypeDefImpl} to support all 3 byte time of day definitions. **/
public class ETDTime24Bit
extends EibTypeDefImpl
{
  /** Root entry of this typedef chain **/
  public static final ETDTime24Bit RootType = new ETDTime24Bit(-1, "24Bit Time", null);

  // subtypes
  static { new ETDTime24Bit(0xa01, "TimeOfDay", "hh:mm:ss"); }

  /** Create new instance with given parameters. **/
  protected ETDTime24Bit(int _subType, String _name, String _units)
  {
    // Only the time-of-day fields matter; the value is carried as a Calendar with no numeric
    // range.
    super(RootType, 0xaff, _subType, _name, _units, Calendar.class);
  }
}
