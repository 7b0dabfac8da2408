/*
 * Forwards left-hand connection changes: a value that differs from the stored state is logged,
 * stored and reported to the listener, while repeats are dropped.
 */
package com.htc.vr.client

import com.htc.vr.core.Logger
import com.htc.vr.hand.Hand
import kotlinx.coroutines.flow.FlowCollector

private class LeftConnectionChangeCollector(private val self: ElectronicHand) :
    FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // For example, with true stored, emitting true does nothing, while emitting false stores
        // false and reports (LEFT, false).
        if (self.mLeftConnectionState.get() != value) {
            Logger.i("[ElectronicHand] The connection state of left hand is changed: $value")
            self.mLeftConnectionState.set(value)
            self.mListener?.onHandConnectionStateChanged(
                Hand.LEFT,
                self.mLeftConnectionState.get()
            )
        }
    }
}
