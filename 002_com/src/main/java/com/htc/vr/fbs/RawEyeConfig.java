/*
 * Reads and builds a FlatBuffers table holding an optional manufacturer name string and an
 * optional inline RawVector3 offset. The name must be written to the builder before
 * startRawEyeConfig, because no other object can be built while a table is open. The offset
 * struct, by contrast, is written inline just before addOffset.
 */
package com.htc.vr.fbs;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class RawEyeConfig extends Table {
  public static RawEyeConfig getRootAsRawEyeConfig(ByteBuffer _bb) { return getRootAsRawEyeConfig(_bb, new RawEyeConfig()); }
  public static RawEyeConfig getRootAsRawEyeConfig(ByteBuffer _bb, RawEyeConfig obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public void __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; }
  public RawEyeConfig __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  /**
   * Decodes the string from UTF-8 on every call, so callers reading it often may keep the result.
   * Returns null when the field is absent.
   */
  public String manufacturerName() { int o = __offset(4); return o != 0 ? __string(o + bb_pos) : null; }
  /**
   * Returns the raw name bytes, with an element size of 1, as a ByteBuffer view without decoding.
   * Returns null when the field is absent.
   */
  public ByteBuffer manufacturerNameAsByteBuffer() { return __vector_as_bytebuffer(4, 1); }
  public ByteBuffer manufacturerNameInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 4, 1); }
  public RawVector3 offset() { return offset(new RawVector3()); }
  public RawVector3 offset(RawVector3 obj) { int o = __offset(6); return o != 0 ? obj.__assign(o + bb_pos, bb) : null; }

  public static void startRawEyeConfig(FlatBufferBuilder builder) { builder.startObject(2); }
  public static void addManufacturerName(FlatBufferBuilder builder, int manufacturerNameOffset) { builder.addOffset(0, manufacturerNameOffset, 0); }
  public static void addOffset(FlatBufferBuilder builder, int offsetOffset) { builder.addStruct(1, offsetOffset, 0); }
  public static int endRawEyeConfig(FlatBufferBuilder builder) {
    int o = builder.endObject();
    return o;
  }
  public static void finishRawEyeConfigBuffer(FlatBufferBuilder builder, int offset) { builder.finish(offset); }
  public static void finishSizePrefixedRawEyeConfigBuffer(FlatBufferBuilder builder, int offset) { builder.finishSizePrefixed(offset); }
}
