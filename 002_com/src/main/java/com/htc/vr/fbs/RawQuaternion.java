/*
 * Reads and writes a quaternion struct of four floats stored inline in tables.
 */
package com.htc.vr.fbs;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Struct;

import java.nio.ByteBuffer;

/**
 * Sixteen-byte inline struct in x, y, z, w order, unlike Quatf, which starts with w.
 */
public final class RawQuaternion extends Struct {
  public void __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; }
  public RawQuaternion __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public float x() { return bb.getFloat(bb_pos + 0); }
  public float y() { return bb.getFloat(bb_pos + 4); }
  public float z() { return bb.getFloat(bb_pos + 8); }
  public float w() { return bb.getFloat(bb_pos + 12); }

  public static int createRawQuaternion(FlatBufferBuilder builder, float x, float y, float z, float w) {
    // Aligns to 4 bytes with room for 16. Because the builder writes back to front, w goes in
    // first and x last, which leaves x at byte 0 where x() reads it.
    builder.prep(4, 16);
    builder.putFloat(w);
    builder.putFloat(z);
    builder.putFloat(y);
    builder.putFloat(x);
    return builder.offset();
  }
}
