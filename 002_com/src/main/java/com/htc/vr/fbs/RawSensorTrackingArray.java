/*
 * Reads and builds the root table that lists sensor poses. The RawSensorTracking tables are built
 * first and their offsets are put into a vector of offsets. That vector's offset is then passed to
 * addPose between start and end.
 */
package com.htc.vr.fbs;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Root table with one field: a vector of offsets to RawSensorTracking tables.
 */
public final class RawSensorTrackingArray extends Table {
  public static RawSensorTrackingArray getRootAsRawSensorTrackingArray(ByteBuffer _bb) { return getRootAsRawSensorTrackingArray(_bb, new RawSensorTrackingArray()); }
  public static RawSensorTrackingArray getRootAsRawSensorTrackingArray(ByteBuffer _bb, RawSensorTrackingArray obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public void __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; }
  public RawSensorTrackingArray __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public RawSensorTracking pose(int j) { return pose(new RawSensorTracking(), j); }
  /**
   * Each vector element is a 4-byte offset, so element j sits at the vector start plus j * 4 and
   * __indirect follows it to the table; e.g. j = 2 reads the offset 8 bytes in. j must be below
   * poseLength().
   */
  public RawSensorTracking pose(RawSensorTracking obj, int j) { int o = __offset(4); return o != 0 ? obj.__assign(__indirect(__vector(o) + j * 4), bb) : null; }
  public int poseLength() { int o = __offset(4); return o != 0 ? __vector_len(o) : 0; }

  public static void startRawSensorTrackingArray(FlatBufferBuilder builder) { builder.startObject(1); }
  public static void addPose(FlatBufferBuilder builder, int poseOffset) { builder.addOffset(0, poseOffset, 0); }
  public static int endRawSensorTrackingArray(FlatBufferBuilder builder) {
    int o = builder.endObject();
    return o;
  }
}
