/*
 * Reads, patches and builds one anchor record in a FlatBuffers table holding an identity, a
 * tracking-state byte and an inline Pose struct. Readers enter through getRootAsARAnchorBuffer or
 * through ARFrameBuffer.anchors, which place an instance with __assign. Builders call
 * startARAnchorBuffer, then the add calls, then endARAnchorBuffer, and pass the returned offset to
 * a finish call or into a frame's anchors vector.
 */
package com.htc.vr.fbs;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ARAnchorBuffer extends Table {
  public static ARAnchorBuffer getRootAsARAnchorBuffer(ByteBuffer _bb) { return getRootAsARAnchorBuffer(_bb, new ARAnchorBuffer()); }
  /**
   * Switches the caller's buffer to little-endian, then follows the 32-bit offset stored at its
   * current position: if position 0 holds 12, the table starts at byte 12.
   */
  public static ARAnchorBuffer getRootAsARAnchorBuffer(ByteBuffer _bb, ARAnchorBuffer obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public void __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; }
  public ARAnchorBuffer __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public long identity() { int o = __offset(4); return o != 0 ? bb.getLong(o + bb_pos) : 0L; }
  /**
   * Returns false without writing when the field was never stored, including when the builder
   * skipped it for equalling the default 0L.
   */
  public boolean mutateIdentity(long identity) { int o = __offset(4); if (o != 0) { bb.putLong(o + bb_pos, identity); return true; } else { return false; } }
  public byte trackingState() { int o = __offset(6); return o != 0 ? bb.get(o + bb_pos) : 0; }
  public boolean mutateTrackingState(byte trackingState) { int o = __offset(6); if (o != 0) { bb.put(o + bb_pos, trackingState); return true; } else { return false; } }
  public Pose pose() { return pose(new Pose()); }
  public Pose pose(Pose obj) { int o = __offset(8); return o != 0 ? obj.__assign(o + bb_pos, bb) : null; }

  public static void startARAnchorBuffer(FlatBufferBuilder builder) { builder.startObject(3); }
  public static void addIdentity(FlatBufferBuilder builder, long identity) { builder.addLong(0, identity, 0L); }
  public static void addTrackingState(FlatBufferBuilder builder, byte trackingState) { builder.addByte(1, trackingState, 0); }
  /**
   * A struct is stored inline, so the Pose must be written in the builder immediately before this
   * call, with the table still open.
   */
  public static void addPose(FlatBufferBuilder builder, int poseOffset) { builder.addStruct(2, poseOffset, 0); }
  public static int endARAnchorBuffer(FlatBufferBuilder builder) {
    int o = builder.endObject();
    return o;
  }
  public static void finishARAnchorBufferBuffer(FlatBufferBuilder builder, int offset) { builder.finish(offset); }
  public static void finishSizePrefixedARAnchorBufferBuffer(FlatBufferBuilder builder, int offset) { builder.finishSizePrefixed(offset); }
}
