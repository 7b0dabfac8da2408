/*
 * Provides stateless quaternion, pose and rotation-matrix math for XR tracking data, plus checks
 * that tracked values are finite and flagged valid. Composing or inverting a pose turns its
 * orientation into a 3x3 matrix through quatToRotationMatrix and combines quaternions through
 * multiplyOrientation or getConjugateQuaternion. The pose checks build on the finite and identity
 * tests below them. There is no shared mutable state, so calls can happen in any order and from
 * any thread.
 */
package com.htc.vr.core.mathutility

import android.renderscript.Matrix3f
import android.util.Log

import com.htc.vr.MotionTracking
import com.htc.xr.Pose
import com.htc.xr.Quaternion
import com.htc.xr.Vector3

object XrMathHelper {
    /**
     * Tolerance on the quaternion norm that validateQuaternion accepts as unit length.
     */
    val FLOAT_EPSILON = 1e-4f

    /**
     * Builds the rotation matrix of the quaternion, with the first index read as the row, as
     * transformPoint and getInvertedPose read it; every entry is scaled by k so a non-unit
     * quaternion still gives a pure rotation.
     */
    fun quatToRotationMatrix(quat: Quaternion): Matrix3f {
        val r = Matrix3f()
        val x_2 = quat.x * quat.x
        val y_2 = quat.y * quat.y
        val z_2 = quat.z * quat.z
        val w_2 = quat.w * quat.w
        // An all-zero quaternion makes k infinite, so the diagonal and off-diagonal entries become
        // NaN.
        val k = 1 / (x_2 + y_2 + z_2 + w_2)
        r.set(0, 0, (+x_2 - y_2 - z_2 + w_2) * k)
        r.set(1, 1, (-x_2 + y_2 - z_2 + w_2) * k)
        r.set(2, 2, (-x_2 - y_2 + z_2 + w_2) * k)
        r.set(1, 0, ((quat.x * quat.y + quat.z * quat.w) * 2.0 * k).toFloat())
        r.set(0, 1, ((quat.x * quat.y - quat.z * quat.w) * 2.0 * k).toFloat())
        r.set(2, 0, ((quat.x * quat.z - quat.y * quat.w) * 2.0 * k).toFloat())
        r.set(0, 2, ((quat.x * quat.z + quat.y * quat.w) * 2.0 * k).toFloat())
        r.set(2, 1, ((quat.y * quat.z + quat.x * quat.w) * 2.0 * k).toFloat())
        r.set(1, 2, ((quat.y * quat.z - quat.x * quat.w) * 2.0 * k).toFloat())
        return r
    }

    /**
     * Composes two poses: the orientation is transform then pose, and pose's position is rotated
     * by transform and then shifted by transform's position.
     */
    fun transformPose(transform: Pose, pose: Pose): Pose {
        return Pose(multiplyOrientation(transform.orientation, pose.orientation),
                transformPoint(transform, pose.position))
    }

    /**
     * Applies the rigid transform as R times point plus translation.
     */
    fun transformPoint(transform: Pose, point: Vector3): Vector3 {
        val um = quatToRotationMatrix(transform.orientation)
        val x = um.get(0, 0) * point.x + um.get(0, 1) * point.y + um.get(0, 2) * point.z
        val y = um.get(1, 0) * point.x + um.get(1, 1) * point.y + um.get(1, 2) * point.z
        val z = um.get(2, 0) * point.x + um.get(2, 1) * point.y + um.get(2, 2) * point.z
        return Vector3(x + transform.position.x,
                y + transform.position.y,
                z + transform.position.z)
    }

    /**
     * Hamilton product o1*o2, so o2's rotation is applied first when the result rotates a vector.
     */
    fun multiplyOrientation(o1: Quaternion, o2: Quaternion): Quaternion {
        // Identity shortcut: a w of -1 counts as identity, so the result can differ in sign from
        // the full product but gives the same rotation.
        if (checkQuaternionIdentity(o2)) {
            return o1
        }
        if (checkQuaternionIdentity(o1)) {
            return o2
        }
        val w = o1.w * o2.w - o1.x * o2.x - o1.y * o2.y - o1.z * o2.z
        val x = o1.w * o2.x + o1.x * o2.w + o1.y * o2.z - o1.z * o2.y
        val y = o1.w * o2.y + o1.y * o2.w + o1.z * o2.x - o1.x * o2.z
        val z = o1.w * o2.z + o1.z * o2.w + o1.x * o2.y - o1.y * o2.x
        return Quaternion(x, y, z, w)
    }

