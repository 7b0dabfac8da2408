/*
 * Reacts to each change of a tracker's active flag by starting or stopping the tracker and
 * informing its listener. Every step runs inside the tracker's own coroutine context, so tracker
 * state is changed there rather than in the caller's context.
 */
package com.htc.vr.client

import com.htc.vr.core.Logger
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

/*
* callback when RemoteTracker data are changed
* */
class ActiveCollector(private val tracker : RemoteTracker) : FlowCollector<Boolean?>{

    override suspend fun emit(value: Boolean?) {
        Logger.i(tracker.TAG+" TrackerId_" + tracker.mInfo.id + " State active=" + value
                +",0, mInfo.SN(" + tracker.mInfo.configInfo.serialNumber + ")")


        // A null value is ignored entirely and is not treated as inactive.
        value?.let { active ->
            withContext(tracker.mScope.coroutineContext) {
                if (active) {
                    tracker.start()
                    // Get tracker serial number and update mInfo's serial number if necessary.
                    var logMsg = "mInfo.SN(" + tracker.mInfo.configInfo.serialNumber + ")"

                    // A device name of "None" skips the serial-number refresh from the owner, and
                    // only the log records it.
                    if ( tracker.mInfo.configInfo.deviceName.equals("None")) {
                        logMsg += ", No new info from DS"
                    } else {
                        val oriSn = tracker.mInfo.configInfo.serialNumber
                        logMsg += ", SN:ori(" + oriSn + ")"
                        val sn = tracker.mOwner.updateTrackerSerialNumber(tracker.id)
                        var updated = false
                        // Only a non-empty serial that differs replaces the stored one: stored A
                        // and fetched B gives B, while an empty fetch keeps A.
                        if (!sn.equals(oriSn) && sn.length != 0) {
                            logMsg = "OriSN(" + oriSn + ")"
                            tracker.mInfo.configInfo.serialNumber = sn

                            logMsg += " -> mInfo.SN(" + tracker.mInfo.configInfo.serialNumber + ")"
                            updated = true
                        }
                        if (!updated) {
                            logMsg += ", upd(" + sn + ")"
                        }
                    }
                    Logger.i(tracker.TAG + " TrackerId_" + tracker.mInfo.id + " State active=" + active + ",e, " + logMsg)


                    tracker.mListener?.onAvailable(tracker.id, tracker)
                } else if (tracker.mStarted.get()) {
                    tracker.mListener?.onUnavailable(tracker.id)
                    tracker.stop()
                }
            }
        }
    }

}
