/*
 * Bridges a scene client to flat, index-based calls. Integer codes become enum targets, and
 * results go into one-element out-arrays or are packed as FlatBuffers bytes, with E_OK or E_FAIL
 * as status. The scene, perception, mesh, anchor and marker-observer calls fail until startScene
 * has succeeded and set mStarted; the trackable-marker calls instead need an ARUCO observer, which
 * startMarkerObserver can only add after that. startScene also begins watching the arena ground
 * height, which anchor, plane and marker calls use to shift y between tracking and arena space. An
 * optional lifecycle observer stops the scene on pause and restarts it on resume while the caller
 * still wants it running.
 */
package com.htc.vr.sdk

import android.content.ContentResolver
import android.content.Context
import android.content.pm.FeatureInfo
import android.content.pm.PackageManager
import android.database.ContentObserver
import android.database.Cursor
import android.net.Uri
import android.util.Log

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.google.flatbuffers.FlatBufferBuilder
import com.htc.vr.RuntimeConfig
import com.htc.vr.RuntimeConfig.Arena
import com.htc.vr.writeRaw
import com.htc.vr.client.VRClient
import com.htc.vr.client.scene.VRMarkerObserver
import com.htc.vr.client.scene.VRScene
import com.htc.vr.client.scene.VRScenePerception
import com.htc.vr.client.scene.VRSpatialAnchor
import com.htc.vr.core.jni.SharedMemory
import com.htc.vr.fbs.RawMarkerArray
import com.htc.vr.fbs.RawScenePlaneArray
import com.htc.vr.fbs.RawUuidArray
import com.htc.vr.fbs.u128
import com.htc.vr.scene.VRScene.ArucoMarker
import com.htc.vr.scene.VRScene.MarkerObserverTarget
import com.htc.vr.scene.VRScene.ScenePerceptionTarget
import com.htc.vr.scene.VRScene.ScenePlane
import com.htc.vr.scene.VRScene.ScenePlaneLabel
import com.htc.vr.scene.VRScene.ScenePlaneType
import com.htc.xr.Pose
import com.htc.xr.Quaternion
import com.htc.xr.Vector3

import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Owns perception, marker-observer and anchor-handle state for one client; close must be called to
 * detach the lifecycle observer registered in init.
 */