    /**
     * Divides each component by the length; a zero quaternion yields NaN components.
     */
    fun getNormalizedQuaternion(q: Quaternion): Quaternion {
        val norm = getNorm(q)
        return Quaternion((q.x / norm).toFloat(),
                (q.y / norm).toFloat(),
                (q.z / norm).toFloat(),
                (q.w / norm).toFloat())
    }

    /**
     * Computes the length in double, then rounds it through float so comparisons behave at float
     * precision.
     */
    private fun getNorm(q: Quaternion): Double {
        val norm = Math.sqrt((q.w * q.w + q.x * q.x + q.y * q.y + q.z * q.z).toDouble())
        return norm.toFloat().toDouble()
    }

    /**
     * Inverse is (conjugate, -R^T p). Example: 90 degrees about z with position (1,0,0) gives the
     * conjugate rotation and R(-90z)(1,0,0) = (0,-1,0), negated to (0,1,0).
     */
    fun getInvertedPose(pose: Pose): Pose {
        if (checkPoseIdentity(pose)) {
            return Pose.identity
        }

        val orientation = getConjugateQuaternion(pose.orientation)
        val point = pose.position
        val um = quatToRotationMatrix(orientation)
        val position = Vector3(-(um.get(0, 0) * point.x + um.get(0, 1) * point.y + um.get(0, 2) * point.z),
                -(um.get(1, 0) * point.x + um.get(1, 1) * point.y + um.get(1, 2) * point.z),
                -(um.get(2, 0) * point.x + um.get(2, 1) * point.y + um.get(2, 2) * point.z))
        return Pose(orientation, position)
    }

    /**
     * For a unit quaternion the conjugate is the inverse rotation; for any nonzero quaternion it
     * gives the reverse rotation once turned into a matrix.
     */
    fun getConjugateQuaternion(q: Quaternion): Quaternion {
        return Quaternion(-q.x, -q.y, -q.z, q.w)
    }

    /**
     * True only when the norm lies within FLOAT_EPSILON of 1 and checkQuaternionAllFinite passes;
     * a NaN norm slips past the range test but fails the finite test.
     */
    fun validateQuaternion(q: Quaternion): Boolean {
        val norm = getNorm(q)
        return (!(norm > 1.0f + FLOAT_EPSILON || norm < 1.0f - FLOAT_EPSILON)
                && checkQuaternionAllFinite(q))
    }

    /**
     * Checks position and orientation separately without stopping early, so both warnings can be
     * logged for one pose.
     */
    fun checkPoseValidate(p: Pose): Boolean {
        var res = true
        if (!checkVector3AllFinite(p.position)) {
            res = false
            Log.w("[XrMathHelper]", "(" + p.position.x + ", " + p.position.y +
                    ", " + p.position.z + ") position is not valid")
        }

        if (!checkQuaternionAllFinite(p.orientation)) {
            res = false
            Log.w("[XrMathHelper]", "(" + p.orientation.x + ", " + p.orientation.y
                    + ", " + p.orientation.z + ", " + p.orientation.w + ") orientation is not valid")
        }
        return res
    }

    fun checkVector3AllFinite(vector3: Vector3): Boolean {
        return if (vector3.x.isInfinite() || vector3.x.isNaN()
                || vector3.y.isInfinite() || vector3.y.isNaN()
                || vector3.z.isInfinite() || vector3.z.isNaN()) {
            false
        } else true
    }

    /**
     * Besides rejecting NaN and infinity, returns false when w is exactly zero, so a 180-degree
     * rotation such as (1,0,0,0) fails here and in the callers that use this check.
     */
    fun checkQuaternionAllFinite(quat: Quaternion): Boolean {
        return if (quat.w == 0.0f) {
            false
        } else if (quat.x.isInfinite() || quat.x.isNaN()
                || quat.y.isInfinite() || quat.y.isNaN()
                || quat.z.isInfinite() || quat.z.isNaN()
                || quat.w.isInfinite() || quat.w.isNaN()) {
            false
        } else true
    }

