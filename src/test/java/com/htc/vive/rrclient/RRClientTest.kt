/*
 * Robolectric tests that run RRClient as on a headset, then post messages to its two overlay
 * services. They check which overlay views appear, what those views say and what the activity does
 * next. Most tests call start, which registers both services for binding, builds and resumes the
 * activity and waits for the server menu overlay; the @After method tears that activity down
 * again. Helpers read results back: shown polls the windows whose context is one of this test's
 * services, rows lays out a RecyclerView and collects one TextView per row, and logged searches
 * the RRClient log tag. Both waits poll in rounds of a main-looper idle and a 20 ms sleep, at most
 * 100 rounds.
 */
package com.htc.vive.rrclient

import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import com.htc.vr.core.server.DisplaySurface
import com.htc.vr.core.server.VRRuntime
import com.htc.vr.core.server.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowWifiInfo
import org.robolectric.shadows.ShadowWindowManagerImpl

@RunWith(RobolectricTestRunner::class)
class RRClientTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Holds every service that serve made. shown only matches windows whose context is one of
     * these, so a test that restarts clears the list first.
     */
    private val services = mutableListOf<Service>()

    /** Android creates the app's own services when RRClient binds them; here they are made and registered. */
    private fun <T : Service> serve(cls: Class<T>) {
        val service = Robolectric.buildService(cls).create().get()
        val intent = Intent(app, cls)
        // A bindService with an equal intent is answered with this component and the binder that
        // onBind returned.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, ComponentName(app, cls), service.onBind(intent))
        services += service
    }

    private var controller: ActivityController<RRClient>? = null

    /**
     * RRClient's start as on a headset: the runtime stand-in, create/start/resume, then the display
     * hands the activity its surface and the renderer's thread makes the overlay side ready; the
     * main looper runs until the server menu is shown and laid out. The app is debuggable, so the
     * main-thread watchdog stays off while the looper waits for the test.
     */
    private fun start(intent: Intent = Intent(app, RRClient::class.java)): ActivityController<RRClient> {
        app.applicationInfo.flags = app.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        VRRuntime.install(app)
        serve(RRCustomOverlayService::class.java)
        serve(RRSystemOverlayService::class.java)
        return Robolectric.buildActivity(RRClient::class.java, intent).setup().also {
            controller = it
            // Runs the tasks that setup posted to the main looper before the surface is handed
            // over.
            idle()
            DisplaySurface.ready(it.get())
            // Runs at most 100 rounds of idle plus a 20 ms sleep, about 2 s, while no overlay is
            // shown; once one is, the remaining rounds do nothing. This loop never fails on its
            // own; the waitFor below decides.
            repeat(100) { if (VRRuntime.overlayManager.shown.isEmpty()) { idle(); Thread.sleep(20) } }
            // The menu's layout follows once the service's overlay is made.
            waitFor { shown<TextView>(R.id.menu_select_server_title).text.isNotEmpty() }
        }
    }

    /** Ends the render thread with the activity. */
    @After
    fun stop() {
        // takeIf skips an activity that is already destroyed, so a test that calls stop itself is
        // not torn down twice. The final idle runs what destroy posted.
        controller?.takeIf { !it.get().isDestroyed }?.pause()?.stop()?.destroy()
        idle()
    }

    /**
     * overlays maps an overlay id to its service's class name. The result is true when any id
     * owned by cls is in the shown set.
     */
    private fun shownBy(cls: Class<out Service>) =
        VRRuntime.overlayManager.overlays.filterValues { it == cls.name }.keys.any { it in VRRuntime.overlayManager.shown }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Builds the Bundle a service message carries: its int "type", then whatever fill adds.
     */
    private fun msg(type: Int, fill: Bundle.() -> Unit = {}) = Bundle().apply { putInt("type", type); fill() }

    /**
     * A view in the windows of this test's overlays. A service that gets a message before its
     * overlay is ready shows the view later from a thread of its own, so the main looper runs until
     * the view is there.
     */
    private fun <T : View> shown(id: Int): T {
        // Waits about 2 s at most: each of 100 rounds idles, searches and sleeps 20 ms. The first
        // match across the windows is returned.
        repeat(100) {
            idle()
            // The filter uses identity, not equality, so only views whose context is one of this
            // test's service instances count.
            Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java)).views
                .filter { view -> services.any { it === view.context } }
                .firstNotNullOfOrNull { it.findViewById<T>(id) }?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("not shown")
    }

    /**
     * The list is measured and laid out at 1000 by 1000 so the RecyclerView creates its row views;
     * before layout, childCount is 0.
     */
    private fun rows(list: Int, text: Int) = shown<RecyclerView>(list).let { rv ->
        rv.measure(0, 0); rv.layout(0, 0, 1000, 1000)
        (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(text)!!.text.toString() }
    }

    private fun logged(text: String) = ShadowLog.getLogsForTag("RRClient").any { it.msg.contains(text) }

    @Test
    fun theVRActivitySideDrawsTheOverlayTheServiceAsksFor() {
        start()
        // single() also fails the test unless the system service owns exactly one overlay.
        val menu = VRRuntime.overlayManager.overlays.filterValues { it == RRSystemOverlayService::class.java.name }.keys.single()
        assertTrue(menu in VRRuntime.overlayManager.shown)
        // The surfaces the VR activity made for it, through the activity callback the runtime holds.
        assertEquals(2, VRRuntime.overlayManager.getOverlaySurface(menu)!!.count { it.isValid })
    }

    @Test
    fun theStartShowsTheMenuWithTheHeadsetsWifiOrTheUnknownConnectionHint() {
        val wifi = shadowOf(app.getSystemService(WifiManager::class.java))
        wifi.setConnectionInfo(ShadowWifiInfo.newInstance().also {
            // Frequency 5745 MHz and link speed 300 are expected to appear as "5.7Ghz 300Mbps"
            // below.
            shadowOf(it).run { setSSID("Headset Net"); setNetworkId(1); setFrequency(5745); setLinkSpeed(300); setRssi(-50) }
        })
        start()
        assertEquals(app.getString(R.string.menu_select_server_title), shown<TextView>(R.id.menu_select_server_title).text)
        assertEquals(app.getString(R.string.menu_select_server_body_vbs), shown<TextView>(R.id.menu_select_server_body).text)
        assertEquals("Headset Net", shown<TextView>(R.id.menu_select_server_body_wifi_id).text)
        assertEquals("5.7Ghz 300Mbps", shown<TextView>(R.id.menu_select_server_body_wifi_info).text)
        assertEquals(View.GONE, shown<View>(R.id.menu_select_server_body_connect_mode).visibility)
        assertEquals(app.getString(R.string.menu_select_server_find_server_hint), shown<TextView>(R.id.menu_select_server_body_default_text).text)

        stop()
        // Drops the first run's service instances so shown searches only the new run's windows.
        services.clear()
        // A WifiInfo with nothing set, for which the menu shows the connect-mode hint instead of a
        // network name.
        wifi.setConnectionInfo(ShadowWifiInfo.newInstance())
        start()
        shown<TextView>(R.id.menu_select_server_body_connect_mode).run {
            assertEquals(View.VISIBLE, visibility)
            assertEquals(app.getString(R.string.menu_select_server_connect_type_hint_unknown), text)
        }
        assertEquals(View.GONE, shown<View>(R.id.menu_select_server_body_wifi_id).visibility)
    }

    @Test
    fun customServiceShowsTheDashboardHint() {
        val client = start().get()
        client.postCustomOverlayMsg(msg(RRCustomOverlayService.TOAST_OPEN_DASHBOARD_DISPLAY))
        idle()
        assertEquals(app.getString(R.string.toast_hint_open_dashboard), shown<TextView>(R.id.toast_hind_dashboard_text).text)
        // The hint's window belongs to an overlay owned by the custom service.
        assertTrue(shownBy(RRCustomOverlayService::class.java))
    }

    @Test
    fun hideMessagesThatComeBeforeTheOverlaysAreMadeDoNothing() {
        // No activity and no start: the services get hide messages before either has made an
        // overlay.
        VRRuntime.install(app)
        val custom = Robolectric.buildService(RRCustomOverlayService::class.java).create().get()
        val system = Robolectric.buildService(RRSystemOverlayService::class.java).create().get()
        // Each handler comes from the binder onBind returns, cast to that service's own binder
        // type.
        val handlers = listOf<Handler>(
            (custom.onBind(Intent(app, RRCustomOverlayService::class.java)) as RRCustomOverlayService.RROverlayBinder).serviceMsgHandler,
            (system.onBind(Intent(app, RRSystemOverlayService::class.java)) as RRSystemOverlayService.RROverlayBinder).serviceMsgHandler)
        for (type in listOf(RRCustomOverlayService.TOAST_OPEN_DASHBOARD_HIDE, RRCustomOverlayService.ON_ENABLE_FORCE_HIDE_OVERLAY)) {
            handlers[0].sendMessage(Message.obtain().apply { data = msg(type) })
        }
        for (type in listOf(RRSystemOverlayService.MENU_SELECT_SERVER_HIDE, RRSystemOverlayService.ON_ENABLE_FORCE_HIDE_OVERLAY)) {
            handlers[1].sendMessage(Message.obtain().apply { data = msg(type) })
        }
        idle()
        // The force-hide flag is the only effect this test checks.
        assertTrue(custom.mOverlayForceHide && system.mOverlayForceHide)
    }

    @Test
    fun serverMenuListsTwoServersAndAClickConnectsToTheChosenOne() {
        val client = start().get()
        client.postSystemOverlayMsg(msg(RRSystemOverlayService.MENU_SELECT_SERVER_SERVER_LIST_UPDATE) {
            putStringArray("servers_url", arrayOf("127.0.0.1:5000", "127.0.0.2:5001"))
            putStringArray("servers_name", arrayOf("Server A", "Server B"))
            putIntArray("servers_protocol", intArrayOf(1, 2))
        })
        idle()
        assertEquals(listOf("Server A", "Server B"),
            rows(R.id.menu_select_server_body_wifi_list, R.id.menu_select_server_body_wifi_list_server_name))

        // Child 1 is the second row, so the click picks Server B.
        shown<RecyclerView>(R.id.menu_select_server_body_wifi_list).getChildAt(1)
            .findViewById<View>(R.id.menu_select_server_body_wifi_list_server_cardview)!!.performClick()
        idle()
        assertTrue(logged("Connect to Server B (127.0.0.2:5001, protocol 2)"))
        // The toast joins the wifi hint, a newline and "(name:url)".
        assertEquals(app.getString(R.string.toast_hint_connect_type_wifi) + "\n(Server B:127.0.0.2:5001)",
            shown<TextView>(R.id.toast_hint_message_text).text.toString())
    }

    @Test
    fun exitDialogShowsItsCodeAndItsButtonClosesTheApp() {
        val client = start().get()
        // The menu is hidden before the exit dialog is requested.
        client.postSystemOverlayMsg(msg(RRSystemOverlayService.MENU_SELECT_SERVER_HIDE))
        client.postSystemOverlayMsg(msg(RRSystemOverlayService.DIAGLOG_EXIT_HINT_CONNECTION_LOST) { putInt("error_code", 42) })
        idle()
        assertEquals(app.getString(R.string.dialog_exit_hint_title_connection_lost), shown<TextView>(R.id.dialog_exit_hint_title).text)
        // The error_code value 42 is appended to the body as "(Code: 42)".
        assertTrue(shown<TextView>(R.id.dialog_exit_hint_body).text.endsWith("(Code: 42)"))
        shown<Button>(R.id.dialog_exit_hint_button).performClick()
        idle()
        // Outside kiosk mode, the button finishes the activity.
        assertTrue(client.isFinishing)
    }

    @Test
    fun inKioskModeTheExitButtonReturnsToTheServerMenu() {
        val client = start(Intent(app, RRClient::class.java).putExtra(RRClient.EXTRA_KIOSK_MODE, true)).get()
        client.postSystemOverlayMsg(msg(RRSystemOverlayService.MENU_SELECT_SERVER_HIDE))
        client.postSystemOverlayMsg(msg(RRSystemOverlayService.DIAGLOG_EXIT_HINT_FRAME_LOST) { putInt("error_code", 7) })
        idle()
        shown<Button>(R.id.dialog_exit_hint_button).performClick()
        idle()
        // With EXTRA_KIOSK_MODE, the same button keeps the activity and brings back the menu's
        // default text layout.
        assertFalse(client.isFinishing)
        assertEquals(View.VISIBLE, shown<View>(R.id.menu_select_server_body_default_text_layout).visibility)
    }

    @Test
    fun errorBitsShowTheErrorList() {
        val client = start().get()
        client.postSystemOverlayMsg(msg(RRSystemOverlayService.MENU_SELECT_SERVER_ERROR_LIST_UPDATE) {
            // Two error bits ORed into one long give two rows, listed below in the expected order.
            putLong("error_bits", RRSystemOverlayService.ERROR_UNSUPPORT_NETWORK or RRSystemOverlayService.ERROR_NO_SERVER_FOUND)
        })
        client.postSystemOverlayMsg(msg(RRSystemOverlayService.MENU_SELECT_SERVER_LAYOUT_UPDATE) {
            // MENU_SELECT_SERVER_ERROR selects the error layout that holds the list.
            putInt("context", RRSystemOverlayService.MENU_SELECT_SERVER_ERROR)
        })
        idle()
        assertEquals(View.VISIBLE, shown<View>(R.id.menu_select_server_body_wifi_error_layout).visibility)
        assertEquals(listOf(app.getString(R.string.menu_select_server_no_server_found_vbs), app.getString(R.string.menu_select_server_unsupport_wifi)),
            rows(R.id.menu_select_server_body_error_list, R.id.menu_select_server_body_error_text))
    }

    @Test
    fun frontEndConnectWithABadLicenceIsRefusedWithItsExitCode() {
        // newIntent delivers the connect request to the running activity. The extras name the
        // front end that gets the answer and carry a licence the activity must refuse.
        start().newIntent(Intent(RRFrontEndAdapter.ACTION_CONNECT)
            .putExtra(RRClient.EXTRA_PACKAGE_NAME, "com.example.frontend")
            .putExtra(RRClient.EXTRA_CLASS_NAME, "com.example.frontend.Receiver")
            .putExtra(RRClient.EXTRA_LICENSE, "2999" + "12" + "0".repeat(32) + "31" + "zz"))
        idle()
        // Expects exactly one broadcast, sent explicitly to the named receiver, whose action is
        // the package name followed by ".action.on.connect".
        val answer = shadowOf(app).broadcastIntents.single()
        assertEquals("com.example.frontend.action.on.connect", answer.action)
        assertEquals(ComponentName("com.example.frontend", "com.example.frontend.Receiver"), answer.component)
        assertEquals(RRFrontEndAdapter.EXIT_CODE_INVALID_LICENSE, answer.getIntExtra(RRClient.EXTRA_EXIT_CODE, 0))
        // The refusal also shows the exit dialog with its code.
        assertTrue(shown<TextView>(R.id.dialog_exit_hint_body).text.endsWith("(Code: 933)"))
    }
}
