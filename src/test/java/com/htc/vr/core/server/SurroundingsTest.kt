/*
 * Binds a VRClient to VRRuntime with bindToRuntime and drives ARDeviceModule, SceneModule and the
 * client's scene API against the services VRRuntime serves, then checks the results against what
 * those services hold. The first test reads an AR frame and the floor plane; the second makes an
 * anchor from a hit result, creates, lists and destroys a named spatial anchor, and reads an ArUco
 * marker. vr_jni is loaded in the constructor, before any module is made.
 */
package com.htc.vr.core.server

import android.os.Looper
import com.htc.vr.client.VRClient
import com.htc.vr.core.IARDeviceManager
import com.google.flatbuffers.FlatBufferBuilder
import com.htc.vr.fbs.ARAnchorBuffer
import com.htc.vr.fbs.ARFrameBuffer
import com.htc.vr.fbs.ARHitResultBuffer
import com.htc.vr.scene.VRScene.MarkerObserverTarget
import com.htc.vr.scene.VRScene.ScenePerceptionState
import com.htc.vr.scene.VRScene.ScenePerceptionTarget
import com.htc.xr.Pose
import com.htc.xr.Quaternion
import com.htc.xr.Vector3
import com.htc.vr.sdk.ARDeviceModule
import com.htc.vr.sdk.SceneModule
import java.nio.ByteBuffer
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SurroundingsTest {
    init {
        // As VRActivityDelegate loads it for the native side that drives these modules.
        System.loadLibrary("vr_jni")
    }

    @OptIn(ExperimentalStdlibApi::class)
    @Test
    fun arFramesAndTheFloorComeFromTheRuntime() {
        val app = RuntimeEnvironment.getApplication()
        val client = bindToRuntime(app)

        val ar = ARDeviceModule(client)
        assertTrue(ar.registerARClient())
        assertTrue(ar.startARFromNative())
        // 0 means the frame update succeeded; getARData then returns the bytes of the frame as a
        // FlatBuffer.
        assertEquals(0, ar.updateARFrame())
        val frame = ARFrameBuffer.getRootAsARFrameBuffer(ByteBuffer.wrap(ar.getARData()!!))
        val served = VRRuntime.clientService.services[IARDeviceManager::class.java.canonicalName] as ARDevices
        // The frame's client field must equal the id that the runtime's AR service keeps for its
        // one registered client.
        assertEquals(served.clients.values.single(), frame.client())
        ar.stopARFromNative()
        assertTrue(ar.unregisterARClient())

        val scene = SceneModule(client, null, app)
        assertEquals(0, scene.startScene())
        assertEquals(0, scene.startScenePerception(ScenePerceptionTarget.PLANE_2D.ordinal))
        val count = IntArray(1)
        val height = FloatArray(1)
        // With room for 0 planes nothing is returned, but count is filled: here 1, the floor.
        assertNull(scene.getScenePlanes(Int.MAX_VALUE, Int.MAX_VALUE, 0, count, height))
        assertEquals(1, count[0])
        // Asking again with room for exactly count planes returns the bytes.
        assertNotNull(scene.getScenePlanes(Int.MAX_VALUE, Int.MAX_VALUE, 1, count, height))
        val state = IntArray(1)
        assertEquals(0, scene.getScenePerceptionState(ScenePerceptionTarget.PLANE_2D.ordinal, state))
        // The perception of 2D planes reports COMPLETED through state[0].
        assertEquals(ScenePerceptionState.COMPLETED.ordinal, state[0])
    }

    @Test
    fun anchorsAndMarkersComeFromTheRuntime() {
        val client = bindToRuntime(RuntimeEnvironment.getApplication())

        val ar = ARDeviceModule(client)
        assertTrue(ar.registerARClient())
        val hit = FlatBufferBuilder().run {
            ARHitResultBuffer.startARHitResultBuffer(this)
            // The last four floats go to the pose's quaternion as w, x, y, z: w is 0.8 and y is
            // 0.6, which the anchor read below must keep.
            ARHitResultBuffer.addHitPose(this, com.htc.vr.fbs.Pose.createPose(this, 0.5f, 0f, -2f, 0.8f, 0f, 0.6f, 0f))
            finish(ARHitResultBuffer.endARHitResultBuffer(this))
            sizedByteArray()
        }
        val anchor = ar.getARAnchorByHitResult(hit)!!
        val quaternion = ARAnchorBuffer.getRootAsARAnchorBuffer(ByteBuffer.wrap(anchor)).pose().quaternion()
        // The anchor's orientation is the hit's: w 0.8 and y 0.6.
        assertEquals(0.8f to 0.6f, quaternion.w() to quaternion.y())
        assertTrue(ar.detachARAnchor(anchor))

        val scene = client.scene!!
        assertTrue(scene.start())
        val pose = Pose(Quaternion(0f, 0.6f, 0f, 0.8f), Vector3(0.5f, 0.7f, -2f))
        val desk = scene.createSpatialAnchor(pose, "desk")
        // The anchor is listed right after creation, and its pose and name come back as given.
        assertEquals(listOf(desk), scene.enumerateSpatialAnchors())
        assertEquals(pose to "desk", desk.state.pose to desk.name)
        scene.destroySpatialAnchor(desk)
        assertTrue(scene.enumerateSpatialAnchors().isEmpty())
        // Destroying on the client side also empties the runtime's scene, so no anchor stays
        // behind.
        assertTrue(VRRuntime.clientService.served<Scene>().anchors.isEmpty())

        val observer = scene.startMarkerObserver(MarkerObserverTarget.ARUCO)
        assertTrue(observer.startMarkerDetection(true))
        // The one ArUco marker the runtime reports sits 1 unit along negative z.
        assertEquals(-1f, observer.arucoMarkers.single().motionTracking!!.position!!.z)
    }
}
