/*
 * Binds a VRClient to the runtime and checks two mixed-reality cast paths. The first acquires a
 * cast provider, starts it, reads its surface and pose, and after stop finds the runtime's MRCasts
 * device connection inactive. The second acquires the remote cast provider and writes a pose from
 * the client. It then checks that the runtime's RemoteMRCasts provider holds that pose, that
 * contentReady turns true with the first write, and that stop clears it.
 */
package com.htc.vr.core.server

import android.os.Looper
import com.htc.vr.MotionTracking
import com.htc.vr.Vector3
import com.htc.vr.client.VRClient
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MRCastTest {
    @Test
    fun theCastCameraAndItsPoseComeFromTheRuntime() {
        val app = RuntimeEnvironment.getApplication()
        val client = bindToRuntime(app)

        val acquired = client.mrcastManager!!.acquireFirst()
        // Acquisition completes on the main looper, so the looper is idled before the future is
        // waited on.
        shadowOf(Looper.getMainLooper()).idle()
        val cast = acquired.get(5, TimeUnit.SECONDS)!!
        assertTrue(cast.information.supportedPose)
        assertTrue(cast.start(null, null, null))
        assertTrue(cast.getSurface()!!.isValid)
        val pose = MotionTracking()
        assertTrue(cast.getMotionTracking(pose))
        assertEquals(1f, pose.position!!.z)
        // The plain cast reports no remote device.
        assertFalse(cast.hasRemoteDevice())
        cast.stop(null)
        // The runtime side is found by type among its services, and single() requires exactly one
        // MRCasts.
        assertFalse(VRRuntime.clientService.services.values.filterIsInstance<MRCasts>().single().provider.device.connection.active)
    }

    @Test
    fun theRemoteCastProviderReadsThePoseTheClientWrites() {
        val app = RuntimeEnvironment.getApplication()
        val client = bindToRuntime(app)

        val acquired = client.remote_mrcastManager!!.acquireAsync()
        shadowOf(Looper.getMainLooper()).idle()
        // The remote acquisition is awaited inside runBlocking from the test thread.
        val cast = runBlocking { acquired.await() }!!
        assertTrue(cast.information.supportedPose)
        assertTrue(cast.start(null))
        // contentReady stays false until the client writes its first pose.
        assertEquals(false, cast.contentReady)
        cast.updateMotionTracking(MotionTracking(position = Vector3(0.5f, 1.5f, 2f), timestamp = 7L))
        // One pose update turns contentReady true.
        assertEquals(true, cast.contentReady)
        val provider = VRRuntime.clientService.services.values.filterIsInstance<RemoteMRCasts>().single().provider
        // The runtime's provider holds the written position unchanged.
        assertEquals(Vector3(0.5f, 1.5f, 2f), provider.pose.position)
        cast.stop()
        // After stop, the runtime side's state link holds contentReady as false.
        assertEquals(false, provider.stateLink["contentReady"])
    }
}
