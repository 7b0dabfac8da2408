/*
 * Checks XrMathHelper's pose arithmetic (composing poses, transforming points and inverting) on a
 * pose that turns a quarter about z and then moves by (1, 2, 3).
 */
package com.htc.vr.core.mathutility

import com.htc.xr.Pose
import com.htc.xr.Quaternion
import com.htc.xr.Vector3
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.math.sqrt

@RunWith(RobolectricTestRunner::class)
class XrMathHelperTest {
    /**
     * √0.5 is cos 45°. A quaternion with z and w both equal to it is a 90° turn about z.
     */
    private val cos45 = sqrt(0.5f)
    // a quarter turn about z, then a move by (1, 2, 3)
    private val quarterTurn = Pose(Quaternion(0f, 0f, cos45, cos45), Vector3(1f, 2f, 3f))

    /**
     * Compares each component within 1e-5, since the rotation math leaves float rounding.
     */
    private fun assertNear(expected: Vector3, actual: Vector3) {
        assertEquals(expected.x, actual.x, 1e-5f)
        assertEquals(expected.y, actual.y, 1e-5f)
        assertEquals(expected.z, actual.z, 1e-5f)
    }

    @Test
    fun transformRotatesThenMoves() {
        // The inner pose's position (1, 0, 0) turns to (0, 1, 0) and then moves by (1, 2, 3),
        // giving (1, 3, 3).
        val pose = XrMathHelper.transformPose(quarterTurn, Pose(Quaternion(0f, 0f, cos45, cos45), Vector3(1f, 0f, 0f)))
        assertNear(Vector3(1f, 3f, 3f), pose.position)
        // two quarter turns about z make a half turn
        assertEquals(1f, pose.orientation.z, 1e-5f)
        // w of a half turn is cos 90°, which is 0.
        assertEquals(0f, pose.orientation.w, 1e-5f)
    }

    @Test
    fun inverseUndoesThePose() {
        val inverse = XrMathHelper.getInvertedPose(quarterTurn)
        val point = Vector3(0.5f, -4f, 2f)
        // Mapping a point by the pose and then by its inverse returns the point within tolerance.
        assertNear(point, XrMathHelper.transformPoint(inverse, XrMathHelper.transformPoint(quarterTurn, point)))
        // The inverse composed with the pose should give the identity: position Vector3.identity
        // and unit w.
        val both = XrMathHelper.transformPose(inverse, quarterTurn)
        assertNear(Vector3.identity, both.position)
        assertEquals(1f, both.orientation.w, 1e-5f)
        // Inverting the identity gives it back exactly, compared with equals rather than a
        // tolerance.
        assertEquals(Pose.identity, XrMathHelper.getInvertedPose(Pose.identity))
    }
}
