/*
 * Applies serial-number changes to the tracker's stored config, then asks the owner to recheck the
 * provider info and fetch the tracker's info, all within the tracker's coroutine context.
 */
package com.htc.vr.client

import com.htc.vr.core.Logger
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

/*
* callback when RemoteTracker data are changed
* */
class SerialNumberCollector(private val tracker: RemoteTracker) : FlowCollector<String?>{
    override suspend fun emit(value: String?) {
        value?.let {
            withContext(tracker.mScope.coroutineContext) {
                // Null, empty, "NONE" and unchanged serials are all skipped, so the owner is
                // queried only when the serial really changes.
                if ( it.length != 0 && !it.equals("NONE") && !tracker.mInfo.configInfo.serialNumber.equals(it)) {
                    Logger.i(tracker.TAG + " TrackerId_" + tracker.mInfo.id + " State serialNumber updated"
                            + ", mInfo_SN(" + tracker.mInfo.configInfo.serialNumber + ") -> " + it)
                    tracker.mInfo.configInfo.serialNumber = it

                    tracker.mOwner.checkProviderTrackerInfo(tracker.id)
                    tracker.mOwner.getTrackerInfo(tracker.id)
                }
            }
        }

    }
}
