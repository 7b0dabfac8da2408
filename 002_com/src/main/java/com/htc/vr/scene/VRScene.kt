/*
 * Mutable data classes with defaults and a set of enums describe scene planes, scene objects, mesh
 * buffers, spatial anchors and ArUco markers. Enum-typed fields such as ScenePlane.type and label,
 * SpatialAnchorState.trackingState and ArucoMarker.state hold Int ordinals rather than enum
 * values, so reordering or inserting enum constants silently changes what already stored numbers
 * mean. The empty companion objects give each class a target for companion extension functions.
 */
package com.htc.vr.scene

import android.os.Bundle
import com.htc.vr.MotionTracking
import com.htc.xr.Pose
import java.util.UUID

class VRScene {
    enum class ScenePerceptionState {
        EMPTY, OBSERVING, PAUSED, COMPLETED
    }

    enum class ScenePerceptionTarget {
        PLANE_2D, OBJECT_3D, SCENE_MESH
    }

    /**
     * Ordinals follow declaration order: UNKNOWN is 0 and VERTICAL is 3.
     */
    enum class ScenePlaneType {
        UNKNOWN,
        HORIZONTAL_UPWARD_FACING,
        HORIZONTAL_DOWNWARD_FACING,
        VERTICAL
    }

    /**
     * A wall plane stores 3 and a stage plane stores 8, since values are kept by ordinal.
     */
    enum class ScenePlaneLabel {
        UNKNOWN,
        FLOOR,
        CEILING,
        WALL,
        DESK,
        COUCH,
        DOOR,
        WINDOW,
        STAGE
    }

    /**
     * type and label default to 0, the UNKNOWN ordinal of each enum. meshBufferId, uuid and extent
     * may stay null.
     */
    data class ScenePlane(
        var uuid: UUID? = null,
        var parentUuid: UUID? = null,
        var meshBufferId: Long? = null,
        var motionTracking: MotionTracking? = null,
        var extent: Extent2D? = null,
        var type: Int = ScenePlaneType.UNKNOWN.ordinal,
        var label: Int = ScenePlaneLabel.UNKNOWN.ordinal
    ) {
        companion object
    }

    data class ScenePlaneGetInfo(
        var time: Long = 0L,
        var typeFilter: Int? = null,
        var labelFilter: Int? = null
    ) {
        companion object
    }

    data class SceneObject(
        var uuid: UUID? = null,
        var parentUuid: UUID? = null,
        var meshBufferId: Long? = null,
        var motionTracking: MotionTracking? = null,
        var extent3D: Extent3D? = null
    ) {
        companion object
    }

    data class SceneObjectGetInfo(
        var time: Long = 0L
    ) {
        companion object
    }

    data class Extent2D(
        var width: Float = 0.0f,
        var height: Float = 0.0f
    )

    data class Extent3D(
        var width: Float = 0.0f,
        var height: Float = 0.0f,
        var depth: Float = 0.0f
    )

    data class SceneMeshBuffer(
        var id: Long = 0L,
        var sharedMemory: Bundle? = null
    ) {
        companion object
    }



    enum class TrackingState {
        TRACKING,
        PAUSED,
        STOPPED
    }

    data class SpatialAnchorCreateInfo(
        var pose: Pose = Pose.identity,
        var name: String? = null
    ) {
        companion object
    }

    /**
     * trackingState defaults to 1, the ordinal of TrackingState.PAUSED. pose starts at
     * Pose.identity.
     */
    data class SpatialAnchorState(
        var pose: Pose = Pose.identity,
        var trackingState: Int = TrackingState.PAUSED.ordinal
    ) {
        companion object
    }



    enum class MarkerObserverTarget {
        ARUCO
    }

    enum class MarkerObserverState {
        IDLE,
        DETECTING,
        TRACKING
    }

    enum class MarkerTrackingState {
        DETECTED,
        TRACKED,
        PAUSED,
        STOPPED
    }

    data class TrackableMarkerCreateInfo(
        var uuid: UUID? = null,
        var name: String? = null
    ) {
        companion object
    }

    /**
     * trackerId starts at -1 and state at 0, the ordinal of MarkerTrackingState.DETECTED.
     * trackable starts false.
     */
    data class ArucoMarker(
        var uuid: UUID? = null,
        var trackerId: Long = -1L,
        var size: Float = 0.0f,
        var state: Int = MarkerTrackingState.DETECTED.ordinal,
        var motionTracking: MotionTracking? = null,
        var name: String? = null,
        var trackable: Boolean = false
    ) {
        companion object
    }
}
