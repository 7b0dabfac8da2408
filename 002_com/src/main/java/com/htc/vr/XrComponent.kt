/*
 * Holds the component names that XrActionPath appends to an identifier after a slash.
 */
package com.htc.vr

object XrComponent {
    object KhronosExt {
        val Ready_Ext = "ready_ext"
    }

    const val Click = "click"
    const val Touch = "touch"
    const val Value = "value"
    const val Pose = "pose"
    const val Force = "force"
    const val Axis = "axis"
    const val Twist = "twist"
}
