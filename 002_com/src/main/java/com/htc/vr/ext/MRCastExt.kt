/*
 * Version and abnormal event constants for MRCastExt, both 1.
 */
package com.htc.vr.ext

class MRCastExt {
    companion object {
        const val VERSION = 1

        // event
        val EVENT_ABNORMAL = 1
    }
}
