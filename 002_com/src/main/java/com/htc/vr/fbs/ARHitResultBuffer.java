/*
 * Describes one hit-test result as a FlatBuffers table: an inline Pose struct and an optional
 * ARPlaneBuffer table referenced by offset. The plane table must be finished before
 * startARHitResultBuffer. The Pose struct is written inside the open table, immediately before
 * addHitPose.
 */
package com.htc.vr.fbs;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ARHitResultBuffer extends Table {
  public static ARHitResultBuffer getRootAsARHitResultBuffer(ByteBuffer _bb) { return getRootAsARHitResultBuffer(_bb, new ARHitResultBuffer()); }
  public static ARHitResultBuffer getRootAsARHitResultBuffer(ByteBuffer _bb, ARHitResultBuffer obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public void __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; }
  public ARHitResultBuffer __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  /**
   * 点击后检测到的位姿
   */
  public Pose hitPose() { return hitPose(new Pose()); }
  /**
   * Struct fields live inside the table, so the Pose is placed directly at the field with no
   * indirection; the result is null when no pose was added.
   */
  public Pose hitPose(Pose obj) { int o = __offset(4); return o != 0 ? obj.__assign(o + bb_pos, bb) : null; }
  /**
   * 点击后检测到的平面
   * 若无此字段则为null
   */
  public ARPlaneBuffer hitPlane() { return hitPlane(new ARPlaneBuffer()); }
  /**
   * The plane is a separate table, so the stored value is an offset, and __indirect follows it to
   * the plane's start.
   */
  public ARPlaneBuffer hitPlane(ARPlaneBuffer obj) { int o = __offset(6); return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null; }

  public static void startARHitResultBuffer(FlatBufferBuilder builder) { builder.startObject(2); }
  public static void addHitPose(FlatBufferBuilder builder, int hitPoseOffset) { builder.addStruct(0, hitPoseOffset, 0); }
  public static void addHitPlane(FlatBufferBuilder builder, int hitPlaneOffset) { builder.addOffset(1, hitPlaneOffset, 0); }
  public static int endARHitResultBuffer(FlatBufferBuilder builder) {
    int o = builder.endObject();
    return o;
  }
  public static void finishARHitResultBufferBuffer(FlatBufferBuilder builder, int offset) { builder.finish(offset); }
  public static void finishSizePrefixedARHitResultBufferBuffer(FlatBufferBuilder builder, int offset) { builder.finishSizePrefixed(offset); }
}
