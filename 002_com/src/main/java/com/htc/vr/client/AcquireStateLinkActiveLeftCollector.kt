/*
 * Forwards each non-null Boolean from a flow to the listener as left-hand availability (true) or
 * unavailability (false), switching to the tracking scope's context first.
 */
package com.htc.vr.client

import com.htc.vr.hand.Hand
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

class AcquireStateLinkActiveLeftCollector(private val tracking: VRHandTracking) : FlowCollector<Boolean?> {
    override suspend fun emit(value: Boolean?) {
        // A null emission is skipped, so neither callback fires.
        value?.let { v ->
            withContext(tracking.mScope.coroutineContext) {
                if (v) {
                    tracking.mAvailableListener?.onAvailable(Hand.LEFT)
                } else {
                    tracking.mAvailableListener?.onUnavailable(Hand.LEFT)
                }
            }
        }
    }
}
