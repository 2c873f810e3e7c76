package com.welrator.eibbus.data.conv;

import java.util.Calendar;

/** Base class extending the {@link EibTypeDefImpl EibTypeDefImpl} to support all 8 byte {@link EibDataDateTime date 
 *  and time values}.**/
public class ETDDateTime64Bit
extends EibTypeDefImpl
{
  /** Root entry of this typedef chain **/
  public static final ETDDateTime64Bit RootType = new ETDDateTime64Bit(-1, "64Bit DateTime", null);

  // subtypes
  static { new ETDDateTime64Bit(0x1301, "DateTime", "yyyy.mm.dd hh:mm:ss"); }

  /** Create new instance with given parameters. **/
  protected ETDDateTime64Bit(int _subType, String _name, String _units)
  {
    // No numeric range is set here; the whole date and time is carried as a Calendar.
    super(RootType, 0x13ff, _subType, _name, _units, Calendar.class);
  }
}
