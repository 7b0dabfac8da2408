package com.htc.vr.sdk.bridge

/**
 * Resets lip expression support by freeing it and reinitializing it from the client's lip manager
 * when one exists.
 */
internal class ComponentBridgeInitLipExpResetLambda(private val bridge: ComponentBridge) : () -> Unit {
    override fun invoke() {
        bridge.freeLipExp()
        val lipManager = bridge.vrClient.lipManager
        if (lipManager != null) {
            bridge.initLipExp(lipManager)
        }
    }
}
