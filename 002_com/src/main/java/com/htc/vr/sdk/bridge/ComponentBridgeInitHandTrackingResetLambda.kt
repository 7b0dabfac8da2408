package com.htc.vr.sdk.bridge

/**
 * Resets hand tracking: frees it, then reinitializes it only when the client currently exposes a
 * hand manager.
 */
internal class ComponentBridgeInitHandTrackingResetLambda(private val bridge: ComponentBridge) : () -> Unit {
    override fun invoke() {
        bridge.freeHandTracking()
        val handManager = bridge.vrClient.handManager
        // A null manager means tracking remains freed afterwards.
        if (handManager != null) {
            bridge.initHandTracking(handManager)
        }
    }
}
