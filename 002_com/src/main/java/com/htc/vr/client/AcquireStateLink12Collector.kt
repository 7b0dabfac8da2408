package com.htc.vr.client

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

internal class AcquireStateLink12Collector(private val gesture: VRHandGesture) : FlowCollector<Boolean?> {
    override suspend fun emit(value: Boolean?) {
        // Null values are dropped; the notification runs in the gesture scope's context.
        if (value != null) {
            val available: Boolean = value
            withContext(gesture.mScope.coroutineContext) {
                notifyAvailability(available, gesture)
            }
        }
    }
}
