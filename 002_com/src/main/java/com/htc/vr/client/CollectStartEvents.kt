/*
 * Suspends while forwarding each event from the link's flow into a StartEventCollector.
 */
package com.htc.vr.client

import com.htc.vr.core.EventLink

internal suspend fun collectStartEvents(link: EventLink, gesture: VRHandGesture) {
    link.eventFlow().collect(StartEventCollector(gesture))
}
