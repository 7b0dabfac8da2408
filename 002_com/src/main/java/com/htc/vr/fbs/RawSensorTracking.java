/*
 * Reads and builds a sensor-tracking table whose name and pose are both stored by offset rather
 * than inline.
 */
package com.htc.vr.fbs;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

/**
 * One named pose: a path string and a RawMotionTracking sub-table.
 */
public final class RawSensorTracking extends Table {
  public void __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; }
  public RawSensorTracking __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  /**
   * Decodes the string again on each call and returns null when the name field is absent.
   */
  public String name() { int o = __offset(4); return o != 0 ? __string(o + bb_pos) : null; }
  public RawMotionTracking pose() { return pose(new RawMotionTracking()); }
  /**
   * Unlike the struct fields inside RawMotionTracking, the pose is a separate table, so __indirect
   * follows the stored offset to reach it.
   */
  public RawMotionTracking pose(RawMotionTracking obj) { int o = __offset(6); return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null; }

  /**
   * The name string and the pose table must be created before this call.
   */
  public static void startRawSensorTracking(FlatBufferBuilder builder) { builder.startObject(2); }
  /**
   * A nameOffset of 0 counts as the default and leaves the field absent.
   */
  public static void addName(FlatBufferBuilder builder, int nameOffset) { builder.addOffset(0, nameOffset, 0); }
  public static void addPose(FlatBufferBuilder builder, int poseOffset) { builder.addOffset(1, poseOffset, 0); }
  public static int endRawSensorTracking(FlatBufferBuilder builder) {
    int o = builder.endObject();
    return o;
  }
}