    /**
     * True for zero position and an identity orientation of either sign; any NaN component fails,
     * since NaN equals nothing.
     */
    fun checkPoseIdentity(p: Pose): Boolean {
        return (p.position.x == 0.0f || p.position.x == -0.0f)
                && (p.position.y == 0.0f || p.position.y == -0.0f)
                && (p.position.z == 0.0f || p.position.z == -0.0f)
                && (p.orientation.x == 0.0f || p.orientation.x == -0.0f)
                && (p.orientation.y == 0.0f || p.orientation.y == -0.0f)
                && (p.orientation.z == 0.0f || p.orientation.z == -0.0f)
                && (p.orientation.w == 1.0f || p.orientation.w == -1.0f)
    }

    fun checkQuaternionIdentity(p: Quaternion): Boolean {
        return (p.x == 0.0f || p.x == -0.0f)
                && (p.y == 0.0f || p.y == -0.0f)
                && (p.z == 0.0f || p.z == -0.0f)
                && (p.w == 1.0f || p.w == -1.0f)
    }

    /**
     * Requires both the orientation and the position valid bits; `and` binds tighter than `==`, so
     * each bit is masked before it is compared, and null flags count as invalid.
     */
    fun checkMotionTrackingFlag(motionTracking: MotionTracking): Boolean {
        return if (motionTracking.spaceLocationFlags == null) {
            false
        } else motionTracking.spaceLocationFlags!! and
                MotionTracking.XR_SPACE_LOCATION_ORIENTATION_VALID_BIT ==
                MotionTracking.XR_SPACE_LOCATION_ORIENTATION_VALID_BIT
                && motionTracking.spaceLocationFlags!! and
                MotionTracking.XR_SPACE_LOCATION_POSITION_VALID_BIT ==
                MotionTracking.XR_SPACE_LOCATION_POSITION_VALID_BIT
    }

    /**
     * Expanded form of q v q*, with no normalization, so a non-unit q also scales the result by
     * its squared length. Example: q = (0,0,0.707,0.707) and v = (1,0,0) give (0,1,0).
     */
    fun mathQuatRotateVec3(quat: Quaternion, v: Vector3): Vector3 {
        val ww = quat.w * quat.w
        val xx = quat.x * quat.x
        val yy = quat.y * quat.y
        val zz = quat.z * quat.z
        val wx = quat.w * quat.x
        val wy = quat.w * quat.y
        val wz = quat.w * quat.z
        val xy = quat.x * quat.y
        val xz = quat.x * quat.z
        val yz = quat.y * quat.z
        return Vector3(v.x * ww + 2 * wy * v.z - 2 * wz * v.y +
                xx * v.x + 2 * xy * v.y + 2 * xz * v.z - zz * v.x - yy * v.x, 2 * xy * v.x
                + yy * v.y + 2 * yz * v.z + 2 * wz * v.x - zz * v.y + ww * v.y - 2 * wx * v.z - xx * v.y,
                2 * xz * v.x + 2 * yz * v.y + zz * v.z - 2 * wy * v.x - yy * v.z + 2 * wx * v.y - xx * v.z + ww * v.z)
    }

    /**
     * Rotates the vector by embedding it as a pure quaternion with w = 0 and computing q d q*; the
     * vector part of the result is the rotated vector.
     */
    fun mathQuatRotateVec3Derivative(quat: Quaternion, deriv: Vector3): Vector3 {
        val derivativeQuat = Quaternion(deriv.x, deriv.y, deriv.z, 0.0f)
        val quatConjugate = XrMathHelper.getConjugateQuaternion(quat)
        val product1 = XrMathHelper.multiplyOrientation(quat, derivativeQuat)
        val product2 = XrMathHelper.multiplyOrientation(product1, quatConjugate)
        return Vector3(product2.x, product2.y, product2.z)
    }

    /**
     * Right-handed cross product, for example (1,0,0) x (0,1,0) = (0,0,1).
     */
    fun cross(a: Vector3, b: Vector3): Vector3 {
        return Vector3(a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z, a.x * b.y - a.y * b.x)
    }

