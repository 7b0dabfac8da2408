/*
 * Reads one direct-data hand in place: joint j follows the 4-byte offset at the vector start plus
 * j*4 to its table.
 */
package com.htc.vr.fbs;

import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

/**
 * One hand of the direct shared data: a vector of RawJointDirect tables.
 */
public final class RawHandDirect extends Table {
  public void __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; }
  public RawHandDirect __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public RawJointDirect joints(int j) { return joints(new RawJointDirect(), j); }
  public RawJointDirect joints(RawJointDirect obj, int j) { int o = __offset(4); return o != 0 ? obj.__assign(__indirect(__vector(o) + j * 4), bb) : null; }
  /**
   * This is 0 when the joint vector is absent, so a loop up to it reads nothing.
   */
  public int jointsLength() { int o = __offset(4); return o != 0 ? __vector_len(o) : 0; }
}
