/*
 * Reads a lip-data root table from a little-endian FlatBuffers buffer. getRootAsRawLipData follows
 * the root offset at the buffer's position, and the accessors read the timestamp, the validity
 * byte and the float vector in place.
 */
package com.htc.vr.fbs;

import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Root table: a timestamp, a validity flag and a vector of lip expression weights.
 */
public final class RawLipData extends Table {
  public static RawLipData getRootAsRawLipData(ByteBuffer _bb) { return getRootAsRawLipData(_bb, new RawLipData()); }
  public static RawLipData getRootAsRawLipData(ByteBuffer _bb, RawLipData obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public void __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; }
  public RawLipData __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public long timestamp() { int o = __offset(4); return o != 0 ? bb.getLong(o + bb_pos) : 0L; }
  public boolean isValidPose() { int o = __offset(6); return o != 0 ? 0!=bb.get(o + bb_pos) : false; }
  /**
   * Element j sits j * 4 bytes past the vector start, so j must be below arrayLength(); when the
   * vector is absent this returns 0.
   */
  public float array(int j) { int o = __offset(8); return o != 0 ? bb.getFloat(__vector(o) + j * 4) : 0; }
  public int arrayLength() { int o = __offset(8); return o != 0 ? __vector_len(o) : 0; }
}
