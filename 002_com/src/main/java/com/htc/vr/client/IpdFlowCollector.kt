/*
 * Collects emitted IPD values, casts each to Float, logs it and forwards it to the display's
 * listener, if one is set.
 */
package com.htc.vr.client

import com.htc.vr.core.Logger
import kotlinx.coroutines.flow.FlowCollector

private class IpdFlowCollector(private val display: VRDisplay) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // Any value that is not a Float, null included, makes this cast throw and ends the
        // collection.
        val ipd = value as Float
        Logger.i("[VRDisplay] getStateLink to get ipd = $ipd")
        display.mListener?.onIpdChange(ipd)
    }
}
