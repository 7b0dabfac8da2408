/*
 * Wraps a FlatBuffers table holding a vector of 16-byte u128 structs stored inline, with helpers
 * to read that vector and to build the table.
 */
package com.htc.vr.fbs;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class RawUuidArray extends Table {
  public static RawUuidArray getRootAsRawUuidArray(ByteBuffer _bb) { return getRootAsRawUuidArray(_bb, new RawUuidArray()); }
  public static RawUuidArray getRootAsRawUuidArray(ByteBuffer _bb, RawUuidArray obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public void __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; }
  public RawUuidArray __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public u128 uuids(int j) { return uuids(new u128(), j); }
  /**
   * Structs are inline, so element j is at __vector(o) + j * 16 with no indirection; j must be
   * below uuidsLength().
   */
  public u128 uuids(u128 obj, int j) { int o = __offset(4); return o != 0 ? obj.__assign(__vector(o) + j * 16, bb) : null; }
  public int uuidsLength() { int o = __offset(4); return o != 0 ? __vector_len(o) : 0; }

  public static int createRawUuidArray(FlatBufferBuilder builder,
      int uuidsOffset) {
    // Like the other tables here, the vector offset must come from a vector closed before this
    // table is started.
    builder.startObject(1);
    RawUuidArray.addUuids(builder, uuidsOffset);
    return RawUuidArray.endRawUuidArray(builder);
  }

  public static void startRawUuidArray(FlatBufferBuilder builder) { builder.startObject(1); }
  public static void addUuids(FlatBufferBuilder builder, int uuidsOffset) { builder.addOffset(0, uuidsOffset, 0); }
  /**
   * Each element is 16 bytes aligned to 8; after this call the caller writes the structs last
   * element first and closes the vector with the builder's endVector before startRawUuidArray.
   */
  public static void startUuidsVector(FlatBufferBuilder builder, int numElems) { builder.startVector(16, numElems, 8); }
  public static int endRawUuidArray(FlatBufferBuilder builder) {
    int o = builder.endObject();
    return o;
  }
};
