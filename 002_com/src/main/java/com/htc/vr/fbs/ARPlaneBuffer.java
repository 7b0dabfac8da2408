/*
 * Carries one detected plane in a FlatBuffers table of eight slots: identity, tracking state,
 * plane type, an inline center Pose, a float vector of polygon points, an unsigned point count,
 * and x and z extents. Readers reach it as a root or through ARFrameBuffer.planes and
 * ARHitResultBuffer.hitPlane. Builders must create the polygon vector before startARPlaneBuffer
 * and write the center Pose immediately before addCenter. Absent scalars read as 0.
 */
package com.htc.vr.fbs;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ARPlaneBuffer extends Table {
  public static ARPlaneBuffer getRootAsARPlaneBuffer(ByteBuffer _bb) { return getRootAsARPlaneBuffer(_bb, new ARPlaneBuffer()); }
  public static ARPlaneBuffer getRootAsARPlaneBuffer(ByteBuffer _bb, ARPlaneBuffer obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public void __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; }
  public ARPlaneBuffer __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  /**
   * 平面的标识
   */
  public long identity() { int o = __offset(4); return o != 0 ? bb.getLong(o + bb_pos) : 0L; }
  public boolean mutateIdentity(long identity) { int o = __offset(4); if (o != 0) { bb.putLong(o + bb_pos, identity); return true; } else { return false; } }
  /**
   * 追踪状态
   */
  public byte trackingState() { int o = __offset(6); return o != 0 ? bb.get(o + bb_pos) : 0; }
  public boolean mutateTrackingState(byte trackingState) { int o = __offset(6); if (o != 0) { bb.put(o + bb_pos, trackingState); return true; } else { return false; } }
  /**
   * 平面类型
   */
  public byte type() { int o = __offset(8); return o != 0 ? bb.get(o + bb_pos) : 0; }
  public boolean mutateType(byte type) { int o = __offset(8); if (o != 0) { bb.put(o + bb_pos, type); return true; } else { return false; } }
  /**
   * 平面中心位姿
   */
  public Pose center() { return center(new Pose()); }
  public Pose center(Pose obj) { int o = __offset(10); return o != 0 ? obj.__assign(o + bb_pos, bb) : null; }
  /**
   * 平面多边形的点数据
   */
  public float polygon(int j) { int o = __offset(12); return o != 0 ? bb.getFloat(__vector(o) + j * 4) : 0; }
  /**
   * Counts the floats actually stored in the vector; polygonCount is a separate field that this
   * code never derives from it.
   */
  public int polygonLength() { int o = __offset(12); return o != 0 ? __vector_len(o) : 0; }
  /**
   * Returns the vector's bytes as a view with 4-byte elements, or null when the vector is absent,
   * so callers can bulk-read the floats.
   */
  public ByteBuffer polygonAsByteBuffer() { return __vector_as_bytebuffer(12, 4); }
  public ByteBuffer polygonInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 12, 4); }
  /**
   * Overwrites one element in place and cannot change the vector's length; it returns false when
   * no vector was stored.
   */
  public boolean mutatePolygon(int j, float polygon) { int o = __offset(12); if (o != 0) { bb.putFloat(__vector(o) + j * 4, polygon); return true; } else { return false; } }
  /**
   * 多边形数据的数量
   */
  public long polygonCount() { int o = __offset(14); return o != 0 ? bb.getInt(o + bb_pos) & 0xFFFFFFFFL : 0L; }
  /**
   * Only the low 32 bits are written, so values above 4294967295 wrap.
   */
  public boolean mutatePolygonCount(long polygonCount) { int o = __offset(14); if (o != 0) { bb.putInt(o + bb_pos, (int)polygonCount); return true; } else { return false; } }
  /**
   * 平面尺寸 x方向
   */
  public float extentX() { int o = __offset(16); return o != 0 ? bb.getFloat(o + bb_pos) : 0.0f; }
  public boolean mutateExtentX(float extentX) { int o = __offset(16); if (o != 0) { bb.putFloat(o + bb_pos, extentX); return true; } else { return false; } }
  /**
   * 平面尺寸 z方向
   */
  public float extentZ() { int o = __offset(18); return o != 0 ? bb.getFloat(o + bb_pos) : 0.0f; }
  public boolean mutateExtentZ(float extentZ) { int o = __offset(18); if (o != 0) { bb.putFloat(o + bb_pos, extentZ); return true; } else { return false; } }

  public static void startARPlaneBuffer(FlatBufferBuilder builder) { builder.startObject(8); }
  public static void addIdentity(FlatBufferBuilder builder, long identity) { builder.addLong(0, identity, 0L); }
  public static void addTrackingState(FlatBufferBuilder builder, byte trackingState) { builder.addByte(1, trackingState, 0); }
  public static void addType(FlatBufferBuilder builder, byte type) { builder.addByte(2, type, 0); }
  public static void addCenter(FlatBufferBuilder builder, int centerOffset) { builder.addStruct(3, centerOffset, 0); }
  public static void addPolygon(FlatBufferBuilder builder, int polygonOffset) { builder.addOffset(4, polygonOffset, 0); }
  /**
   * Floats are added from the last index down because the builder fills back to front, so data[0]
   * reads back as polygon(0).
   */
  public static int createPolygonVector(FlatBufferBuilder builder, float[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addFloat(data[i]); return builder.endVector(); }
  public static void startPolygonVector(FlatBufferBuilder builder, int numElems) { builder.startVector(4, numElems, 4); }
  /**
   * Casting to int keeps the low 32 bits, which matches the masking in polygonCount.
   */
  public static void addPolygonCount(FlatBufferBuilder builder, long polygonCount) { builder.addInt(5, (int)polygonCount, 0); }
  public static void addExtentX(FlatBufferBuilder builder, float extentX) { builder.addFloat(6, extentX, 0.0); }
  public static void addExtentZ(FlatBufferBuilder builder, float extentZ) { builder.addFloat(7, extentZ, 0.0); }
  public static int endARPlaneBuffer(FlatBufferBuilder builder) {
    int o = builder.endObject();
    return o;
  }
  public static void finishARPlaneBufferBuffer(FlatBufferBuilder builder, int offset) { builder.finish(offset); }
  public static void finishSizePrefixedARPlaneBufferBuffer(FlatBufferBuilder builder, int offset) { builder.finishSizePrefixed(offset); }
}
