/*
 * Builds a SharedBuffer layout of two filled sections into a direct ByteBuffer and parses it back,
 * checking each section's bytes. It also checks that memory without the layout's header is not
 * parsed.
 */
package com.htc.vr.core.jni

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.nio.ByteBuffer

class SharedBufferTest {
    /**
     * Fills the whole ByteBuffer it is given with one byte value. A parsed section's contents then
     * show which builder wrote it and that the sections do not overlap.
     */
    private class Filled(override val size: Int, private val value: Byte) : SharedBuffer.SectionBuilder {
        override fun build(backend: ByteBuffer): Any {
            while (backend.hasRemaining()) backend.put(value)
            return backend
        }
    }

    /**
     * Reads the section's bytes, from its position to its limit, into a list for comparison.
     */
    private fun bytes(section: ByteBuffer) = ByteArray(section.remaining()).also { section.get(it) }.toList()

    @Test
    fun twoSectionsParseBackToTheSameSections() {
        val builder = SharedBuffer.Builder().addSection(Filled(100, 1)).addSection(Filled(30, 2))
        // totalSize is the size of the whole layout, not only the 100 + 30 section bytes.
        val memory = ByteBuffer.allocateDirect(builder.totalSize.toInt())
        builder.build(memory)

        // Parsing a read-only view shows that parse needs no write access.
        val parsed = SharedBuffer.parse(memory.asReadOnlyBuffer())!!
        assertEquals(List<Byte>(100) { 1 }, bytes(parsed.section(0)))
        assertEquals(List<Byte>(30) { 2 }, bytes(parsed.section(1)))
    }

    @Test
    fun memoryWithoutHeaderIsRefused() {
        // A freshly allocated direct buffer holds only zeros, so no header is found and parse
        // returns null.
        assertNull(SharedBuffer.parse(ByteBuffer.allocateDirect(256)))
    }
}
