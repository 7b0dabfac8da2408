package com.htc.vr.sdk.bridge

/**
 * Performs the same hand tracking free-and-reinitialize as the no-argument reset, but matches a
 * callback type taking one Unit argument.
 */
internal class ComponentBridgeInitHandTrackingResetUnitLambda(private val bridge: ComponentBridge) : (Unit) -> Unit {
    override fun invoke(unit: Unit) {
        bridge.freeHandTracking()
        val handManager = bridge.vrClient.handManager
        if (handManager != null) {
            bridge.initHandTracking(handManager)
        }
    }
}
