/*
 * Holds gesture capabilities as integers; identity builds a fresh, empty configuration on every
 * access.
 */
package com.htc.vr.hand.gesture

data class Configuration(
    var capabilities: Array<Int> = arrayOf()
) {
    companion object {
        @JvmStatic
        val identity: Configuration
            get() = Configuration(
                arrayOf()
            )
    }
}
