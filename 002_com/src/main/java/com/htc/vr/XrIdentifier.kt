/*
 * Collects the identifier strings used as the middle part of action paths, each built from a
 * shared input prefix, plus one output identifier and a check for a fixed group of them. Every
 * identifier here except Haptic starts with /input/, so XrActionPath requires a component for
 * them.
 */
package com.htc.vr

object XrIdentifier {
    /**
     * Private, so only this object and its nested objects build strings from it.
     */
    private val INPUT_PREFIX = "/input"
    object KhronosExt {
        val Gaze = "$INPUT_PREFIX/gaze_ext"
        val Pinch = "$INPUT_PREFIX/pinch_ext"
        val Poke = "$INPUT_PREFIX/poke_ext"
        val Aim_Activate = "$INPUT_PREFIX/aim_activate_ext"
        val Grasp = "$INPUT_PREFIX/grasp_ext"
    }

    object HtcExt {
        val Enter = "$INPUT_PREFIX/enter"
        val Entity = "$INPUT_PREFIX/entity_htc"
    }

    val Trackpad = "$INPUT_PREFIX/trackpad"
    val Thumbstick = "$INPUT_PREFIX/thumbstick"
    val Joystick = "$INPUT_PREFIX/joystick"
    val Trigger = "$INPUT_PREFIX/trigger"
    val Throttle = "$INPUT_PREFIX/throttle"
    val Trackball = "$INPUT_PREFIX/trackball"
    val Pedal = "$INPUT_PREFIX/pedal"
    val System = "$INPUT_PREFIX/system"
    val Dpad_Up = "$INPUT_PREFIX/dpad_up"
    val Dpad_Down = "$INPUT_PREFIX/dpad_down"
    val Dpad_Left = "$INPUT_PREFIX/dpad_left"
    val Dpad_Right = "$INPUT_PREFIX/dpad_right"
    val A = "$INPUT_PREFIX/a"
    val B = "$INPUT_PREFIX/b"
    val X = "$INPUT_PREFIX/x"
    val Y = "$INPUT_PREFIX/y"
    val Start = "$INPUT_PREFIX/start"
    val Home = "$INPUT_PREFIX/home"
    val End = "$INPUT_PREFIX/end"
    val Select = "$INPUT_PREFIX/select"
    val Volume_Up = "$INPUT_PREFIX/volume_up"
    val Volume_Down = "$INPUT_PREFIX/volume_down"
    val Mute_Mic = "$INPUT_PREFIX/mute_mic"
    val Play_Pause = "$INPUT_PREFIX/play_pause"
    val Menu = "$INPUT_PREFIX/menu"
    val View = "$INPUT_PREFIX/view"
    val Back = "$INPUT_PREFIX/back"
    val Thumbrest = "$INPUT_PREFIX/thumbrest"
    val Shoulder = "$INPUT_PREFIX/shoulder"
    val Squeeze = "$INPUT_PREFIX/squeeze"
    val Wheel = "$INPUT_PREFIX/wheel"
    val Grip = "$INPUT_PREFIX/grip"
    val Aim = "$INPUT_PREFIX/aim"

    /**
     * It sits under /output rather than the input prefix, so XrActionPath accepts it without a
     * component.
     */
    const val Haptic = "/output/haptic"

    // True if the path is one of the d-pad, volume, mute-mic or play/pause identifiers
    fun check(path: String): Boolean {
        // Builds a new set on each call and compares whole strings, so a path with a user prefix
        // or a component attached returns false.
        return setOf(
            Dpad_Up,
            Dpad_Down,
            Dpad_Left,
            Dpad_Right,
            Volume_Up,
            Volume_Down,
            Mute_Mic,
            Play_Pause
        )
            .any { it == path }
    }
}
