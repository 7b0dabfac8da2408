/*
 * Relays hand tracking events unchanged to ComponentBridge.nPushEvent and returns whatever Boolean
 * that native push reports.
 */
package com.htc.vr.sdk.bridge

internal object ComponentBridgeInitHandTrackingLambda : (Int, Long, Int, Int) -> Boolean {
    override fun invoke(type: Int, timestamp: Long, arg0: Int, arg1: Int): Boolean {
        return ComponentBridge.nPushEvent(type, timestamp, arg0, arg1)
    }
}
