/*
 * Mutable render options; by default both meshes are off, while single buffering and the ATW
 * thread are on.
 */
package com.htc.vr

data class RenderParams(
  var enableDistortionMesh: Boolean = false,
  var enableSmartMesh: Boolean = false,
  var scanlineType: Int = 0,
  var singleBuffer: Boolean = true,
  var atwThread: Boolean = true,
  var atwPredictMS: Int = 0,
  var maxMsBeforeVSync: Int = 0
)
