package com.htc.vr.fbs;

import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

/**
 * One joint of the direct shared data: its JointName value, a RawMotionTracking sub-table and the
 * radius.
 */
public final class RawJointDirect extends Table {
  public void __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; }
  public RawJointDirect __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public int name() { int o = __offset(4); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public RawMotionTracking motionJoints() { return motionJoints(new RawMotionTracking()); }
  public RawMotionTracking motionJoints(RawMotionTracking obj) { int o = __offset(6); return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null; }
  public float radius() { int o = __offset(8); return o != 0 ? bb.getFloat(o + bb_pos) : 0.0f; }
}
