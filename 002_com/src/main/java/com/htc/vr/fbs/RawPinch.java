/*
 * Reads a pinch table in place: strength as a float, origin and direction as inline RawVector3
 * structs, finger as an int, orientation as a RawQuaternion and a long of location flags. Absent
 * scalars read as 0.
 */
package com.htc.vr.fbs;

import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

/**
 * Pinch state of a hand; orientation is optional and reads as null when absent.
 */
public final class RawPinch extends Table {
  public void __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; }
  public RawPinch __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public float strength() { int o = __offset(4); return o != 0 ? bb.getFloat(o + bb_pos) : 0.0f; }
  public RawVector3 origin() { return origin(new RawVector3()); }
  /**
   * origin and direction also return null when absent; reusing one RawVector3 for both calls
   * repoints it, so read its values before the second call.
   */
  public RawVector3 origin(RawVector3 obj) { int o = __offset(6); return o != 0 ? obj.__assign(o + bb_pos, bb) : null; }
  public RawVector3 direction() { return direction(new RawVector3()); }
  public RawVector3 direction(RawVector3 obj) { int o = __offset(8); return o != 0 ? obj.__assign(o + bb_pos, bb) : null; }
  public int finger() { int o = __offset(10); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public RawQuaternion orientation() { return orientation(new RawQuaternion()); }
  public RawQuaternion orientation(RawQuaternion obj) { int o = __offset(12); return o != 0 ? obj.__assign(o + bb_pos, bb) : null; }
  public long locationFlags() { int o = __offset(14); return o != 0 ? bb.getLong(o + bb_pos) : 0L; }
}
