/*
 * Applies or stops haptic output on a target named by a path string.
 */
package com.htc.vr

interface HapticDevice {
    fun apply(path: String, duration: Long, frequency: Float, amplitude: Float)
    fun stop(path: String)
}
