package com.htc.vr.client

/**
 * Function to close the tracker devices
 */
internal object CloseTrackerFunction : (Int, RemoteTracker) -> Unit {
    /**
     * Only closes the tracker. It never stops it or notifies a listener, and deviceId is ignored.
     */
    override fun invoke(deviceId: Int, tracker: RemoteTracker) {
        tracker.close()
    }
}
