/*
 * Logs each non-null Boolean emission with the tracking tag, in the tracking scope's context; no
 * listener is notified.
 */
package com.htc.vr.client

import com.htc.vr.core.Logger
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

class AcquireStateLinkShownCollector(private val tracking: VRHandTracking) : FlowCollector<Boolean?> {
    override suspend fun emit(value: Boolean?) {
        value?.let { v ->
            withContext(tracking.mScope.coroutineContext) {
                Logger.d("${tracking.TAG} shown $v xrux")
            }
        }
    }
}
