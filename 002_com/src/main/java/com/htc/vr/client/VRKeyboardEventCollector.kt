/*
 * Handles keyboard events collected from a flow: an abnormal event reports a disconnect and
 * rebuilds the provider's state link, while any other code only logs a warning.
 */
package com.htc.vr.client

import com.htc.vr.core.EventLink
import com.htc.vr.core.Logger
import com.htc.vr.ext.KeyboardExt
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

class VRKeyboardEventCollector(private val provider: VRKeyboardProvider): FlowCollector<EventLink.Event> {
    override suspend fun emit(value: EventLink.Event) {
        // Runs in the provider's scope context, so the state-link fields are changed there.
        withContext(provider.mScope.coroutineContext) {
            if (value.code == KeyboardExt.EVENT_ABNORMAL) {
                Logger.d("[VRKeyboardProvider] onAbnormal()")
                // Launched as its own coroutine rather than called inline.
                provider.mScope.launch {
                    provider.mListener?.onDisconnected()
                }
                provider.mStateLink?.close()
                provider.mStateLink = null
                provider.mStateData = null
                provider.mStateLink = provider.acquireStateLink() // reacquire statelink
            } else {
                Logger.w("Unknown event is ${value.code}")
            }
        }
    }

}
