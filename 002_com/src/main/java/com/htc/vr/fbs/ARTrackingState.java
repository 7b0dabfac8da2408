/*
 * Byte constants 0 to 3 for tracking states; name(e) returns names[e], so e = 1 gives
 * "ARTrackingState_Tracking", and any e outside 0 to 3 throws ArrayIndexOutOfBoundsException.
 */
package com.htc.vr.fbs;

/**
 * 追踪状态
 */
public final class ARTrackingState {
  private ARTrackingState() { }
  public static final byte ARTrackingState_Invalid = 0;
  public static final byte ARTrackingState_Tracking = 1;
  public static final byte ARTrackingState_Paused = 2;
  public static final byte ARTrackingState_Stopped = 3;

  public static final String[] names = { "ARTrackingState_Invalid", "ARTrackingState_Tracking", "ARTrackingState_Paused", "ARTrackingState_Stopped", };

  public static String name(int e) { return names[e]; }
}
