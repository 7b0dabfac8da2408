/*
 * Reacts to a nullable on/off flow for a VRLipExp: true acquires a state link from its data and
 * starts pumping its events, false drops the link, and null is ignored.
 */
package com.htc.vr.client

import com.htc.vr.core.Logger
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

internal class AcquireStateLinkCollector(private val exp: VRLipExp) : FlowCollector<Boolean?> {

    override suspend fun emit(value: Boolean?) {
        value?.let {
            // Switching to the expression's scope context keeps link updates on the same context
            // the event pump uses.
            withContext(exp.mScope.coroutineContext) {
                if (it) {
                    exp.mLink = exp.mData?.acquireStateLink()?.apply {
                        LinkEventPump(this@apply, exp).invoke()
                    }
                    Logger.d("StateLInk was acquired.")
                } else {
                    Logger.d("StateLInk was released.")
                    exp.mLink = null
                }
            }
        }
    }

}
