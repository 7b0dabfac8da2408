package com.htc.vr.client

import com.htc.vr.BatteryStatus
import kotlinx.coroutines.flow.FlowCollector

/**
 * The status travels in the link as its ordinal ("_status"); each one reaches the proxy's listener
 * as a BatteryStatus, the first status standing for an unknown ordinal.
 */
internal class BatteryProxyStatusCollector(private val proxy: BatteryProxy) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (value is Int) {
            proxy.mListener?.onStatusChanged(BatteryStatus.values().getOrElse(value) { BatteryStatus.values()[0] })
        }
    }
}
