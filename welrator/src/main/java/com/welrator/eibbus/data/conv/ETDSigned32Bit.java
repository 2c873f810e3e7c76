package com.welrator.eibbus.data.conv;

/** Base class extending the {@link EibTypeDefImpl EibTypeDefImpl} to support all 4 byte signed values. **/
public class ETDSigned32Bit
extends EibTypeDefImpl
{
  /**
   * The full int range, so any value that fits in an Integer passes the range check.
   */
  private static final Number _min = new Integer(-0x80000000);
  private static final Number _max = new Integer(0x7fffffff);
  /** Root entry of this typedef chain **/
  public static final ETDSigned32Bit RootType = new ETDSigned32Bit(-1, "32Bit Signed", null);

  static { new ETDSigned32Bit(0xd01, "Value", "-2147483648:+2147483647"); }
  static { new ETDSigned32Bit(0xd02, "FlowRate", "0.0001m^2/h(100ml/h)"); }
  static { new ETDSigned32Bit(0xd0a, "ActiveEnergy", "Wh"); }
  static { new ETDSigned32Bit(0xd0b, "VAhEnergy", "VAh"); }
  static { new ETDSigned32Bit(0xd0c, "ReactiveEnergy", "VARh"); }
  static { new ETDSigned32Bit(0xd0d, "kWhEnergy", "kWh"); }
  static { new ETDSigned32Bit(0xd0e, "kVAhEnergy", "kVAh"); }
  static { new ETDSigned32Bit(0xd0f, "kVARhEnergy", "kVARh"); }
  static { new ETDSigned32Bit(0xd64, "DeltaSec", "sec"); }

  /** Create new instance with given parameters. **/
  protected ETDSigned32Bit(int _subType, String _name, String _units)
  {
    // Energy and flow subtypes keep the raw count; the units text shows the scale, for example Wh
    // or kWh.
    super(RootType, 0x0dff, _subType, _name, _units, Integer.class);
    minimum = _min;
    maximum = _max;
  }
}
