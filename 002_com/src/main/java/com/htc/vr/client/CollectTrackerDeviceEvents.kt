/*
 * Keeps trackerProvider's tracker map in step with the device events that arrive on an EventLink's
 * flow. Each event is handled inside withContext on the provider's mScope context, so changes to
 * the map and listener calls run there. Code 2 fetches tracker info from the service and creates a
 * tracker. Code 3 stops, closes and removes a tracker. Code 4 forwards an interaction update, and
 * any other code is only logged.
 */
package com.htc.vr.client

import android.os.IBinder
import com.htc.vr.core.EventLink
import com.htc.vr.core.Logger
import com.htc.vr.core.TrackerInfo
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

/**
 * Handle EventLink's events
 */
private suspend inline fun CoroutineScope.collectTrackerDeviceEvents(events: EventLink, trackerProvider: TrackerProvider) {
    // A cancellation or failure anywhere in collection ends the whole collection. Both are caught
    // below and only logged, so the caller's coroutine carries on normally.
    try {
        // Collection is skipped entirely when the calling scope is no longer active.
        if (isActive) {
            events.eventFlow().collect {
                // collect waits for this block to finish before it takes the next event, so events
                // are handled one at a time and in order.
                withContext(trackerProvider.mScope.coroutineContext) {
                    when (it.code) {
                        // Tracker device added
                        2 -> {
                            // An event without a data bundle is ignored.
                            it.data?.apply {
                                val trackerId = getInt("trackerId")
                                // A failing service call or tracker creation is logged here and
                                // does not end further event handling.
                                Logger.i(trackerProvider.TAG + " EventLink, ADD_TRACKERDEVICE, New tracker device is coming: TrackerId_" +trackerId)
                                try {
                                    // Get the information of the tracker from service
                                    val trackerInfo = trackerProvider.mService.getTrackerInfo(trackerProvider.mClient as IBinder, trackerId)
                                    // Create a tracker from this information
                                    trackerProvider.createTracker(TrackerInfo.from(trackerInfo))
                                } catch (e: CancellationException) {
                                    // Cancellation is rethrown so it ends collection through the
                                    // outer handler instead of being logged as a failed add.
                                    throw e
                                } catch (e: Exception) {
                                    Logger.e(trackerProvider.TAG + " EventLink, ADD_TRACKERDEVICE, TrackerId_" + trackerId + " failed: " + e)
                                }
                            }
                        }
                        // Tracker device removed
                        3 -> {
                            // trackerId is null when the event carries no data bundle.
                            val trackerId = it.data?.getInt("trackerId")
                            Logger.i(trackerProvider.TAG + " EventLink, REMOVE_TRACKERDEVICE, Tracker device is deleting: TrackerId_" +trackerId)
                            // Only a tracker already present in mTrackers is acted on; an unknown
                            // id does nothing.
                            trackerProvider.mTrackers[trackerId]?.apply {
                                // The stop and the listener notice happen only while isActive
                                // holds, but the tracker is closed and removed in either case.
                                if (isActive) {
                                    stop()
                                    trackerProvider.mListener?.onUnavailable(trackerId!!)
                                }
                                close()
                                // The tracker is removed only after close, so the map never drops
                                // a tracker that is still open.
                                trackerProvider.mTrackers.remove(trackerId)
                            }
                        }
                        // Interaction info updated
                        4 -> {
                            val trackerId = it.data?.getInt("trackerId")
                            Logger.i(trackerProvider.TAG + " EventLink, EVENT_UPDATE_INTERACTION_INFO, TrackerId_" +trackerId)
                            // Events for ids not in the map are silently dropped.
                            trackerProvider.mTrackers[trackerId]?.apply {
                                if (isActive) {
                                    trackerProvider.mListener?.onUpdateInteractionInfo(trackerId!!)
                                }
                            }
                        }
                        else -> {
                            // Codes other than 2, 3 and 4 change no state.
                            val trackerId = it.data?.getInt("trackerId")
                            Logger.w(trackerProvider.TAG + " TrackerId_" +trackerId+ ", Unknown event is " + it.code)
                        }
                    }
                }
            }
        }
    } catch (e: CancellationException) {
        // The collecting coroutine or mScope was cancelled, which ends event handling quietly.
        Logger.d(trackerProvider.TAG + " EventLink, ADD/REMOVE TRACKERDEVICE, Excep: mScope for tracker cancelled")
    } catch (e: Exception) {
        Logger.e(trackerProvider.TAG + " EventLink, ADD/REMOVE TRACKERDEVICE, Excep: mScope for tracker failed: " + e)
    }
}
