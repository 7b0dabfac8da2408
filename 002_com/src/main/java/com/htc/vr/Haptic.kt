/*
 * Bundles a haptic pulse's duration, frequency and amplitude, with a listener that is told to
 * apply or stop such pulses.
 */
package com.htc.vr

// A helper class for Haptic Information
class Haptic {
    data class Info(
            var duration: Long = 0,
            var frequency: Float = 0f,
            var amplitude: Float = 0f
    ) {
        companion object
    }

    interface Listener {
        fun apply(duration: Long, frequency: Float, amplitude: Float)
        fun stop()
    }
}
