package com.htc.vr.client.tracker

import com.htc.vr.XrActionPath
import com.htc.vr.XrComponent
import com.htc.vr.XrIdentifier
import com.htc.vr.core.Utils

/**
 * One accessory tracker path such as "/user/tracker_htc/index0". The id is the path's place among
 * the known tracker paths, or -1 for any other path.
 */
class XRTrackerPath(val path: String) {
    val id = generateId(path)

    /**
     * The tracker's own pose, read from the accessory's sensor tracking.
     */
    val posePath = XrActionPath(path, XrIdentifier.HtcExt.Entity, XrComponent.Pose).path

    companion object {
        private val KNOWN_PATHS = listOf("/user/wrist_htc/left", "/user/wrist_htc/right") +
                (0..2).map { "/user/tracker_htc/gun$it" } +
                (0..15).map { "/user/tracker_htc/index$it" }

        /**
         * One past the last persist.accessory.tracker.path<i> that is set, among as many slots as
         * there are known tracker paths; 0 when none is set.
         */
        @JvmField
        val TRACKER_SETTINGS_MAXIMUN = (0 until KNOWN_PATHS.size).lastOrNull {
            Utils.getSystemProperties("persist.accessory.tracker.path$it") != Utils.SYETEM_PROPERTY_INVALID
        }?.plus(1) ?: 0

        @JvmStatic
        fun generateId(path: String): Int = KNOWN_PATHS.indexOf(path)
    }
}
