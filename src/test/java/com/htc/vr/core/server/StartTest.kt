/*
 * Starts RRClient against VRRuntime through startRRClientWithSurface and checks what its start
 * reaches: the runtime's server calls and the delegate's fields, the platform's VR mode service
 * config, a mirror on an external display, the refusal of an unsupported API level, and the native
 * side's connections. Each test starts through start, which keeps the controller so the @After
 * stop can tear down an activity that is still alive. VRRuntime's minApi and maxApi are static
 * state that one test changes, so stop puts both back to 1 after every test.
 */
package com.htc.vr.core.server

import android.hardware.display.DisplayManager
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.view.Display
import android.view.SurfaceView
import android.widget.TextView
import com.htc.vive.rrclient.RRClient
import com.htc.vr.sdk.VRCoreBridge
import com.htc.vr.sdk.VRPresentation
import com.htc.vr.sdk.VRShowOnExternalDisplay
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowDisplayManager
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers.ClassParameter.from
import org.robolectric.util.ReflectionHelpers.callStaticMethod
import org.robolectric.util.ReflectionHelpers.getField
import java.io.FileInputStream
import java.io.FileOutputStream
import java.time.Duration
import java.util.concurrent.CompletableFuture

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * idleFor moves the paused main looper's clock forward by ms and runs what falls due, so a
     * delayed post, such as the finish five seconds after an error, runs without real waiting.
     */
    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private var controller: ActivityController<RRClient>? = null

    /**
     * The controller is kept before returning, so stop can tear the activity down even when the
     * test's assertions fail.
     */
    private fun start(configs: Map<String, String> = emptyMap()): RRClient =
        startRRClientWithSurface(app, configs).also { controller = it }.get()

    @After
    fun stop() {
        VRRuntime.minApi = 1; VRRuntime.maxApi = 1
        // takeIf skips teardown of an activity that is already destroyed; otherwise pause, stop
        // and destroy run in lifecycle order.
        controller?.takeIf { !it.get().isDestroyed }?.pause()?.stop()?.destroy()
    }

    @Test
    fun startReachesServerReadyAndTheDelegatesOnConnected() {
        val activity = start()
        // The list is read while holding its own lock, so the check does not see it in the middle
        // of an append.
        waitFor { synchronized(VRRuntime.calls) { "serverReady" in VRRuntime.calls } }
        assertTrue(VRRuntime.calls.containsAll(listOf("startServer validate=true", "resumeServer")))
        // mDelegate and its fields are private, so they are read by reflection; both bridge and
        // context being set shows the delegate's connected step ran.
        val delegate = getField<Any>(activity, "mDelegate")
        assertNotNull(getField<Any?>(delegate, "mComponentBridge"))
        assertNotNull(getField<Any?>(delegate, "mVRContext"))
    }

    @Test
    fun thePlatformsVrModeServiceReadsTheRuntimesConfig() {
        // The runtime's "wavevr_service" config is JSON; each key should come back as one log line
        // of the platform's VR mode service.
        start(mapOf("wavevr_service" to """{"show_enable_notify": true, "navigate_to_VR_helper": true}"""))
        waitFor { ShadowLog.getLogsForTag("VRVrModeService").any { it.msg == "wavevr_service_config : show_enable_notify = true" } }
        assertTrue(ShadowLog.getLogsForTag("VRVrModeService").any { it.msg == "wavevr_service_config : navigate_to_VR_helper = true" })
    }

    @Test
    fun theMirrorKeepsItsPresentationOnAnExternalDisplayUntilItStops() {
        val activity = start()
        // addDisplay takes resource qualifiers, so this display is 1280 by 720 dp, and
        // TYPE_EXTERNAL with FLAG_PRESENTATION makes it usable for a Presentation.
        val id = ShadowDisplayManager.addDisplay("w1280dp-h720dp", Display.TYPE_EXTERNAL)
        shadowOf(app.getSystemService(DisplayManager::class.java)!!.getDisplay(id)).setFlags(Display.FLAG_PRESENTATION)
        // As VRMiracastConnector makes it.
        val mirror = VRShowOnExternalDisplay(activity)
        mirror.show(true, 1)
        val presentation = ShadowDialog.getLatestDialog() as VRPresentation
        // Emitting a surface change at the display's size lets the mirror's view report a surface,
        // as a real display would.
        shadowOf(getField<SurfaceView>(mirror, "mSurfaceView")).fakeSurfaceHolder.emitSurfaceChanged(0, 1280, 720)
        idleFor(100)
        assertTrue(presentation.isShowing)
        // Hiding the mirror dismisses the presentation at once, with no looper run between.
        mirror.show(false)
        assertFalse(presentation.isShowing)
    }

    @Test
    fun aRuntimeThatRefusesTheApiLevelShowsTheErrorLayoutAndFinishes() {
        // A range of 2 to 3 leaves out the client's API 1, so the start must stop before
        // registering a client.
        VRRuntime.minApi = 2
        VRRuntime.maxApi = 3
        val activity = start()
        idleFor(100)
        val left = activity.findViewById<TextView>(com.htc.vr.R.id.left)
        assertTrue(left!!.text.startsWith("Api1 is not supported by the server"))
        assertFalse(VRRuntime.calls.any { it.startsWith("registerClient") })
        // The error layout shows first; 100 ms in, the activity has not yet begun to finish.
        assertFalse(activity.isFinishing)
        idleFor(5000)
        // The finish is posted with a delay: after 5100 ms of looper time in total it has run.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theNativeSideGetsConnectionsToTheRuntimeAndThePluginKit() {
        start()
        // As the native side calls them once the client is connected.
        val connection = callStaticMethod<Int>(VRCoreBridge::class.java, "makeConnection")
        assertTrue(connection >= 0)
        // single() checks the runtime holds exactly one connection; a byte 7 written to its end
        // must arrive at the descriptor the native side got.
        FileOutputStream(VRRuntime.vrService.connections.single().fileDescriptor).write(7)
        assertEquals(7, FileInputStream(ParcelFileDescriptor.adoptFd(connection).fileDescriptor).read())

        // launchServer waits for the plug-in kit's bind, which the main looper delivers.
        val kit = CompletableFuture.supplyAsync {
            callStaticMethod<Int>(VRCoreBridge::class.java, "launchServer", from(String::class.java, VRRuntime.PACKAGE))
        }
        // waitFor keeps idling the main looper, which lets the bind through and unblocks
        // launchServer.
        waitFor { kit.isDone }
        assertTrue(kit.get() >= 0)
    }
}
