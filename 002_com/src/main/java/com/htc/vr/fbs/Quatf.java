/*
 * Reads and overwrites a 16-byte struct of four floats at fixed offsets: w at byte 0, then x, y
 * and z at bytes 4, 8 and 12.
 */
package com.htc.vr.fbs;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Struct;

import java.nio.ByteBuffer;

public final class Quatf extends Struct {
  public void __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; }
  public Quatf __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public float w() { return bb.getFloat(bb_pos + 0); }
  /**
   * Struct fields always have storage, so mutators write straight into the buffer with no presence
   * check and no return value.
   */
  public void mutateW(float w) { bb.putFloat(bb_pos + 0, w); }
  public float x() { return bb.getFloat(bb_pos + 4); }
  public void mutateX(float x) { bb.putFloat(bb_pos + 4, x); }
  public float y() { return bb.getFloat(bb_pos + 8); }
  public void mutateY(float y) { bb.putFloat(bb_pos + 8, y); }
  public float z() { return bb.getFloat(bb_pos + 12); }
  public void mutateZ(float z) { bb.putFloat(bb_pos + 12, z); }

  public static int createQuatf(FlatBufferBuilder builder, float w, float x, float y, float z) {
    // Reserves 16 bytes aligned to 8 and puts z first, because the builder grows downward and that
    // leaves w at the lowest address.
    builder.prep(8, 16);
    builder.putFloat(z);
    builder.putFloat(y);
    builder.putFloat(x);
    builder.putFloat(w);
    return builder.offset();
  }
}
