/*
 * Defines the 1-bit boolean type family: a root entry plus one instance per subtype code, each
 * created in its own static initializer with a name and the texts for its true and false states.
 * Every instance gets the same 0..1 range and Boolean as its value class. The unit string handed
 * to the superclass is the true and false texts joined by a slash. Only the root is kept in a
 * field here.
 */
package com.welrator.eibbus.data.conv;

/** Base class extending the {@link EibTypeDefImpl EibTypeDefImpl} to support all 1 byte boolean data values. **/
public class ETDBoolean1Bit
extends EibTypeDefImpl
{
  /**
   * Static fields initialize in textual order, so these must stay above RootType; the root's
   * constructor reads them, and if they were declared after it the root would get null bounds.
   */
  private static final Number _min = new Integer(0x00);
  private static final Number _max = new Integer(0x01);
  /** Root entry of this typedef chain **/
  public static final ETDBoolean1Bit RootType = new ETDBoolean1Bit(-1, "1Bit Bool", "On", "Off");

  // subtypes
  static { new ETDBoolean1Bit(0x0101, "Switch", "On", "Off"); }
  static { new ETDBoolean1Bit(0x0102, "Bool", "True", "False"); }
  static { new ETDBoolean1Bit(0x0103, "Enable", "Enable", "Disable"); }
  static { new ETDBoolean1Bit(0x0104, "Ramp", "Ramp", "NoRamp"); }
  static { new ETDBoolean1Bit(0x0105, "Alarm", "Alarm", "NoAlarm"); }
  static { new ETDBoolean1Bit(0x0106, "Value", "High", "Low"); }
  static { new ETDBoolean1Bit(0x0107, "Step", "Increase", "Decrease"); }
  static { new ETDBoolean1Bit(0x0108, "UpDown", "Down", "Up"); }
  static { new ETDBoolean1Bit(0x0109, "OpenClose", "Close", "Open"); }
  static { new ETDBoolean1Bit(0x010A, "Start", "Start", "Stop"); }
  static { new ETDBoolean1Bit(0x010B, "State", "Active", "Inactive"); }
  static { new ETDBoolean1Bit(0x010C, "Invert", "Inverted", "NotInverted"); }
  static { new ETDBoolean1Bit(0x010D, "DimStyle", "Cyclically", "StartStop"); }
  static { new ETDBoolean1Bit(0x010E, "InputSource", "Calculated", "Fixed"); }
  static { new ETDBoolean1Bit(0x010F, "Reset", "Reset", "NoAction"); }
  static { new ETDBoolean1Bit(0x0110, "Ack", "Acknowledge", "NoAction"); }
  static { new ETDBoolean1Bit(0x0111, "Trigger", "Trigger1", "Trigger0"); }
  static { new ETDBoolean1Bit(0x0112, "Occupancy", "Occupied", "Free"); }
  static { new ETDBoolean1Bit(0x0113, "WindowDoor", "Open", "Closed"); }
  static { new ETDBoolean1Bit(0x0115, "LogicalFun", "AND", "OR"); }
  static { new ETDBoolean1Bit(0x0116, "SceneAB", "SceneB", "SceneA"); }
  static { new ETDBoolean1Bit(0x0117, "ShutterBlinds", "Blinds", "Shutter"); }
  static { new ETDBoolean1Bit(0x0164, "HeatCool", "Heating", "Cooling"); }

  /** Create new instance with given parameters. **/
  protected ETDBoolean1Bit(int _subType, String _name, String _true, String _false)
  {
    // For the Switch subtype the units become "On/Off", and for UpDown "Down/Up", since the true
    // text always comes first.
    super(RootType, 0x01ff, _subType, _name, _true+"/"+_false, Boolean.class);
    minimum = _min;
    maximum = _max;
    trueText = _true;
    falseText = _false;
  }
  
  /**
   * Returns true for every instance of this class.
   */
  public boolean isBoolean() { return true; }
  
  /**
   * Both texts are set once in the constructor; for the root entry they are On and Off.
   */
  public String getTrueText() { return trueText; }
  public String getFalseText() { return falseText; }
  
  /**
   * Held per instance, so each subtype keeps its own labels.
   */
  private String trueText;
  private String falseText;
}
