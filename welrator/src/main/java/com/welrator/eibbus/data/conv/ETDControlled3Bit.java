package com.welrator.eibbus.data.conv;

/** Base class extending the {@link EibTypeDefImpl EibTypeDefImpl} to support all 4-bit controlled data values.**/
public class ETDControlled3Bit
extends EibTypeDefImpl
{
  /**
   * Range 0..15 holds four bits in all: a 3-bit step code plus one control bit.
   */
  private static final Number _min = new Integer(0x00);
  private static final Number _max = new Integer(0x0f);
  /** Root entry of this typedef chain **/
  public static final ETDControlled3Bit RootType = new ETDControlled3Bit(-1, "3Bit Controlled", null);

  // subtypes
  static { new ETDControlled3Bit(0x0307, "Dimming", "Increase/Decrease/Stop"); }
  static { new ETDControlled3Bit(0x0308, "Blinds", "Up/Down/Stop"); }
  static { new ETDControlled3Bit(0x0309, "Boiler", "Mode"); }

  /** Create new instance with given parameters. **/
  protected ETDControlled3Bit(int _subType, String _name, String _units)
  {
    // The same 0..15 range applies to every subtype in this chain.
    super(RootType, 0x03ff, _subType, _name, _units, Integer.class);
    minimum = _min;
    maximum = _max;
  }
}
