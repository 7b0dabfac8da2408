/*
 * Two-component vector XR state, defaulting to Vector2.identity and stamped with nanoTime.
 */
package com.htc.vr

data class XrStateVector2f(
  var value: Vector2 = Vector2.identity,
  override var timestamp: Long = System.nanoTime(),
  override var isActive: Boolean = true,
) : XrState {
  companion object
}
