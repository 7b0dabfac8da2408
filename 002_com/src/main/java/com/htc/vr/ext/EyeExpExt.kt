/*
 * Version number and abnormal event code for EyeExpExt, both 1.
 */
package com.htc.vr.ext

class EyeExpExt {
    companion object {
        const val VERSION = 1

        // event
        const val EVENT_ABNORMAL = 1
    }
}
