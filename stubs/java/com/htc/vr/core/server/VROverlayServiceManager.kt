/*
 * Stand-in for the runtime's VROverlayServiceManager (com.htc.vr.core.server.VROverlayServiceManager):
 * IVROverlayServiceManager. It sits between the overlay services and the VR activity: overlays are
 * created and placed through the activity's IVROverlayActivityCallback (vrActivity) when one is registered,
 * what is shown and hidden is recorded, and the activity's events go to each overlay service's
 * IVROverlayEventCallback; an activity that registers while its client is resumed at the runtime is told to the services as resumed.
 */
package com.htc.vr.core.server

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Surface
import com.htc.vr.sdk.VREventType
import com.htc.vr.sdk.VRInputId
import com.htc.vr.sdk.overlay.IVROverlayActivityCallback
import com.htc.vr.sdk.overlay.IVROverlayEventCallback
import com.htc.vr.sdk.overlay.IVROverlayServiceManager
import com.htc.vr.sdk.overlay.IVRPassThroughOverlayApi
import com.htc.vr.sdk.overlay.VRActivityStatus
import com.htc.vr.sdk.overlay.VROverlayError

class VROverlayServiceManager : IVROverlayServiceManager.Stub() {
    /** Overlay services' event callbacks by service name. */
    val eventCallbacks = linkedMapOf<String, IVROverlayEventCallback>()
    /** Overlays by id: the name of the service that created it. */
    val overlays = linkedMapOf<Int, String>()
    val shown = linkedSetOf<Int>()
    /** Each show and hide, in order: "show 3", "hide 3". */
    val history = mutableListOf<String>()
    var vrActivity: IVROverlayActivityCallback? = null
    var activityVersion: String? = null
    var activityStatus = VRActivityStatus.ON_UNKNOWN
    var passThrough: IVRPassThroughOverlayApi? = null
    val parameters = Bundle()
    private var nextId = 1

    private inline fun <T> relay(ifNone: T, call: (IVROverlayActivityCallback) -> T): T =
        vrActivity?.let(call) ?: ifNone

    private fun known(id: Int) = if (id in overlays) VROverlayError.None else VROverlayError.UnknownOverlay

    private fun events(f: (IVROverlayEventCallback) -> Unit) = eventCallbacks.values.toList().forEach(f)

    override fun registerEventCallback(name: String, callback: IVROverlayEventCallback) {
        VRRuntime.record("overlay service $name registered")
        eventCallbacks[name] = callback
    }

    override fun unRegisterEventCallback(name: String) { eventCallbacks.remove(name) }

    override fun genOverlayWithName(name: String, type: Int): Int {
        val id = relay(nextId) { it.genOverlay(type) }
        if (id >= 0) {
            nextId = maxOf(nextId, id) + 1
            overlays[id] = name
            VRRuntime.record("overlay $id created for $name")
        }
        return id
    }

    override fun regenOverlay(id: Int, type: Int): Int = relay(id) { it.regenOverlay(id, type) }

    override fun delOverlay(id: Int): VROverlayError {
        val result = relay(known(id)) { it.delOverlay(id) }
        overlays.remove(id)
        shown.remove(id)
        return result
    }

    override fun showOverlay(id: Int): VROverlayError {
        val result = relay(known(id)) { it.showOverlay(id) }
        if (result == VROverlayError.None) {
            shown.add(id)
            history.add("show $id")
            VRRuntime.record("overlay $id shown")
        }
        return result
    }

    override fun hideOverlay(id: Int): VROverlayError {
        val result = relay(known(id)) { it.hideOverlay(id) }
        if (result == VROverlayError.None) {
            shown.remove(id)
            history.add("hide $id")
            VRRuntime.record("overlay $id hidden")
        }
        return result
    }

    override fun isOverlayShow(id: Int) = id in shown

