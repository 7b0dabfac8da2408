/*
 * Byte constants 0 to 3 for plane types; name(e) returns names[e], so e = 3 gives
 * "ARPlaneType_Vertical", and any e outside 0 to 3 throws ArrayIndexOutOfBoundsException.
 */
package com.htc.vr.fbs;

/**
 * 平面的类型
 */
public final class ARPlaneType {
  private ARPlaneType() { }
  public static final byte ARPlaneType_Invalid = 0;
  public static final byte ARPlaneType_HorizontalDownwardFacing = 1;
  public static final byte ARPlaneType_HorizontalUpwardFacing = 2;
  public static final byte ARPlaneType_Vertical = 3;

  public static final String[] names = { "ARPlaneType_Invalid", "ARPlaneType_HorizontalDownwardFacing", "ARPlaneType_HorizontalUpwardFacing", "ARPlaneType_Vertical", };

  public static String name(int e) { return names[e]; }
}
