/*
 * Checks that a SharedMemory region passed through its Bundle form opens as a second region of the
 * same size. That region's read-only mapping sees bytes written through the first region's
 * read-write mapping.
 */
package com.htc.vr.core.jni

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SharedMemoryTest {
    @Test
    fun secondMappingFromBundleReadsWhatTheFirstWrites() {
        // use closes both regions when its block ends.
        SharedMemory.create(64, "test").use { first ->
            SharedMemory.from(first.toBundle()).use { second ->
                val reader = second.mapReadOnly()
                // The value is written after the reader's mapping was made, so it can only arrive
                // through the shared memory itself.
                first.mapReadWrite().putLong(8, 0x1234_5678_9abc_def0)
                assertEquals(64L, second.size)
                assertEquals(0x1234_5678_9abc_def0, reader.getLong(8))
            }
        }
    }
}
