package com.htc.vr

object XrUser {
    object HtcExt {
        /**
         * User path of the left hand (HTC extension).
         */
        val Hand_Left = "/user/hand_htc/left"
        /**
         * User path of the right hand (HTC extension).
         */
        val Hand_Right = "/user/hand_htc/right"
        /**
         * User path of the left wrist (HTC extension).
         */
        val Wrist_Left = "/user/wrist_htc/left"
        /**
         * User path of the right wrist (HTC extension).
         */
        val Wrist_Right = "/user/wrist_htc/right"
    }
    object KhronosExt {
        /**
         * User path of the eyes (Khronos extension).
         */
        val Eyes = "/user/eyes_ext"
    }

    /**
     * Standard hand paths; the HtcExt hand and wrist paths are separate and never returned by
     * convert.
     */
    val Left = "/user/hand/left"
    val Right = "/user/hand/right"
    val Head = "/user/head"
    val Gamepad = "/user/gamepad"

    /**
     * Only Left, Right, Head and Gamepad map to a path; any other type throws
     * IllegalArgumentException.
     */
    fun convert(device: Device.Type) : String = when(device) {
        Device.Type.Left -> Left
        Device.Type.Right -> Right
        Device.Type.Head -> Head
        Device.Type.Gamepad -> Gamepad
        else -> throw IllegalArgumentException("support $device")
    }
}
