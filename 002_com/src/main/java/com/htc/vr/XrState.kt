/*
 * Common shape of XR states: a timestamp plus an active flag.
 */
package com.htc.vr

interface XrState {
  var timestamp: Long
  var isActive: Boolean
  companion object
}
