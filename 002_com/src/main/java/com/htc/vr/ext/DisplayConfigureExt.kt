/*
 * Display event codes; manual focus is abnormal plus one, so 2.
 */
package com.htc.vr.ext

class DisplayConfigureExt {

    companion object {
        // event
        val EVENT_ABNORMAL = 1
        val EVENT_MANUAL_FOCUS = EVENT_ABNORMAL + 1

    }

}
