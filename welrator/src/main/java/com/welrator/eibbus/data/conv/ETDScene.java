/*
 * Defines two scene type roots, each with one subtype, all using the 0..255 Integer range.
 */
package com.welrator.eibbus.data.conv;

public class ETDScene
extends EibTypeDefImpl
{
  /** Root entry of this typedef chain **/
  public static final ETDScene RootType1 = new ETDScene(null, 0x11ff, "8Bit Unsigned", "Scene");
  public static final ETDScene RootType2 = new ETDScene(null, 0x12ff, "8Bit Unsigned", "Scene Ctrl");

  static { new ETDScene(RootType1, 0x1101, "SceneNumber", "Scene Number"); }
  static { new ETDScene(RootType2, 0x1201, "SceneCtrl", "Scene Ctrl"); }

  /** Create new instance with given parameters. **/
  public ETDScene(EibTypeDefImpl _rootType, int _eibType, String _name, String _units)
  {
    // Unlike the other families, callers pass the parent and full type code directly, and the
    // roots pass null themselves.
    super(_rootType, _eibType, _name, _units, Integer.class);
    minimum = new Integer(0);
    maximum = new Integer(0xff);
  }
}
