package com.htc.vr.core

import android.util.Log

/**
 * A simple class to count & print fps
 */
class FpsCounter {
    private var mStartTime: Long = 0
    private var mFrameCount: Int = 0

    /**
     * call per frame to update counter, will print fps per second
     */
    fun update() {
        // The first call only records the start time; frames are counted from the second call.
        if (mStartTime == 0L) {
            mStartTime = System.currentTimeMillis()
            return
        }
        mFrameCount++
        val now = System.currentTimeMillis()
        val elapsed = (now - mStartTime)
        if (elapsed > 1000L) {
            // For example, 90 frames over 1001 ms logs about 89.9.
            Log.i("VRCORE", "fps: " + 1000.0 * mFrameCount / elapsed)
            mFrameCount = 0
            mStartTime = now
        }
    }
}
