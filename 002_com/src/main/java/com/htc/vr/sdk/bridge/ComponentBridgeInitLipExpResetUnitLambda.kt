package com.htc.vr.sdk.bridge

/**
 * Repeats the lip expression free-then-reinitialize sequence of the no-argument reset, shaped as a
 * callback accepting Unit.
 */
internal class ComponentBridgeInitLipExpResetUnitLambda(private val bridge: ComponentBridge) : (Unit) -> Unit {
    override fun invoke(unit: Unit) {
        bridge.freeLipExp()
        val lipManager = bridge.vrClient.lipManager
        // Without a lip manager, nothing is reinitialized after the free.
        if (lipManager != null) {
            bridge.initLipExp(lipManager)
        }
    }
}
