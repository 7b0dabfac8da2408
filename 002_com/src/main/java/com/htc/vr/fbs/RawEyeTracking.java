/*
 * Reads and builds the root table for one eye-tracking sample. It holds references to separate
 * left, right and combined sub-tables, a 64-bit timestamp and three 64-bit bit masks. For each
 * sub-table a reader follows an extra relative offset and gets null when it is absent, while the
 * four longs read as 0 when absent. Writers must first finish each RawSingleEyeTracking and
 * RawCombinedEyeTracking table. They then pass those offsets to createRawEyeTracking or to the
 * start/add/end sequence, and finish the buffer last.
 */
package com.htc.vr.fbs;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class RawEyeTracking extends Table {
  public static RawEyeTracking getRootAsRawEyeTracking(ByteBuffer _bb) { return getRootAsRawEyeTracking(_bb, new RawEyeTracking()); }
  public static RawEyeTracking getRootAsRawEyeTracking(ByteBuffer _bb, RawEyeTracking obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public void __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; }
  public RawEyeTracking __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public RawSingleEyeTracking left() { return left(new RawSingleEyeTracking()); }
  /**
   * __indirect reads the 32-bit relative offset stored in the field and adds it to the field's
   * position. The returned view therefore points at the child table, not at this one.
   */
  public RawSingleEyeTracking left(RawSingleEyeTracking obj) { int o = __offset(4); return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null; }
  public RawSingleEyeTracking right() { return right(new RawSingleEyeTracking()); }
  public RawSingleEyeTracking right(RawSingleEyeTracking obj) { int o = __offset(6); return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null; }
  public RawCombinedEyeTracking combined() { return combined(new RawCombinedEyeTracking()); }
  public RawCombinedEyeTracking combined(RawCombinedEyeTracking obj) { int o = __offset(8); return o != 0 ? obj.__assign(__indirect(o + bb_pos), bb) : null; }
  /**
   * A timestamp built as 0 is not stored, so it reads back as 0 through the default path.
   */
  public long timestamp() { int o = __offset(10); return o != 0 ? bb.getLong(o + bb_pos) : 0L; }
  /**
   * Returns false without writing when the slot is absent, for example when the timestamp was
   * built as 0. Such a field cannot be given a value in place afterwards.
   */
  public boolean mutateTimestamp(long timestamp) { int o = __offset(10); if (o != 0) { bb.putLong(o + bb_pos, timestamp); return true; } else { return false; } }
  public long leftValidBitMask() { int o = __offset(12); return o != 0 ? bb.getLong(o + bb_pos) : 0L; }
  public boolean mutateLeftValidBitMask(long leftValidBitMask) { int o = __offset(12); if (o != 0) { bb.putLong(o + bb_pos, leftValidBitMask); return true; } else { return false; } }
  public long rightValidBitMask() { int o = __offset(14); return o != 0 ? bb.getLong(o + bb_pos) : 0L; }
  public boolean mutateRightValidBitMask(long rightValidBitMask) { int o = __offset(14); if (o != 0) { bb.putLong(o + bb_pos, rightValidBitMask); return true; } else { return false; } }
  public long combinedValidBitMask() { int o = __offset(16); return o != 0 ? bb.getLong(o + bb_pos) : 0L; }
  public boolean mutateCombinedValidBitMask(long combinedValidBitMask) { int o = __offset(16); if (o != 0) { bb.putLong(o + bb_pos, combinedValidBitMask); return true; } else { return false; } }

  public static int createRawEyeTracking(FlatBufferBuilder builder,
      int leftOffset,
      int rightOffset,
      int combinedOffset,
      long timestamp,
      long left_valid_bit_mask,
      long right_valid_bit_mask,
      long combined_valid_bit_mask) {
    // Reserves seven slots and adds the 8-byte longs first, then the three 4-byte offsets, so the
    // longs pack without padding between them. Each offset must come from an object already
    // finished in this same builder.
    builder.startObject(7);
    RawEyeTracking.addCombinedValidBitMask(builder, combined_valid_bit_mask);
    RawEyeTracking.addRightValidBitMask(builder, right_valid_bit_mask);
    RawEyeTracking.addLeftValidBitMask(builder, left_valid_bit_mask);
    RawEyeTracking.addTimestamp(builder, timestamp);
    RawEyeTracking.addCombined(builder, combinedOffset);
    RawEyeTracking.addRight(builder, rightOffset);
    RawEyeTracking.addLeft(builder, leftOffset);
    return RawEyeTracking.endRawEyeTracking(builder);
  }

  public static void startRawEyeTracking(FlatBufferBuilder builder) { builder.startObject(7); }
  /**
   * A leftOffset of 0 equals the default, so the field is left out and left() later returns null.
   */
  public static void addLeft(FlatBufferBuilder builder, int leftOffset) { builder.addOffset(0, leftOffset, 0); }
  public static void addRight(FlatBufferBuilder builder, int rightOffset) { builder.addOffset(1, rightOffset, 0); }
  public static void addCombined(FlatBufferBuilder builder, int combinedOffset) { builder.addOffset(2, combinedOffset, 0); }
  public static void addTimestamp(FlatBufferBuilder builder, long timestamp) { builder.addLong(3, timestamp, 0L); }
  public static void addLeftValidBitMask(FlatBufferBuilder builder, long leftValidBitMask) { builder.addLong(4, leftValidBitMask, 0L); }
  public static void addRightValidBitMask(FlatBufferBuilder builder, long rightValidBitMask) { builder.addLong(5, rightValidBitMask, 0L); }
  public static void addCombinedValidBitMask(FlatBufferBuilder builder, long combinedValidBitMask) { builder.addLong(6, combinedValidBitMask, 0L); }
  public static int endRawEyeTracking(FlatBufferBuilder builder) {
    int o = builder.endObject();
    return o;
  }
  /**
   * Writes the root offset so getRootAsRawEyeTracking can find the table. The size-prefixed
   * variant also writes a 32-bit length first, so readers must move the buffer position past those
   * 4 bytes before calling getRootAsRawEyeTracking.
   */
  public static void finishRawEyeTrackingBuffer(FlatBufferBuilder builder, int offset) { builder.finish(offset); }
  public static void finishSizePrefixedRawEyeTrackingBuffer(FlatBufferBuilder builder, int offset) { builder.finishSizePrefixed(offset); }
}
