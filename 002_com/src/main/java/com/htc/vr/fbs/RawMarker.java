/*
 * Reads and builds a FlatBuffers table holding an inline 128-bit uuid struct, a 64-bit tracker id,
 * a float size, an int state, a nested RawMotionTracking table and a string name. Readers wrap a
 * little-endian buffer at its root offset. Each getter looks its field up in the vtable and
 * returns the default, 0 or null, when the field is absent. Writers run startRawMarker, the add
 * calls and endRawMarker on one builder, creating the name string and the motion-tracking table
 * first.
 */
package com.htc.vr.fbs;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class RawMarker extends Table {
  public static RawMarker getRootAsRawMarker(ByteBuffer _bb) { return getRootAsRawMarker(_bb, new RawMarker()); }
  public static RawMarker getRootAsRawMarker(ByteBuffer _bb, RawMarker obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public void __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; }
  public RawMarker __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public u128 uuid() { return uuid(new u128()); }
  /**
   * Structs sit inline in the table, so the view is placed at o + bb_pos with no indirection,
   * unlike motionTracking, which follows a stored offset.
   */
  public u128 uuid(u128 obj) { int o = __offset(4); return o != 0 ? obj.__assign(o + bb_pos, bb) : null; }
  public long trackerId() { int o = __offset(6); return o != 0 ? bb.getLong(o + bb_pos) : 0L; }
  /**
   * Mutators write in place only when the field exists in the buffer; a field that was omitted for
   * equalling its default makes them return false.
   */
  public boolean mutateTrackerId(long trackerId) { int o = __offset(6); if (o != 0) { bb.putLong(o + bb_pos, trackerId); return true; } else { return false; } }
  public float size() { int o = __offset(8); return o != 0 ? bb.getFloat(o + bb_pos) : 0.0f; }
  public boolean mutateSize(float size) { int o = __offset(8); if (o != 0) { bb.putFloat(o + bb_pos, size); return true; } else { return false; } }
  public int state() { int o = __offset(10); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public boolean mutateState(int state) { int o = __offset(10); if (o != 0) { bb.putInt(o + bb_pos, state); return true; } else { return false; } }
  public RawMotionTracking motionTracking() { return motionTracking(new RawMotionTracking()); }
  public RawMotionTracking motionTracking(RawMotionTracking obj) { int o = __offset(12); return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null; }
  /**
   * The name string is decoded from the referenced bytes; the two ByteBuffer variants expose the
   * same bytes with element size 1.
   */
  public String name() { int o = __offset(14); return o != 0 ? __string(o + bb_pos) : null; }
  public ByteBuffer nameAsByteBuffer() { return __vector_as_bytebuffer(14, 1); }
  public ByteBuffer nameInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 14, 1); }

  /**
   * Opens a table with six slots; each add call names its slot index, 0 to 5, and a value equal to
   * the given default is skipped unless the builder forces defaults.
   */
  public static void startRawMarker(FlatBufferBuilder builder) { builder.startObject(6); }
  /**
   * The builder requires the uuid struct to be written immediately before this call, after
   * startRawMarker.
   */
  public static void addUuid(FlatBufferBuilder builder, int uuidOffset) { builder.addStruct(0, uuidOffset, 0); }
  public static void addTrackerId(FlatBufferBuilder builder, long trackerId) { builder.addLong(1, trackerId, 0L); }
  public static void addSize(FlatBufferBuilder builder, float size) { builder.addFloat(2, size, 0.0); }
  public static void addState(FlatBufferBuilder builder, int state) { builder.addInt(3, state, 0); }
  public static void addMotionTracking(FlatBufferBuilder builder, int motionTrackingOffset) { builder.addOffset(4, motionTrackingOffset, 0); }
  public static void addName(FlatBufferBuilder builder, int nameOffset) { builder.addOffset(5, nameOffset, 0); }
  public static int endRawMarker(FlatBufferBuilder builder) {
    int o = builder.endObject();
    return o;
  }
};
