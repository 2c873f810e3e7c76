package com.welrator.eibbus.data.conv;

/** Base class extending the {@link EibTypeDefImpl EibTypeDefImpl} to support off all 14 byte string values. **/
public class ETDString112Bit
extends EibTypeDefImpl
{
  /** Root entry of this typedef chain **/
  public static final ETDString112Bit RootType = new ETDString112Bit(-1, "112Bit String", null);

  // subtypes
  static { new ETDString112Bit(0x1000, "ASCII", null); }
  static { new ETDString112Bit(0x1001, "8859-1", null); }

  /** Create new instance with given parameters. **/
  protected ETDString112Bit(int _subType, String _name, String _units)
  {
    // Both encodings map to String with no range set; the 14-byte length is not checked here.
    super(RootType, 0x10ff, _subType, _name, _units, String.class);
  }
}
