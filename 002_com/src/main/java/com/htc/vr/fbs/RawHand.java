/*
 * Reads one hand table in place from its flatbuffer. Each accessor finds its field through the
 * vtable and returns 0, 0.0 or null when the slot is empty. The overloads that take an object
 * reuse it, and the others allocate a new wrapper per call.
 */
package com.htc.vr.fbs;

import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

/**
 * One hand: a vector of RawJoint tables, the confidence, an optional pinch or hold sub-table and
 * optional inline scale and velocities.
 */
public final class RawHand extends Table {
  public void __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; }
  public RawHand __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public RawJoint joints(int j) { return joints(new RawJoint(), j); }
  /**
   * Vector elements are 4-byte offsets to joint tables, so j must stay below jointsLength().
   */
  public RawJoint joints(RawJoint obj, int j) { int o = __offset(4); return o != 0 ? obj.__assign(__indirect(__vector(o) + j * 4), bb) : null; }
  public int jointsLength() { int o = __offset(4); return o != 0 ? __vector_len(o) : 0; }
  public float confidence() { int o = __offset(6); return o != 0 ? bb.getFloat(o + bb_pos) : 0.0f; }
  public RawPinch pinch() { return pinch(new RawPinch()); }
  public RawPinch pinch(RawPinch obj) { int o = __offset(8); return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null; }
  public RawHandHold hold() { return hold(new RawHandHold()); }
  public RawHandHold hold(RawHandHold obj) { int o = __offset(10); return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null; }
  public RawVector3 scale() { return scale(new RawVector3()); }
  /**
   * Scale and the velocities are inline structs, so they sit at o + bb_pos with no __indirect,
   * unlike the pinch and hold tables.
   */
  public RawVector3 scale(RawVector3 obj) { int o = __offset(12); return o != 0 ? obj.__assign(o + bb_pos, bb) : null; }
  public RawVector3 linearVelocity() { return linearVelocity(new RawVector3()); }
  public RawVector3 linearVelocity(RawVector3 obj) { int o = __offset(14); return o != 0 ? obj.__assign(o + bb_pos, bb) : null; }
  public RawVector3 angularVelocity() { return angularVelocity(new RawVector3()); }
  public RawVector3 angularVelocity(RawVector3 obj) { int o = __offset(16); return o != 0 ? obj.__assign(o + bb_pos, bb) : null; }
}
