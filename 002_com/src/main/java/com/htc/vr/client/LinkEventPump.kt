/*
 * Turns a state link's event stream into VRLipExp state changes: code 1 flags the expression
 * abnormal and notifies its listener, and a later code 2 clears the flag and reacquires the state
 * link.
 */
package com.htc.vr.client

import com.htc.vr.core.EventLink
import com.htc.vr.core.Logger
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class LinkEventPump(private val link: EventLink, private val exp: VRLipExp) {
    suspend operator fun invoke() {
        link.eventFlow().collect { event->
            withContext(exp.mScope.coroutineContext) {
                when (event.code) {
                    1 -> {
                        Logger.d("[VRLipExp] onAbnormal(${exp.mData?.activeLip})");
                        // The listener runs in its own coroutine, so a slow callback does not hold
                        // up event collection.
                        exp.mScope.launch {
                            exp.mAvailableListener?.onAbnormal()
                        }
                        exp.mAbnormal = true
                    }
                    2 -> {
                        // Code 2 acts only after a code 1; repeated code 2 events are ignored.
                        if (exp.mAbnormal) {
                            exp.mAbnormal = false
                            exp.acquireStateLink()
                        }
                    }
                    else -> {
                        Logger.w("Unknown event is ${event.code}")
                    }
                }
            }
        }

    }
}
