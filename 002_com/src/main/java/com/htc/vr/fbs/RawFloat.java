/*
 * Wraps a 4-byte struct holding one float, which is read and overwritten at byte 0 of its position
 * in the buffer.
 */
package com.htc.vr.fbs;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Struct;

import java.nio.ByteBuffer;

public final class RawFloat extends Struct {
  public void __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; }
  public RawFloat __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public float value() { return bb.getFloat(bb_pos + 0); }
  public void mutateValue(float value) { bb.putFloat(bb_pos + 0, value); }

  public static int createRawFloat(FlatBufferBuilder builder, float value) {
    // Aligns to 4 and reserves 4 bytes, so the float is written with no padding.
    builder.prep(4, 4);
    builder.putFloat(value);
    return builder.offset();
  }
}
