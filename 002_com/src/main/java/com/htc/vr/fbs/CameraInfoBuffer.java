/*
 * Reads, edits in place and writes a FlatBuffers table of five scalar fields: two bytes for image
 * type and format, and three unsigned 32-bit values for width, height and size. Readers wrap a
 * ByteBuffer through getRootAsCameraInfoBuffer. Each field is then looked up through the table's
 * vtable, so a field missing from the buffer reads as zero. Writers either call
 * createCameraInfoBuffer or run the start/add/end sequence on one FlatBufferBuilder, then finish
 * the buffer to record the root offset.
 */
package com.htc.vr.fbs;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class CameraInfoBuffer extends Table {
  public static CameraInfoBuffer getRootAsCameraInfoBuffer(ByteBuffer _bb) { return getRootAsCameraInfoBuffer(_bb, new CameraInfoBuffer()); }
  /**
   * Forces little-endian order on the caller's buffer. It then reads the 32-bit root offset at the
   * current position and adds that position to find the table start. Passing obj reuses one
   * wrapper instead of allocating a new one.
   */
  public static CameraInfoBuffer getRootAsCameraInfoBuffer(ByteBuffer _bb, CameraInfoBuffer obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public void __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; }
  public CameraInfoBuffer __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  /**
   * __offset(4) is the vtable slot of field 0; a result of 0 means the field was not stored, so
   * the default 0 is returned.
   */
  public byte imgType() { int o = __offset(4); return o != 0 ? bb.get(o + bb_pos) : 0; }
  /**
   * Writes in place and returns false when the field has no stored slot. That includes a field
   * built with its default 0, because the builder leaves default values out.
   */
  public boolean mutateImgType(byte img_type) { int o = __offset(4); if (o != 0) { bb.put(o + bb_pos, img_type); return true; } else { return false; } }
  public byte imgFormat() { int o = __offset(6); return o != 0 ? bb.get(o + bb_pos) : 0; }
  public boolean mutateImgFormat(byte img_format) { int o = __offset(6); if (o != 0) { bb.put(o + bb_pos, img_format); return true; } else { return false; } }
  /**
   * Reads the stored int as unsigned, so a stored -1 comes back as 4294967295 rather than -1.
   */
  public long width() { int o = __offset(8); return o != 0 ? (long)bb.getInt(o + bb_pos) & 0xFFFFFFFFL : 0L; }
  /**
   * The cast keeps only the low 32 bits, so a width of 4294967296 is stored as 0.
   */
  public boolean mutateWidth(long width) { int o = __offset(8); if (o != 0) { bb.putInt(o + bb_pos, (int)width); return true; } else { return false; } }
  public long height() { int o = __offset(10); return o != 0 ? (long)bb.getInt(o + bb_pos) & 0xFFFFFFFFL : 0L; }
  public boolean mutateHeight(long height) { int o = __offset(10); if (o != 0) { bb.putInt(o + bb_pos, (int)height); return true; } else { return false; } }
  public long size() { int o = __offset(12); return o != 0 ? (long)bb.getInt(o + bb_pos) & 0xFFFFFFFFL : 0L; }
  public boolean mutateSize(long size) { int o = __offset(12); if (o != 0) { bb.putInt(o + bb_pos, (int)size); return true; } else { return false; } }

  public static int createCameraInfoBuffer(FlatBufferBuilder builder,
      byte img_type,
      byte img_format,
      long width,
      long height,
      long size) {
    // Adds the 4-byte fields before the 1-byte ones so the builder needs less alignment padding.
    // Slot numbers, not call order, fix each field's identity.
    builder.startObject(5);
    CameraInfoBuffer.addSize(builder, size);
    CameraInfoBuffer.addHeight(builder, height);
    CameraInfoBuffer.addWidth(builder, width);
    CameraInfoBuffer.addImgFormat(builder, img_format);
    CameraInfoBuffer.addImgType(builder, img_type);
    return CameraInfoBuffer.endCameraInfoBuffer(builder);
  }

  public static void startCameraInfoBuffer(FlatBufferBuilder builder) { builder.startObject(5); }
  public static void addImgType(FlatBufferBuilder builder, byte imgType) { builder.addByte(0, imgType, 0); }
  public static void addImgFormat(FlatBufferBuilder builder, byte imgFormat) { builder.addByte(1, imgFormat, 0); }
  public static void addWidth(FlatBufferBuilder builder, long width) { builder.addInt(2, (int)width, 0); }
  public static void addHeight(FlatBufferBuilder builder, long height) { builder.addInt(3, (int)height, 0); }
  public static void addSize(FlatBufferBuilder builder, long size) { builder.addInt(4, (int)size, 0); }
  public static int endCameraInfoBuffer(FlatBufferBuilder builder) {
    int o = builder.endObject();
    return o;
  }
  public static void finishCameraInfoBufferBuffer(FlatBufferBuilder builder, int offset) { builder.finish(offset); }
  public static void finishSizePrefixedCameraInfoBufferBuffer(FlatBufferBuilder builder, int offset) { builder.finishSizePrefixed(offset); }
}
