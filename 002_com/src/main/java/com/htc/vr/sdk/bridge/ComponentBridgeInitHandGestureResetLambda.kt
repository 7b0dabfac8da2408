/*
 * Resets hand gesture support by freeing it and then initializing it again from the client's
 * current hand manager.
 */
package com.htc.vr.sdk.bridge

internal class ComponentBridgeInitHandGestureResetLambda(private val bridge: ComponentBridge) : () -> Unit {
    override fun invoke() {
        bridge.freeHandGesture()
        val handManager = bridge.vrClient.handManager
        // With no hand manager, gesture support stays freed after the reset.
        if (handManager != null) {
            bridge.initHandGesture(handManager)
        }
    }
}
