/*
 * Mirrors each non-null is6DofPose change into the tracker's mIs6DofPose flag and reports it to
 * the listener, after switching to the tracker's coroutine context.
 */
package com.htc.vr.client

import com.htc.vr.core.Logger
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

/**
 * Utility class for RemoteTracker when RemoteTracker data are changed.
 * */
class Is6DofPoseCollector(private val tracker: RemoteTracker) : FlowCollector<Boolean?> {
    override suspend fun emit(value: Boolean?) {
        // Null values are dropped; the two branches differ only in the true or false they store
        // and pass on, and the log is written after the listener call.
        value?.let { is6DofPose ->
            withContext(tracker.mScope.coroutineContext) {
                if(is6DofPose){
                    tracker.mIs6DofPose = true
                    tracker.mListener?.onIs6DofPoseSet(tracker.mInfo.id,true)
                } else {
                    tracker.mIs6DofPose = false
                    tracker.mListener?.onIs6DofPoseSet(tracker.mInfo.id,false)
                }
                Logger.i(tracker.TAG+" TrackerId_" + tracker.mInfo.id + " State is6DofPose=" + is6DofPose)
            }
        }
    }
}
