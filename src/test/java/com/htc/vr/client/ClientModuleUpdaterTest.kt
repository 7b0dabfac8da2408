/*
 * Installs a VR runtime in Robolectric whose bootstrap offers a module update, and checks that
 * ClientModuleUpdater copies the offered apk into the module folder for one version number and not
 * for the other.
 */
package com.htc.vr.client

import android.os.Looper
import com.htc.vr.core.server.VRRuntime
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ClientModuleUpdaterTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun theRuntimesNewerModuleIsCopiedAndAnOlderOneIsNot() {
        val app = RuntimeEnvironment.getApplication()
        val runtime = VRRuntime.install(app)
        val moduleDir = folder.newFolder("module")
        val updater = ClientModuleUpdater(MainClientModule.Config(1, "1.0", moduleDir, app, null))
        // Idles the main looper so work posted there runs, then waits at most five seconds for the
        // result.
        fun update() = updater.updateAsync().also { shadowOf(Looper.getMainLooper()).idle() }.get(5, TimeUnit.SECONDS)
        val apk = folder.newFile("client-module.apk").apply { writeBytes(byteArrayOf(1, 2, 3)) }

        runtime.bootstrap.update = 5003000 to apk
        // Same apk and updater both times, so the outcome turns only on the offered version.
        assertFalse(update())
        runtime.bootstrap.update = 5003001 to apk
        assertTrue(update())
        assertArrayEquals(apk.readBytes(), File(moduleDir, "update/client-module.apk").readBytes())
    }
}
