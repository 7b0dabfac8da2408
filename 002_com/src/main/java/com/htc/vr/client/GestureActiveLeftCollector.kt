/*
 * Turns left-hand availability values into listener callbacks that run in the gesture scope's
 * context. True calls onAvailable and false calls onUnavailable, each with Hand.LEFT.
 */
package com.htc.vr.client

import com.htc.vr.hand.Hand
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

internal class GestureActiveLeftCollector(private val gesture: VRHandGesture) : FlowCollector<Boolean?> {
    override suspend fun emit(value: Boolean?) {
        // A null value produces no callback and no context switch.
        if (value != null) {
            val available: Boolean = value
            // Listener calls run in the scope's context rather than the collector's.
            withContext(gesture.mScope.coroutineContext) {
                if (available) {
                    gesture.mAvailableListener?.onAvailable(Hand.LEFT)
                } else {
                    gesture.mAvailableListener?.onUnavailable(Hand.LEFT)
                }
            }
        }
    }
}
