/*
 * Reads and builds a vsync root table. getRootAsRawVsync and timestamp() read from a little-endian
 * buffer, while the start, add and end calls build one. The id has a builder call but no reader in
 * this class.
 */
package com.htc.vr.fbs;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Root table with a vsync timestamp and its id; both default to 0.
 */
public final class RawVsync extends Table {
  public static RawVsync getRootAsRawVsync(ByteBuffer _bb) { return getRootAsRawVsync(_bb, new RawVsync()); }
  public static RawVsync getRootAsRawVsync(ByteBuffer _bb, RawVsync obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public void __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; }
  public RawVsync __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public long timestamp() { int o = __offset(4); return o != 0 ? bb.getLong(o + bb_pos) : 0L; }

  public static void startRawVsync(FlatBufferBuilder builder) { builder.startObject(2); }
  /**
   * A timestamp of 0 equals the default and is not stored unless the builder forces defaults;
   * timestamp() then still returns 0.
   */
  public static void addTimestamp(FlatBufferBuilder builder, long timestamp) { builder.addLong(0, timestamp, 0L); }
  public static void addId(FlatBufferBuilder builder, long id) { builder.addLong(1, id, 0L); }
  public static int endRawVsync(FlatBufferBuilder builder) {
    int o = builder.endObject();
    return o;
  }
}
