/*
 * Holds two integer event codes: abnormal is 1 and restart ready is 2.
 */
package com.htc.vr.ext

class OEMExt {
    companion object {
        val EVENT_ABNORMAL = 1
        val EVENT_RESTART_READY = 2
    }
}
