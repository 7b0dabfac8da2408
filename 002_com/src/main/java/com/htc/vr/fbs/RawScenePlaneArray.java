package com.htc.vr.fbs;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

/**
 * Table with one field: a vector of offsets to RawScenePlane tables.
 */
public final class RawScenePlaneArray extends Table {
  public void __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; }
  public RawScenePlaneArray __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public static void startRawScenePlaneArray(FlatBufferBuilder builder) { builder.startObject(1); }
  public static void addScenePlanes(FlatBufferBuilder builder, int scenePlanesOffset) { builder.addOffset(0, scenePlanesOffset, 0); }
  /**
   * Offsets are added last to first because the builder writes back to front.
   */
  public static int createScenePlanesVector(FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]); return builder.endVector(); }
  public static int endRawScenePlaneArray(FlatBufferBuilder builder) {
    int o = builder.endObject();
    return o;
  }
}