class SceneModule(val client : VRClient, private val lifecycle: Lifecycle?, val context: Context) :
    AutoCloseable {
    /**
     * Resolved on first use, so the client is not asked for its scene until a method needs it; a
     * null scene makes most calls return E_FAIL or null.
     */
    private val mScene: VRScene? by lazy { client.scene }
    /**
     * Next anchor handle to hand out; createSpatialAnchor and enumerateSpatialAnchors
     * post-increment it, so handles start at this value and grow by one, never reused.
     */
    private var mAnchorHandleSequence: Long = 0XA001
    /**
     * Maps handles given to callers to their anchors. It is changed only inside the synchronized
     * anchor methods, which share the instance lock with startScene and stopScene.
     */
    private val mAnchorHandleMap = mutableMapOf<Long, VRSpatialAnchor>()

    /**
     * True only after scene.start() returned true and until stopScene; this is the gate checked by
     * the query methods.
     */
    private val mStarted : AtomicBoolean = AtomicBoolean(false)
    /**
     * Records that the caller asked for the scene. It is set before the start attempt and stays
     * true even if that attempt fails, so a later resume event retries scene.start().
     */
    private val mUseStarted : AtomicBoolean = AtomicBoolean(false)

    /**
     * Remembers whether ARUCO detection was requested, so the lifecycle observer can turn it off
     * on pause and back on on resume.
     */
    private val mEnableMarkerDetection : AtomicBoolean = AtomicBoolean(false)
    /**
     * At most one observer per marker target; startMarkerObserver adds only when absent, and
     * stopMarkerObserver removes it.
     */
    private val mObserverMap = mutableMapOf<MarkerObserverTarget,VRMarkerObserver>()
    /**
     * True only when the manifest requests the scene-perception feature with FLAG_REQUIRED; see
     * init.
     */
    private var mUseFeature : Boolean = false
    private var mUseMarkerFeature : Boolean = false
    /**
     * At most one perception per target, filled by startScenePerception and emptied by
     * stopScenePerception; plane, mesh and mesh-buffer reads look up their perception here.
     */
    private val mPerceptionMap = mutableMapOf<ScenePerceptionTarget, VRScenePerception>()

    /**
     * Reused for every plane serialization and cleared each time, so two updateRawBuffer calls
     * must not overlap; sizedByteArray hands back a copy, which stays valid after the next clear.
     */
    val mBuilder = FlatBufferBuilder()
    /**
     * Shared by updateRawMarkerBuffer and updateRawMarkerData, which each clear it first, so their
     * calls must not overlap.
     */
    private val mMarkerBuilder = FlatBufferBuilder()
    private val mUuidBuilder = FlatBufferBuilder()


    /**
     * Non-null after startObserveHeight; it keeps mHeightValue current while registered with the
     * content resolver.
     */
    private var mHeightObserver: ArenaGroundYObserver? = null
    /**
     * The negated stored arena_ground_y (see getYConfig), 0 until startScene reads it. Anchor
     * calls subtract it on the way in and add it on the way out for arena-space poses.
     */
    private var mHeightValue: Float = 0.0f

    /**
     * Pause and resume only act while mUseStarted is set, so a scene the caller stopped is not
     * restarted by the lifecycle.
     */
    val observer = object : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        fun resume() {
            Log.i(TAG, "Lifecycle.Event.ON_RESUME mUseStarted = $mUseStarted, mStarted = $mStarted")
            // Restarts the scene first, then re-enables ARUCO detection, since detection runs on
            // an observer of the started scene.
            if (mUseStarted.get()) {
                mScene?.start()
                if (mEnableMarkerDetection.get()) {
                    Log.i(TAG, "Lifecycle.Event.ON_RESUME mEnableMarkerDetection=$mEnableMarkerDetection ")
                    val observer = mObserverMap[MarkerObserverTarget.ARUCO]
                    observer?.startMarkerDetection(true)
                }
            }
        }
        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        fun pause() {
            Log.i(TAG, "Lifecycle.Event.ON_PAUSE mUseStarted = $mUseStarted, mStarted = $mStarted")
            if (mUseStarted.get()) {
                // Runs in the reverse order of resume: detection is switched off before the scene
                // stops. mEnableMarkerDetection is left set, so the next resume turns it back on.
                if (mEnableMarkerDetection.get()) {
                    Log.i(TAG, "Lifecycle.Event.ON_PAUSE mEnableMarkerDetection=$mEnableMarkerDetection ")
                    val observer = mObserverMap[MarkerObserverTarget.ARUCO]
                    observer?.startMarkerDetection(false)
                }
                mScene?.stop()
            }
        }
    }


    init {
        Log.i(TAG, "addObserver $observer")
        // With a null lifecycle there is no automatic pause or resume, and the caller drives
        // startScene and stopScene alone.
        lifecycle?.addObserver(observer)

        // GET_CONFIGURATIONS fills reqFeatures with the app's declared uses-feature entries;
        // orEmpty covers a package that declares none.
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_CONFIGURATIONS)
        val mliFeatures = packageInfo.reqFeatures.orEmpty().filter { it.name == "wave.feature.sceneperception" }

        if (mliFeatures.isNotEmpty()) {
            // A feature listed without FLAG_REQUIRED leaves the flag false, the same as not
            // listing it.
            val req = mliFeatures.any { (it.flags and FeatureInfo.FLAG_REQUIRED) == FeatureInfo.FLAG_REQUIRED }
            mUseFeature = req
            Log.i(TAG, "mUseFeature ${mUseFeature}")
        }

        val markerFeatures = packageInfo.reqFeatures.orEmpty().filter { it.name == "wave.feature.marker" }
        if (markerFeatures.isNotEmpty()) {
            val req = markerFeatures.any { (it.flags and FeatureInfo.FLAG_REQUIRED) == FeatureInfo.FLAG_REQUIRED }
            mUseMarkerFeature = req
            Log.i(TAG, "mUseMarkerFeature ${mUseMarkerFeature}")
        }
    }

    fun getUseFeature() : Boolean {
        return mUseFeature
    }

    fun getUseMarkerFeature(): Boolean {
        return mUseMarkerFeature
    }

    /**
     * Reads the ground height once from the provider; the cursor is closed here because getYConfig
     * only reads it. Returns 0 when the query gives no cursor or no matching row.
     */
    private fun initArenaGroundY(): Float {
        val cr = context.contentResolver
        val cursor = getCursor(cr)
        val y = getYConfig(cursor)
        cursor?.close()
        return y
    }

    fun getHeight() : Float {
        return mHeightValue
    }

    @Synchronized
    fun startScene() : Int {
        Log.i(TAG, "startScene with 5.3.0-u26 [Thu Jun 01 14:22:34 CST 2023] ")
        // With no scene, mUseStarted is left unchanged and nothing is observed.
        val scene = mScene ?: return E_FAIL

        mUseStarted.set(true)
        if (scene.start()) {
            startObserveHeight()
            mStarted.set(true)
            return E_OK
        }
        mStarted.set(false)
        return E_FAIL
    }

    @Synchronized
    fun stopScene() {
        Log.i(TAG, "stopScene")
        stopObserveHeight()
        mScene?.stop()
        mUseStarted.set(false)
        mStarted.set(false)
    }

    /**
     * Starts a perception once per target; a second call for a running target returns E_OK without
     * touching the scene. The target is an ordinal of ScenePerceptionTarget, and an out-of-range
     * value throws from values()[target].
     */
    fun startScenePerception(target: Int): Int {
        Log.i(TAG, "startScenePerception target = ${convertToScenePerceptionTarget(target)}" )
        val scene = mScene ?: return E_FAIL

        if (!mStarted.get()) {
            Log.w(TAG, "the scene component hasn't started " + mStarted.get())
            return E_FAIL
        }

        if (mPerceptionMap[convertToScenePerceptionTarget(target)] == null) {
            try {
                val perception = scene.startScenePerception(convertToScenePerceptionTarget(target))
                mPerceptionMap[convertToScenePerceptionTarget(target)] = perception
            } catch (e: SecurityException) {
                Log.w(TAG, "throw SecurityException from DS $e")
                // A SecurityException from the scene maps to 401 instead of E_FAIL, so callers can
                // tell a denied request from a missing scene or an unstarted component.
                return 401
            }
        }
        return E_OK
    }

    fun stopScenePerception(target: Int): Int {
        Log.i(TAG, "stopScenePerception target = ${convertToScenePerceptionTarget(target)}")
        val scene = mScene ?: return E_FAIL
        // E_FAIL is returned when target was never started here.
        var ret = E_FAIL

        if (!mStarted.get()) {
            Log.w(TAG, "the scene component hasn't started " + mStarted.get())
            return E_FAIL
        }

        // Removing before stopping means a second stop for the same target finds nothing and
        // returns E_FAIL.
        val perception = mPerceptionMap.remove(convertToScenePerceptionTarget(target))
        if (perception != null) {
            scene.stopScenePerception(perception)
            ret = E_OK
        } else {
            Log.w(TAG, "the perception of $target is not in the map, maybe you don't start it")
        }
        return ret
    }

    /**
     * Writes the perception state's ordinal into state[0]. A null state array still gets E_OK when
     * the perception exists; a missing perception returns E_FAIL and leaves state untouched.
     */
    fun getScenePerceptionState(target : Int, state : IntArray?) : Int {
        if (!mStarted.get()) {
            Log.w(TAG, "the scene component hasn't started " + mStarted.get())
            return E_FAIL
        }

        var ret = E_FAIL
        val perception = mPerceptionMap[convertToScenePerceptionTarget(target)]
        if (perception == null) {
            Log.w(TAG, "the input perception doesn't exist")
        } else {
            state?.let {
                it[0] = perception.state.ordinal
            }
            ret = E_OK
        }
        return ret
    }

    /**
     * Each plane is written first and the vector of their offsets after. FlatBuffers tables must
     * be complete before the vector that refers to them, and the root table is started only after
     * that.
     */
    private fun updateRawBuffer(planes: List<ScenePlane>): ByteArray {
        mBuilder.clear()

        val offsets = planes.map { it.writeRaw(mBuilder) }
        val scenePlanes = RawScenePlaneArray.createScenePlanesVector(mBuilder, offsets.toIntArray())
        RawScenePlaneArray.startRawScenePlaneArray(mBuilder)
        RawScenePlaneArray.addScenePlanes(mBuilder, scenePlanes)
        val root = RawScenePlaneArray.endRawScenePlaneArray(mBuilder)
        mBuilder.finish(root)
        return mBuilder.sizedByteArray()
    }

    /**
     * Two-step protocol: call with planeCapacityInput 0 to learn the count through output[0], then
     * call again with exactly that count to get the FlatBuffers bytes. For example, 4 planes and
     * capacity 0 give output[0]=4 and null; capacity 4 gives the bytes; capacity 3 throws.
     */
    fun getScenePlanes(
        planeType: Int,
        labelType: Int,
        planeCapacityInput: Int,
        output: IntArray,
        height: FloatArray
    ): ByteArray? {
        if (!mStarted.get()) {
            Log.w(TAG, "the scene component hasn't started " + mStarted.get())
            return null
        }
        // Int.MAX_VALUE means "no filter", passed as null; any other value must be a valid ordinal
        // of the plane type or label enum.
        val type = if (planeType == Int.MAX_VALUE) null else convertToScenePlaneType(planeType)
        val label = if (labelType == Int.MAX_VALUE) null else convertToScenePlaneLabel(labelType)

        // Planes always come from the PLANE_2D perception, whatever target numbers the caller has
        // started.
        val perception = mPerceptionMap[ScenePerceptionTarget.PLANE_2D]
        if (perception == null) {
            Log.w(TAG, "getScenePlanes : The corresponding perception is null")
            return null
        }
        val planes = perception.getScenePlanes(System.nanoTime(), type, label)
        // The count and height are written before the capacity check, so the caller learns the
        // current count even when the call then throws.
        output[0] = planes.size
        height[0] = mHeightValue

        if (planeCapacityInput != 0) {
            if (planeCapacityInput != planes.size) {
                // If planes appear or vanish between the counting call and this call, the sizes
                // differ and this throws.
                throw IllegalArgumentException("input size ($planeCapacityInput) is not the same as real plane size (${planes.size}")
            }
            return updateRawBuffer(planes)
        }
        return null
    }

    /**
     * meshType 0 reads visual mesh IDs and 1 reads collider mesh IDs, both from the SCENE_MESH
     * perception. Capacity 0 only reports the count. A capacity equal to the count copies the IDs;
     * any other capacity leaves meshes untouched and still returns E_OK.
     */
    fun getSceneMeshes(
        meshType: Int,
        meshBufferCapacityInput: Int,
        output: IntArray,
        meshes: LongArray
    ): Int {
        if (!mStarted.get()) {
            Log.w(TAG, "the scene component hasn't started " + mStarted.get())
            return E_FAIL
        }
        when (meshType) {
            0 -> {
                val perception = mPerceptionMap[ScenePerceptionTarget.SCENE_MESH]
                if (perception == null) {
                    Log.e(TAG, "getSceneMeshes : The corresponding perception is null with type($meshType)")
                    return E_FAIL
                }

                val visualMeshSize = perception.visualMeshes.size
                output[0] = visualMeshSize
                if (meshBufferCapacityInput == 0) {
                    return E_OK
                }

                if (meshBufferCapacityInput == visualMeshSize) {
                    for (i in 0 until meshBufferCapacityInput) {
                        meshes[i] = perception.visualMeshes[i]
                    }
                }
            }

            1 -> {
                val perception = mPerceptionMap[ScenePerceptionTarget.SCENE_MESH]
                if (perception == null) {
                    Log.e(TAG, "getSceneMeshes : The corresponding perception is null with type($meshType)")
                    return E_FAIL
                }

                val colliderMeshSize = perception.colliderMeshes.size
                output[0] = colliderMeshSize
                if (meshBufferCapacityInput == 0) {
                    return E_OK
                }
                if (meshBufferCapacityInput == colliderMeshSize) {
                    for (i in 0 until meshBufferCapacityInput) {
                        meshes[i] = perception.colliderMeshes[i]
                    }
                }
            }

            else -> {
                Log.e(TAG, "getSceneMeshes : error corresponding mesh type($meshType)")
                return E_FAIL
            }
        }
        return E_OK
    }

    /**
     * Throws NullPointerException if the perception has no buffer object for this ID. It returns 0
     * when the buffer carries no shared memory, and otherwise returns the value that
     * detachNative() gives for that shared memory.
     */
    private fun getSceneMeshBuffer(perception : VRScenePerception, meshBufferId: Long) : Long {
        val meshBuffer = perception.getSceneMeshBuffer(meshBufferId)!!
        if (meshBuffer.sharedMemory == null) {
            Log.i(TAG, "getSceneMeshBuffer with $meshBufferId is not in perceptionMesh")
            return 0
        }
        return SharedMemory.from(meshBuffer.sharedMemory!!).detachNative()
    }
    /**
     * Returns 0 when the component is not started, no mesh or plane perception exists, or the
     * buffer holds no shared memory.
     */
    fun getSceneMeshBuffer(meshBufferId: Long): Long {
        if (!mStarted.get()) {
            Log.w(TAG, "getSceneMeshBuffer the scene component hasn't started " + mStarted.get())
            return 0L
        }
        //Mesh
        val perceptionMesh = mPerceptionMap[ScenePerceptionTarget.SCENE_MESH]
        //plane
        val perception2dPlane = mPerceptionMap[ScenePerceptionTarget.PLANE_2D]

        if (perceptionMesh == null && perception2dPlane == null) {
            Log.i(TAG, "getSceneMeshBuffer perception for Mesh or 2dPlane is null")
            return 0L
        }
        // The mesh perception is used only for IDs listed among its visual or collider meshes. Any
        // other ID falls through to the plane perception without a membership check.
        if (perceptionMesh != null &&
            (perceptionMesh.visualMeshes.contains(meshBufferId)
             || perceptionMesh.colliderMeshes.contains(meshBufferId))) {
            Log.i(TAG, "getSceneMeshBuffer perception from perceptionMesh")
            return getSceneMeshBuffer(perceptionMesh, meshBufferId)
        }

        //try to get buffer from perception2dPlane
        if (perception2dPlane != null) {
            Log.i(TAG, "getSceneMeshBuffer perception from perception2dPlane")
            return getSceneMeshBuffer(perception2dPlane, meshBufferId)
        }

        return 0L
    }

    /**
     * Converts a pose array laid out as x, y, z, qx, qy, qz, qw into an anchor and writes its new
     * handle to output[0].
     */
    @Synchronized
    fun createSpatialAnchor(
        poseArray: FloatArray,
        trackingSpace: Int,
        string: String,
        output: LongArray
    ) : Int {
        val scene = mScene ?: return E_FAIL

        if (!mStarted.get()) {
            Log.w(TAG, "the scene component hasn't started " + mStarted.get())
            return E_FAIL
        }

        // trackingSpace = 1 means use arena space
        val posY = if (trackingSpace == 1) poseArray[1] - mHeightValue else poseArray[1]
        // With the height at -1.5 and trackingSpace 1, an arena y of 1.0 is stored as 1.0 - (-1.5)
        // = 2.5; getSpatialAnchorState reverses this to 2.5 + (-1.5) = 1.0.
        val vrAnchor = scene.createSpatialAnchor(
            Pose(
                Quaternion(
                    poseArray[3], // x
                    poseArray[4], // y
                    poseArray[5], // z
                    poseArray[6] // w
                ),
                Vector3(poseArray[0], posY, poseArray[2])
            ),
            string
        )
        // A new handle is issued for each created anchor, even when an equal pose and name were
        // used before.
        val handle = mAnchorHandleSequence++
        mAnchorHandleMap[handle] = vrAnchor
        output[0] = handle
        return E_OK
    }

    @Synchronized
    fun destroySpatialAnchor(anchorHandle: Long): Int {
        val scene = mScene ?: return E_FAIL

        if (!mStarted.get()) {
            Log.w(TAG, "the scene component hasn't started " + mStarted.get())
            return E_FAIL
        }

        Log.i(TAG, "destroySpatialAnchor = $anchorHandle")

        // An unknown or already destroyed handle is treated as done and returns E_OK without
        // calling the scene.
        val targetAnchor = mAnchorHandleMap.remove(anchorHandle) ?: return E_OK;
        scene.destroySpatialAnchor(targetAnchor)
        return E_OK
    }

    /**
     * Also a two-step call: capacity 0 reports the count. A larger capacity throws, and a smaller
     * one fills only the first entries; with 3 anchors and capacity 2, only handles[0] and
     * handles[1] are written.
     */
    @Synchronized
    fun enumerateSpatialAnchors(
        anchorCapacityInput: Int,
        output: IntArray,
        handles: LongArray
    ) : Int {
        val scene = mScene ?: return E_FAIL

        if (!mStarted.get()) {
            Log.w(TAG, "the scene component hasn't started " + mStarted.get())
            return E_FAIL
        }
        
        val listOfAnchor = scene.enumerateSpatialAnchors()
        output[0] = listOfAnchor.size
        Log.i(TAG, "enumerateSpatialAnchors anchorCapacityInput($anchorCapacityInput), listOfAnchor.size = ${listOfAnchor.size}")
        if (anchorCapacityInput == 0) {
            return E_OK
        }

        if (anchorCapacityInput > listOfAnchor.size) {
            throw IllegalStateException(
                "enumerateSpatialAnchors anchorCapacityInput:$anchorCapacityInput <= ${listOfAnchor.size}"
            )
        }

        for (index in 0 until anchorCapacityInput) {
            val spatialAnchor = listOfAnchor[index]
            //check if anchor is created
            var h : Long? = null
            // Anchors are matched by binder identity, so an anchor this module already handed out
            // keeps its handle. Each lookup scans the whole map, so the loop cost grows with map
            // size times capacity.
            for (handle in mAnchorHandleMap.keys) {
                val anchor = mAnchorHandleMap[handle]?.binder?.asBinder()
                if (anchor == spatialAnchor.binder.asBinder()) {
                    h = handle
                    break
                }
            }
            h?.let {
                handles[index] = it
            } ?: handles.let {
                val handle = mAnchorHandleSequence++
                mAnchorHandleMap[handle] = spatialAnchor
                it[index] = handle
            }
        }
        return E_OK
    }

    /**
     * Fills state[0], the seven pose values in createSpatialAnchor's layout, and name[0] (empty
     * when the anchor has no name). An unknown handle returns E_OK and writes nothing.
     */
    fun getSpatialAnchorState(
        anchorHandle: Long,
        trackingSpace: Int,
        state: IntArray,
        poseArray: FloatArray,
        name: Array<String?>
    ) : Int {
        if (mScene == null) {
            return E_FAIL
        }

        if (!mStarted.get()) {
            Log.w(TAG, "the scene component hasn't started " + mStarted.get())
            return E_FAIL
        }

        val targetAnchor = mAnchorHandleMap[anchorHandle] ?: return E_OK

        state[0] = targetAnchor.state.trackingState
        poseArray[0] = targetAnchor.state.pose.position.x
        //trackingSpace = 0, returns y value as is,
        // trackingSpace = 1, returns arena space position coordination, so we need to add the arena_ground_y
        if (trackingSpace == 1) {
            // Adds the negated ground height back, undoing the subtraction done in
            // createSpatialAnchor. A trackingSpace other than 0 or 1 leaves poseArray[1]
            // unwritten.
            poseArray[1] = targetAnchor.state.pose.position.y + mHeightValue
        }
        if (trackingSpace == 0) {
            poseArray[1] = targetAnchor.state.pose.position.y
        }
        poseArray[2] = targetAnchor.state.pose.position.z
        poseArray[3] = targetAnchor.state.pose.orientation.x
        poseArray[4] = targetAnchor.state.pose.orientation.y
        poseArray[5] = targetAnchor.state.pose.orientation.z
        poseArray[6] = targetAnchor.state.pose.orientation.w
        name[0] =  targetAnchor.name ?: ""
        return E_OK
    }


    /**
     * Creates the observer for the target at most once; repeated starts return E_OK and keep the
     * first observer.
     */
    fun startMarkerObserver(target: Int): Int {
        val scene = mScene ?: return E_FAIL

        if (!mStarted.get()) {
            Log.w(TAG, "the scene component hasn't started " + mStarted.get())
            return E_FAIL
        }

        Log.i(TAG, "startMarkerObserver target($target)")
        if (mObserverMap[convertToMarkerObserverTarget(target)] == null) {
            mObserverMap[convertToMarkerObserverTarget(target)] = scene.startMarkerObserver(convertToMarkerObserverTarget(target))
        }
        return E_OK
    }

    fun stopMarkerObserver(target: Int): Int {
        val scene = mScene ?: return E_FAIL
        // E_FAIL is returned when target has no running observer.
        var ret = E_FAIL

        if (!mStarted.get()) {
            Log.w(TAG, "the scene component hasn't started " + mStarted.get())
            return E_FAIL
        }

        Log.i(TAG, "stopMarkerObserver target($target)")
        // Removing first makes a repeated stop return E_FAIL, because the map no longer holds the
        // observer.
        val observer = mObserverMap.remove(convertToMarkerObserverTarget(target))
        if (observer != null) {
            scene.stopMarkerObserver(observer)
            ret = E_OK
        } else {
            Log.w(TAG, "the observer of $target is not in the map, maybe you don't start it")
        }
        return ret
    }

    /**
     * Writes 0 into state[0] when there is no observer, otherwise the observer link's state. That
     * link state must be non-null or the !! throws.
     */
    fun getMarkerObserverState(target: Int, state : IntArray) : Int {
        if (mScene == null) {
            return E_FAIL
        }

        if (!mStarted.get()) {
            Log.w(TAG, "the scene component hasn't started " + mStarted.get())
            return E_FAIL
        }

        if (mObserverMap[convertToMarkerObserverTarget(target)] == null) {
            Log.e(TAG, "The target observer is not created, target = ${convertToMarkerObserverTarget(target)}" )
            state[0] = 0
            return E_FAIL
        }

        val observer = mObserverMap[convertToMarkerObserverTarget(target)]
        state[0] = observer?.link?.state!!
        return E_OK
    }

    /**
     * The flag is set even when no observer exists for the target. The lifecycle observer,
     * however, consults it only for the ARUCO observer.
     */
    fun startMarkerDetection(target: Int) : Int {
        if (mScene == null) {
            return E_FAIL
        }

        if (!mStarted.get()) {
            Log.w(TAG, "the scene component hasn't started " + mStarted.get())
            return E_FAIL
        }

        val observer = mObserverMap[convertToMarkerObserverTarget(target)]
        observer?.startMarkerDetection(true)
        mEnableMarkerDetection.set(true)
        return E_OK
    }

    /**
     * Clearing the flag keeps the next resume from re-enabling ARUCO detection.
     */
    fun stopMarkerDetection(target: Int) : Int {
        if (mScene == null) {
            return E_FAIL
        }

        if (!mStarted.get()) {
            Log.w(TAG, "the scene component hasn't started " + mStarted.get())
            return E_FAIL
        }

        val observer = mObserverMap[convertToMarkerObserverTarget(target)]
        observer?.startMarkerDetection(false)
        mEnableMarkerDetection.set(false)
        return E_OK
    }

    /**
     * Same layout as updateRawBuffer: the marker tables come first, then the vector of their
     * offsets, then the root table.
     */
    private fun updateRawMarkerBuffer(markers: List<ArucoMarker>) : ByteArray? {
        if (markers.isEmpty()) {
            return null
        }
        mMarkerBuilder.clear()
        val offsets = markers.map { it.writeRaw(mMarkerBuilder) }
        val vector = RawMarkerArray.createMarkersVector(mMarkerBuilder, offsets.toIntArray())
        RawMarkerArray.startRawMarkerArray(mMarkerBuilder)
        RawMarkerArray.addMarkers(mMarkerBuilder, vector)
        val root = RawMarkerArray.endRawMarkerArray(mMarkerBuilder)
        mMarkerBuilder.finish(root)
        return mMarkerBuilder.sizedByteArray()
    }

    /**
     * Finishes a single marker table as the root, not an array, so readers must expect one
     * ArucoMarker table.
     */
    private fun updateRawMarkerData(markerData: ArucoMarker) : ByteArray? {
        mMarkerBuilder.clear()
        val root = markerData.writeRaw(mMarkerBuilder)
        mMarkerBuilder.finish(root)
        return mMarkerBuilder.sizedByteArray()
    }

    /**
     * Same two-step protocol as getScenePlanes: capacity 0 reports the count and height, a
     * matching capacity returns the bytes, and a mismatch throws.
     */
    fun getArucoMarkers(
        markerCapacityInput: Int,
        markerCountOutput: IntArray,
        height: FloatArray
    ): ByteArray? {
        if (mScene == null) {
            return null
        }

        if (!mStarted.get()) {
            Log.w(TAG, "the scene component hasn't started " + mStarted.get())
            return null
        }

        val arucoObserver = mObserverMap[MarkerObserverTarget.ARUCO]
        if (arucoObserver == null) {
            Log.w(TAG, "getArucoMarkers : The corresponding Aruco observer is null")
            return null
        }

        val markers = arucoObserver.arucoMarkers
        Log.i(TAG, "getArucoMarkers markers.size=" + markers.size)
        markerCountOutput[0] = markers.size
        height[0] = mHeightValue

        if (markerCapacityInput != 0) {
            if (markerCapacityInput != markers.size) {
                throw IllegalArgumentException("input size ($markerCapacityInput) is not the same as real marker size (${markers.size}")
            }
            return updateRawMarkerBuffer(markers)
        }
        return null
    }

    /**
     * The UUID is built from its high and low 64-bit halves. On success this writes the tracker ID
     * and size and returns E_OK; E_FAIL means no ARUCO observer or no data for that UUID.
     */
    fun getArucoMarkerData(upper: Long, lower: Long, trackId: LongArray, size: FloatArray) : Int {
        val uuid = UUID(upper, lower)
        val arucoObserver = mObserverMap[MarkerObserverTarget.ARUCO]
        if (arucoObserver == null) {
            Log.w(TAG, "getArucoMarkerData : The corresponding Aruco observer is null")
            return E_FAIL
        }
        val data = arucoObserver.getArucoMarkerData(uuid)
        data?.let{
            trackId[0] = data.trackerId
            size[0] = data.size
            return E_OK
        }
        return E_FAIL
    }

    private fun updateUuidBuffer(uuids : List<UUID>) : ByteArray? {
        mUuidBuilder.clear()

        Log.i(TAG, "updateUuidBuffer uuids size = ${uuids.size}")
        // The u128 structs are written inline into the vector, so nothing else may be created in
        // the builder between startUuidsVector and endVector. The builder fills the vector from
        // its end, so the last UUID goes in first.
        RawUuidArray.startUuidsVector(mUuidBuilder, uuids.size)
        for (index in uuids.size - 1 downTo 0) {
            u128.createu128(mUuidBuilder, uuids[index].mostSignificantBits, uuids[index].leastSignificantBits)
        }
        val ptr = mUuidBuilder.endVector()
        RawUuidArray.startRawUuidArray(mUuidBuilder)
        RawUuidArray.addUuids(mUuidBuilder, ptr)
        val root = RawUuidArray.endRawUuidArray(mUuidBuilder)
        mUuidBuilder.finish(root)
        val ret = mUuidBuilder.sizedByteArray()
        Log.i(TAG, "updateUuidBuffer uuids size = ${uuids.size}, " )
        return ret
    }

    /**
     * The type code selects the observer by MarkerObserverTarget ordinal. Unlike the plane and
     * marker reads, a capacity that does not match the count returns null instead of throwing,
     * with the count still written to markerCountOutput[0].
     */
    fun enumerateTrackableMarkers(
        arucoMarkerType : Int,
        uuidCapacityInput : Int,
        markerCountOutput : IntArray) : ByteArray? {
        val arucoObserver = mObserverMap[convertToMarkerObserverTarget(arucoMarkerType)]
        if (arucoObserver == null) {
            Log.w(TAG, "enumerateTrackableMarkers : The corresponding Aruco observer is null")
            return null
        }
        val trackableMarkers = arucoObserver.enumerateTrackableMarker();
        Log.i(TAG, "enumerateTrackableMarkers trackableMarkers.size=" + trackableMarkers.size)

        markerCountOutput[0] = trackableMarkers.size

        if (uuidCapacityInput == 0) {
            Log.i(TAG, "markerCapacityInput is 0 return")
            return null
        }

        if (uuidCapacityInput == trackableMarkers.size) {
            return updateUuidBuffer(trackableMarkers)
        }
        Log.i(TAG, "input size ($uuidCapacityInput) is not the same as real trackable marker size(${trackableMarkers.size})")
        return null
    }

    /**
     * The result is E_OK exactly when the observer reports success for this UUID and name.
     */
    fun createTrackableMarker(upper : Long, lower : Long, name : String) : Int {
        val uuid = UUID(upper, lower)
        val arucoObserver = mObserverMap[MarkerObserverTarget.ARUCO]
        if (arucoObserver == null) {
            Log.w(TAG, "createTrackableMarker : The corresponding Aruco observer is null")
            return E_FAIL
        }
        return if (arucoObserver.createTrackableMarker(uuid, name)) {
            E_OK
        } else {
            E_FAIL
        }
    }

    fun destroyTrackableMarker(upper: Long, lower: Long) : Int {
        val uuid = UUID(upper, lower)
        val arucoObserver = mObserverMap[MarkerObserverTarget.ARUCO]
        if (arucoObserver == null) {
            Log.w(TAG, "createTrackableMarker : The corresponding Aruco observer is null")
            return E_FAIL
        }
        return if (arucoObserver.destroyTrackableMarker(uuid)) {
            E_OK
        } else {
            E_FAIL
        }
    }

    /**
     * Both this and stopTrackableMarkerTracking call the same observer method, differing only in
     * the boolean. E_OK only means an ARUCO observer exists, because the call returns no result.
     */
    fun startTrackableMarkerTracking(most : Long, least: Long) : Int {
        val uuid = UUID(most, least)
        val arucoObserver = mObserverMap[MarkerObserverTarget.ARUCO]
        if (arucoObserver == null) {
            Log.w(TAG, "startTrackableMarkerTracking : The corresponding Aruco observer is null")
            return E_FAIL
        }
        arucoObserver.startTrackableMarkerTracking(uuid, true)
        return E_OK
    }

    fun stopTrackableMarkerTracking(most: Long, least: Long) : Int {
        val uuid = UUID(most, least)
        val arucoObserver = mObserverMap[MarkerObserverTarget.ARUCO]
        if (arucoObserver == null) {
            Log.w(TAG, "startTrackableMarkerTracking : The corresponding Aruco observer is null")
            return E_FAIL
        }
        arucoObserver.startTrackableMarkerTracking(uuid, false)
        return E_OK
    }

    /**
     * The height is written before the lookup, even when the result is null because the UUID has
     * no state.
     */
    fun getTrackableMarkerState(most : Long, least: Long,  height: FloatArray) : ByteArray? {
        val uuid = UUID(most, least)
        val arucoObserver = mObserverMap[MarkerObserverTarget.ARUCO]
        if (arucoObserver == null) {
            Log.w(TAG, "getTrackableMarkerState : The corresponding Aruco observer is null")
            return null
        }
        height[0] = mHeightValue
        val data = arucoObserver.getTrackableMarkerState(uuid)
        return data?.let {
            updateRawMarkerData(data)
        }

    }

    /**
     * Only detaches the lifecycle observer; the scene, perceptions, marker observers and height
     * observer are left as they are, so stopScene is needed to release those.
     */
    override fun close() {
        Log.i(TAG, "close")
        lifecycle?.removeObserver(observer)
    }

    /**
     * Reads the current value before registering, so mHeightValue is valid even if no change
     * notification ever arrives. Any earlier observer is unregistered first, so repeated starts
     * keep one registration.
     */
    private fun startObserveHeight(): Float {
        Log.i(TAG, "startObserveHeight $mHeightValue")
        mHeightValue = initArenaGroundY()
        stopObserveHeight()
        mHeightObserver = ArenaGroundYObserver(context, this)
        val uri = Uri.parse("content://${RuntimeConfig.AUTHORITY}/arena/arena_ground_y")
        // notifyForDescendants is false, so only changes to this exact URI reach the observer.
        context.contentResolver.registerContentObserver(uri, false, mHeightObserver!!)
        return mHeightValue
    }

    /**
     * mHeightObserver keeps its reference after this, so a second call unregisters the same
     * instance again.
     */
    private fun stopObserveHeight() {
        Log.i(TAG, "stopObserveHeight $mHeightValue")
        mHeightObserver?.let {
            context.contentResolver.unregisterContentObserver(mHeightObserver!!)
        }

    }

    /**
     * The integer is used as an enum ordinal; a negative or too-large value throws
     * ArrayIndexOutOfBoundsException. The same rule holds for the three converters below.
     */
    private fun convertToScenePerceptionTarget(target: Int): ScenePerceptionTarget {
        return ScenePerceptionTarget.values()[target]
    }

    private fun convertToScenePlaneType(type: Int): ScenePlaneType {
        return ScenePlaneType.values()[type]
    }

    private fun convertToScenePlaneLabel(label: Int): ScenePlaneLabel {
        return ScenePlaneLabel.values()[label]
    }

    private fun convertToMarkerObserverTarget(target: Int): MarkerObserverTarget {
        return MarkerObserverTarget.values()[target]
    }

    /**
     * Built with a null handler, so onChange runs on the thread that delivers the notification. It
     * writes owner.mHeightValue directly, with no lock.
     */
    class ArenaGroundYObserver(val context: Context, var owner: SceneModule) :
        ContentObserver(null) {
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            // Filters on the same URI string that startObserveHeight registered, so a null URI or
            // any other URI is ignored.
            if (uri == mHeightUri) {
                val cr = context.contentResolver
                val cursor = getCursor(cr)
                owner.mHeightValue = getYConfig(cursor)
                cursor?.close()
                Log.i(TAG, "ArenaGroundYObserver onChange! uri=" + uri + " y=" + owner.mHeightValue)
            }
        }
    }

    companion object {
        private const val TAG = "[SceneModule]"
        /**
         * Status codes returned across the call surface; 0 is success. startScenePerception
         * additionally returns 401.
         */
        private const val E_OK = 0
        private const val E_FAIL = 1

        /**
         * Must stay equal to the URI registered in startObserveHeight, or onChange will ignore
         * every notification.
         */
        val mHeightUri = Uri.parse("content://${RuntimeConfig.AUTHORITY}/arena/arena_ground_y")
        fun getCursor(cr: ContentResolver): Cursor? {
            val projection = arrayOf(
                Arena.NAME,
                Arena.VALUE
            )
            // Asks for name and value columns of every arena row; the caller must close the
            // cursor, which may be null.
            return cr.query(Arena.URI, projection, null, null, null)
        }

        /**
         * Scans rows until the first named arena_ground_y and returns its value negated, so a
         * stored 1.5 becomes -1.5. A null cursor, an empty cursor or no matching row gives 0.
         */
        fun getYConfig(cursor: Cursor?): Float {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    val name = cursor.getString(cursor.getColumnIndex(Arena.NAME))
                    if (name == "arena_ground_y") {
                        Log.i(TAG, "getYConfig the arena_ground_y is " + cursor.getFloat(
                                cursor.getColumnIndex(Arena.VALUE)))
                        return -cursor.getFloat(cursor.getColumnIndex(Arena.VALUE))
                    }
                } while (cursor.moveToNext())
            }
            return 0.0f
        }
    }

}
