/*
 * Gives a client only an IVRHmdManager that records listener registrations, then plays the server
 * by announcing an IVRHmd to the recorded listener. One test checks that the first-HMD future
 * waits for that announcement and then yields the HMD's info. The other checks that start answers
 * false when shared memory cannot be fetched, even though the HMD's own start returns true.
 */
package com.htc.vr.client

import android.os.Bundle
import android.os.IBinder
import android.os.Looper
import android.os.RemoteException
import com.htc.vr.VRHmdInfo
import com.htc.vr.component.IVRHmd
import com.htc.vr.core.IEyeExpressionManager
import com.htc.vr.core.ILipExpressionManager
import com.htc.vr.core.IVRCameraManager
import com.htc.vr.core.IVRClient
import com.htc.vr.core.IVRHmdListener
import com.htc.vr.core.IVRHmdManager
import com.htc.vr.core.IVRServiceManager
import com.htc.vr.core.VRHmdStatus
import com.htc.vr.ext.toBundle
import java.util.concurrent.CompletableFuture
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VRHmdManagerTest {
    private val info = VRHmdInfo(orientationTracking = true, positionTracking = true, trackingSystemName = "inside-out")

    /**
     * One set of server-side states is reused by both HMD objects in this class.
     */
    private val states = stubDeviceStates()

    private val hmd = object : IVRHmd.Stub() {
        override fun getVRHmdInfo(token: IBinder) = VRHmdStatus(states, info).toBundle()
        override fun getSharedMemory(token: IBinder) = Bundle()
        override fun start(token: IBinder) = false
        override fun stop(token: IBinder) = Unit
    }

    /**
     * Each test has its own list, so single() below sees only that test's registration and fails
     * if there were none or several.
     */
    private val listeners = mutableListOf<IVRHmdListener>()
    private val manager = object : IVRHmdManager.Stub() {
        override fun registerListener(listener: IVRHmdListener) { listeners.add(listener) }
        override fun unregisterListener(listener: IVRHmdListener) { listeners.remove(listener) }
    }

    private val service = object : IVRClient.Stub() {
        override fun getServiceManager(): IVRServiceManager? = null
        override fun getCameraManager(): IVRCameraManager? = null
        override fun getHmdManager() = manager
        override fun getLipExpressionManager(): ILipExpressionManager? = null
        override fun getEyeExpressionManager(): IEyeExpressionManager? = null
    }

    @Test
    fun reportsTheHmdThatBecomesAvailableWithItsInfo() {
        val client = VRClient.createAsync(CompletableFuture.completedFuture(service)).get()!!
        val hmd = client.hmdManager!!.acquireFirstAsync()
        assertFalse(hmd.isDone)

        // this.hmd names the IVRHmd field, since the local hmd is the future.
        listeners.single().onHmdAvailable(this.hmd)
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(hmd.isDone)
        assertEquals(info, hmd.get().getVRHmdInfo())
    }

    @Test
    fun aStartWhoseSharedMemoryCannotBeHadAnswersFalse() {
        val client = VRClient.createAsync(CompletableFuture.completedFuture(service)).get()!!
        val hmd = client.hmdManager!!.acquireFirstAsync()
        listeners.single().onHmdAvailable(object : IVRHmd.Stub() {
            override fun getVRHmdInfo(token: IBinder) = VRHmdStatus(states, info).toBundle()
            // Fetching shared memory fails with a RemoteException, while start on this HMD would
            // succeed.
            override fun getSharedMemory(token: IBinder): Bundle = throw RemoteException("gone")
            override fun start(token: IBinder) = true
            override fun stop(token: IBinder) = Unit
        })
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(hmd.get().start())
    }
}
