/*
 * Holds a device description in a FlatBuffers table: a manufacturer name string, a camera-image
 * flag stored as one byte, and an int device type. The name string must be created in the builder
 * before the table is started, and its offset is then passed to createARDeviceConfigBuffer or
 * addManufacturerName. Readers get the root with getRootAsARDeviceConfigBuffer, and each field
 * falls back to null, false or 0 when absent.
 */
package com.htc.vr.fbs;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ARDeviceConfigBuffer extends Table {
  public static ARDeviceConfigBuffer getRootAsARDeviceConfigBuffer(ByteBuffer _bb) { return getRootAsARDeviceConfigBuffer(_bb, new ARDeviceConfigBuffer()); }
  public static ARDeviceConfigBuffer getRootAsARDeviceConfigBuffer(ByteBuffer _bb, ARDeviceConfigBuffer obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public void __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; }
  public ARDeviceConfigBuffer __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  /**
   * Decodes the stored UTF-8 bytes into a new String on each call, and returns null when no name
   * was added.
   */
  public String manufacturerName() { int o = __offset(4); return o != 0 ? __string(o + bb_pos) : null; }
  /**
   * Gives the name's raw bytes as a ByteBuffer view with element size 1, which avoids the String
   * decode; the result is null when the field is absent.
   */
  public ByteBuffer manufacturerNameAsByteBuffer() { return __vector_as_bytebuffer(4, 1); }
  public ByteBuffer manufacturerNameInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 4, 1); }
  public boolean supportCameraImage() { int o = __offset(6); return o != 0 ? 0!=bb.get(o + bb_pos) : false; }
  /**
   * Stores true as byte 1 and false as 0; the reader treats any nonzero byte as true.
   */
  public boolean mutateSupportCameraImage(boolean supportCameraImage) { int o = __offset(6); if (o != 0) { bb.put(o + bb_pos, (byte)(supportCameraImage ? 1 : 0)); return true; } else { return false; } }
  public int deviceType() { int o = __offset(8); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public boolean mutateDeviceType(int deviceType) { int o = __offset(8); if (o != 0) { bb.putInt(o + bb_pos, deviceType); return true; } else { return false; } }

  public static int createARDeviceConfigBuffer(FlatBufferBuilder builder,
      int manufacturerNameOffset,
      boolean supportCameraImage,
      int deviceType) {
    builder.startObject(3);
    // Fields go in by size, the 4-byte int and offset before the 1-byte flag, which keeps
    // alignment padding small; the slot numbers, not the call order, decide where readers look.
    ARDeviceConfigBuffer.addDeviceType(builder, deviceType);
    ARDeviceConfigBuffer.addManufacturerName(builder, manufacturerNameOffset);
    ARDeviceConfigBuffer.addSupportCameraImage(builder, supportCameraImage);
    return ARDeviceConfigBuffer.endARDeviceConfigBuffer(builder);
  }

  public static void startARDeviceConfigBuffer(FlatBufferBuilder builder) { builder.startObject(3); }
  public static void addManufacturerName(FlatBufferBuilder builder, int manufacturerNameOffset) { builder.addOffset(0, manufacturerNameOffset, 0); }
  public static void addSupportCameraImage(FlatBufferBuilder builder, boolean supportCameraImage) { builder.addBoolean(1, supportCameraImage, false); }
  public static void addDeviceType(FlatBufferBuilder builder, int deviceType) { builder.addInt(2, deviceType, 0); }
  public static int endARDeviceConfigBuffer(FlatBufferBuilder builder) {
    int o = builder.endObject();
    return o;
  }
  public static void finishARDeviceConfigBufferBuffer(FlatBufferBuilder builder, int offset) { builder.finish(offset); }
  /**
   * Prepends the buffer's 4-byte length, so a reader must move past it before
   * getRootAsARDeviceConfigBuffer, which reads the root offset at the current position.
   */
  public static void finishSizePrefixedARDeviceConfigBufferBuffer(FlatBufferBuilder builder, int offset) { builder.finishSizePrefixed(offset); }
}
