/*
 * Holds an optional state link, which is null when omitted.
 */
package com.htc.vr.core

data class FacialTrackerInfo(
        val updateStateLink: IStateLink? = null
) {
    companion object {
    }
}
