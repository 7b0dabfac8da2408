package com.htc.vr.client

import android.content.res.AssetFileDescriptor
import android.os.Bundle
import android.os.IBinder
import android.os.Looper
import com.htc.vr.MotionTracking
import com.htc.vr.Quaternion
import com.htc.vr.Vector3
import com.htc.vr.core.IEventLink
import com.htc.vr.core.ITrackerManager
import com.htc.vr.core.TrackerInfo
import com.htc.vr.shm.MotionTrackingData
import java.lang.reflect.Proxy
import java.util.concurrent.CompletableFuture
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RemoteTrackerManagerTest {
    private val pose = MotionTracking(Vector3(1f, 2f, 3f), Quaternion(0f, 0f, 0.6f, 0.8f), null, null, null, null, 42L, 15L, 0L)
    private val memory = MotionTrackingData().also { it.updateRawBuffer(pose) }

    private val manager = object : ITrackerManager.Stub() {
        override fun register(client: IBinder, config: Bundle) = true
        override fun unregister(client: IBinder) = Unit
        override fun getManagerEventLink(client: IBinder): IEventLink? = null
        override fun getEventLink(client: IBinder): IEventLink? = null
        override fun getProviderInfo(client: IBinder) = Bundle()
        override fun getTrackerList(client: IBinder) = intArrayOf(7)
        override fun getTrackerInfo(client: IBinder, trackerId: Int) = TrackerInfo(trackerId).toBundle()
        override fun getSharedMemory(client: IBinder, trackerId: Int) = if (trackerId == 7) memory.sharedMemory else null
        override fun getStateLink(client: IBinder, trackerId: Int) = stubDeviceStates().also { it["active"] = true }
        override fun loadModel(client: IBinder, trackerId: Int): AssetFileDescriptor? = null
        override fun loadModelName(client: IBinder, trackerId: Int) = ""
        override fun loadInteractionInfo(client: IBinder, trackerId: Int) = Bundle()
        override fun applyHaptic(client: IBinder, trackerId: Int, apply: Boolean, hapticInfo: Bundle) = false
    }

    @Test
    fun reportsTheTrackersPoseFromSharedMemory() {
        val available = CompletableFuture<RemoteTracker>()
        val listener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(RemoteTracker.Listener::class.java)) { _, method, args ->
            if (method.name == "onAvailable") available.complete(args[1] as RemoteTracker)
            null
        } as RemoteTracker.Listener

        val provider = stubVRClient(manager).trackerManager!!.acquireTrackerProviderAsync().get()!!
        assertTrue(provider.start(listener))
        shadowOf(Looper.getMainLooper()).idle()

        val tracker = available.getNow(null)!!
        val read = MotionTracking()
        assertTrue(tracker.getMotionTracking(read))
        assertEquals(pose, read)
    }
}
