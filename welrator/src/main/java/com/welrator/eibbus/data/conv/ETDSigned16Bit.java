package com.welrator.eibbus.data.conv;

/** Base class extending the {@link EibTypeDefImpl EibTypeDefImpl} to support all 2 byte signed values. **/
public class ETDSigned16Bit
extends EibTypeDefImpl
{
  /**
   * The two's-complement 16-bit limits, -32768..32767, are shared by all subtypes whatever their
   * unit scaling.
   */
  private static final Number _min = new Integer(-0x8000);
  private static final Number _max = new Integer(0x7fff);
  /** Root entry of this typedef chain **/
  public static final ETDSigned16Bit RootType = new ETDSigned16Bit(-1, "16Bit Signed", null);

  // subtypes
  static { new ETDSigned16Bit(0x0801, "Value", "-32768:+32767"); }
  static { new ETDSigned16Bit(0x080a, "PercentBp", "0.01%"); }
  static { new ETDSigned16Bit(0x0802, "DeltaMsec", "ms"); }
  static { new ETDSigned16Bit(0x0803, "Delta10Msec", "*10ms"); }
  static { new ETDSigned16Bit(0x0804, "Delta100Msec", "*100ms"); }
  static { new ETDSigned16Bit(0x0805, "DeltaSec", "sec"); }
  static { new ETDSigned16Bit(0x0806, "DeltaMin", "min"); }
  static { new ETDSigned16Bit(0x0807, "DeltaHrs", "h"); }
  static { new ETDSigned16Bit(0x080b, "Angle", "deg"); }

  /** Create new instance with given parameters. **/
  protected ETDSigned16Bit(int _subType, String _name, String _units)
  {
    // Subtype codes are not declared in order, but the order does not matter here.
    super(RootType, 0x08ff, _subType, _name, _units, Integer.class);
    minimum = _min;
    maximum = _max;
  }
}
