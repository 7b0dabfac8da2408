/*
 * VRDisplay is a client of a remote display service and keeps local copies of what that service
 * returns. register hands a client Binder and a profile bundle to the service, and on success
 * doInitial loads the display configuration, the distortion mesh and the smart mesh, then derives
 * two eye frustums from the configuration's extras text. doInitial also links a state channel and
 * an event channel, each collected on main-thread coroutines, which report ipd changes, abnormal
 * states and manual focus reloads to the Listener. Every public getter requires a successful
 * register first, and projection is computed on demand from the frustums and mNear/mFar. close,
 * which binder death also triggers, stops the collectors, cancels the scope, releases the service,
 * unregisters if still started, and nulls the loaded mesh data.
 */
package com.htc.vr.client

import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.os.RemoteException
import com.htc.vr.DisplayConfigure
import com.htc.vr.DistortionMesh
import com.htc.vr.Frustum
import com.htc.vr.SmartMesh
import com.htc.vr.core.EventLink
import com.htc.vr.core.IStateLink
import com.htc.vr.core.IVRDisplayManager
import com.htc.vr.core.Logger
import com.htc.vr.core.StateLink
import com.htc.vr.core.VRClientProfile
import com.htc.vr.core.stateFlow
import com.htc.vr.ext.DisplayConfigureExt
import com.htc.vr.ext.fromBundle
import java.io.StringReader
import java.util.Arrays
import java.util.Properties
import java.util.concurrent.CancellationException
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * HTC VR Display.
 */
