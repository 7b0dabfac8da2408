package com.htc.vr.fbs;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Struct;

import java.nio.ByteBuffer;

/**
 * Sixteen-byte inline struct with 8-byte alignment: the most significant 64 bits at byte 0, the
 * least significant at byte 8.
 */
public final class u128 extends Struct {
  public void __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; }
  public u128 __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public static int createu128(FlatBufferBuilder builder, long high, long low) {
    builder.prep(8, 16);
    builder.putLong(low);
    builder.putLong(high);
    return builder.offset();
  }
}
