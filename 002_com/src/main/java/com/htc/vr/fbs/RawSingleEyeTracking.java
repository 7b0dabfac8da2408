/*
 * Reads one eye's tracking table in place; the class has no builder methods. Gaze origin and
 * direction are RawVector3, pupil diameter and openness RawFloat, and pupil position a RawVector2,
 * at vtable offsets 4 through 12.
 */
package com.htc.vr.fbs;

import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

/**
 * One eye: every field is an inline struct, so each reads as null when absent.
 */
public final class RawSingleEyeTracking extends Table {
  public void __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; }
  public RawSingleEyeTracking __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public RawVector3 gazeOrigin() { return gazeOrigin(new RawVector3()); }
  public RawVector3 gazeOrigin(RawVector3 obj) { int o = __offset(4); return o != 0 ? obj.__assign(o + bb_pos, bb) : null; }
  public RawVector3 gazeDirectionNormalized() { return gazeDirectionNormalized(new RawVector3()); }
  public RawVector3 gazeDirectionNormalized(RawVector3 obj) { int o = __offset(6); return o != 0 ? obj.__assign(o + bb_pos, bb) : null; }
  public RawFloat pupilDiameter() { return pupilDiameter(new RawFloat()); }
  /**
   * A missing pupil diameter gives null, not 0, so check for null before reading a value. The
   * returned object is assigned o + bb_pos inside this table, with no indirection.
   */
  public RawFloat pupilDiameter(RawFloat obj) { int o = __offset(8); return o != 0 ? obj.__assign(o + bb_pos, bb) : null; }
  public RawFloat eyeOpenness() { return eyeOpenness(new RawFloat()); }
  public RawFloat eyeOpenness(RawFloat obj) { int o = __offset(10); return o != 0 ? obj.__assign(o + bb_pos, bb) : null; }
  public RawVector2 pupilPositionInSensorArea() { return pupilPositionInSensorArea(new RawVector2()); }
  public RawVector2 pupilPositionInSensorArea(RawVector2 obj) { int o = __offset(12); return o != 0 ? obj.__assign(o + bb_pos, bb) : null; }
}
