package com.htc.vr.ext

import com.htc.vr.XrState

/**
 * [XrState] 未知類型的實作。
 */
data class XrStateUnknown(override var timestamp: Long = System.nanoTime(), override var isActive: Boolean = false) : XrState
