package com.htc.vr.core.server

import android.os.Bundle
import android.os.IBinder
import android.os.Looper
import android.view.Surface
import com.htc.vive.rrclient.RRClient
import com.htc.vive.rrclient.RRCustomOverlayService
import com.htc.vive.rrclient.RRSystemOverlayService
import com.htc.vr.core.IVRCompositor
import com.htc.vr.core.IVRCompositorLayer
import com.htc.vr.core.VRCompositor
import com.htc.vr.core.VRCompositorInfo
import com.htc.vr.core.VRCompositorManager
import com.htc.vr.sdk.VRActivityDecorator
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers.getField
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CompositorTest {
    @Test
    fun theClientGetsTheCompositorThatRegistersWithTheRuntime() {
        val app = RuntimeEnvironment.getApplication()
        VRRuntime.install(app)
        VRRuntime.host(app, RRSystemOverlayService::class.java)
        VRRuntime.host(app, RRCustomOverlayService::class.java)
        val activity = Robolectric.buildActivity(RRClient::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val decorator = getField<VRActivityDecorator>(getField<Any>(activity, "mDelegate"), "mDecorator")

        val got = mutableListOf<VRCompositor>()
        decorator.compositorManager.subscribeListener(object : VRCompositorManager.Listener() {
            override fun onCompositorAvailable(compositor: VRCompositor) { got.add(compositor) }
            override fun onCompositorUnavailable(compositor: VRCompositor) {}
        })
        VRRuntime.vrService.compositorManager.registerCompositor(object : IVRCompositor.Stub() {
            override fun getInfo(): Bundle? = null
            override fun getVsyncBuffer(): Bundle? = null
            override fun registerLayer(layer: IVRCompositorLayer?, width: Int, height: Int, order: Int, config: Bundle?) {}
            override fun registerOutputSurface(token: IBinder?, surface: Surface?, width: Int, height: Int) {}
            override fun unregisterLayer(layer: IVRCompositorLayer?) {}
            override fun unregisterOutputSurface(token: IBinder?) {}
        }, VRCompositorInfo(poseHistoryCount = 3).toBundle())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(3, got.single().info.poseHistoryCount)
    }
}
