/*
 * Gaze and pupil readings for one eye; each field is nullable and starts as null.
 */
package com.htc.vr

data class SingleEyeTracking(
  var gazeOrigin: Vector3? = null,
  var gazeDirectionNormalized: Vector3? = null,
  var pupilDiameter: Float? = null,
  var eyeOpenness: Float? = null,
  var pupilPositionInSensorArea: Vector2? = null
)
