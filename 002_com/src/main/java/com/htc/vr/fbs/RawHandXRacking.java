/*
 * Reads the direct hand data root in place: left and right follow an offset to a RawHandDirect
 * table. The root lookup sets the buffer to little-endian before reading the root offset at its
 * position.
 */
package com.htc.vr.fbs;

import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Root table of the direct shared data: the left and right RawHandDirect sub-tables, each null
 * when that hand is absent.
 */
public final class RawHandXRacking extends Table {
  public static RawHandXRacking getRootAsRawHandXRacking(ByteBuffer _bb) { return getRootAsRawHandXRacking(_bb, new RawHandXRacking()); }
  public static RawHandXRacking getRootAsRawHandXRacking(ByteBuffer _bb, RawHandXRacking obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public void __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; }
  public RawHandXRacking __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public RawHandDirect left() { return left(new RawHandDirect()); }
  /**
   * The slot holds a distance from itself, which __indirect adds to reach the hand table.
   */
  public RawHandDirect left(RawHandDirect obj) { int o = __offset(4); return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null; }
  public RawHandDirect right() { return right(new RawHandDirect()); }
  public RawHandDirect right(RawHandDirect obj) { int o = __offset(6); return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null; }
}
