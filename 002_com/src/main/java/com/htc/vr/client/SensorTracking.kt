/*
 * Contract for reading motion-tracking poses by path, as a map or as raw bytes, between start()
 * and stop(), before closing.
 */
package com.htc.vr.client

import android.os.RemoteException
import com.htc.vr.MotionTracking
import java.nio.ByteBuffer

interface SensorTracking : AutoCloseable {
    fun enumerate(): Collection<String>
    fun getByteBuffer(byteBuffer: ByteBuffer): Boolean
    val capacity: Int
    fun getMotionTracking(path: String): MotionTracking?
    fun getMotionTracking(): Map<String, MotionTracking>
    fun start(): Boolean

    @Throws(RemoteException::class)
    fun stop()
}
