/*
 * Packs one frame of results into a FlatBuffers table: a timestamp, an int client, and two vectors
 * of offsets that point at ARAnchorBuffer and ARPlaneBuffer tables. Building runs bottom-up. Each
 * anchor and plane table is ended first, their offsets are collected with createAnchorsVector or
 * createPlanesVector, and only then does createARFrameBuffer or startARFrameBuffer open the frame.
 * Readers walk the vectors with anchorsLength and anchors(j), and with planesLength and planes(j).
 */
package com.htc.vr.fbs;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ARFrameBuffer extends Table {
  public static ARFrameBuffer getRootAsARFrameBuffer(ByteBuffer _bb) { return getRootAsARFrameBuffer(_bb, new ARFrameBuffer()); }
  public static ARFrameBuffer getRootAsARFrameBuffer(ByteBuffer _bb, ARFrameBuffer obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public void __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; }
  public ARFrameBuffer __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public long timestamp() { int o = __offset(4); return o != 0 ? bb.getLong(o + bb_pos) : 0L; }
  public boolean mutateTimestamp(long timestamp) { int o = __offset(4); if (o != 0) { bb.putLong(o + bb_pos, timestamp); return true; } else { return false; } }
  public int client() { int o = __offset(6); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public boolean mutateClient(int client) { int o = __offset(6); if (o != 0) { bb.putInt(o + bb_pos, client); return true; } else { return false; } }
  public ARAnchorBuffer anchors(int j) { return anchors(new ARAnchorBuffer(), j); }
  /**
   * __vector gives the first element's position, and each element is a 4-byte offset, so j = 2
   * reads at start + 8 and __indirect follows that offset to the anchor table. j should stay below
   * anchorsLength(); a frame with no anchors vector returns null.
   */
  public ARAnchorBuffer anchors(ARAnchorBuffer obj, int j) { int o = __offset(8); return o != 0 ? obj.__assign(__indirect(__vector(o) + j * 4), bb) : null; }
  /**
   * Returns zero both for a missing vector and for an empty one.
   */
  public int anchorsLength() { int o = __offset(8); return o != 0 ? __vector_len(o) : 0; }
  public ARPlaneBuffer planes(int j) { return planes(new ARPlaneBuffer(), j); }
  public ARPlaneBuffer planes(ARPlaneBuffer obj, int j) { int o = __offset(10); return o != 0 ? obj.__assign(__indirect(__vector(o) + j * 4), bb) : null; }
  public int planesLength() { int o = __offset(10); return o != 0 ? __vector_len(o) : 0; }

  public static int createARFrameBuffer(FlatBufferBuilder builder,
      long timestamp,
      int client,
      int anchorsOffset,
      int planesOffset) {
    builder.startObject(4);
    // Fields are added largest first, the 8-byte timestamp ahead of the 4-byte offsets and int,
    // which keeps alignment padding small.
    ARFrameBuffer.addTimestamp(builder, timestamp);
    ARFrameBuffer.addPlanes(builder, planesOffset);
    ARFrameBuffer.addAnchors(builder, anchorsOffset);
    ARFrameBuffer.addClient(builder, client);
    return ARFrameBuffer.endARFrameBuffer(builder);
  }

  public static void startARFrameBuffer(FlatBufferBuilder builder) { builder.startObject(4); }
  public static void addTimestamp(FlatBufferBuilder builder, long timestamp) { builder.addLong(0, timestamp, 0L); }
  public static void addClient(FlatBufferBuilder builder, int client) { builder.addInt(1, client, 0); }
  public static void addAnchors(FlatBufferBuilder builder, int anchorsOffset) { builder.addOffset(2, anchorsOffset, 0); }
  /**
   * The builder writes back to front, so offsets go in from the last index down and data {a, b, c}
   * reads back as a, b, c. An empty array still yields a stored, empty vector rather than an
   * absent field.
   */
  public static int createAnchorsVector(FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]); return builder.endVector(); }
  /**
   * After this call, exactly numElems offsets must be added in reverse order, and the vector must
   * be closed with the builder's endVector before any other object is started.
   */
  public static void startAnchorsVector(FlatBufferBuilder builder, int numElems) { builder.startVector(4, numElems, 4); }
  public static void addPlanes(FlatBufferBuilder builder, int planesOffset) { builder.addOffset(3, planesOffset, 0); }
  public static int createPlanesVector(FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]); return builder.endVector(); }
  public static void startPlanesVector(FlatBufferBuilder builder, int numElems) { builder.startVector(4, numElems, 4); }
  public static int endARFrameBuffer(FlatBufferBuilder builder) {
    int o = builder.endObject();
    return o;
  }
  public static void finishARFrameBufferBuffer(FlatBufferBuilder builder, int offset) { builder.finish(offset); }
  public static void finishSizePrefixedARFrameBufferBuffer(FlatBufferBuilder builder, int offset) { builder.finishSizePrefixed(offset); }
}
