/*
 * Reads and builds a FlatBuffers table for one facial-tracking sample: a 64-bit timestamp, an
 * active flag stored as one byte and a vector of float weightings. The weightings vector has to be
 * written first, with createWeightingsVector or startWeightingsVector, before
 * startRawFacialTracking. Its offset is then added to the table. Absent fields read as 0, false or
 * an empty vector.
 */
package com.htc.vr.fbs;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class RawFacialTracking extends Table {
  public static RawFacialTracking getRootAsRawFacialTracking(ByteBuffer _bb) { return getRootAsRawFacialTracking(_bb, new RawFacialTracking()); }
  public static RawFacialTracking getRootAsRawFacialTracking(ByteBuffer _bb, RawFacialTracking obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public void __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; }
  public RawFacialTracking __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public long timestamp() { int o = __offset(4); return o != 0 ? bb.getLong(o + bb_pos) : 0L; }
  public boolean mutateTimestamp(long timestamp) { int o = __offset(4); if (o != 0) { bb.putLong(o + bb_pos, timestamp); return true; } else { return false; } }
  /**
   * Any nonzero stored byte counts as true, not only 1.
   */
  public boolean isActive() { int o = __offset(6); return o != 0 ? 0!=bb.get(o + bb_pos) : false; }
  public boolean mutateIsActive(boolean is_active) { int o = __offset(6); if (o != 0) { bb.put(o + bb_pos, (byte)(is_active ? 1 : 0)); return true; } else { return false; } }
  /**
   * __vector gives the position of the first element, and element j lies 4*j bytes further on, so
   * j = 2 reads bytes 8 to 11. j is not checked against weightingsLength, so callers must keep 0
   * <= j < length.
   */
  public float weightings(int j) { int o = __offset(8); return o != 0 ? bb.getFloat(__vector(o) + j * 4) : 0; }
  /**
   * Reads the element count stored just before the vector data, and returns 0 when the field is
   * absent.
   */
  public int weightingsLength() { int o = __offset(8); return o != 0 ? __vector_len(o) : 0; }
  public ByteBuffer weightingsAsByteBuffer() { return __vector_as_bytebuffer(8, 4); }
  public ByteBuffer weightingsInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 8, 4); }
  public boolean mutateWeightings(int j, float weightings) { int o = __offset(8); if (o != 0) { bb.putFloat(__vector(o) + j * 4, weightings); return true; } else { return false; } }

  public static int createRawFacialTracking(FlatBufferBuilder builder,
      long timestamp,
      boolean is_active,
      int weightingsOffset) {
    // Adds the long first, then the 4-byte vector offset, then the 1-byte flag, going from largest
    // to smallest to limit alignment padding.
    builder.startObject(3);
    RawFacialTracking.addTimestamp(builder, timestamp);
    RawFacialTracking.addWeightings(builder, weightingsOffset);
    RawFacialTracking.addIsActive(builder, is_active);
    return RawFacialTracking.endRawFacialTracking(builder);
  }

  public static void startRawFacialTracking(FlatBufferBuilder builder) { builder.startObject(3); }
  public static void addTimestamp(FlatBufferBuilder builder, long timestamp) { builder.addLong(0, timestamp, 0L); }
  public static void addIsActive(FlatBufferBuilder builder, boolean isActive) { builder.addBoolean(1, isActive, false); }
  public static void addWeightings(FlatBufferBuilder builder, int weightingsOffset) { builder.addOffset(2, weightingsOffset, 0); }
  /**
   * Adds elements from last to first because the builder grows toward lower addresses, which
   * leaves data[0] at index 0. startVector(4, n, 4) declares 4-byte elements with 4-byte
   * alignment.
   */
  public static int createWeightingsVector(FlatBufferBuilder builder, float[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addFloat(data[i]); return builder.endVector(); }
  /**
   * After this call the caller adds numElems floats in reverse order, then calls
   * builder.endVector() to get the offset to pass to addWeightings.
   */
  public static void startWeightingsVector(FlatBufferBuilder builder, int numElems) { builder.startVector(4, numElems, 4); }
  public static int endRawFacialTracking(FlatBufferBuilder builder) {
    int o = builder.endObject();
    return o;
  }
  public static void finishRawFacialTrackingBuffer(FlatBufferBuilder builder, int offset) { builder.finish(offset); }
  public static void finishSizePrefixedRawFacialTrackingBuffer(FlatBufferBuilder builder, int offset) { builder.finishSizePrefixed(offset); }
}
