/*
 * Handles events from the link inside the gesture scope's context. On an abnormal event it clears
 * both hands' active flags and notifies the listener. It then discards the current state link and
 * data and acquires a state link again. Any other event code is only logged as a warning.
 */
package com.htc.vr.client

import com.htc.vr.core.EventLink
import com.htc.vr.core.Logger
import com.htc.vr.ext.HandExt
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class StartEventCollector(private val gesture: VRHandGesture) : FlowCollector<EventLink.Event> {
    override suspend fun emit(value: EventLink.Event) {
        val event: EventLink.Event = value
        withContext(gesture.mScope.coroutineContext) {
            if (event.code == HandExt.EVENT_ABNORMAL) {
                Logger.d("[VRHandGesture] onAbnormal(" + gesture.mData?.activeRight + ", " + gesture.mData?.activeLeft + ')')
                // Only flags that are true are cleared, and null or false flags stay untouched.
                if (gesture.mData?.activeRight == true) {
                    gesture.mData?.activeRight = false
                }
                if (gesture.mData?.activeLeft == true) {
                    gesture.mData?.activeLeft = false
                }
                // onAbnormal runs in a newly launched coroutine, so the teardown below does not
                // wait for it.
                gesture.mScope.launch {
                    gesture.mAvailableListener?.onAbnormal()
                }

                // The link is closed and both references are nulled before acquireStateLink, so
                // reacquisition begins with no link and no data held.
                gesture.mStateLink?.close()
                gesture.mStateLink = null
                gesture.mData = null

                gesture.acquireStateLink()
            } else {
                Logger.w("Unknown event is " + event.code)
            }
        }
    }
}
