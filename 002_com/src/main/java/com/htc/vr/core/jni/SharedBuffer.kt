package com.htc.vr.core.jni

import com.htc.vr.core.ext.nativeOrder
import java.nio.ByteBuffer

/**
 * Sections laid out one after another in one backend, usually a mapped [SharedMemory].
 *
 * Layout, in native byte order: int magic, int section count, then an int offset and an int size
 * for each section. The header and every section start on a [ALIGNMENT]-byte boundary, so a
 * section can hold a native lock-free buffer. Native code reads the same layout.
 */
class SharedBuffer private constructor(
    private val mBackend: ByteBuffer,
    private val mSections: List<Pair<Int, Int>>
) {

    /**
     * A new view of section [index], starting at its own byte 0.
     */
    fun section(index: Int): ByteBuffer {
        val (offset, size) = mSections[index]
        val view = mBackend.duplicate()
        view.clear()
        view.limit(offset + size)
        view.position(offset)
        return view.slice().nativeOrder()
    }

    interface SectionBuilder {
        /** Bytes the section takes */
        val size: Int

        /** Builds the section in [backend], which holds exactly [size] bytes */
        fun build(backend: ByteBuffer): Any
    }

    class Builder {
        private val mSections = mutableListOf<SectionBuilder>()

        fun addSection(section: SectionBuilder): Builder {
            mSections.add(section)
            return this
        }

        val totalSize: Long
            get() = layout().lastOrNull()?.let { (it.first + it.second).toLong() } ?: headerSize(0).toLong()

        fun build(backend: ByteBuffer): SharedBuffer {
            val sections = layout()
            require(backend.capacity() >= totalSize)
            val header = backend.duplicate().nativeOrder()
            header.putInt(0, MAGIC)
            header.putInt(4, sections.size)
            sections.forEachIndexed { i, (offset, size) ->
                header.putInt(8 + 8 * i, offset)
                header.putInt(12 + 8 * i, size)
            }
            val buffer = SharedBuffer(backend, sections)
            mSections.forEachIndexed { i, section -> section.build(buffer.section(i)) }
            return buffer
        }

        private fun layout(): List<Pair<Int, Int>> {
            var offset = headerSize(mSections.size)
            return mSections.map { section ->
                (offset to section.size).also { offset = align(offset + section.size) }
            }
        }
    }

    companion object {
        /** Returns null when [backend] holds no valid header */
        fun parse(backend: ByteBuffer): SharedBuffer? {
            val header = backend.duplicate().nativeOrder()
            val capacity = header.capacity()
            if (capacity < 8 || header.getInt(0) != MAGIC) return null
            val count = header.getInt(4)
            if (count < 0 || 8L + 8L * count > capacity) return null
            val sections = (0 until count).map { i ->
                val offset = header.getInt(8 + 8 * i)
                val size = header.getInt(12 + 8 * i)
                if (offset < headerSize(count) || size < 0 || offset.toLong() + size > capacity) return null
                offset to size
            }
            return SharedBuffer(backend, sections)
        }
    }
}

private const val MAGIC = 0x53484246 // "SHBF"

private const val ALIGNMENT = 64

private fun align(size: Int): Int = (size + ALIGNMENT - 1) / ALIGNMENT * ALIGNMENT

private fun headerSize(count: Int): Int = align(8 + 8 * count)
