package com.welrator.eibbus.data.conv;

/** Base class extending the {@link EibTypeDefImpl EibTypeDefImpl} to support all 8-bit character definitions. **/
public class ETDCharacter8Bit
extends EibTypeDefImpl
{
  /**
   * The upper bound depends on the subtype: 127 for ASCII and 255 for 8859-1 and the root entry.
   */
  private static final Number _min = new Integer(0x00);
  private static final Number _max127 = new Integer(0x7f);
  private static final Number _max255 = new Integer(0xff);
  /** Root entry of this typedef chain **/
  public static final ETDCharacter8Bit RootType = new ETDCharacter8Bit(-1, "8Bit Character", null, _max255);

  // subtypes
  static { new ETDCharacter8Bit(0x0401, "ASCII", "[0-127]", _max127); }
  static { new ETDCharacter8Bit(0x0402, "8859-1", "[0-255]", _max255); }

  /** Create new instance with given parameters. **/
  protected ETDCharacter8Bit(int _subType, String _name, String _units, Number _max)
  {
    // The values map to Character, but the range check uses the numeric bounds set below.
    super(RootType, 0x04ff, _subType, _name, _units, Character.class);
    minimum = _min;
    maximum = _max;
  }
}
