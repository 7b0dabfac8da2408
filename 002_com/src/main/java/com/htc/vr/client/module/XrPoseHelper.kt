/*
 * Re-expresses a MotionTracking sample through a pose offset. The public applyRelation2 wraps the
 * sample and the offset in MotionPose records. The private overload then composes their poses and
 * carries over their velocities. The result keeps the sample's timestamp and accelerations
 * unchanged. Bits in spaceLocationFlags and spaceVelocityFlags decide which pose parts and
 * velocities take part, and applySpaceLocationFlags and applySpaceVelocityFlags build the result's
 * flags.
 */
package com.htc.vr.client.module

import com.htc.vr.MotionTracking
import com.htc.vr.core.mathutility.XrMathHelper
import com.htc.vr.ext.toVr
import com.htc.vr.ext.toXr
import com.htc.xr.Pose
import com.htc.xr.Quaternion
import com.htc.xr.Vector3

object   XrPoseHelper {
    /**
     * The offset is the pose being placed and the tracked sample is the transform it is placed
     * into. A null orientation throws IllegalArgumentException, although fromMotionTracking alone
     * would fall back to identity.
     */
    fun applyRelation2(motionTracking: MotionTracking, offset: Pose) : MotionTracking {
        if(motionTracking.orientation == null) {
            throw IllegalArgumentException("orientation is null")
        }
        val trackingPose = MotionPose.fromMotionTracking(motionTracking)
        // The offset takes the sample's location and velocity flags, so its orientation and
        // position count only where the sample's do, and its identity velocities join the sums
        // when the sample's velocity bits are set.
        val offsetPose = MotionPose(
            offset,
            Vector3.identity,
            Vector3.identity,
            motionTracking.spaceLocationFlags?:0L,
            motionTracking.spaceVelocityFlags?:0L)
        val tracking = XrPoseHelper.applyRelation2(offsetPose, trackingPose)
        // Accelerations are copied as they are; only the pose and velocities are re-expressed.
        tracking.timestamp = motionTracking.timestamp
        tracking.linearAcceleration = motionTracking.linearAcceleration
        tracking.angularAcceleration = motionTracking.angularAcceleration
        return tracking
    }

    /**
     * With R as the transform's orientation, linear velocity is R·v_pose + v_transform +
     * ω_transform × (R·p_pose), and angular velocity is the rotated pose rate plus ω_transform.
     * Each term is added only when its source's velocity bit is set, and missing terms stay 0.
     */
    private fun applyRelation2(pose: MotionPose, transform: MotionPose): MotionTracking {
        var linearVelocityValid = false
        var angularVelocityValid = false
        var lx = 0f
        var ly = 0f
        var lz = 0f
        var ax = 0f
        var ay = 0f
        var az = 0f
        if(linearVelocityValid(pose)) {
            linearVelocityValid = true
            val xlv = XrMathHelper.mathQuatRotateVec3(
                transform.pose.orientation,
                pose.linearVelocity
            )
            lx = xlv.x
            ly = xlv.y
            lz = xlv.z
        }
        if(linearVelocityValid(transform)) {
            linearVelocityValid = true
            lx += transform.linearVelocity.x
            ly += transform.linearVelocity.y
            lz += transform.linearVelocity.z
        }
        if(angularVelocityValid(pose)) {
            angularVelocityValid = true
            val xlv = XrMathHelper.mathQuatRotateVec3Derivative(
                transform.pose.orientation,
                pose.angularVelocity)
            ax = xlv.x
            ay = xlv.y
            az = xlv.z
        }
        if(angularVelocityValid(transform)) {
            // A valid transform angular velocity alone also makes linear velocity valid, because
            // the tangential term below adds to it.
            linearVelocityValid = true
            angularVelocityValid = true
            ax += transform.angularVelocity.x
            ay += transform.angularVelocity.y
            az += transform.angularVelocity.z
            // rotation of the transform adds a tangential term to the linear velocity
            val rpv = XrMathHelper.mathQuatRotateVec3(
                transform.pose.orientation,
                pose.pose.position
            )
            val vcpv = XrMathHelper.cross(transform.angularVelocity, rpv)
            lx += vcpv.x
            ly += vcpv.y
            lz += vcpv.z
        }
        // Pose parts whose location bit is clear are replaced with identity before composing, so
        // they add no rotation or translation.
        val resPose = XrMathHelper.transformPose(
            checkValidPose(transform.spaceLocationFlags, transform.pose),
            checkValidPose(pose.spaceLocationFlags, pose.pose)
        )
        // Normalizing keeps the composed orientation a unit quaternion.
        val ret = Pose(
            XrMathHelper.getNormalizedQuaternion(resPose.orientation),
            resPose.position
        )

        return MotionTracking().also {
            it.orientation = ret.orientation.toVr()
            it.position = ret.position.toVr()
            it.spaceLocationFlags =
                    applySpaceLocationFlags(pose.spaceLocationFlags, transform.spaceLocationFlags)
            it.spaceVelocityFlags =
                    applySpaceVelocityFlags(linearVelocityValid, angularVelocityValid)
            // Velocities stay unset when no term was valid, which matches the clear velocity flag
            // bits.
            if(linearVelocityValid) {
                it.linearVelocity = com.htc.vr.Vector3(lx, ly, lz)
            }
            if(angularVelocityValid) {
                it.angularVelocity = com.htc.vr.Vector3(ax, ay, az)
            }
        }
    }

