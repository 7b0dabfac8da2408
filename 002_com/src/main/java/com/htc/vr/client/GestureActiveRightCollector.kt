/*
 * Turns right-hand availability values into listener callbacks that run in the gesture scope's
 * context. The choice between onAvailable and onUnavailable is left to notifyRightAvailability.
 */
package com.htc.vr.client

import com.htc.vr.hand.Hand
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

internal class GestureActiveRightCollector(private val gesture: VRHandGesture) : FlowCollector<Boolean?> {
    override suspend fun emit(value: Boolean?) {
        // Null values are dropped without any callback.
        if (value != null) {
            val available: Boolean = value
            withContext(gesture.mScope.coroutineContext) {
                notifyRightAvailability(available, gesture)
            }
        }
    }
}

/**
 * Reports the right hand's availability to the gesture's listener, if one is set.
 */
internal fun notifyRightAvailability(available: Boolean, gesture: VRHandGesture) {
    // With no listener set, both branches do nothing.
    if (available) {
        gesture.mAvailableListener?.onAvailable(Hand.RIGHT)
    } else {
        gesture.mAvailableListener?.onUnavailable(Hand.RIGHT)
    }
}
