package com.htc.vr.fbs;

import com.google.flatbuffers.Struct;

import java.nio.ByteBuffer;

/**
 * Three floats padded to 16 bytes with 8-byte alignment; Pose.createPose writes it inline.
 */
public final class Vec3f extends Struct {
  public void __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; }
  public Vec3f __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }
}
