/*
 * Declares a closeable source of a tracker's raw bytes and its configuration Bundle.
 */
package com.htc.vr.client.tracker

import android.os.Bundle
import java.nio.ByteBuffer

interface ExtraAccessoryTrackerInterface : AutoCloseable {
    fun getRawBuffer(buffer: ByteBuffer): Boolean
    fun getTrackerConfigs(): Bundle
}
