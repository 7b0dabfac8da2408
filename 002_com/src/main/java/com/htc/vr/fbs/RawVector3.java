/*
 * Reads and writes a three-float struct used for positions, velocities, accelerations and gaze
 * vectors in the other tables.
 */
package com.htc.vr.fbs;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Struct;

import java.nio.ByteBuffer;

/**
 * Twelve-byte inline struct: x, y and z at bytes 0, 4 and 8.
 */
public final class RawVector3 extends Struct {
  public void __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; }
  public RawVector3 __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public float x() { return bb.getFloat(bb_pos + 0); }
  public float y() { return bb.getFloat(bb_pos + 4); }
  public float z() { return bb.getFloat(bb_pos + 8); }

  public static int createRawVector3(FlatBufferBuilder builder, float x, float y, float z) {
    // Aligns to 4 bytes with 12 bytes of room and writes z, y, x in that order, so x ends up first
    // in memory, where x() reads it.
    builder.prep(4, 12);
    builder.putFloat(z);
    builder.putFloat(y);
    builder.putFloat(x);
    return builder.offset();
  }
}
