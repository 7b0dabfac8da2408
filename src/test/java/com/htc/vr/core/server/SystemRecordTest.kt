package com.htc.vr.core.server

import android.graphics.SurfaceTexture
import android.os.Looper
import android.view.Surface
import com.htc.vive.rrclient.RRClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog

/** The runtime's OEM service asks the started app for screen records, streams and screenshots. */
@RunWith(RobolectricTestRunner::class)
class SystemRecordTest {
    private val app = RuntimeEnvironment.getApplication()
    private var controller: ActivityController<RRClient>? = null
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** RRClient's start until its client is ready, when it registers with the runtime's OEM service. */
    private fun start() {
        controller = startRRClientWithSurface(app)
        waitFor { VRRuntime.oem.client != null }
    }

    /** Ends the render thread with the activity. */
    @After
    fun stop() {
        controller?.pause()?.stop()?.destroy()
        idle()
    }

    private fun logged(text: String) = ShadowLog.getLogsForTag("VRSystemRecordService").count { it.msg == text }

    @Test
    fun aScreenRecordHoldsAVirtualDisplayUntilItStopsAndOnlyTheRuntimeMayAsk() {
        start()
        val surface = Surface(SurfaceTexture(0))
        assertTrue(VRRuntime.oem.asRuntime { it.startScreenRecord(surface, 0) })
        idle()
        assertEquals(0, logged("fail to system stream"))
        // Recording, the app refuses a stream over it.
        VRRuntime.oem.asRuntime { it.startStreaming(surface, 0, 60, 4) }
        idle()
        assertEquals(1, logged("already in system stream state"))

        assertTrue(VRRuntime.oem.asRuntime { it.stopScreenRecord() })
        idle()
        assertEquals(0, logged("not in system stream state"))
        VRRuntime.oem.asRuntime { it.stopScreenRecord() }
        idle()
        assertEquals(1, logged("not in system stream state"))

        assertFalse(VRRuntime.oem.client!!.startScreenRecord(surface, 0))
    }

    @Test
    fun aScreenshotRequestIsAnsweredToTheRuntime() {
        start()
        VRRuntime.oem.asRuntime { it.screenshot(0) }
        idle()
        // The renderer takes no screenshot here, so the app answers with an empty one.
        waitFor { synchronized(VRRuntime.oem.screenshots) { VRRuntime.oem.screenshots == listOf(null) } }
    }
}
