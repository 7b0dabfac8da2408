/*
 * Reads and builds a motion-tracking table. Readers name each field by its vtable offset and
 * builders by its field index; both point to the same field because offset = 4 + 2 * index, e.g.
 * timestamp is index 6 and offset 16. A build runs startRawMotionTracking, the add calls, then
 * endRawMotionTracking. Its result is passed to RawSensorTracking.addPose or
 * RawScenePlane.addMotionTracking.
 */
package com.htc.vr.fbs;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Six inline structs, a timestamp and two optional flag fields. An absent struct reads as null; the
 * flags are optional scalars, so a flag written as 0 stays present and hasX() tells it from absent.
 */
public final class RawMotionTracking extends Table {
  public static RawMotionTracking getRootAsRawMotionTracking(ByteBuffer _bb) { return getRootAsRawMotionTracking(_bb, new RawMotionTracking()); }
  /**
   * Reads the root offset stored at the buffer's position and adds that position, so a buffer
   * whose position is not 0 still resolves; it also switches the caller's buffer to little-endian.
   */
  public static RawMotionTracking getRootAsRawMotionTracking(ByteBuffer _bb, RawMotionTracking obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public void __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; }
  public RawMotionTracking __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public RawVector3 position() { return position(new RawVector3()); }
  /**
   * Structs are stored inside the table, so obj is pointed at o + bb_pos with no indirection;
   * passing the same obj again reuses it.
   */
  public RawVector3 position(RawVector3 obj) { int o = __offset(4); return o != 0 ? obj.__assign(o + bb_pos, bb) : null; }
  public RawQuaternion orientation() { return orientation(new RawQuaternion()); }
  public RawQuaternion orientation(RawQuaternion obj) { int o = __offset(6); return o != 0 ? obj.__assign(o + bb_pos, bb) : null; }
  public RawVector3 linearVelocity() { return linearVelocity(new RawVector3()); }
  public RawVector3 linearVelocity(RawVector3 obj) { int o = __offset(8); return o != 0 ? obj.__assign(o + bb_pos, bb) : null; }
  public RawVector3 angularVelocity() { return angularVelocity(new RawVector3()); }
  public RawVector3 angularVelocity(RawVector3 obj) { int o = __offset(10); return o != 0 ? obj.__assign(o + bb_pos, bb) : null; }
  public RawVector3 linearAcceleration() { return linearAcceleration(new RawVector3()); }
  public RawVector3 linearAcceleration(RawVector3 obj) { int o = __offset(12); return o != 0 ? obj.__assign(o + bb_pos, bb) : null; }
  public RawVector3 angularAcceleration() { return angularAcceleration(new RawVector3()); }
  public RawVector3 angularAcceleration(RawVector3 obj) { int o = __offset(14); return o != 0 ? obj.__assign(o + bb_pos, bb) : null; }
  public long timestamp() { int o = __offset(16); return o != 0 ? bb.getLong(o + bb_pos) : 0L; }
  public boolean hasSpaceLocationFlags() { return 0 != __offset(18); }
  public long spaceLocationFlags() { int o = __offset(18); return o != 0 ? bb.getLong(o + bb_pos) : 0L; }
  public boolean hasSpaceVelocityFlags() { return 0 != __offset(20); }
  public long spaceVelocityFlags() { int o = __offset(20); return o != 0 ? bb.getLong(o + bb_pos) : 0L; }

  /**
   * Each struct is created inline right before its add call, while this table is open.
   */
  public static void startRawMotionTracking(FlatBufferBuilder builder) { builder.startObject(9); }
  /**
   * For a struct, addStruct treats offset 0 as the default, so passing 0 records no slot.
   */
  public static void addPosition(FlatBufferBuilder builder, int positionOffset) { builder.addStruct(0, positionOffset, 0); }
  public static void addOrientation(FlatBufferBuilder builder, int orientationOffset) { builder.addStruct(1, orientationOffset, 0); }
  public static void addLinearVelocity(FlatBufferBuilder builder, int linearVelocityOffset) { builder.addStruct(2, linearVelocityOffset, 0); }
  public static void addAngularVelocity(FlatBufferBuilder builder, int angularVelocityOffset) { builder.addStruct(3, angularVelocityOffset, 0); }
  public static void addLinearAcceleration(FlatBufferBuilder builder, int linearAccelerationOffset) { builder.addStruct(4, linearAccelerationOffset, 0); }
  public static void addAngularAcceleration(FlatBufferBuilder builder, int angularAccelerationOffset) { builder.addStruct(5, angularAccelerationOffset, 0); }
  /**
   * A timestamp of 0 equals the default and is not stored unless the builder forces defaults;
   * timestamp() still reads it back as 0.
   */
  public static void addTimestamp(FlatBufferBuilder builder, long timestamp) { builder.addLong(6, timestamp, 0L); }
  /**
   * Writes the value with the plain addLong and then records slot 7 by hand; with no default to
   * compare against, 0 is stored like any other value.
   */
  public static void addSpaceLocationFlags(FlatBufferBuilder builder, long spaceLocationFlags) { builder.addLong(spaceLocationFlags); builder.slot(7); }
  public static void addSpaceVelocityFlags(FlatBufferBuilder builder, long spaceVelocityFlags) { builder.addLong(spaceVelocityFlags); builder.slot(8); }
  /**
   * Closes the table opened by startRawMotionTracking, writes its vtable and returns the table's
   * offset; no field is checked as required.
   */
  public static int endRawMotionTracking(FlatBufferBuilder builder) {
    int o = builder.endObject();
    return o;
  }
}
