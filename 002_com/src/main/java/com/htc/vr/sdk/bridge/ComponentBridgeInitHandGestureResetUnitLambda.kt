/*
 * Performs the same free-then-reinitialize of hand gesture as the no-argument reset, but as a
 * callback that takes Unit.
 */
package com.htc.vr.sdk.bridge

internal class ComponentBridgeInitHandGestureResetUnitLambda(private val bridge: ComponentBridge) : (Unit) -> Unit {
    override fun invoke(unit: Unit) {
        bridge.freeHandGesture()
        val handManager = bridge.vrClient.handManager
        // The manager is read after freeing, so a null result leaves gesture support freed.
        if (handManager != null) {
            bridge.initHandGesture(handManager)
        }
    }
}
