package com.htc.vr.sdk.bridge

// Event callbacks that forward to ComponentBridge's native push methods
internal object ComponentBridgeEyeExpLambda : (Int, Long, Int, Int) -> Boolean {
    /**
     * Passes all four arguments unchanged; the caller gets the native push result.
     */
    override fun invoke(type: Int, timestamp: Long, arg0: Int, arg1: Int): Boolean {
        return ComponentBridge.nPushEvent(type, timestamp, arg0, arg1)
    }
}
