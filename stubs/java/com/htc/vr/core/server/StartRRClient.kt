/*
 * The start: runs the app's launcher activity com.htc.vive.rrclient.RRClient under Robolectric,
 * which stands in for the headset's Android, with the runtime stand-in (VRRuntime) installed.
 * Run with: mvn -B test -Dtest=StartRRClient -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.htc.vr.core.server

import android.content.pm.ApplicationInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.htc.vive.rrclient.RRClient
import com.htc.vive.rrclient.RRCustomOverlayService
import com.htc.vive.rrclient.RRSystemOverlayService
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartRRClient {
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    private fun show(view: View, depth: Int = 0) {
        val text = (view as? TextView)?.text?.let { " \"$it\"" } ?: ""
        val id = if (view.id != View.NO_ID) runCatching { " #" + view.resources.getResourceEntryName(view.id) }.getOrDefault("") else ""
        println("  ".repeat(depth + 1) + view.javaClass.simpleName + id + text)
        (view as? ViewGroup)?.let { g -> (0 until g.childCount).forEach { show(g.getChildAt(it), depth + 1) } }
    }

    @Test
    fun start() {
        ShadowLog.stream = System.out
        val app = RuntimeEnvironment.getApplication()
        // A debuggable app has no main-thread watchdog: Robolectric's main looper runs only when
        // the start idles it, and the watchdog would take that for a hang and end the JVM.
        app.applicationInfo.flags = app.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        VRRuntime.install(app)
        val system = VRRuntime.host(app, RRSystemOverlayService::class.java)
        val custom = VRRuntime.host(app, RRCustomOverlayService::class.java)

        println("=== start: create, start, resume")
        val controller = Robolectric.buildActivity(RRClient::class.java).create().start().resume()
        idle()
        val activity = controller.get()
        println("=== the display hands the activity its surface: the render thread starts")
        DisplaySurface.ready(activity)
        // The overlay services draw from threads of their own: the main looper runs until the menu is shown.
        repeat(100) { if (VRRuntime.overlayManager.shown.isEmpty()) { idle(); Thread.sleep(20) } }
        // RRClient lays the menu out once the service's overlay is made.
        repeat(100) { if (system.m_menu_select_server_title.text.isEmpty()) { idle(); Thread.sleep(20) } }
        idle()

        println("=== what the activity shows")
        show(activity.window.decorView)
        println("=== overlays (runtime's overlay manager): created ${VRRuntime.overlayManager.overlays}, shown ${VRRuntime.overlayManager.shown}")
        println("=== what the overlay services draw (their windows)")
        Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java)).views
            .filter { it.context === system || it.context === custom }
            .forEach { println("  ${it.context.javaClass.simpleName}:"); show(it, 1) }
        println("=== what the runtime was asked and told")
        VRRuntime.calls.forEach { println("  $it") }

        println("=== stop: pause, stop, destroy")
        controller.pause().stop().destroy()
        idle()
        system.onDestroy()
        custom.onDestroy()
        println("=== finished=${activity.isFinishing} destroyed=${activity.isDestroyed}")
    }
}
