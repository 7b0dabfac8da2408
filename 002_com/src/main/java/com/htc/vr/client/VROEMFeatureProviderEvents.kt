/*
 * Extension that collects the link's event flow and handles each event inside the provider's
 * default scope context. On an abnormal event it notifies the listener, then unlinks and closes
 * the state link only when both references are set. Finally it clears both references.
 */
package com.htc.vr.client

import com.htc.vr.core.EventLink
import com.htc.vr.core.Logger
import com.htc.vr.ext.OEMExt
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.withContext

internal suspend fun VROEMFeatureProvider.collectEvents(link: EventLink) {
    link.eventFlow().collect {
        withContext(mDefaultScope.coroutineContext) {
            when (it.code) {
                OEMExt.EVENT_ABNORMAL -> {
                    Logger.i(TAG + " OEM component becomes abnormal")
                    mListener?.onAbnormal()
                    mIStateLink?.let {
                        mStateLink?.run {
                            // Here it is mIStateLink, which shadows the event.
                            unlink(it)
                            close()
                        } ?: Logger.d(TAG + " [mStateLink not initial")
                    } ?: Logger.d(TAG + " [mIStateLink not initial")
                    // Both references are cleared even when one was missing, so a stale link is
                    // never reused.
                    mIStateLink = null
                    mStateLink = null
                }
                else -> Logger.w(TAG + " Unknown event is " + it.code)
            }
        }
    }
}
