/*
 * Version 1 plus LipExpExt event codes: abnormal 1, recovery 2.
 */
package com.htc.vr.ext

class LipExpExt {
    companion object {
        const val VERSION = 1

        // event
        const val EVENT_ABNORMAL = 1
        const val EVENT_RECOVERY = 2
    }
}
