/*
 * Reads and writes a two-float struct stored inline in tables such as the eye and plane tables.
 */
package com.htc.vr.fbs;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Struct;

import java.nio.ByteBuffer;

/**
 * Eight-byte inline struct: x at byte 0, y at byte 4.
 */
public final class RawVector2 extends Struct {
  public void __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; }
  public RawVector2 __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public float x() { return bb.getFloat(bb_pos + 0); }
  public float y() { return bb.getFloat(bb_pos + 4); }

  public static int createRawVector2(FlatBufferBuilder builder, float x, float y) {
    // Writes y before x because the builder fills back to front, leaving x at byte 0.
    builder.prep(4, 8);
    builder.putFloat(y);
    builder.putFloat(x);
    return builder.offset();
  }
}