class VRDisplay internal constructor(private val mService: IVRDisplayManager,
                                     private val mReleaseService: () -> Unit)
    : AutoCloseable, IBinder.DeathRecipient {

    /**
     * Wraps a StateLink so that ipd is read through the link's property delegate; doInitial turns
     * this property into a flow with stateFlow and forwards each value to the listener.
     */
    private class DeviceData(st: StateLink) {
        /**
         * Ipd value.
         */
        var ipd: Float by st
    }

    interface Listener {
        /**
         * Callback of ipd change.
         *
         * @param ipd current ipd value.
         */
        fun onIpdChange(ipd: Float)

        /**
         * Callback of manual focus change and mesh data is updated.
         */
        fun onManualFocusChange()

        /**
         * Callback of runtime abnormal.
         */
        fun onAbnormal()
    }

    /**
     * Converted to a bundle and passed to mService.register, so it describes this client to the
     * service.
     */
    private val clientconfig = VRClientProfile(5003000, "5.3.0-u26")

    private var stopped = CompletableFuture<Unit>()

    /**
     * Assigned only when the service returns a non-null bundle, so reading it before a successful
     * load throws UninitializedPropertyAccessException; clearMesh and fillFrustum rely on
     * isInitialized checks or on callers catching that.
     */
    private lateinit var mDisplayConfig: DisplayConfigure

    private lateinit var mDistortionMesh: DistortionMesh

    private lateinit var mSmartMesh: SmartMesh

    private var mStateData: DeviceData? = null

    private var mEventLink: EventLink? = null

    private var mStateLink: StateLink? = null

    private var mIStateLink: IStateLink? = null

    /**
     * Collectors and per-event handlers run on the main thread. The scope is cancelled in close,
     * and anything launched in it afterwards is cancelled at once, so events are not collected
     * again after close.
     */
    private val mScope = CoroutineScope(Dispatchers.Main)

    /**
     * Holds only the two long-running collector jobs, which closeLinks cancels; the short
     * per-event coroutines are not tracked here.
     */
    private val mJobs = mutableListOf<Job>()

    /**
     * Identifies this client in every service call, from register through unregister.
     */
    private val mClient = Binder()

    private var mStarted: Boolean = false

    private var mListener: Listener? = null

    /**
     * Refilled by fillFrustum with exactly two entries: index 0 is the left eye, index 1 the right
     * eye.
     */
    private var mFrustum: ArrayList<Frustum> = ArrayList<Frustum> ()

    private val mRetryMax: Int = 10

    /**
     * Shared by updateMesh and updateSmartMesh, and reset to 0 whenever either one finishes, so
     * each load starts its retries from zero.
     */
    private var mRetryCount: Int = 0

    /**
     * mNear is projection value.
     */
    var mNear: Float = 1.0f

    /**
     * mFar is projection value.
     */
    var mFar: Float = 100.0f

    /**
     * Linking to death makes binderDied, and therefore close, run if the service process goes
     * away.
     */
    init {
        Logger.i("[VRDisplay], VRDisplay init.")
        stopped.complete(Unit)
        mService.asBinder().linkToDeath(this, 0)
    }

    /**
     * The getter always returns mFrustum, whatever value was last assigned.
     */
    var clippingBoundary: ArrayList<Frustum>? = null
        get() {
            check(mStarted)
            Logger.i("[VRDisplay] get frustum with " + mFrustum)
            return mFrustum
        }
        set(value) {
            field = value
        }

    /**
     * [DisplayConfigure] instance of mDisplayConfig.
     */
    var displayConfig: DisplayConfigure? = null
            get() {
                check(mStarted)
                Logger.i("[VRDisplay] get DisplayConfigure")
                return mDisplayConfig
            }
            set(value) {
                field = value
            }

    var distortionMesh: DistortionMesh? = null
        get() {
            check(mStarted)
            Logger.i("[VRDisplay], updateMesh "
            + "L: " + mDistortionMesh.meshData?.distortionMeshLeft?.size
            + ", R: " + mDistortionMesh.meshData?.distortionMeshRight?.size)
            return mDistortionMesh
        }
        set(value) {
            field = value
        }

    var smartMesh: SmartMesh? = null
        get() {
            check(mStarted)
            Logger.i("[VRDisplay] get SmartMesh")
            return mSmartMesh
        }
        set(value) {
            field = value
        }

    /**
     * The setter reads only the first element of each row: arrayOf(floatArrayOf(0.1f),
     * floatArrayOf(500f)) sets near 0.1 and far 500. A one-row array changes only near. The getter
     * rebuilds both matrices on each read.
     */
    var projection: Array<FloatArray>
        get() {
            check(mStarted)
            Logger.i("[VRDisplay] get projection with " + mNear + ", " + mFar)
            return fillProjection()
        }
        set(value) {
            mNear = value[0][0]
            if (value.size > 1) {
                mFar = value[1][0]
            }
            Logger.i("[VRDisplay] set mNear = " + mNear + ", mFar = " + mFar)
        }

    /**
     * Falls back to 0 when no state link was obtained, for example when register was called with
     * loadMesh false.
     */
    var ipd: Float = 0f
        get() {
            check(mStarted)
            return mStateData?.ipd ?: 0f
        }
        private set

    /**
     * Register VRDisplay service.
     *
     * @param listener [Listener]
     * @param loadMesh load mesh data after registering.
     * @return true register success.
     */
    @Synchronized
    @Throws(RemoteException::class)
    fun register(listener: Listener, loadMesh: Boolean = true): Boolean {
        Logger.i("[VRDisplay], register " + mClient + " with " + mStarted)
        // Registering twice without unregister or close fails this check with
        // IllegalStateException.
        check(!mStarted)
        mListener = listener
        val result = mService.register(mClient, clientconfig.toBundle())
        mStarted = result
        // When the service refuses, mStarted stays false, nothing is loaded, and false is
        // returned.
        if( result ) {
            // doInitial catches its own exceptions, so register can return true even though some
            // data failed to load; the getters for that data then throw.
            doInitial(loadMesh)
        }
        Logger.i("[VRDisplay], register done: " + mClient + " with " + mStarted)
        return mStarted
    }

    /**
     * Unregister VRDisplay service.
     */
    @Synchronized
    @Throws(RemoteException::class)
    fun unregister() {
        Logger.i("[VRDisplay], unregister " + mClient + " with " + mStarted)
        // Unlike close, this neither cancels mScope nor releases the service, so register can be
        // called again afterwards.
        check(mStarted)
        mListener = null
        mStarted = false
        closeLinks()
        mService.unregister(mClient)
    }

    /**
     * Cancels the collectors first, so no listener callback runs while the links are being
     * unlinked and closed. The state link is unlinked only when both the remote and local sides
     * exist.
     */
    private fun closeLinks() {
        for (job in mJobs) {
            job.cancel()
        }
        mJobs.clear()
        if( null != mIStateLink && null != mStateLink) {
            Logger.i("[VRDisplay] unlink " + mIStateLink)
            mStateLink?.unlink(mIStateLink!!)
        }
        mIStateLink = null
        mEventLink?.close()
        mEventLink = null
        mStateLink?.close()
        mStateLink = null
    }

    /**
     * Order matters: fillFrustum reads mDisplayConfig.extras and checks mDistortionMesh, so the
     * display and mesh loads must come before it. Any exception stops the remaining steps and is
     * only logged.
     */
    private fun doInitial(loadMesh: Boolean) {
        try {
            updateDisplay()
            if (loadMesh) {
                updateMesh()
                updateSmartMesh()
                fillFrustum()
                val stateLink = mService.getStateLink(mClient)
                if (stateLink != null) {
                    mIStateLink = stateLink
                    val link = StateLink().link(stateLink)
                    mStateData = DeviceData(link)
                    // mListener is read on each emission, so values arriving after unregister sets
                    // it to null are dropped.
                    mJobs.add(mScope.launch() {
                        try {
                            if (isActive) {
                                mStateData!!.run {
                                    ::ipd.stateFlow().collect { mListener?.onIpdChange(it) }
                                }
                            } else {
                                Logger.d("[VRDisplay] getStateLink !job1.isActive")
                            }
                        } catch (e: CancellationException) {
                            Logger.d("[VRDisplay], mScope for ipd cancelled")
                        } catch (e: Exception) {
                            Logger.e("[VRDisplay], mScope for ipd failed: " + e)
                        }
                    })
                    // Stored after the collector starts; if an exception occurs earlier, the link
                    // stays unreferenced here and closeLinks will not close it.
                    mStateLink = link
                } else {
                    Logger.e("[VRDisplay], get st for ipd failed.")
                }
                val eventLink = mService.getEventLink(mClient)
                if (eventLink != null) {
                    mEventLink = EventLink().link(eventLink)
                    val link = mEventLink!!
                    mJobs.add(mScope.launch {
                        // Each event is handled in its own coroutine so the collector can keep
                        // receiving while a slow reload runs.
                        link.eventFlow().collect {
                            // Handle each display event reported by the service.
                            mScope.launch {
                                when (it.code) {
                                    DisplayConfigureExt.EVENT_ABNORMAL -> {
                                        Logger.i("[VRDisplay], [DisplayConfigureExt] onAbnormal: listener: " + mListener)
                                        mListener?.onAbnormal()
                                    }
                                    DisplayConfigureExt.EVENT_MANUAL_FOCUS -> {
                                        Logger.i("[VRDisplay], [DisplayConfigureExt] onManualFocusChange: listener: " + mListener)
                                        try {
                                            // Repeats the doInitial load order so the recomputed
                                            // frustums use the new configuration and mesh. This
                                            // runs on the main thread, and the mesh loads may
                                            // sleep between retries.
                                            updateDisplay()
                                            updateMesh()
                                            updateSmartMesh()
                                            fillFrustum()
                                            mListener?.onManualFocusChange()
                                        } catch (e: Exception) {
                                            Logger.e("[VRDisplay], manual focus reload failed: " + e)
                                        }
                                    }
                                    else -> {
                                        Logger.w("Unknown event is " + it.code)
                                    }
                                }
                            }
                        }
                    })
                } else {
                    Logger.e("[VRDisplay], get event failed")
                }
            } else {
                Logger.e("[VRDisplay], not load mesh by setting: " + loadMesh + ".")
            }
        } catch (e: Exception) {
            Logger.e("[VRDisplay], initial failed: " + e)
        }
    }

    /**
     * Logs a bundle recursively, descending into nested bundles and into lists; float arrays are
     * printed with Arrays.toString.
     */
    private fun dumpBundle(bundle: Bundle) {
        val keys = bundle.keySet()
        for (key in keys) {
            val value = bundle[key]
            if ( value is Bundle) {
                @SuppressWarnings("unchecked")
                val values = bundle[key] as Bundle
                dumpBundle(values)
            } else if ( value is List<*>) {
                @SuppressWarnings("unchecked")
                val values = bundle[key] as List<*>
                dumpList(key, values)
            } else if ( value is FloatArray) {
                @SuppressWarnings("unchecked")
                val values = bundle[key] as FloatArray
                dumpArray(key, values)
            } else {
                Logger.i("[VRDisplay] dumpBundle: " + key + " = " + bundle[key])
            }
        }
    }

    private fun dumpArray(name: String, array: FloatArray) {
        Logger.i("[VRDisplay] dumpArray: " + name + " = " + Arrays.toString(array))
    }

    private fun dumpList(name: String, list: List<*>) {
        val iterator: Iterator<*> = list.iterator()
        while (iterator.hasNext()) {
            val obj = iterator.next()
            if ( obj is Bundle) {
                dumpBundle(obj)
            } else if ( obj is FloatArray) {
                dumpArray(name, obj)
            } else {
                Logger.i("dumpList: [VRDisplay] " + obj)
            }
        }
    }

    /**
     * Runs on a binder thread; the shared lock keeps it from overlapping register, unregister or
     * another close.
     */
    @Synchronized
    override fun binderDied() {
        Logger.i("detect death of service: [VRDisplay] " + mService)
        close()
    }

    @Synchronized
    override fun close() {
        Logger.i("[VRDisplay] close")
        // A false result is only logged, and the teardown continues.
        if (!mService.asBinder().unlinkToDeath(this, 0)) {
            Logger.w("unlink failed")
        }
        closeLinks()
        mScope.cancel()

        stopped.complete(Unit)
        // The release callback runs before the service unregister below, and close calls it on
        // every invocation.
        mReleaseService()

        // Only a client that is still registered is unregistered; a RemoteException here is logged
        // and does not stop the teardown.
        if( mStarted ) {
            mListener = null
            Logger.d("[VRDisplay] unregister start")
            try {
                mService.unregister(mClient)
            } catch (e: RemoteException) {
                Logger.w("[VRDisplay] unregister failed: " + e)
            }
        }

        mStarted = false
        clearMesh()
    }

    /**
     * Nulls the contents of the loaded objects rather than the objects themselves, and skips any
     * that were never loaded.
     */
    private fun clearMesh() {
        if (this::mDisplayConfig.isInitialized) {
            mDisplayConfig.run {
                this.displayForm = null
                this.screenValue = null
                this.renderParams = null
                this.distortion = null
                this.renderEffect = null
                this.extras = ""

                this.stencilMesh = ""
                this.stencilMeshVisible = ""
                this.stencilMeshLine = ""
            }
        }

        if (this::mDistortionMesh.isInitialized) {
            mDistortionMesh.run {
                this.meshData = null
            }
        }

        if (this::mSmartMesh.isInitialized) {
            mSmartMesh.run {
                this.meshData = null
            }
        }
    }

    @Synchronized
    private fun updateDisplay() {
        // A null bundle leaves the previously loaded configuration in place.
        val display = mService.loadDisplay(mClient)
        if(null != display) {
            mDisplayConfig = DisplayConfigure.fromBundle(display)
        } else {
            Logger.e("[VRDisplay], load display config failed.")
        }
    }

    /**
     * On an exception, the counter is incremented, the thread sleeps 10 ms and the method calls
     * itself again. With mRetryMax 10, that means up to 10 attempts: the 10th failure finds count
     * 10, which is not below 10, so it resets the counter and only logs. A null bundle counts as
     * success and resets the counter.
     */
    @Synchronized
    private fun updateMesh() {
        Logger.i("[VRDisplay], updateMesh " + mRetryCount)

        try {
            val mesh = mService.loadMesh(mClient)
            if ( null != mesh ) {
                mDistortionMesh = DistortionMesh.fromBundle(mesh)
            } else {
                Logger.e("[VRDisplay], load distortion mesh failed.")
            }

            mRetryCount = 0
        } catch (e: Exception) {
            mRetryCount++
            Thread.sleep(10)
            if (mRetryCount < mRetryMax) {
                updateMesh()
            } else {
                mRetryCount = 0
                Logger.w("[VRDisplay], updateMesh failed: " + e)
            }
        }
    }

    /**
     * Same retry scheme as updateMesh, up to 10 attempts with 10 ms pauses; a null bundle keeps
     * the previous smart mesh.
     */
    @Synchronized
    private fun updateSmartMesh() {
        Logger.i("[VRDisplay], updateSmartMesh " + mRetryCount)

        try {
            val mesh = mService.loadSmartMesh(mClient)
            if ( null != mesh ) {
                mSmartMesh = SmartMesh.fromBundle(mesh)
            } else {
                Logger.e("[VRDisplay], load smart mesh failed")
            }

            mRetryCount = 0
        } catch (e: Exception) {
            mRetryCount++
            Thread.sleep(10)
            if (mRetryCount < mRetryMax) {
                updateSmartMesh()
            } else {
                mRetryCount = 0
                Logger.w("[VRDisplay] updateSmartMesh failed: " + e)
            }
        }
    }

    /**
     * Builds one row-major 4x4 matrix per eye. The frustum edges enter without a near factor, so
     * they act as extents at unit distance. For l=-1, r=1, t=1, b=-1, near 1 and far 100, the
     * matrix gets 1 at [0] and [5], 0 at [2] and [6], -101/99≈-1.0202 at [10] and -200/99≈-2.0202
     * at [11]. The -1 at [14] copies -z into w for the perspective divide.
     */
    private fun fillProjection(): Array<FloatArray> {
        Logger.i("Calculate projection value")
        /* Off-axis perspective projection built from one eye frustum */
        val cal = fun (f: Frustum): FloatArray {
            val result = floatArrayOf(
                1.0f, 0.0f, 0.0f, 0.0f,
                0.0f, 1.0f, 0.0f, 0.0f,
                0.0f, 0.0f, 1.0f, 0.0f,
                0.0f, 0.0f, -1.0f, 0.0f
            )

            result[0] = 2.0f / (f.frustumRight - f.frustumLeft)
            result[2] = (f.frustumRight + f.frustumLeft) / (f.frustumRight - f.frustumLeft)
            result[5] = 2.0f / (f.frustumTop - f.frustumBottom)
            result[6] = (f.frustumTop + f.frustumBottom) / (f.frustumTop - f.frustumBottom)
            result[10] = -1.0f * (mNear + mFar) / (mFar - mNear)
            result[11] = -2.0f * mNear * mFar / (mFar - mNear)

            return result
        }

        // If mFrustum is empty, the two one-element placeholders are returned unchanged.
        val result = arrayOf(floatArrayOf(0.0f), floatArrayOf(0.0f))
        for ((index, f) in mFrustum.withIndex()) {
            result[index] = cal(f)
            Logger.i("[VRDisplay], result " + index + " = " + Arrays.toString(result[index]))
        }
        return result
    }

    /**
     * Parses extras as Java Properties text. Keys are "gLeft"/"gRight" + prefix + "Frustum_" +
     * edge, for example "gLeftMeshFrustum_Top" when the distortion mesh is enabled and loaded, or
     * "gLeftFrustum_Top" otherwise. A missing key falls back to ±1. A non-numeric value throws
     * NumberFormatException, which the calling paths catch and log.
     */
    private fun fillFrustum() {
        val properties = Properties()
        properties.load(StringReader(mDisplayConfig.extras))
        val getvalue = fun (name: String, p: Properties, def: Double) : Float {
            return p.getProperty(name)?.toFloat() ?: def.toFloat()
        }

        var prefix = "";
        if( null != mDisplayConfig.renderParams &&
            true == mDisplayConfig.renderParams?.enableDistortionMesh &&
            this::mDistortionMesh.isInitialized && null != mDistortionMesh.meshData) {
            prefix = "Mesh"
        }

        val leftFrustum = Frustum()
        val rightFrustum = Frustum()

        // Cleared before refilling, so the list always ends with exactly the left and right
        // entries, in that order.
        mFrustum.clear()

        leftFrustum.frustumLeft = getvalue("gLeft" + prefix + "Frustum_Left", properties, -1.0)
        leftFrustum.frustumRight = getvalue("gLeft" + prefix + "Frustum_Right", properties, 1.0)
        leftFrustum.frustumTop = getvalue("gLeft" + prefix + "Frustum_Top", properties, 1.0)
        leftFrustum.frustumBottom = getvalue("gLeft" + prefix + "Frustum_Bottom", properties, -1.0)
        mFrustum.add(leftFrustum)

        rightFrustum.frustumLeft = getvalue("gRight" + prefix + "Frustum_Left", properties, -1.0)
        rightFrustum.frustumRight = getvalue("gRight" + prefix + "Frustum_Right", properties, 1.0)
        rightFrustum.frustumTop = getvalue("gRight" + prefix + "Frustum_Top", properties, 1.0)
        rightFrustum.frustumBottom = getvalue("gRight" + prefix + "Frustum_Bottom", properties, -1.0)
        mFrustum.add(rightFrustum)
    }
}
