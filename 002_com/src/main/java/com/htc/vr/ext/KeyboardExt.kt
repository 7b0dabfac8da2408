/*
 * Keyboard version and abnormal event code constants, both set to 1.
 */
package com.htc.vr.ext

class KeyboardExt {

    companion object {
        const val VERSION = 1
        // event
        const val EVENT_ABNORMAL = 1
    }
}
