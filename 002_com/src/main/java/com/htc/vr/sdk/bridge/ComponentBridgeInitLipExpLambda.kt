/*
 * Hands lip expression events unchanged to ComponentBridge.nPushEvent and returns the Boolean
 * result of that native push.
 */
package com.htc.vr.sdk.bridge

internal object ComponentBridgeInitLipExpLambda : (Int, Long, Int, Int) -> Boolean {
    override fun invoke(type: Int, timestamp: Long, arg0: Int, arg1: Int): Boolean {
        return ComponentBridge.nPushEvent(type, timestamp, arg0, arg1)
    }
}
