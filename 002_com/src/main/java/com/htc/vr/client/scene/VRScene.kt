/*
 * Wraps the scene service client created from the given binder and turns the binders it returns
 * into client-side objects. Start, stop, perception and marker-observer calls are passed straight
 * to the client. Spatial anchors are also kept in a local copy-on-write list: it is loaded once
 * from the service and then updated by the synchronized create and destroy methods. close() closes
 * the client.
 */
package com.htc.vr.client.scene

import com.htc.vr.component.scene.IVRScene
import com.htc.vr.component.scene.IVRSpatialAnchor
import com.htc.vr.core.NoCallback
import com.htc.vr.ext.toBundle
import com.htc.vr.scene.VRScene.MarkerObserverTarget
import com.htc.vr.scene.VRScene.ScenePerceptionTarget
import com.htc.vr.scene.VRScene.SpatialAnchorCreateInfo
import com.htc.xr.Pose
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Client-side wrapper of the VRScene service APIs.
 */
class VRScene internal constructor(binder: IVRScene) : AutoCloseable {

    private val client = binder.createClient(NoCallback())

    /**
     * Filled from the service on first access. After that, only createSpatialAnchor and
     * destroySpatialAnchor change it, so anchor changes made elsewhere do not appear here.
     */
    private val anchors by lazy {
        client.enumerateSpatialAnchors().map { VRSpatialAnchor(IVRSpatialAnchor.Stub.asInterface(it)) }
            .let { CopyOnWriteArrayList(it) }
    }

    fun start() = client.start()

    fun stop() = client.stop()

    /**
     * The target is sent as its ordinal. The !! throws if the service returns no perception.
     */
    fun startScenePerception(target: ScenePerceptionTarget) = VRScenePerception(client.startPerception(target.ordinal)!!)

    fun stopScenePerception(perception: VRScenePerception) = client.stopPerception(perception.binder)

    /**
     * The target is sent as its ordinal. The !! throws if the service returns no observer.
     */
    fun startMarkerObserver(target: MarkerObserverTarget) = VRMarkerObserver(client.startMarkerObserver(target.ordinal)!!)

    fun stopMarkerObserver(observer: VRMarkerObserver) = client.stopMarkerObserver(observer.binder)

    @Synchronized
    fun createSpatialAnchor(pose: Pose, name: String? = null): VRSpatialAnchor {
        val info = SpatialAnchorCreateInfo(pose, name)
        val anchorList = anchors // load the existing anchors before the service adds the new one
        val anchorBinder = client.createSpatialAnchor(info.toBundle())
        // If the service returns null, this throws IllegalStateException and nothing is added to
        // the list.
        check(anchorBinder != null)
        val anchor = VRSpatialAnchor(anchorBinder)
        anchorList.add(anchor)
        return anchor
    }

    @Synchronized
    fun destroySpatialAnchor(anchor: VRSpatialAnchor) {
        client.destroySpatialAnchor(anchor.binder)
        // VRSpatialAnchor does not override equals, so this removes the entry only when it is the
        // same instance that is held in the list.
        anchors.remove(anchor)
    }

    @Synchronized
    fun enumerateSpatialAnchors(): List<VRSpatialAnchor> {
        // This returns the live list and not a copy. Its iterators work on a snapshot, but later
        // creates and destroys still show through it.
        return anchors // take advantage of copy-on-write
    }

    override fun close() {
        client.close()
    }
}
