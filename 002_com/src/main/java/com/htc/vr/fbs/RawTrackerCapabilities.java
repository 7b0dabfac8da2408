/*
 * Builds a capabilities table of six boolean flags; the class offers no reader. A build runs
 * startRawTrackerCapabilities, any of the add calls, then endRawTrackerCapabilities, which returns
 * the table offset.
 */
package com.htc.vr.fbs;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

/**
 * Root table of six booleans, each stored as one byte and false when absent.
 */
public final class RawTrackerCapabilities extends Table {
  public void __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; }
  public RawTrackerCapabilities __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  /**
   * Opens a table with six slots, indices 0 to 5, matching the six add calls.
   */
  public static void startRawTrackerCapabilities(FlatBufferBuilder builder) { builder.startObject(6); }
  /**
   * Passing false matches the default, so the slot is not written unless the builder forces
   * defaults, and a reader sees the field as absent, which also means false. Passing true writes
   * one byte in slot 0.
   */
  public static void addSupportsOrientationTracking(FlatBufferBuilder builder, boolean supportsOrientationTracking) { builder.addBoolean(0, supportsOrientationTracking, false); }
  public static void addSupportsPositionTracking(FlatBufferBuilder builder, boolean supportsPositionTracking) { builder.addBoolean(1, supportsPositionTracking, false); }
  public static void addSupportsInputDevice(FlatBufferBuilder builder, boolean supportsInputDevice) { builder.addBoolean(2, supportsInputDevice, false); }
  public static void addSupportsHapticVibration(FlatBufferBuilder builder, boolean supportsHapticVibration) { builder.addBoolean(3, supportsHapticVibration, false); }
  public static void addSupportsBatteryLevel(FlatBufferBuilder builder, boolean supportsBatteryLevel) { builder.addBoolean(4, supportsBatteryLevel, false); }
  public static void addSupportsExtendedData(FlatBufferBuilder builder, boolean supportsExtendedData) { builder.addBoolean(5, supportsExtendedData, false); }
  public static int endRawTrackerCapabilities(FlatBufferBuilder builder) {
    int o = builder.endObject();
    return o;
  }
}
