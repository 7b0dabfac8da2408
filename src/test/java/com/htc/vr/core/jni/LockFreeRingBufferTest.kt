/*
 * Lays out a shared memory region holding one LockFreeRingBuffer section. It writes through a
 * read-write mapping and reads through a second, read-only mapping made from the region's Bundle.
 * The tests check that reads follow writes in order even after the ring wraps, and that a read
 * whose element is overwritten during the read is reported as failed.
 */
package com.htc.vr.core.jni

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LockFreeRingBufferTest {
    /**
     * The layout's totalSize, which includes the ring section, sizes the shared memory created
     * next.
     */
    private val layout = SharedBuffer.Builder().addSection(LockFreeRingBuffer.Builder(4, 8))
    private val memory = SharedMemory.create(layout.totalSize, "ring")
    /**
     * The writer parses the layout back from the read-write mapping. Section 0 is the ring.
     */
    private val writer = LockFreeRingBuffer.parse(layout.build(memory.mapReadWrite()).section(0))!!.Writer()

    /** The reading side, over a second, read-only mapping made from the region's Bundle */
    private val reader = SharedMemory.from(memory.toBundle()).mapReadOnly()
        .let { LockFreeRingBuffer.parse(SharedBuffer.parse(it)!!.section(0))!!.Reader() }

    @Test
    fun readerGetsTheWritesInOrderPastCapacity() {
        val read = mutableListOf<Long>()
        for (value in 1L..10L) {
            // Ten writes run past the ring's capacity, so later values reuse the slots of earlier
            // ones. Each value is read back right after it is written.
            writer.write { it.putLong(value) }
            assertTrue(reader.tryReadLast { read += it.getLong() })
        }
        assertEquals((1L..10L).toList(), read)

        val lastThree = mutableListOf<Long>()
        // tryReadLast(3) hands over the newest three elements, newest first: 10, 9, 8.
        assertTrue(reader.tryReadLast(3) { elements -> elements.forEach { lastThree += it.getLong() } })
        assertEquals(listOf(10L, 9L, 8L), lastThree)
    }

    @Test
    fun readOverwrittenWhileReadingIsRefused() {
        // An empty ring has no last element, so the read is refused.
        assertFalse(reader.tryReadLast { })
        writer.write { it.putLong(1) }
        // The four writes made inside the read overwrite the element being read, so tryReadLast
        // returns false.
        assertFalse(reader.tryReadLast { repeat(4) { n -> writer.write { it.putLong(n + 2L) } } })
        // Once the writes stop, the newest value, 5, reads cleanly.
        assertTrue(reader.tryReadLast { assertEquals(5L, it.getLong()) })
    }
}