    //Do not use Euler angles
    fun EulerToMatrix(yaw: Double, pitch: Double, roll: Double): Matrix3f {
        // Angles are in radians; reading the first index as the row, the matrix equals Ry(yaw)
        // Rz(roll) Rx(pitch), so pitch about x is applied first; all three at zero give the
        // identity.
        val m = Matrix3f()

        val cosYaw = Math.cos(yaw)
        val sinYaw = Math.sin(yaw)

        val cosRoll = Math.cos(roll)
        val sinRoll = Math.sin(roll)

        var cosPitch = Math.cos(pitch)
        var sinPitch = Math.sin(pitch)

        m.set(0, 0, (cosYaw * cosRoll).toFloat())
        m.set(0, 1, (sinYaw * sinPitch - cosYaw * sinRoll * cosPitch).toFloat())
        m.set(0, 2, (cosYaw * sinRoll * sinPitch + sinYaw * cosPitch).toFloat())
        m.set(1, 0, sinRoll.toFloat())
        m.set(1, 1, (cosRoll * cosPitch).toFloat())
        m.set(1, 2, (-cosRoll * sinPitch).toFloat())
        m.set(2, 0, (-sinYaw * cosRoll).toFloat())
        m.set(2, 1, (sinYaw * sinRoll * cosPitch + cosYaw * sinPitch).toFloat())
        m.set(2, 2, (-sinYaw * sinRoll * sinPitch + cosYaw * cosPitch).toFloat())

        return m
    }

    /**
     * Extracts a quaternion by dividing by the largest of w, x, y and z to keep precision; w = 1
     * and x = y = z = 0 remain if no branch assigns them.
     */
    fun MatrixToQuat(matrix: Matrix3f): Quaternion {
        var w = 1f
        var x = 0f
        var y = 0f
        var z = 0f
        val trace = matrix.get(0, 0) + matrix.get(1, 1) + matrix.get(2, 2)
        // Example: the identity has a trace of 3, so s = 0.5/2 = 0.25 and w = 0.25/0.25 = 1, with
        // x, y and z all 0.
        if (trace > 0) {
            val s = 0.5f / Math.sqrt((trace + 1.0f).toDouble()).toFloat()
            w = 0.25f / s
            x = (matrix.get(2, 1) - matrix.get(1, 2)) * s
            y = (matrix.get(0, 2) - matrix.get(2, 0)) * s
            z = (matrix.get(1, 0) - matrix.get(0, 1)) * s
        } else {
            // Picks the largest diagonal entry; s equals four times that component. Example:
            // diag(1,-1,-1) gives s = 2*sqrt(4) = 4, so x = 1 and w = y = z = 0. Ties fall through
            // to the later branches, for example diag(-1,-1,1) gives z = 1.
            if (matrix.get(0, 0) > matrix.get(1, 1) && matrix.get(0, 0) > matrix.get(2, 2)) {
                val s = 2.0f * Math.sqrt((matrix.get(0, 0) + 1.0f - matrix.get(1, 1) - matrix.get(2, 2)).toDouble())
                // If s is zero or NaN, the identity defaults are kept rather than dividing by it.
                if (s > 0) {
                    w = ((matrix.get(2, 1) - matrix.get(1, 2)) / s).toFloat()
                    x = 0.25f * s.toFloat()
                    y = ((matrix.get(0, 1) + matrix.get(1, 0)) / s).toFloat()
                    z = ((matrix.get(0, 2) + matrix.get(2, 0)) / s).toFloat()
                }
            } else if (matrix.get(1, 1) > matrix.get(2, 2)) {
                val s = 2.0f * Math.sqrt((matrix.get(1, 1) + 1.0f - matrix.get(0, 0) - matrix.get(2, 2)).toDouble())
                if (s > 0) {
                    w = ((matrix.get(0, 2) - matrix.get(2, 0)) / s).toFloat()
                    x = ((matrix.get(0, 1) + matrix.get(1, 0)) / s).toFloat()
                    y = 0.25f * s.toFloat()
                    z = ((matrix.get(1, 2) + matrix.get(2, 1)) / s).toFloat()
                }
            } else {
                val s = 2.0f * Math.sqrt((matrix.get(2, 2) + 1.0f - matrix.get(0, 0) - matrix.get(1, 1)).toDouble())
                if (s > 0) {
                    w = ((matrix.get(1, 0) - matrix.get(0, 1)) / s).toFloat()
                    x = ((matrix.get(0, 2) + matrix.get(2, 0)) / s).toFloat()
                    y = ((matrix.get(1, 2) + matrix.get(2, 1)) / s).toFloat()
                    z = 0.25f * s.toFloat()
                }
            }
        }
        return Quaternion(x, y, z, w)
    }
}
