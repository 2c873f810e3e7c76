package com.welrator.eibbus.data.conv;

/** Base class extending the {@link EibTypeDefImpl EibTypeDefImpl} to support all 1 byte signed values. **/
public class ETDSigned8Bit
extends EibTypeDefImpl
{
  /**
   * The signed byte range -128..127 applies to all subtypes, including the bit-field Status/Mode3.
   */
  private static final Number _min = new Integer(-0x80);
  private static final Number _max = new Integer(0x7f);
  /** Root entry of this typedef chain **/
  public static final ETDSigned8Bit RootType = new ETDSigned8Bit(-1, "8Bit Signed", null);

  static { new ETDSigned8Bit(0x60a, "Value", "-128:127"); }
  static { new ETDSigned8Bit(0x614, "Status/Mode3", "[ABCDEmmm]"); }
  static { new ETDSigned8Bit(0x601, "Percent", "-128%:127%"); }

  /** Create new instance with given parameters. **/
  protected ETDSigned8Bit(int _subType, String _name, String _units)
  {
    // All subtypes register with mask 0x06ff under RootType.
    super(RootType, 0x06ff, _subType, _name, _units, Integer.class);
    minimum = _min;
    maximum = _max;
  }
}
