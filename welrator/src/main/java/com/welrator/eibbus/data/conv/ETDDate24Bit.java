package com.welrator.eibbus.data.conv;

import java.util.Calendar;

/** Base class extending the {@link EibTypeDefImpl EibTypeDefImpl} to support all 3 byte date definitions.**/
public class ETDDate24Bit
extends EibTypeDefImpl
{
  /** Root entry of this typedef chain **/
  public static final ETDDate24Bit RootType = new ETDDate24Bit(-1, "24Bit Date", null);

  // subtypes
  static { new ETDDate24Bit(0xb01, "Date", "yyyy.mm.dd"); }

  /** Create new instance with given parameters. **/
  protected ETDDate24Bit(int _subType, String _name, String _units)
  {
    // No minimum or maximum is set, so range limits are left to the base class; values map to
    // Calendar.
    super(RootType, 0xbff, _subType, _name, _units, Calendar.class);
  }
}
