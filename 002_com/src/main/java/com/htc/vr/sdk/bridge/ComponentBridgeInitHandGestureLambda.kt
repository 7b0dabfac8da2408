/*
 * Passes every event straight through to ComponentBridge.nPushEvent with the same four arguments,
 * returning its Boolean result.
 */
package com.htc.vr.sdk.bridge

internal object ComponentBridgeInitHandGestureLambda : (Int, Long, Int, Int) -> Boolean {
    override fun invoke(type: Int, timestamp: Long, arg0: Int, arg1: Int): Boolean {
        return ComponentBridge.nPushEvent(type, timestamp, arg0, arg1)
    }
}
