package com.htc.vr.fbs;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

/**
 * Plane table: uuid and parentUuid are inline u128 structs, motionTracking is a RawMotionTracking
 * sub-table and extent an inline RawVector2 (width as x, height as y).
 */
public final class RawScenePlane extends Table {
  public void __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; }
  public RawScenePlane __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  /**
   * The motionTracking table must be finished before this call.
   */
  public static void startRawScenePlane(FlatBufferBuilder builder) { builder.startObject(7); }
  public static void addUuid(FlatBufferBuilder builder, int uuidOffset) { builder.addStruct(0, uuidOffset, 0); }
  public static void addParentUuid(FlatBufferBuilder builder, int parentUuidOffset) { builder.addStruct(1, parentUuidOffset, 0); }
  public static void addMeshBufferId(FlatBufferBuilder builder, long meshBufferId) { builder.addLong(2, meshBufferId, 0L); }
  public static void addMotionTracking(FlatBufferBuilder builder, int motionTrackingOffset) { builder.addOffset(3, motionTrackingOffset, 0); }
  public static void addExtent(FlatBufferBuilder builder, int extentOffset) { builder.addStruct(4, extentOffset, 0); }
  public static void addType(FlatBufferBuilder builder, int type) { builder.addInt(5, type, 0); }
  public static void addLabel(FlatBufferBuilder builder, int label) { builder.addInt(6, label, 0); }
  public static int endRawScenePlane(FlatBufferBuilder builder) {
    int o = builder.endObject();
    return o;
  }
}
