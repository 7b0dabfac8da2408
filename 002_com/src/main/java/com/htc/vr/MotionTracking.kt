package com.htc.vr

/**
 * Vector and quaternion fields stay null until set. Each flag field is an OR of the companion
 * masks. For example, spaceLocationFlags 0x3 means orientation and position are valid but neither
 * is tracked.
 */
data class MotionTracking (
    var position: Vector3? = null,
    var orientation: Quaternion? = null,
    var linearVelocity: Vector3? = null,
    var angularVelocity: Vector3? = null,
    var linearAcceleration: Vector3? = null,
    var angularAcceleration: Vector3? = null,
    var timestamp: Long = 0,
    var spaceLocationFlags: Long? = null,
    var spaceVelocityFlags: Long? = null
) {
    /**
     * Velocity masks reuse the values 0x1 and 0x2 of the location masks. Test location bits only
     * against spaceLocationFlags and velocity bits only against spaceVelocityFlags.
     */
    companion object {
        /**
         ** Bit mask indicating that orientation contains valid data.
         ** Corresponds to XrSpaceLocationFlagBits of XrSpaceLocationFlags in the OpenXR specification.
         */
        const val XR_SPACE_LOCATION_ORIENTATION_VALID_BIT: Long = 0x00000001;

        /**
         ** Bit mask indicating that position contains valid data.
         ** Corresponds to XrSpaceLocationFlagBits of XrSpaceLocationFlags in the OpenXR specification.
         */
        const val XR_SPACE_LOCATION_POSITION_VALID_BIT: Long = 0x00000002;

        /**
         ** Bit mask indicating that orientation contains data which has been updated
         ** from the pose sensing devices on the current frame. Otherwise, either the
         ** quality of the data has degraded to the point that it is an estimated value,
         ** or the data is reused from the prior sample in time.
         ** Corresponds to XrSpaceLocationFlagBits of XrSpaceLocationFlags in the OpenXR specification.
         */
        const val XR_SPACE_LOCATION_ORIENTATION_TRACKED_BIT: Long = 0x00000004;

        /**
         ** Bit mask indicating that position contains data which has been
         ** updated from the pose sensing devices on the current frame. Otherwise, either
         ** the quality of the data has degraded to the point that it is an estimated value,
         ** or the data is reused from the prior sample in time.
         ** Corresponds to XrSpaceLocationFlagBits of XrSpaceLocationFlags in the OpenXR specification.
         */
        const val XR_SPACE_LOCATION_POSITION_TRACKED_BIT: Long = 0x00000008;

        /**
         ** Bit mask indicating that linearVelocity contains valid data.
         ** Corresponds to XrSpaceVelocityFlagBits of XrSpaceVelocityFlags in the OpenXR specification.
         */
        const val XR_SPACE_VELOCITY_LINEAR_VALID_BIT: Long = 0x00000001;

        /**
         ** Bit mask indicating that angularVelocity contains valid data.
         ** Corresponds to XrSpaceVelocityFlagBits of XrSpaceVelocityFlags in the OpenXR specification.
         */
        const val XR_SPACE_VELOCITY_ANGULAR_VALID_BIT: Long = 0x00000002;
    }
}
