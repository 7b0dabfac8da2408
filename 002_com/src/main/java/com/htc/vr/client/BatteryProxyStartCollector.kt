package com.htc.vr.client

import kotlinx.coroutines.flow.FlowCollector

/**
 * Hands each value of one battery state to the listener method of the given name, such as
 * onLevelChanged. A state not set yet (null) is skipped.
 */
internal class BatteryProxyStartCollector(
    private val listener: BatteryListener,
    private val methodName: String
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (value != null) {
            BatteryListener::class.java.methods.first { it.name == methodName }.invoke(listener, value)
        }
    }
}
