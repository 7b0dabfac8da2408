package com.htc.vr.sdk.bridge

/**
 * Sends tracker events to ComponentBridge.nPushTrackerEvent, not nPushEvent, passing all four
 * arguments unchanged and returning its result.
 */
internal object ComponentBridgeInitTrackerModuleLambda : (Int, Long, Int, Int) -> Boolean {
    override fun invoke(type: Int, timestamp: Long, arg0: Int, arg1: Int): Boolean {
        return ComponentBridge.nPushTrackerEvent(type, timestamp, arg0, arg1)
    }
}
