/*
 * Binds a VRClient to the runtime with bindToRuntime and checks the camera path end to end. A
 * RemoteVRCameraManager over the client's camera manager reports the camera's width and switches
 * the runtime camera's online status on and off. A splitter client's registration does the same,
 * and the camera pose provider returns the runtime's pose.
 */
package com.htc.vr.core.server

import android.Manifest
import android.os.Bundle
import android.os.Looper
import com.htc.vr.client.VRClient
import com.htc.vr.core.ISurfaceSplitterClient
import com.htc.vr.core.IVRClient
import com.htc.vr.fbs.RawMotionTracking
import com.htc.vr.fbs.convertTo
import com.htc.vr.sdk.RemoteVRCameraManager
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CamerasTest {
    init {
        // As VRActivityDelegate loads it; the camera manager's natives go to this stand-in.
        System.loadLibrary("vr_jni")
    }

    @Test
    fun theCameraAndItsPoseComeFromTheRuntime() {
        val app = RuntimeEnvironment.getApplication()
        val client = bindToRuntime(app)

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // The manager is built over the IVRClient interface recovered from the client's binder, so
        // its calls go through the AIDL interface rather than the client object.
        val camera = RemoteVRCameraManager(app, IVRClient.Stub.asInterface(client.binder).cameraManager)
        camera.initCameraResource()
        // initCameraResource comes first, and the width read after it is 640.
        assertEquals(640, camera.cameraImageWidth)
        assertTrue(camera.startCameraFromNative())
        // The same status object is checked after both start and stop, so it shows the current
        // state rather than a snapshot.
        val status = VRRuntime.clientService.cameras.camera.status
        assertEquals(true, status["online"])
        camera.stopCameraFromNative()
        assertEquals(false, status["online"])

        // A client of the camera image's splitter brings the camera online until it leaves.
        val splitter = client.cameraManager!!.acquireFirst().get(5, TimeUnit.SECONDS).getSurfaceSplitter()!!
        val reader = object : ISurfaceSplitterClient.Stub() { override fun send(what: Int, arg: Int, data: Bundle?) {} }
        splitter.registerClient(reader)
        // The registration is handled on the main looper, so the looper is idled before the check,
        // and again after unregistering.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(true, status["online"])
        splitter.unregisterClient(reader)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(false, status["online"])

        val pose = client.cameraPoseManager!!.acquireFirstAsync().get(5, TimeUnit.SECONDS)!!
        assertTrue(pose.start())
        val raw = RawMotionTracking()
        assertTrue(pose.getRawMotionTracking(raw))
        // After conversion from the raw form, the pose's z is -0.1.
        assertEquals(-0.1f, raw.convertTo(null).position!!.z)
        pose.stop()
    }
}
