/*
 * Defines the 2-byte float type family as a root entry plus one instance per subtype, all using
 * mask 0x09ff and Double as value class. Unlike most families here, each subtype passes its own
 * range into the constructor.
 */
package com.welrator.eibbus.data.conv;

/** Base class extending the {@link EibTypeDefImpl EibTypeDefImpl} to support all 2 byte float values. **/
public class ETDFloat16Bit
extends EibTypeDefImpl
{
  /**
   * Declared before RootType because static fields initialize in textual order and the root's
   * constructor uses them.
   */
  private static final Number _min = new Double(-670760d);
  private static final Number _max = new Double(670760d);
  /**
   * Lower bound for quantities that cannot go negative, such as Lux, Pres or Humidity.
   */
  private static final Number _zero = new Double(0d);
  /** Root entry of this typedef chain **/
  public static final ETDFloat16Bit RootType = new ETDFloat16Bit(-1, "16Bit Float", null, _min, _max);

  static { new ETDFloat16Bit(0x0901, "Temp", "Celsius", new Double(-273d), _max); }
  static { new ETDFloat16Bit(0x0902, "TempD", "K", _min, _max); }
  static { new ETDFloat16Bit(0x0903, "TempA", "K/h", _min, _max); }
  static { new ETDFloat16Bit(0x0904, "Lux", "Lux", _zero, _max); }
  static { new ETDFloat16Bit(0x0905, "Wsp", "m/s", _zero, _max); }
  static { new ETDFloat16Bit(0x0906, "Pres", "Pa", _zero, _max); }
  static { new ETDFloat16Bit(0x090a, "TimeS", "sec", _min, _max); }
  static { new ETDFloat16Bit(0x090b, "TimeMS", "ms", _min, _max); }
  static { new ETDFloat16Bit(0x0914, "Volt", "mV", _min, _max); }
  static { new ETDFloat16Bit(0x0915, "Curr", "mA", _min, _max); }
  static { new ETDFloat16Bit(0x0907, "Humidity", "%", _zero, _max); }
  static { new ETDFloat16Bit(0x0908, "AirQuality", "ppm", _zero, _max); }
  static { new ETDFloat16Bit(0x0909, "AirFlow", "m^3/h", _min, _max); }
  static { new ETDFloat16Bit(0x0916, "PowerDensity", "W/m^2", _min, _max); }
  static { new ETDFloat16Bit(0x0917, "KelvinPerPerc", "K/%", _min, _max); }
  static { new ETDFloat16Bit(0x0918, "Power", "kW", _min, _max); }
  static { new ETDFloat16Bit(0x0919, "VolumeFlow", "l/h", _min, _max); }
  static { new ETDFloat16Bit(0x091a, "RainAmount", "l/m^2", _min, _max); }
  static { new ETDFloat16Bit(0x091b, "TempF", "F", new Double(-459.6), _max); }
  static { new ETDFloat16Bit(0x091c, "WspKmh", "km/h", _zero, _max); }

  /** Create new instance with given parameters. **/
  protected ETDFloat16Bit(int _subType, String _name, String _units, Number _min, Number _max)
  {
    super(RootType, 0x09ff, _subType, _name, _units, Double.class);
    // The parameters _min and _max shadow the static constants of the same name, so these take the
    // caller's bounds: Temp passes -273 as its minimum while keeping the shared maximum of 670760.
    minimum = _min;
    maximum = _max;
  }
}
