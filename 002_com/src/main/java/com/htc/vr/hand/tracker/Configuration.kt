/*
 * Describes which pose fields a hand tracker supports for each joint, plus an optional pinch
 * strength threshold. Each read of identity builds a new default map. In that map the wrist gets
 * position and rotation, and every listed finger joint gets position only.
 */
package com.htc.vr.hand.tracker

import com.htc.vr.hand.JointName
import java.io.Serializable

/**
 * pinchStrengthThreshold stays null unless a caller sets it, as identity does not.
 */
data class Configuration(
        var supportedJoint: Map<JointName, JointAttribute> = mapOf(),
        var pinchStrengthThreshold: Float? = null
) {
    /**
     * Because supportedFiled is an array, the generated equals and hashCode compare it by
     * identity, not by content.
     */
    data class JointAttribute(
            val supportedFiled: Array<ValidFiled> = arrayOf()
    ) : Serializable

    /**
     * Each field carries a fixed integer code, 0 for POSITION and 1 for ROTATION.
     */
    enum class ValidFiled(val value: Int) {
        POSITION(0),
        ROTATION(1),
    }

    companion object {
        /**
         * One instance is shared by every position-only entry in identity, so all those entries
         * hold the same array.
         */
        val suppotedPosition = JointAttribute(arrayOf(ValidFiled.POSITION))

        /**
         * The map has 21 entries: WRIST with both fields, then four joints each for thumb, index,
         * middle, ring and pinky, all position only.
         */
        @JvmStatic
        val identity: Configuration
            get() = Configuration(
                    mapOf(
                            JointName.WRIST to JointAttribute(arrayOf(ValidFiled.POSITION, ValidFiled.ROTATION)),
                            JointName.THUMB_JOINT0 to suppotedPosition,
                            JointName.THUMB_JOINT1 to suppotedPosition,
                            JointName.THUMB_JOINT2 to suppotedPosition,
                            JointName.THUMB_TIP to suppotedPosition,
                            JointName.INDEX_JOINT1 to suppotedPosition,
                            JointName.INDEX_JOINT2 to suppotedPosition,
                            JointName.INDEX_JOINT3 to suppotedPosition,
                            JointName.INDEX_TIP to suppotedPosition,
                            JointName.MIDDLE_JOINT1 to suppotedPosition,
                            JointName.MIDDLE_JOINT2 to suppotedPosition,
                            JointName.MIDDLE_JOINT3 to suppotedPosition,
                            JointName.MIDDLE_TIP to suppotedPosition,
                            JointName.RING_JOINT1 to suppotedPosition,
                            JointName.RING_JOINT2 to suppotedPosition,
                            JointName.RING_JOINT3 to suppotedPosition,
                            JointName.RING_TIP to suppotedPosition,
                            JointName.PINKY_JOINT1 to suppotedPosition,
                            JointName.PINKY_JOINT2 to suppotedPosition,
                            JointName.PINKY_JOINT3 to suppotedPosition,
                            JointName.PINKY_TIP to suppotedPosition,
                    )
            )
    }
}
