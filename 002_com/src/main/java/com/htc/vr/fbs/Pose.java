/*
 * Wraps a 32-byte struct holding a Vec3f position at byte 0 and a Quatf rotation at byte 16, both
 * returned as views over the same buffer.
 */
package com.htc.vr.fbs;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Struct;

import java.nio.ByteBuffer;

public final class Pose extends Struct {
  public void __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; }
  public Pose __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public Vec3f position() { return position(new Vec3f()); }
  public Vec3f position(Vec3f obj) { return obj.__assign(bb_pos + 0, bb); }
  public Quatf quaternion() { return quaternion(new Quatf()); }
  public Quatf quaternion(Quatf obj) { return obj.__assign(bb_pos + 16, bb); }

  public static int createPose(FlatBufferBuilder builder, float pos_x, float pos_y, float pos_z, float quat_w, float quat_x, float quat_y, float quat_z) {
    // The builder writes backwards, so the quaternion goes first and lands higher, with w at byte
    // 16. The position gets 4 bytes of padding before z, y, x, which puts x at byte 0 and leaves
    // bytes 12 to 15 unused.
    builder.prep(8, 32);
    builder.prep(8, 16);
    builder.putFloat(quat_z);
    builder.putFloat(quat_y);
    builder.putFloat(quat_x);
    builder.putFloat(quat_w);
    builder.prep(8, 16);
    builder.pad(4);
    builder.putFloat(pos_z);
    builder.putFloat(pos_y);
    builder.putFloat(pos_x);
    return builder.offset();
  }
}
