/*
 * Binds a client to an in-process runtime, writes a pose and extra bytes to the runtime's served
 * tracker, and checks that the tracker the client reports reads back both. The tracker reaches the
 * test through a future completed when onAvailable fires.
 */
package com.htc.vr.client

import android.os.Looper
import com.htc.vr.MotionTracking
import com.htc.vr.Quaternion
import com.htc.vr.TrackerExtendedData
import com.htc.vr.Vector3
import com.htc.vr.core.server.Accessories
import com.htc.vr.core.server.bindToRuntime
import com.htc.vr.core.server.VRRuntime
import com.htc.vr.core.server.served
import java.lang.reflect.Proxy
import java.util.concurrent.CompletableFuture
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RemoteTrackerManagerTest {
    @Test
    fun reportsTheRuntimesTrackerWithItsPoseAndExtraData() {
        val client = bindToRuntime(RuntimeEnvironment.getApplication())
        val served = VRRuntime.clientService.served<Accessories>().tracker
        // The quaternion is unit length: 0.6² + 0.8² = 0.36 + 0.64 = 1.
        served.write(MotionTracking(Vector3(1f, 2f, 3f), Quaternion(0f, 0f, 0.6f, 0.8f)), listOf<Byte>(2, 7, 9))

        val available = CompletableFuture<RemoteTracker>()
        // A dynamic proxy answers every listener method with null and only acts on onAvailable,
        // whose second argument is the tracker.
        val listener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(RemoteTracker.Listener::class.java)) { _, method, args ->
            if (method.name == "onAvailable") available.complete(args[1] as RemoteTracker)
            null
        } as RemoteTracker.Listener

        val provider = client.trackerManager!!.acquireTrackerProviderAsync().get()!!
        assertTrue(provider.start(listener))
        shadowOf(Looper.getMainLooper()).idle()

        // getNow returns null, failing the test, unless the idle above let onAvailable run.
        val tracker = available.getNow(null)!!
        val pose = MotionTracking()
        assertTrue(tracker.getMotionTracking(pose))
        assertEquals(served.pose, pose)
        val extra = TrackerExtendedData()
        assertTrue(tracker.getTrackerExData(extra))
        assertEquals(listOf<Byte>(2, 7, 9), extra.exData)
    }
}
