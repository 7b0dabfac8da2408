/*
 * Reads and builds the hand model description in FlatBuffers form. Reading starts at
 * getRootAsRawHandTrackerInfo, and each accessor finds its field through the vtable, falling back
 * to 0 or null when it is absent. Building runs in the usual order: create the vectors and
 * strings, start the table, add fields, end it, then pass the offset to the builder's finish.
 */
package com.htc.vr.fbs;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Root table describing the hand model: type mask, joint count, an int vector mapping source joints
 * to hand joints, a long vector of joint validity flags and two optional strings.
 */
public final class RawHandTrackerInfo extends Table {
  public static RawHandTrackerInfo getRootAsRawHandTrackerInfo(ByteBuffer _bb) { return getRootAsRawHandTrackerInfo(_bb, new RawHandTrackerInfo()); }
  /**
   * Sets the caller's buffer to little-endian, then takes the int at its position as the distance
   * to the root table.
   */
  public static RawHandTrackerInfo getRootAsRawHandTrackerInfo(ByteBuffer _bb, RawHandTrackerInfo obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public void __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; }
  public RawHandTrackerInfo __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public long handModelTypeBitMask() { int o = __offset(4); return o != 0 ? bb.getLong(o + bb_pos) : 0L; }
  public int jointCount() { int o = __offset(6); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  /**
   * Each element is a 4-byte int at the vector start plus j*4. This vector has no length accessor,
   * so the caller must keep j in range.
   */
  public int jointMappingArray(int j) { int o = __offset(8); return o != 0 ? bb.getInt(__vector(o) + j * 4) : 0; }
  /**
   * Elements here are 8 bytes each, so index 2 reads at the vector start plus 16.
   */
  public long jointValidFlagArray(int j) { int o = __offset(10); return o != 0 ? bb.getLong(__vector(o) + j * 8) : 0; }
  public int jointValidFlagArrayLength() { int o = __offset(10); return o != 0 ? __vector_len(o) : 0; }
  public String attachedDevice() { int o = __offset(12); return o != 0 ? __string(o + bb_pos) : null; }
  public String handModelFilename() { int o = __offset(14); return o != 0 ? __string(o + bb_pos) : null; }

  /**
   * Both vectors and both strings must be created before this call.
   */
  public static void startRawHandTrackerInfo(FlatBufferBuilder builder) { builder.startObject(6); }
  /**
   * Slot i matches vtable offset 4 + 2i on the reading side, so slot 0 is read at 4 and slot 5 at
   * 14. A value equal to the default 0 is left out and reads back as 0 anyway.
   */
  public static void addHandModelTypeBitMask(FlatBufferBuilder builder, long handModelTypeBitMask) { builder.addLong(0, handModelTypeBitMask, 0L); }
  public static void addJointCount(FlatBufferBuilder builder, int jointCount) { builder.addInt(1, jointCount, 0); }
  public static void addJointMappingArray(FlatBufferBuilder builder, int jointMappingArrayOffset) { builder.addOffset(2, jointMappingArrayOffset, 0); }
  /**
   * Elements go in from last to first because the builder fills its buffer backwards, so {7, 8, 9}
   * is added as 9, 8, 7 and reads back as 7, 8, 9.
   */
  public static int createJointMappingArrayVector(FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addInt(data[i]); return builder.endVector(); }
  public static void addJointValidFlagArray(FlatBufferBuilder builder, int jointValidFlagArrayOffset) { builder.addOffset(3, jointValidFlagArrayOffset, 0); }
  public static int createJointValidFlagArrayVector(FlatBufferBuilder builder, long[] data) { builder.startVector(8, data.length, 8); for (int i = data.length - 1; i >= 0; i--) builder.addLong(data[i]); return builder.endVector(); }
  public static void addAttachedDevice(FlatBufferBuilder builder, int attachedDeviceOffset) { builder.addOffset(4, attachedDeviceOffset, 0); }
  public static void addHandModelFilename(FlatBufferBuilder builder, int handModelFilenameOffset) { builder.addOffset(5, handModelFilenameOffset, 0); }
  public static int endRawHandTrackerInfo(FlatBufferBuilder builder) {
    int o = builder.endObject();
    return o;
  }
}
