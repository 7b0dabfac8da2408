/*
 * Collects an EventLink's event flow for a provider and handles each event on the provider's
 * default scope context; only the abnormal event reaches the listener, and any other code is
 * logged.
 */
package com.htc.vr.client

import com.htc.vr.core.EventLink
import com.htc.vr.core.Logger
import com.htc.vr.ext.OEMExt
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collect

suspend fun EventLink.collectEvents(provider: VROEMProvider) {
    eventFlow().collect {
        // Each event finishes on this context before collect takes the next one, so handlers run
        // one at a time.
        withContext(provider.mDefaultScope.coroutineContext) {
            when (it.code) {
                OEMExt.EVENT_ABNORMAL -> {
                    Logger.i("${provider.TAG} OEM component becomes abnormal")
                    provider.mListener?.onAbnormal()
                }
                else -> {
                    Logger.w("${provider.TAG} Unknown event is ${it.code}")
                }
            }
        }

    }
}
