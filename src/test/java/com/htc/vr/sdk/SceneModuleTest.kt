package com.htc.vr.sdk

import com.google.flatbuffers.Table
import com.htc.vr.MotionTracking
import com.htc.vr.Quaternion
import com.htc.vr.Vector3
import com.htc.vr.component.scene.IVRMarkerObserver
import com.htc.vr.component.scene.IVRScene
import com.htc.vr.component.scene.IVRSceneClient
import com.htc.vr.component.scene.IVRScenePerception
import com.htc.vr.component.scene.IVRSpatialAnchor
import com.htc.vr.core.ICallback
import com.htc.vr.core.scene.VRScenePerceptionLink
import com.htc.vr.fbs.RawMotionTracking
import com.htc.vr.fbs.convertTo
import com.htc.vr.scene.VRScene.Extent2D
import com.htc.vr.scene.VRScene.ScenePerceptionTarget
import com.htc.vr.scene.VRScene.ScenePlane
import com.htc.vr.scene.VRScene.ScenePlaneLabel
import com.htc.vr.scene.VRScene.ScenePlaneType
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SceneModuleTest {
    private val planes = arrayOf(
        ScenePlane(UUID(1, 2), UUID(3, 4), 7L,
            MotionTracking(Vector3(1f, 2f, 3f), Quaternion(0f, 0f, 0f, 1f), timestamp = 99L, spaceLocationFlags = 3L),
            Extent2D(2f, 0.5f), ScenePlaneType.values().last().ordinal, ScenePlaneLabel.values().last().ordinal),
        ScenePlane(UUID(5, 6), extent = Extent2D(1f, 1f)),
    )

    /** The runtime's side: a scene whose plane perception publishes [planes] on its state link */
    private val served = VRScenePerceptionLink().also { it.scenePlanes = planes }
    private val perception = object : IVRScenePerception.Stub() {
        override fun getStateLink() = served.stateLink
        override fun getSceneMeshBuffer(id: Long) = null
    }
    private val sceneClient = object : IVRSceneClient.Stub() {
        override fun start() = true
        override fun stop() {}
        override fun close() {}
        override fun startPerception(target: Int) = perception
        override fun stopPerception(perception: IVRScenePerception) {}
        override fun createSpatialAnchor(createInfo: android.os.Bundle) = null
        override fun destroySpatialAnchor(anchor: IVRSpatialAnchor) {}
        override fun enumerateSpatialAnchors() = emptyList<android.os.IBinder>()
        override fun startMarkerObserver(target: Int) = null
        override fun stopMarkerObserver(detection: IVRMarkerObserver) {}
    }
    private val scene = object : IVRScene.Stub() {
        override fun createClient(callback: ICallback) = sceneClient
    }

    @Test
    fun planesComeBackAsFlatBuffersThatReadBackToTheSamePlanes() {
        val module = SceneModule(vrClientServing(scene), null, RuntimeEnvironment.getApplication())
        assertEquals(0, module.startScene())
        assertEquals(0, module.startScenePerception(ScenePerceptionTarget.PLANE_2D.ordinal))

        // The native caller asks for the count first, then for exactly that many planes.
        val count = IntArray(1)
        val height = FloatArray(1)
        assertNull(module.getScenePlanes(Int.MAX_VALUE, Int.MAX_VALUE, 0, count, height))
        val bytes = module.getScenePlanes(Int.MAX_VALUE, Int.MAX_VALUE, count[0], count, height)!!

        val root = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).let { FbTable(it, it.getInt(0)) }
        val readBack = root.tables(0).map {
            ScenePlane(it.uuid(0), it.uuid(1), it.long(2), it.motionTracking(3), it.extent(4), it.int(5), it.int(6))
        }
        assertEquals(planes.toList(), readBack)
    }

    /** The generated RawScenePlaneArray/RawScenePlane only build; this reads them as native code does. */
    private class FbTable(buffer: ByteBuffer, position: Int) : Table() {
        init {
            bb = buffer
            bb_pos = position
        }

        private fun at(id: Int) = __offset(4 + 2 * id).let { if (it == 0) null else bb_pos + it }
        fun tables(id: Int) = __offset(4 + 2 * id).let { o -> List(__vector_len(o)) { FbTable(bb, __indirect(__vector(o) + 4 * it)) } }
        fun uuid(id: Int) = at(id)?.let { UUID(bb.getLong(it), bb.getLong(it + 8)) }
        fun long(id: Int) = at(id)?.let { bb.getLong(it) }
        fun int(id: Int) = at(id)?.let { bb.getInt(it) } ?: 0
        fun extent(id: Int) = at(id)?.let { Extent2D(bb.getFloat(it), bb.getFloat(it + 4)) }
        fun motionTracking(id: Int) = at(id)?.let { RawMotionTracking().__assign(__indirect(it), bb).convertTo(null) }
    }
}
