/*
 * Checks that a VROverlay from a VROverlayService reaches the overlay manager, and through it the
 * VR activity's callback, with its values. The activity is a dynamic proxy of
 * IVROverlayActivityCallback that records each call as its name and arguments in calls and gives
 * fixed answers, including the id 7 for every new overlay. service registers that proxy with
 * VRRuntime's overlay manager before the service is built. The tests check the calls in order, the
 * answer to a position query as transformType changes, and which overlay class the factory makes
 * for each type.
 */
package com.htc.vr.sdk.overlay

import android.os.Bundle
import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import com.htc.vr.core.server.VRRuntime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class VROverlayTest {
    /**
     * A concrete subclass, so Robolectric can build the service.
     */
    class Service : VROverlayService()

    private val app = RuntimeEnvironment.getApplication()
    private val calls = mutableListOf<String>()
    /**
     * Read by the proxy on each getOverlayTransformType, so a test can change the answer between
     * calls.
     */
    private var transformType = 0

    /**
     * A Bundle is written with its keys sorted, so its text does not depend on the order of
     * insertion; a DoubleArray is written by its contents.
     */
    private fun text(value: Any?): String = when (value) {
        is DoubleArray -> value.contentToString()
        is Bundle -> value.keySet().sorted().joinToString(",", "{", "}") { "$it=${@Suppress("DEPRECATION") value.get(it)}" }
        else -> value.toString()
    }

    /** The VR activity's side, as the overlay manager reaches it: records each call with its values. */
    private val activity = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IVROverlayActivityCallback::class.java)) { _, method, args ->
        if (method.declaringClass == Any::class.java) return@newProxyInstance method.invoke(this, *(args ?: emptyArray()))
        // Only interface methods reach here, since Object's methods are handed to the test
        // instance above.
        calls += method.name + (args ?: emptyArray()).joinToString(" ", " ") { text(it) }
        // Fixed answers: every overlay gets id 7, and the client version matches the version
        // string the callback is registered with.
        when (method.name) {
            "genOverlay" -> 7
            "getClientVersion" -> 5003000
            "isActivityResumed" -> true
            "getOverlayTransformType" -> transformType
            "getOverlayFixedPosition" -> floatArrayOf(0.2f, -0.1f, -1.5f)
            else -> when (method.returnType) {
                // Any other method gets a neutral value for its return type: no error, 0, false or
                // null.
                VROverlayError::class.java -> VROverlayError.None
                Int::class.javaPrimitiveType -> 0
                Float::class.javaPrimitiveType -> 0f
                Boolean::class.javaPrimitiveType -> false
                else -> null
            }
        }
    } as IVROverlayActivityCallback

    private fun service(): Service {
        // The callback must be registered before the service is created; idling the main looper
        // then lets the service's binding finish.
        VRRuntime.install(app).overlayManager.registerCallbackVersion("5003000", activity)
        return Robolectric.buildService(Service::class.java).create().get().also { shadowOf(Looper.getMainLooper()).idle() }
    }

    @Test
    fun overlayCallsReachTheManagerWithTheirValues() {
        val service = service()
        val overlay = service.getVROverlay(VROverlayParams(VROverlayType(2)))
        overlay.setOverlayPose(doubleArrayOf(1.0, 0.0, 0.0, 0.0, 0.25, -0.349, -0.5))
        overlay.setOverlayWidth(0.521f)
        overlay.setOverlayHeight(0.128f)
        overlay.setBlendOverlayColor(0.25f, 0.5f, 0.75f)
        overlay.setBlendOverlayAlpha(0.6f)
        overlay.enableHeadCatchup(true, false)
        overlay.setHeadCatchupStartRadian(0.349)
        overlay.showOverlay(FrameLayout(service).apply { addView(TextView(service).apply { text = "overlay" }) })
        assertTrue(overlay.isOverlayShow)
        overlay.hideOverlay()

        // The manager itself saw only the show and the hide of overlay 7.
        assertEquals(listOf("show 7", "hide 7"), VRRuntime.overlayManager.history)
        // enableHeadCatchup(true, false) becomes action 10 with data and data2, and
        // setHeadCatchupStartRadian(0.349) becomes action 11, each on id 7.
        assertEquals(listOf(
            "setParameter {action=0,data=1,id=7}",
            "setOverlayPose 7 [1.0, 0.0, 0.0, 0.0, 0.25, -0.349, -0.5]",
            "setOverlayWidth 7 0.521",
            "setOverlayHeight 7 0.128",
            "setBlendOverlayColor 7 0.25 0.5 0.75",
            "setBlendOverlayAlpha 7 0.6",
            "setParameter {action=10,data=true,data2=false,id=7}",
            "setParameter {action=11,data=0.349,id=7}",
        ), calls.filter { it.startsWith("setParameter") || it.startsWith("setOverlayPose") || it.startsWith("setOverlayWidth") ||
            it.startsWith("setOverlayHeight") || it.startsWith("setBlend") })
    }

    @Test
    fun aFailedPositionQueryLeavesLaterPositionsAlone() {
        val overlay = service().getVROverlay(VROverlayParams(VROverlayType(2)))
        // Not placed at a fixed position yet.
        assertEquals(VROverlayError.RequestFailed, overlay.overlayFixedPosition.error)
        // With 2, the next query must succeed: a failure before does not carry over.
        transformType = 2
        val position = overlay.overlayFixedPosition
        assertEquals(VROverlayError.None, position.error)
        assertEquals(listOf(0.2f, -0.1f, -1.5f), listOf(position.X, position.Y, position.Z))
    }

    @Test
    fun factoryMakesEachKindItKnows() {
        val service = service()
        mapOf(2 to VRCustomizeOverlay::class.java, 5 to VRSystemDialogOverlay::class.java, 6 to VRKeyboardOverlay::class.java,
            7 to VRStressTestOverlay::class.java, 9 to VRBinaryCompatibilityOverlay::class.java, 10 to VRCameraOverlay::class.java,
        ).forEach { (type, kind) ->
            assertEquals(kind, service.getVROverlay(VROverlayParams(VROverlayType(type), VROverlayFlags(1))).javaClass)
        }
        // Type 3 has no overlay class, so the factory gives null.
        assertNull(service.getVROverlay(VROverlayParams(VROverlayType(3), VROverlayFlags(1))))
    }
}
