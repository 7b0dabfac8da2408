/*
 * Inflates app and SDK layouts in Robolectric and checks that the views, drawables and strings
 * other code looks up by id are present with the expected types and shapes. App resources come
 * from this package's R, SDK ones from com.htc.vr.R.
 */
package com.htc.vive.rrclient

import android.graphics.drawable.AnimationDrawable
import android.support.v7.widget.CardView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    private val context = RuntimeEnvironment.getApplication()
    private val inflater = LayoutInflater.from(context)

    @Test
    fun appLayoutsHoldTheViewsTheServicesLookUp() {
        val menu = inflater.inflate(R.layout.menu_select_server, null)
        // findViewById also matches the view it is called on, so this proves the layout's root
        // itself carries this id.
        assertTrue(menu.findViewById<FrameLayout>(R.id.menu_select_server_layout) === menu)
        val list = menu.findViewById<RecyclerView>(R.id.menu_select_server_body_wifi_list)!!
        // A RecyclerView needs a layout manager to make layout params for a child inflated against
        // it; without one the next inflate throws.
        list.layoutManager = LinearLayoutManager(context)
        // Passing false gives the row the list's layout params without adding it to the list.
        val row = inflater.inflate(R.layout.menu_select_server_cardview, list, false)
        assertNotNull(row.findViewById<CardView>(R.id.menu_select_server_body_wifi_list_server_cardview))
        assertNotNull(row.findViewById<TextView>(R.id.menu_select_server_body_wifi_list_server_address))

        val toast = inflater.inflate(R.layout.toast_hint_dashboard, null)
        val ctl = toast.findViewById<ImageView>(R.id.toast_hind_dashboard_ctl_l)!!
        ctl.setBackgroundResource(R.drawable.toast_hint_dashboard_ctl_anim)
        // The background set from this drawable resource must be an animation of exactly two
        // frames.
        assertEquals(2, (ctl.background as AnimationDrawable).numberOfFrames)
        assertEquals("A new version (1) is available.",
            context.getString(R.string.toast_hint_update_notice_with_line_vbs).format("1"))
    }

    @Test
    fun sdkLayoutsKeepTheIdsOfItsOwnRClass() {
        val error = inflater.inflate(com.htc.vr.R.layout.error_layout, null)
        assertNotNull(error.findViewById<TextView>(com.htc.vr.R.id.left))
        assertNotNull(error.findViewById<TextView>(com.htc.vr.R.id.right))
        val gaze = inflater.inflate(com.htc.vr.R.layout.gaze_layout, null) as LinearLayout
        assertNotNull(gaze.findViewById<ProgressBar>(com.htc.vr.R.id.progressBar1))
    }
}
