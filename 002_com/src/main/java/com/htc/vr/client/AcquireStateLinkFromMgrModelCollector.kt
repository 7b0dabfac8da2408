/*
 * Turns each non-null String emission into a model-changed callback, run in the tracking scope's
 * context.
 */
package com.htc.vr.client

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

class AcquireStateLinkFromMgrModelCollector(private val tracking: VRHandTracking) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        // The string itself is never passed on.
        value?.let {
            withContext(tracking.mScope.coroutineContext) {
                tracking.mAvailableListener?.onModelChanged()
            }
        }
    }
}
