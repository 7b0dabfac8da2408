package com.htc.vr.client.scene

import com.htc.vr.component.scene.IVRMarkerObserver
import com.htc.vr.core.StateLink
import com.htc.vr.ext.toBundle
import com.htc.vr.scene.VRScene.ArucoMarker
import com.htc.vr.scene.VRScene.TrackableMarkerCreateInfo
import java.util.UUID

/**
 * A VRMarkerObserver represents one marker observer started on the scene, which can be stopped
 * individually.
 */
class VRMarkerObserver(internal val binder: IVRMarkerObserver) {

    /**
     * The observer's state on the service side; every property is stored in stateLink.
     */
    class Link {
        val stateLink = StateLink()

        var state: Int by stateLink // MarkerObserverState ordinal
        var arucoMarkers: Array<ArucoMarker>? by stateLink // Array<ArucoMarker>
    }

    val link = Link().also { it.stateLink.link(binder.stateLink) }

    /**
     * The markers detected so far; empty while the link holds none.
     */
    val arucoMarkers: List<ArucoMarker> get() = link.arucoMarkers?.toList() ?: emptyList()

    fun startMarkerDetection(started: Boolean) = binder.startMarkerDetection(started)

    fun getArucoMarkerData(uuid: UUID): ArucoMarker? = arucoMarkers.firstOrNull { it.uuid == uuid }

    fun enumerateTrackableMarker(): List<UUID> = arucoMarkers.filter { it.trackable }.mapNotNull { it.uuid }

    fun createTrackableMarker(uuid: UUID, name: String): Boolean =
        binder.createTrackableMarker(TrackableMarkerCreateInfo(uuid, name).toBundle())

    fun destroyTrackableMarker(uuid: UUID): Boolean = binder.destroyTrackableMarker(uuid.toString())

    fun startTrackableMarkerTracking(uuid: UUID, started: Boolean) =
        binder.startTrackableMarkerTracking(uuid.toString(), started)

    /**
     * The marker's data, state included, while it is trackable; null otherwise.
     */
    fun getTrackableMarkerState(uuid: UUID): ArucoMarker? = getArucoMarkerData(uuid)?.takeIf { it.trackable }
}
