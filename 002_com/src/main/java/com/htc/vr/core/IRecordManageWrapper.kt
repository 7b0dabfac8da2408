package com.htc.vr.core

/**
 * Only start reports a result, as a Boolean; stop returns nothing.
 */
interface IRecordManageWrapper {
    // Interface of callback function when manager be marked started
    fun start(): Boolean
    // Interface of callback function when manager be marked stopped
    fun stop()
}
