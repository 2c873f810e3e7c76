package com.welrator.eibbus.data.conv;

/** Base class extending the {@link EibTypeDefImpl EibTypeDefImpl} to support all 4 byte generic data access
 *  specifications. 
 *  Special data types are {@link ETDSigned32Bit signed access}, {@link ETDFloat32Bit float access}, etc. **/
public class ETDAccess32Bit
extends EibTypeDefImpl
{
  /** Root entry of this typedef chain **/
  public static final ETDAccess32Bit RootType = new ETDAccess32Bit(-1, "32Bit Access", null);

  // subtypes for each of the primary classes
  private static final int ACCESS_APPL = 0x0f00;
  static { new ETDAccess32Bit(ACCESS_APPL, "Value", null); }

  /** Create new instance with given parameters. **/
  protected ETDAccess32Bit(int _subType, String _name, String _units)
  {
    // Every subtype registers under RootType with mask 0x0fff; the Java value class is Long, which
    // also holds unsigned 32-bit values.
    super(RootType, 0x0fff, _subType, _name, _units, Long.class);
  }
  
}
