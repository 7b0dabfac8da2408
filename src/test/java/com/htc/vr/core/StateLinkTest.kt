/*
 * Checks that a property delegated to a StateLink follows, through its stateFlow, the values set
 * on an upstream link it is linked to, and stops following them after unlink.
 */
package com.htc.vr.core

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StateLinkTest {
    class Holder(link: StateLink) {
        /**
         * The test relies on the property name level matching the key that is set on upstream.
         */
        var level: Int? by link
    }

    @Test
    fun valueSetUpstreamArrivesOnTheLinkedFlowUntilUnlinked() = runBlocking<Unit> { withTimeout(10_000) {
        val upstream = StateLink()
        val downstream = StateLink().link(upstream)
        val holder = Holder(downstream)
        val seen = Channel<Int?>(Channel.UNLIMITED)
        val job = launch(Dispatchers.Unconfined) { holder::level.stateFlow().collect { seen.send(it) } }

        upstream["level"] = 1
        // The flow first yields the current value, which is null before any set, and then the
        // update to 1.
        assertEquals(null, seen.receive())
        assertEquals(1, seen.receive())

        downstream.unlink(upstream)
        upstream["level"] = 2
        // After unlink the holder keeps its last value, 1, rather than taking 2.
        assertEquals(1, holder.level)
        // Nothing further was emitted for the value set after unlinking.
        assertTrue(seen.tryReceive().isFailure)
        // The collector never completes by itself, so it is cancelled to let runBlocking return.
        job.cancel()
    } }
}
