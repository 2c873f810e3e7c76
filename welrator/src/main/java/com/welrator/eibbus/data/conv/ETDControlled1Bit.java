package com.welrator.eibbus.data.conv;

/** Base class extending the {@link EibTypeDefImpl EibTypeDefImpl} to support all 1-bit controlled data values.
 *  Differing to the {@link ETDBoolean1Bit ETDBoolean1Bit} class the receiver is now able to distingush between the actual
 *  change of the state and the command to change any device to the same state.**/
public class ETDControlled1Bit
extends EibTypeDefImpl
{
  /**
   * Range 0..3 holds two bits: one for control and one for the value.
   */
  private static final Number _min = new Integer(0x00);
  private static final Number _max = new Integer(0x03);
  /** Root entry of this typedef chain **/
  public static final ETDControlled1Bit RootType = new ETDControlled1Bit(-1, "1Bit Controlled", null);

  // subtypes
  static { new ETDControlled1Bit(0x0201, "Switch", "On/Off"); }
  static { new ETDControlled1Bit(0x0202, "Bool", "True/False"); }
  static { new ETDControlled1Bit(0x0203, "Enable", "Enable/Disable"); }
  static { new ETDControlled1Bit(0x0204, "Ramp", "Ramp/NoRamp"); }
  static { new ETDControlled1Bit(0x0205, "Alarm", "Alarm/NoAlarm"); }
  static { new ETDControlled1Bit(0x0206, "Value", "Low/High"); }
  static { new ETDControlled1Bit(0x0207, "Step", "Increase/Decrease"); }
  static { new ETDControlled1Bit(0x0208, "UpDown", "Up/Down"); }
  static { new ETDControlled1Bit(0x0209, "OpenClose", "Open/Close"); }
  static { new ETDControlled1Bit(0x020A, "Start", "Start/Stop"); }
  static { new ETDControlled1Bit(0x020B, "State", "Active/Inactive"); }
  static { new ETDControlled1Bit(0x020C, "Invert", "Inverted/NotInverted"); }

  /** Create new instance with given parameters. **/
  protected ETDControlled1Bit(int _subType, String _name, String _units)
  {
    // The values are Integer, not Boolean, because both bits are carried together.
    super(RootType, 0x02ff, _subType, _name, _units, Integer.class);
    minimum = _min;
    maximum = _max;
  }
}
