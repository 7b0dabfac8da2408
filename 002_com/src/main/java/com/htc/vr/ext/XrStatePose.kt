/*
 * Minimal XrState holding a mutable timestamp and an active flag. The timestamp defaults to
 * System.nanoTime() at construction, and the flag starts false.
 */
package com.htc.vr.ext

import com.htc.vr.XrState

data class XrStatePose(
    override var timestamp: Long = System.nanoTime(),
    override var isActive: Boolean = false,
) : XrState
