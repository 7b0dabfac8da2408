/*
 * Forwards each event's type, timestamp and two integer arguments unchanged to
 * ComponentBridge.nPushEvent, returning its Boolean result.
 */
package com.htc.vr.sdk.bridge

internal object ComponentBridgeEyeTrackingModuleLambda : (Int, Long, Int, Int) -> Boolean {
    override fun invoke(type: Int, timestamp: Long, arg0: Int, arg1: Int): Boolean {
        return ComponentBridge.nPushEvent(type, timestamp, arg0, arg1)
    }
}
