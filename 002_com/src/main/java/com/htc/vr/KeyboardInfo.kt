/*
 * Holds nullable tracked-keyboard fields, all null by default. The companion constants are
 * distinct single bits, so they can be combined with bitwise or.
 */
package com.htc.vr

data class KeyboardInfo(
    var trackedKeyboardId: Long? = null,
    var size: Vector3? = null,
    var keyboardTrackingFlags: Long? = null,
    var name: String? = null
) {
    companion object {
        const val XR_KEYBOARD_TRACKING_EXISTS_BIT_FB: Long = 0x00000001
        const val XR_KEYBOARD_TRACKING_LOCAL_BIT_FB: Long = 0x00000002
        const val XR_KEYBOARD_TRACKING_REMOTE_BIT_FB: Long = 0x00000004
        const val XR_KEYBOARD_TRACKING_CONNECTED_BIT_FB: Long = 0x00000008
    }
}
