/*
 * Serves a controller provider with left and right controllers through an in-process
 * IVRControllerManager, acquires it through the client, starts it, and checks that each side
 * reports its type and the model info given for it. The provider looks each controller's info up
 * by device id and answers every device with the same shared memory.
 */
package com.htc.vr.client

import android.os.Bundle
import android.os.IBinder
import android.os.Looper
import com.htc.vr.Device
import com.htc.vr.component.IVRControllerProvider
import com.htc.vr.core.ControllerInfo
import com.htc.vr.core.ControllerModelInfo
import com.htc.vr.core.ControllerProviderInfo
import com.htc.vr.core.IVRControllerManager
import com.htc.vr.core.IVRControllerProviderListener
import com.htc.vr.core.device.toBundle
import com.htc.vr.shm.MotionTrackingData
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VRControllerManagerTest {
    private val infos = listOf(Device.Type.Left, Device.Type.Right).associate {
        // Each type's model names a glTF file after the type, so the left and right infos differ
        // and a swapped side would fail the comparison below.
        it.id to ControllerInfo(it, modelInfo = ControllerModelInfo(gltfFilename = "$it.gltf"))
    }
    private val memory = MotionTrackingData()

    private val provider = object : IVRControllerProvider.Stub() {
        override fun getProviderInfo(token: IBinder) = ControllerProviderInfo(listOf(Device.Type.Left, Device.Type.Right)).toBundle()
        override fun getSharedMemory(token: IBinder, deviceId: Int) = memory.sharedMemory
        override fun getControllerInfo(token: IBinder, deviceId: Int) = infos[deviceId]?.toBundle()
        override fun getStateLink(token: IBinder, deviceId: Int) = stubDeviceStates()
        override fun start(token: IBinder, config: Bundle) = true
        override fun stop(token: IBinder) = Unit
        override fun haptic(token: IBinder, deviceId: Int, apply: Boolean, hapticInfo: Bundle) = Unit
    }

    private val manager = object : IVRControllerManager.Stub() {
        // The provider is reported inside the registration call itself, before registerListener
        // returns.
        override fun registerListener(listener: IVRControllerProviderListener, config: Bundle) = listener.onAvailable(provider)
        override fun unregisterListener(listener: IVRControllerProviderListener) = Unit
    }

    @Test
    fun providerReportsLeftAndRightControllersWithTheirInfo() {
        val acquired = stubVRClient(manager).controllerManager!!.acquireAsync()
        // Idles the main looper so any work the acquisition posted there runs before the await.
        shadowOf(Looper.getMainLooper()).idle()
        val provider = runBlocking { acquired.await() }!!

        assertTrue(provider.start())

        for ((controller, type) in listOf(provider.left!! to Device.Type.Left, provider.right!! to Device.Type.Right)) {
            assertEquals(type, controller.type)
            assertEquals(infos[type.id]!!.modelInfo, controller.modelInfo)
        }
    }
}
