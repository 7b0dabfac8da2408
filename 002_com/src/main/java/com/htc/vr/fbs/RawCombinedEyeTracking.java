/*
 * Reads and builds a FlatBuffers table with two optional inline RawVector3 structs: a gaze origin
 * and a normalized gaze direction. Readers get a view placed over the struct bytes inside the
 * table, or null when the field was not stored.
 */
package com.htc.vr.fbs;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class RawCombinedEyeTracking extends Table {
  public static RawCombinedEyeTracking getRootAsRawCombinedEyeTracking(ByteBuffer _bb) { return getRootAsRawCombinedEyeTracking(_bb, new RawCombinedEyeTracking()); }
  public static RawCombinedEyeTracking getRootAsRawCombinedEyeTracking(ByteBuffer _bb, RawCombinedEyeTracking obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public void __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; }
  public RawCombinedEyeTracking __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public RawVector3 gazeOrigin() { return gazeOrigin(new RawVector3()); }
  /**
   * Struct fields sit inline, so o + bb_pos is the struct itself with no extra indirection, unlike
   * fields that refer to other tables.
   */
  public RawVector3 gazeOrigin(RawVector3 obj) { int o = __offset(4); return o != 0 ? obj.__assign(o + bb_pos, bb) : null; }
  public RawVector3 gazeDirectionNormalized() { return gazeDirectionNormalized(new RawVector3()); }
  public RawVector3 gazeDirectionNormalized(RawVector3 obj) { int o = __offset(6); return o != 0 ? obj.__assign(o + bb_pos, bb) : null; }

  public static void startRawCombinedEyeTracking(FlatBufferBuilder builder) { builder.startObject(2); }
  /**
   * addStruct expects the struct to be the last thing written to the builder. Create the
   * RawVector3 after startRawCombinedEyeTracking and immediately before this call.
   */
  public static void addGazeOrigin(FlatBufferBuilder builder, int gazeOriginOffset) { builder.addStruct(0, gazeOriginOffset, 0); }
  public static void addGazeDirectionNormalized(FlatBufferBuilder builder, int gazeDirectionNormalizedOffset) { builder.addStruct(1, gazeDirectionNormalizedOffset, 0); }
  public static int endRawCombinedEyeTracking(FlatBufferBuilder builder) {
    int o = builder.endObject();
    return o;
  }
}
