package com.htc.vr.sdk.bridge

/**
 * Performs the same tracker module free-then-reinitialize as the no-argument reset, but as a
 * callback that takes Unit.
 */
internal class ComponentBridgeInitTrackerModuleResetUnitLambda(private val bridge: ComponentBridge) : (Unit) -> Unit {
    override fun invoke(unit: Unit) {
        bridge.freeTrackerModule()
        val trackerManager = bridge.vrClient.trackerManager
        // The manager is fetched after freeing, so a null value leaves the tracker module freed.
        if (trackerManager != null) {
            bridge.initTrackerModule(trackerManager)
        }
    }
}
