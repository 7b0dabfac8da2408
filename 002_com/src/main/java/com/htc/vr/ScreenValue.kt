/*
 * Screen size in pixels, physical size and refresh rate, with every field defaulting to zero.
 */
package com.htc.vr

data class ScreenValue(
  var width: Int = 0,
  var height: Int = 0,
  var physicalWidth: Float = 0f,
  var physicalHeight: Float = 0f,
  var refreshRate: Float = 0f
)
