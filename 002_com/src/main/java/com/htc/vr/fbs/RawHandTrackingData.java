package com.htc.vr.fbs;

import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Root table of the electronic hand, in the form of RawHandTracking: the left and right RawHand
 * sub-tables, each null when that hand is not tracked, and the timestamp.
 */
public final class RawHandTrackingData extends Table {
  public static RawHandTrackingData getRootAsRawHandTrackingData(ByteBuffer _bb) { return getRootAsRawHandTrackingData(_bb, new RawHandTrackingData()); }
  public static RawHandTrackingData getRootAsRawHandTrackingData(ByteBuffer _bb, RawHandTrackingData obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public void __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; }
  public RawHandTrackingData __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public RawHand left() { return left(new RawHand()); }
  public RawHand left(RawHand obj) { int o = __offset(4); return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null; }
  public RawHand right() { return right(new RawHand()); }
  public RawHand right(RawHand obj) { int o = __offset(6); return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null; }
  public long timestamp() { int o = __offset(8); return o != 0 ? bb.getLong(o + bb_pos) : 0L; }
}
