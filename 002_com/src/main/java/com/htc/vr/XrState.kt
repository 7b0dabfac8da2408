package com.htc.vr

/**
 * Sealed, so every implementation lives in this package and module.
 */
sealed interface XrState {
  var timestamp: Long
  var isActive: Boolean
  companion object
}