    /**
     * Bit 1 decides the orientation and bit 2 the position. For example, flag 1 keeps the
     * orientation but swaps the position for Vector3.identity.
     */
    private fun checkValidPose(flag: Long, pose: Pose): Pose {
        val ori = Quaternion.identity
        val pos = Vector3.identity

        return Pose(
            if (flag.has(1)) pose.orientation else ori,
            if (flag.has(2)) pose.position else pos
        )
    }

    /**
     * Bit 1 of spaceVelocityFlags marks linear velocity valid; bit 2, checked below, marks angular
     * velocity.
     */
    private fun linearVelocityValid(data: MotionPose): Boolean {
        return data.spaceVelocityFlags.has(1)
    }

    private fun angularVelocityValid(data: MotionPose): Boolean {
        return data.spaceVelocityFlags.has(2)
    }

    private data class MotionPose(
        var pose:Pose = Pose.identity,
        var linearVelocity:Vector3 = Vector3.identity,
        var angularVelocity:Vector3 = Vector3.identity,
        var spaceLocationFlags: Long = 0,
        var spaceVelocityFlags: Long = 0) {
        companion object {
            /**
             * Null fields fall back to identity values and null flags to 0, so missing data reads
             * as invalid.
             */
            fun fromMotionTracking(data: MotionTracking): MotionPose {
                return MotionPose(
                    Pose(
                        data.orientation?.toXr()?:Quaternion.identity,
                        data.position?.toXr()?:Vector3.identity),
                    data.linearVelocity?.toXr()?:Vector3.identity,
                    data.angularVelocity?.toXr()?:Vector3.identity,
                    data.spaceLocationFlags?:0,
                    data.spaceVelocityFlags?:0
                )
            }
        }
    }

    //tracker location
    fun applySpaceLocationFlags(flags1: Long, flags2: Long): Long {
        // Bits 1 and 2 remain only if both inputs set them, while bits 4 and 8 remain if either
        // input sets them. For example, flags1 = 7 and flags2 = 9 give 1 + 4 + 8 = 13.
        var ret = 0L
        if (flags1.has(1) && flags2.has(1)) {
            ret = ret or 1
        }
        if (flags1.has(2) && flags2.has(2)) {
            ret = ret or (1L shl 1)
        }
        if (flags1.has(4) || flags2.has(4)) {
            ret = ret or (1 shl 2).toLong()
        }
        if (flags1.has(8) || flags2.has(8)) {
            ret = ret or (1 shl 3).toLong()
        }
        return ret
    }

    //tracker velocity
    fun applySpaceVelocityFlags(flags1: Boolean, flags2: Boolean): Long {
        // Bit 1 marks linear and bit 2 angular velocity valid, so (true, false) gives 1 and (true,
        // true) gives 3.
        var ret = 0L
        if (flags1) {
            ret = ret or 1
        }
        if (flags2) {
            ret = ret or (1 shl 1).toLong()
        }
        return ret
    }
}
