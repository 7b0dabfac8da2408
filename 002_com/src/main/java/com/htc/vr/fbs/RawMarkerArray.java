/*
 * Wraps a FlatBuffers table whose single field is a vector of offsets to RawMarker tables, with
 * helpers to read that vector and to build and finish a root buffer.
 */
package com.htc.vr.fbs;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class RawMarkerArray extends Table {
  public static RawMarkerArray getRootAsRawMarkerArray(ByteBuffer _bb) { return getRootAsRawMarkerArray(_bb, new RawMarkerArray()); }
  public static RawMarkerArray getRootAsRawMarkerArray(ByteBuffer _bb, RawMarkerArray obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public void __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; }
  public RawMarkerArray __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public RawMarker markers(int j) { return markers(new RawMarker(), j); }
  /**
   * Each element is a 4-byte offset at __vector(o) + j * 4 that is followed to reach its
   * RawMarker; j must be below markersLength().
   */
  public RawMarker markers(RawMarker obj, int j) { int o = __offset(4); return o != 0 ? obj.__assign(__indirect(__vector(o) + j * 4), bb) : null; }
  public int markersLength() { int o = __offset(4); return o != 0 ? __vector_len(o) : 0; }

  public static int createRawMarkerArray(FlatBufferBuilder builder,
      int markersOffset) {
    // The markers vector must already be built, since the builder cannot start a vector while a
    // table is open.
    builder.startObject(1);
    RawMarkerArray.addMarkers(builder, markersOffset);
    return RawMarkerArray.endRawMarkerArray(builder);
  }

  public static void startRawMarkerArray(FlatBufferBuilder builder) { builder.startObject(1); }
  public static void addMarkers(FlatBufferBuilder builder, int markersOffset) { builder.addOffset(0, markersOffset, 0); }
  /**
   * Offsets are added last element first because the builder writes back to front; for data {a, b,
   * c}, c goes in first and a ends up as element 0.
   */
  public static int createMarkersVector(FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]); return builder.endVector(); }
  public static void startMarkersVector(FlatBufferBuilder builder, int numElems) { builder.startVector(4, numElems, 4); }
  public static int endRawMarkerArray(FlatBufferBuilder builder) {
    int o = builder.endObject();
    return o;
  }
  public static void finishRawMarkerArrayBuffer(FlatBufferBuilder builder, int offset) { builder.finish(offset); }
  /**
   * The size-prefixed form puts a 4-byte length ahead of the root offset, while
   * getRootAsRawMarkerArray reads the root offset at the buffer's position, so a reader must step
   * past the prefix first.
   */
  public static void finishSizePrefixedRawMarkerArrayBuffer(FlatBufferBuilder builder, int offset) { builder.finishSizePrefixed(offset); }
};
