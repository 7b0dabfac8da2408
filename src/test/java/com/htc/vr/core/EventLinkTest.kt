/*
 * Checks that an event sent on one EventLink reaches a collector of a second EventLink that was
 * linked to it, with its code and Bundle contents intact.
 */
package com.htc.vr.core

import android.os.Bundle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EventLinkTest {
    @Test
    fun eventSentUpstreamArrivesOnTheLinkedFlow() = runBlocking<Unit> { withTimeout(10_000) {
        val upstream = EventLink()
        val downstream = EventLink().link(upstream)
        val seen = Channel<EventLink.Event>(Channel.UNLIMITED)
        // Dispatchers.Unconfined runs the collector in this thread up to its first suspension
        // before upstream.send runs. The unlimited channel means forwarding an event never
        // suspends the collector.
        val job = launch(Dispatchers.Unconfined) { downstream.eventFlow().collect { seen.send(it) } }

        val data = Bundle().apply { putInt("id", 3) }
        upstream.send(1001, data)
        // receive suspends until the collector forwards the event. withTimeout ends the test after
        // ten seconds if nothing arrives.
        val event = seen.receive()
        assertEquals(1001, event.code)
        assertEquals(3, event.data!!.getInt("id"))
        // The collector never completes by itself, so it is cancelled to let runBlocking return.
        job.cancel()
    } }
}
