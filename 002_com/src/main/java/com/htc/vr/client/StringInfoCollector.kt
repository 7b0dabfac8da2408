/*
 * Logs each non-null string-info update and passes it to the listener under the tracker's id,
 * running in the tracker's coroutine context.
 */
package com.htc.vr.client

import com.htc.vr.core.Logger
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

/*
* callback when RemoteTracker data are changed
* */
class StringInfoCollector(private val tracker : RemoteTracker) : FlowCollector<String?>{
    override suspend fun emit(value: String?) {
        value?.let {
            withContext( tracker.mScope.coroutineContext) {
                // An empty string is only logged as aborted and never reaches the listener.
                val msg = if (it.equals("")) ", aborted!" else ""
                Logger.i(tracker.TAG + " TrackerId_" + tracker.mInfo.id + " State stringInfo=" + value + msg)
                if (!it.equals("")) {
                    tracker.mListener?.onTriggerTrackerInfoCallback(tracker.mInfo.id, value)
                }
            }
        }

    }

}
