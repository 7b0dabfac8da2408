/*
 * Handles events from the hand tracking event flow inside the tracking object's scope context. An
 * abnormal event clears both active flags and notifies the availability listener. It then drops
 * the current state link and data and asks for a new state link. Other codes are only logged.
 */
package com.htc.vr.client

import com.htc.vr.core.EventLink
import com.htc.vr.core.Logger
import com.htc.vr.ext.HandExt
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

internal class VRHandTrackingEventCollector(
    private val tracking: VRHandTracking
) : FlowCollector<EventLink.Event> {
  override suspend fun emit(value: EventLink.Event) {
    val event = value
    withContext(tracking.mScope.coroutineContext) {
      when (event.code) {
        // 1: the hand tracking link reported an abnormal state
        HandExt.EVENT_ABNORMAL -> {
          Logger.d("[VRHandTracking] onAbnormal(${tracking.mData?.activeRight}, ${tracking.mData?.activeLeft})")
          if (tracking.mData?.activeRight == true) {
            tracking.mData?.activeRight = false
          }
          if (tracking.mData?.activeLeft == true) {
            tracking.mData?.activeLeft = false
          }
          // The listener runs in its own coroutine, so the teardown below does not wait for it.
          tracking.mScope.launch {
            tracking.mAvailableListener?.onAbnormal()
          }
          tracking.mStateLink?.close()
          tracking.mStateLink = null
          tracking.mData = null
          // The old link is closed and cleared before a new one is acquired.
          tracking.acquireStateLink()
        }
        else -> Logger.w("Unknown event is ${event.code}")
      }
    }
  }
}
