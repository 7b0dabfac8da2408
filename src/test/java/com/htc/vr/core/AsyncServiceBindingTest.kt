/*
 * Checks that AsyncServiceBinding's future completes with the binder the service returns, or with
 * null when the bind cannot be made.
 */
package com.htc.vr.core

import android.content.ComponentName
import android.content.Intent
import android.os.Binder
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AsyncServiceBindingTest {
    private val app = RuntimeEnvironment.getApplication()
    private val component = ComponentName("com.htc.vr.core.server", "com.htc.vr.core.server.VRClientService")
    private val intent = Intent().setComponent(component)

    @Test
    fun completesWithTheBoundBinder() {
        val binder = Binder()
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, binder)
        val binding = AsyncServiceBinding.bindAsync(app, intent)
        // Robolectric delivers the connection callback through the main looper, so the future is
        // read only after idling it.
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(binder, binding.future.getNow(null))
    }

    @Test
    fun completesWithNullWhenTheBindFails() {
        shadowOf(app).declareComponentUnbindable(component)
        val binding = AsyncServiceBinding.bindAsync(app, intent)
        // getNow gives its fallback only for an unfinished future, so null here means the failed
        // bind completed it with null before any idling.
        assertNull(binding.future.getNow(Binder()))
    }
}
