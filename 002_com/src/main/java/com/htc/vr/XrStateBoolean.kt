/*
 * Boolean XR state, stamped by default with System.nanoTime() at creation.
 */
package com.htc.vr

data class XrStateBoolean(
  var value: Boolean = false,
  override var timestamp: Long = System.nanoTime(),
  override var isActive: Boolean = true,
) : XrState
