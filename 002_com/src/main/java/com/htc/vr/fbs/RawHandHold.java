/*
 * Reads the hold table in place. Each accessor reads a 4-byte int from its vtable slot and returns
 * 0 when that field was not written.
 */
package com.htc.vr.fbs;

import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

/**
 * Hold state of a hand: the HandHoldRoleType and HandHoldObjectType values.
 */
public final class RawHandHold extends Table {
  public void __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; }
  public RawHandHold __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public int role() { int o = __offset(4); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public int holdObject() { int o = __offset(6); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
}
