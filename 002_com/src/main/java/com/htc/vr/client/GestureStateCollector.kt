/*
 * Copies each incoming gesture state into the gesture's shared mState, then notifies the change
 * listener. The timestamp is always copied. rightExt and leftExt are kept only if the profile's
 * demand contains them. mState is updated even before start, but the listener is called only once
 * mStarted is true.
 */
package com.htc.vr.client

import com.htc.vr.core.Logger
import com.htc.vr.hand.GestureState
import kotlinx.coroutines.flow.FlowCollector

internal class GestureStateCollector(private val gesture: VRHandGesture) : FlowCollector<GestureState> {
    override suspend fun emit(value: GestureState) {
        val state: GestureState = value
        Logger.d(gesture.TAG + " onChange(state=" + state + ")")
        Logger.d(gesture.TAG + " onChange(demand=" + gesture.mProfile.demand + ", count = " + gesture.mProfile.demand.size + ")")
        // The timestamp is copied unfiltered, so mState reflects the latest event even when both
        // hands are zeroed.
        gesture.mState.timestamp = state.timestamp
        // Only pass through gestures that the profile asks for; others are reported as 0
        if (gesture.mProfile.demand.contains(state.rightExt)) {
            gesture.mState.rightExt = state.rightExt
        } else {
            gesture.mState.rightExt = 0
        }
        // For example, with demand {3} and an incoming leftExt of 5, mState.leftExt becomes 0.
        if (gesture.mProfile.demand.contains(state.leftExt)) {
            gesture.mState.leftExt = state.leftExt
        } else {
            gesture.mState.leftExt = 0
        }
        Logger.d(gesture.TAG + " current " + gesture.mState)
        // The listener receives the shared mState object itself, not a copy made here.
        if (gesture.mStarted) {
            gesture.mChangeListener?.onChange(gesture.mState)
        }
    }
}
