package com.htc.vr.sdk.bridge

/**
 * Resets the tracker module: frees it first, then reinitializes it only if the client currently
 * has a tracker manager.
 */
internal class ComponentBridgeInitTrackerModuleResetLambda(private val bridge: ComponentBridge) : () -> Unit {
    override fun invoke() {
        bridge.freeTrackerModule()
        val trackerManager = bridge.vrClient.trackerManager
        // When the manager is null, the module stays freed.
        if (trackerManager != null) {
            bridge.initTrackerModule(trackerManager)
        }
    }
}
