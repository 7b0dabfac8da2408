/*
 * Watches a manager EventLink for code 1, which marks the tracker component as abnormal. On that
 * event every known tracker is reported unavailable and stopped, then the map is emptied and the
 * listener is told. As with device events, each event is handled on the provider's mScope context,
 * and cancellation or failure ends collection with only a log entry.
 */
package com.htc.vr.client

import com.htc.vr.core.EventLink
import com.htc.vr.core.Logger
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

/**
 * Handle ManagerEventLink's events
 */
private suspend inline fun CoroutineScope.collectTrackerEvents(events: EventLink, trackerProvider: TrackerProvider) {
    try {
        if (isActive) {
            events.eventFlow().collect {
                withContext(trackerProvider.mScope.coroutineContext) {
                    when (it.code) {
                        // Tracker component became abnormal
                        1 -> {
                            Logger.i(trackerProvider.TAG + " ManagerEventLink, ABNORMAL, Tracker component becomes abnormal")
                            // The listener hears onUnavailable for each tracker before that
                            // tracker is stopped. Trackers are stopped here but not closed.
                            trackerProvider.mTrackers.forEach { key, value ->
                                trackerProvider.mListener?.onUnavailable(key)
                                value.stop()
                            }
                            // The map is cleared only after the loop, so forEach never walks a map
                            // that is changing.
                            trackerProvider.mTrackers.clear()
                            // onAbnormal comes after all the per-tracker notices.
                            trackerProvider.mListener?.onAbnormal()
                        }
                        else -> {
                            Logger.w(trackerProvider.TAG + " Unknown event is " + it.code)
                        }
                    }
                }
            }
        }
    } catch (e: CancellationException) {
        Logger.d(trackerProvider.TAG + " ManagerEventLink, ABNORMAL, Excep: mScope for tracker cancelled")
    } catch (e: Exception) {
        Logger.e(trackerProvider.TAG + " ManagerEventLink, ABNORMAL, Excep: mScope for tracker failed: " + e)
    }
}
