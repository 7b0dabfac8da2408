/*
 * Reads one joint table in place from a FlatBuffers buffer. Each accessor looks its field up in
 * the vtable and reads at that offset, so a missing scalar field yields 0 and a missing struct
 * field yields null. The class has no builder methods, so it only reads tables.
 */
package com.htc.vr.fbs;

import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

/**
 * One hand joint: its JointName value, pose, optional velocities, flags and radius.
 */
public final class RawJoint extends Table {
  public void __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; }
  public RawJoint __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  /**
   * Vtable offset 4 is field 0 and each later field sits two bytes on, up to radius at offset 18
   * for field 7.
   */
  public int name() { int o = __offset(4); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  /**
   * Allocates a new RawVector3 on each call; in a loop, pass one object to position(obj) to reuse
   * it, since the struct only records where it sits in bb.
   */
  public RawVector3 position() { return position(new RawVector3()); }
  public RawVector3 position(RawVector3 obj) { int o = __offset(6); return o != 0 ? obj.__assign(o + bb_pos, bb) : null; }
  public RawQuaternion orientation() { return orientation(new RawQuaternion()); }
  public RawQuaternion orientation(RawQuaternion obj) { int o = __offset(8); return o != 0 ? obj.__assign(o + bb_pos, bb) : null; }
  public RawVector3 linearVelocity() { return linearVelocity(new RawVector3()); }
  public RawVector3 linearVelocity(RawVector3 obj) { int o = __offset(10); return o != 0 ? obj.__assign(o + bb_pos, bb) : null; }
  public RawVector3 angularVelocity() { return angularVelocity(new RawVector3()); }
  public RawVector3 angularVelocity(RawVector3 obj) { int o = __offset(12); return o != 0 ? obj.__assign(o + bb_pos, bb) : null; }
  public long locationFlags() { int o = __offset(14); return o != 0 ? bb.getLong(o + bb_pos) : 0L; }
  public long velocityFlags() { int o = __offset(16); return o != 0 ? bb.getLong(o + bb_pos) : 0L; }
  public float radius() { int o = __offset(18); return o != 0 ? bb.getFloat(o + bb_pos) : 0.0f; }
}