    override fun setOverlayPose(id: Int, pose: DoubleArray?) = relay(known(id)) { it.setOverlayPose(id, pose) }
    override fun setOverlayAbsolutePosition(id: Int, position: DoubleArray?) = relay(known(id)) { it.setOverlayAbsolutePosition(id, position) }
    override fun setOverlayFixedPosition(id: Int, position: DoubleArray?) = relay(known(id)) { it.setOverlayFixedPosition(id, position) }
    override fun getOverlayFixedPosition(id: Int): FloatArray? = relay(null) { it.getOverlayFixedPosition(id) }
    override fun getOverlayTransformType(id: Int) = relay(0) { it.getOverlayTransformType(id) }
    override fun setBlendOverlayColor(id: Int, r: Float, g: Float, b: Float) = relay(known(id)) { it.setBlendOverlayColor(id, r, g, b) }
    override fun getBlendOverlayColor(id: Int): FloatArray? = relay(null) { it.getBlendOverlayColor(id) }
    override fun setBlendOverlayAlpha(id: Int, alpha: Float) = relay(known(id)) { it.setBlendOverlayAlpha(id, alpha) }
    override fun getBlendOverlayAlpha(id: Int) = relay(1f) { it.getBlendOverlayAlpha(id) }
    override fun setShadowAlpha(alpha: Float) = relay(VROverlayError.None) { it.setShadowAlpha(alpha) }
    override fun setOverlaySize(id: Int, size: Float) = relay(known(id)) { it.setOverlaySize(id, size) }
    override fun setOverlayWidth(id: Int, width: Float) = relay(known(id)) { it.setOverlayWidth(id, width) }
    override fun setOverlayHeight(id: Int, height: Float) = relay(known(id)) { it.setOverlayHeight(id, height) }
    override fun setShowGaze(id: Int, show: Boolean) = relay(known(id)) { it.setShowGaze(id, show) }
    override fun setOverlaySurfaceSize(id: Int, width: Int, height: Int) = relay(Unit) { it.setOverlaySurfaceSize(id, width, height) }
    override fun removeOverlaySurface(id: Int) = relay(Unit) { it.removeOverlaySurface(id) }
    override fun getOverlaySurface(id: Int): Array<Surface>? = relay(null) { it.getOverlaySurface(id) }
    override fun setFocusedController(id: Int, controller: Int) {}
    override fun setPriority(id: Int, priority: Int) {}

    override fun getActivityCallback(): IVROverlayActivityCallback? = vrActivity

    override fun registerCallbackVersion(version: String?, callback: IVROverlayActivityCallback?) {
        VRRuntime.record("VR activity callback registered ($version)")
        activityVersion = version
        vrActivity = callback
        events { it.onVRActivityChanged() }
        // An activity that registers while its client is resumed at the runtime (VRService): the
        // overlay services are told, from the runtime's main thread, that it is resumed, and draw.
        if (callback != null && VRRuntime.vrService.resumed.isNotEmpty()) Handler(Looper.getMainLooper()).post { onVROverlayResume() }
    }

    override fun notifyActivityCallbackDied() {
        vrActivity = null
        activityStatus = VRActivityStatus.ON_DESTROYED
    }

    override fun isCurrentVRActivityDied() = relay(true) { it.isActivityDestroyed }
    override fun getVRActivityStatus() = activityStatus
    override fun getTrackingMode() = 0
    override fun getClientVersion() = relay(0) { it.clientVersion }
    override fun getInteractionMode() = relay(0) { it.interactionMode }
    override fun getGazeTriggerType() = relay(0) { it.gazeTriggerType }
    override fun registerPassThroughCallback(api: IVRPassThroughOverlayApi?) { passThrough = api }
    override fun getPassThroughCallback() = passThrough
    override fun getParameter(request: Bundle?): Bundle? = relay(Bundle(parameters)) { it.getParameter(request) }

    override fun setParameter(values: Bundle?): VROverlayError {
        values?.let { parameters.putAll(it) }
        return relay(VROverlayError.None) { it.setParameter(values) }
    }

    override fun onVROverlayResume() { activityStatus = VRActivityStatus.ON_RESUME; events { it.onVROverlayResume() } }
    override fun onVROverlayPause() { activityStatus = VRActivityStatus.ON_PAUSE; events { it.onVROverlayPause() } }
    override fun onVROverlayDestroy() { activityStatus = VRActivityStatus.ON_DESTROYED; events { it.onVROverlayDestroy() } }
    override fun triggerClientReady() { VRRuntime.record("overlay client ready"); events { it.onVRActivityChanged() } }
    override fun onButtonEvent(type: VREventType?, id: VRInputId?) = events { it.onButtonEvent(type, id) }
    override fun onButtonDeviceEvent(type: VREventType?, id: VRInputId?, device: Int) = events { it.onButtonDeviceEvent(type, id, device) }
    override fun onReceiveEvent(type: Int, id: Int, deviceIndex: Int) = events { it.onReceiveEvent(type, id, deviceIndex) }
    override fun onRayEvent(id: Int, x: Float, y: Float, device: Int) = events { it.onRayEvent(id, x, y, device) }
    override fun onInteractionModeChange(mode: Int) = events { it.onInteractionModeChange(mode) }
    override fun onGazeTriggerTypeChange(type: Int) = events { it.onGazeTriggerChange(type) }
    override fun onOverlayShow(id: Int) { shown.add(id); events { it.onOverlayShow(id) } }
    override fun onOverlayDismiss(id: Int) { shown.remove(id); events { it.onOverlayDismiss(id) } }
    override fun onDefaultTriggerIdChanged(id: VRInputId?) = events { it.onDefaultTriggerIdChanged(id) }
}
