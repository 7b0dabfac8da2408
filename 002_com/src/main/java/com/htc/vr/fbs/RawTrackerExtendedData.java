/*
 * Wraps a FlatBuffers table with a byte vector exData and a 64-bit timestamp, either to read them
 * from a little-endian buffer or to build one. Getters return 0 for an absent field, and mutators
 * change values in place only when the field was written.
 */
package com.htc.vr.fbs;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class RawTrackerExtendedData extends Table {
  public static RawTrackerExtendedData getRootAsRawTrackerExtendedData(ByteBuffer _bb) { return getRootAsRawTrackerExtendedData(_bb, new RawTrackerExtendedData()); }
  public static RawTrackerExtendedData getRootAsRawTrackerExtendedData(ByteBuffer _bb, RawTrackerExtendedData obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public void __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; }
  public RawTrackerExtendedData __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  /**
   * Byte j is read at __vector(o) + j, so j must be below exDataLength(); an absent vector yields
   * 0.
   */
  public byte exData(int j) { int o = __offset(4); return o != 0 ? bb.get(__vector(o) + j * 1) : 0; }
  public int exDataLength() { int o = __offset(4); return o != 0 ? __vector_len(o) : 0; }
  public ByteBuffer exDataAsByteBuffer() { return __vector_as_bytebuffer(4, 1); }
  public ByteBuffer exDataInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 4, 1); }
  /**
   * Overwrites one byte in place and returns false only when the vector is absent.
   */
  public boolean mutateExData(int j, byte exData) { int o = __offset(4); if (o != 0) { bb.put(__vector(o) + j * 1, exData); return true; } else { return false; } }
  public long timestamp() { int o = __offset(6); return o != 0 ? bb.getLong(o + bb_pos) : 0L; }
  public boolean mutateTimestamp(long timestamp) { int o = __offset(6); if (o != 0) { bb.putLong(o + bb_pos, timestamp); return true; } else { return false; } }

  /**
   * Takes the offset of a byte vector already built with createExDataVector, since no vector can
   * be started inside an open table.
   */
  public static int createRawTrackerExtendedData(FlatBufferBuilder builder,
      int exDataOffset,
      long timestamp) {
    builder.startObject(2);
    // The 8-byte timestamp goes in before the 4-byte offset so larger fields come first and
    // alignment padding stays small.
    RawTrackerExtendedData.addTimestamp(builder, timestamp);
    RawTrackerExtendedData.addExData(builder, exDataOffset);
    return RawTrackerExtendedData.endRawTrackerExtendedData(builder);
  }

  public static void startRawTrackerExtendedData(FlatBufferBuilder builder) { builder.startObject(2); }
  public static void addExData(FlatBufferBuilder builder, int exDataOffset) { builder.addOffset(0, exDataOffset, 0); }
  /**
   * Bytes go in last to first because the builder fills its buffer backwards, leaving data[0] as
   * element 0 in the result.
   */
  public static int createExDataVector(FlatBufferBuilder builder, byte[] data) { builder.startVector(1, data.length, 1); for (int i = data.length - 1; i >= 0; i--) builder.addByte(data[i]); return builder.endVector(); }
  public static void startExDataVector(FlatBufferBuilder builder, int numElems) { builder.startVector(1, numElems, 1); }
  public static void addTimestamp(FlatBufferBuilder builder, long timestamp) { builder.addLong(1, timestamp, 0L); }
  public static int endRawTrackerExtendedData(FlatBufferBuilder builder) {
    int o = builder.endObject();
    return o;
  }
  /**
   * finish writes the root offset that getRootAsRawTrackerExtendedData reads at the buffer
   * position; the size-prefixed form puts a 4-byte length in front of it.
   */
  public static void finishRawTrackerExtendedDataBuffer(FlatBufferBuilder builder, int offset) { builder.finish(offset); }
  public static void finishSizePrefixedRawTrackerExtendedDataBuffer(FlatBufferBuilder builder, int offset) { builder.finishSizePrefixed(offset); }
};
