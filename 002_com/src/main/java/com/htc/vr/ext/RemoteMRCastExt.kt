/*
 * Defines version 1 and an abnormal event code that is also 1.
 */
package com.htc.vr.ext

class RemoteMRCastExt {
    companion object {
        const val VERSION = 1
        val EVENT_ABNORMAL = 1
    }
}
