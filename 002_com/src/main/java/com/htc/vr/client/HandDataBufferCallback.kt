/*
 * Copies each incoming buffer into a reusable snapshot buffer, and does nothing when the snapshot
 * is null.
 */
package com.htc.vr.client

import java.nio.ByteBuffer

private class HandDataBufferCallback(private val snapshot: ByteBuffer?) :
    (ByteBuffer) -> Unit {
    override fun invoke(it: ByteBuffer) {
        snapshot?.apply {
            clear()
            // The source's remaining bytes must fit the snapshot's capacity, or put throws
            // BufferOverflowException.
            put(it)
        }
    }
}
