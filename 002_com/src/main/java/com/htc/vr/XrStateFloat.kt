/*
 * Float XR state, defaulting to 0 and stamped with System.nanoTime().
 */
package com.htc.vr

data class XrStateFloat(
  var value: Float = 0F,
  override var timestamp: Long = System.nanoTime(),
  override var isActive: Boolean = true,
) : XrState
