/*
 * Wraps one remote camera binder for a client: surfaces for the main image and for raw cameras are
 * registered and unregistered against a single Binder token, and camera information comes back as
 * bundles decoded into VRCameraInfo or VRRawCameraInfo. Construction starts a coroutine on the IO
 * dispatcher that opens a StateLink and follows the "online" state, mirroring it into
 * mCameraReady, which is only logged. Each remote call catches RemoteException, logs it and
 * returns null or does nothing. close unlinks the state link and cancels both coroutine scopes,
 * which ends the status coroutine.
 */
package com.htc.vr.client

import android.os.Binder
import android.os.RemoteException
import android.view.Surface
import com.htc.vr.VRCameraInfo
import com.htc.vr.VRRawCameraInfo
import com.htc.vr.core.IStateLink
import com.htc.vr.core.ISurfaceSplitter
import com.htc.vr.core.IVRCamera
import com.htc.vr.core.Logger
import com.htc.vr.core.StateLink
import com.htc.vr.ext.fromBundle
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

private const val TAG = "[VRCamera]"

class VRCamera internal constructor(
    internal val binder: IVRCamera,
    val futureClosed: CompletableFuture<Unit>
) :
    AutoCloseable {
    private val mVRCamera = binder

    /**
     * Identifies this client in every call that takes a token; register and unregister calls pair
     * up through the same token, so the detach methods need no surface argument.
     */
    private val mToken = Binder()

    /**
     * Written by the IO coroutine and read on the caller's thread, hence the volatile field.
     */
    @Volatile
    private var mCameraReady = false

    /**
     * Both are kept so close can unlink the same link that getCameraStatus opened.
     */
    private var mIStateLink: IStateLink? = null
    private var mStateLink: StateLink? = null

    private val mScope = CoroutineScope(Dispatchers.Main)
    private val mIOScope = CoroutineScope(Dispatchers.IO)

    init {
        // Starts tracking as soon as the object exists, off the caller's thread, so the
        // constructor does not wait for the remote getCameraStatus call.
        mIOScope.launch { getCameraStatus() }
    }

    fun getSurfaceSplitter(): ISurfaceSplitter? {
        var splitter: ISurfaceSplitter? = null
        try {
            splitter = mVRCamera.surfaceSplitter
        } catch (e: RemoteException) {
            // ignore
        }
        // Null when the remote call fails.
        return splitter
    }

    val vRCameraInfo: VRCameraInfo?
        get() {
            Logger.i("$TAG getVRCameraInfo2 $mToken")
            var ci: VRCameraInfo? = null
            try {
                val bundle = mVRCamera.getVRCameraInfo2(mToken)
                // A null bundle leaves the result null, the same as a failed call.
                if (bundle != null)
                    ci = VRCameraInfo.fromBundle(bundle)
            } catch (e: RemoteException) {
                Logger.w("$TAG $e")
                e.printStackTrace()
            }

            return ci
        }

    fun attachSurface(surface: Surface) {
        Logger.i("$TAG attachSurface : $mCameraReady")
        try {
            mVRCamera.registerImageUpdateSurface(mToken, surface)
        } catch (e: RemoteException) {
            Logger.w("$TAG $e")
            e.printStackTrace()
        }

    }

    fun detachSurface() {
        Logger.i("$TAG detachSurface : $mCameraReady")

        try {
            mVRCamera.unregisterImageUpdateSurface(mToken)
        } catch (e: RemoteException) {
            Logger.w("$TAG $e")
            e.printStackTrace()
        }

    }

    val rawCameraInfo: VRRawCameraInfo?
        get() {
            Logger.i("$TAG RawCamera - getRawCameraInfo")
            var vrRawCameraInfo: VRRawCameraInfo? = null
            try {
                Logger.i("$TAG RawCamera - getRawCameraInfo")
                vrRawCameraInfo =
                    VRRawCameraInfo.fromBundle(mVRCamera.getRawCameraInfo(mToken))
                // When the decoded info has no camera list, the getter returns null instead of an
                // info without cameras.
                val list = vrRawCameraInfo.listOfVRCameraInfo ?: return null
                Logger.i("$TAG RawCamera - getRawCameraInfo : " + list.size)
                Logger.i("$TAG +++++++++++++")
                for (e in list) {
                    Logger.i("$TAG RawCamera - getRawCameraInfo for each : $e")
                }
                Logger.i("$TAG --------")
            } catch (e: RemoteException) {
                Logger.w("$TAG $e")
                e.printStackTrace()
            }

            return vrRawCameraInfo
        }

    fun getRawCameraSurfaceSplitter(id: Int): ISurfaceSplitter? {
        Logger.i("$TAG getRawCameraSurfaceSplitter id=$id")
        var splitter: ISurfaceSplitter? = null
        try {
            // The id selects the raw camera; the result is null when the remote call fails.
            splitter = mVRCamera.getRawCameraSurfaceSplitter(id)
        } catch (e: RemoteException) {
            Logger.w("$TAG $e")
            e.printStackTrace()
        }

        return splitter
    }

    fun attachRawCameraSurface(id: Int, surface: Surface) {
        Logger.i("$TAG RawCamera - attachRawCameraSurface id={$id}, surface={$surface}")

        try {
            // The registration is keyed by token and id, so several raw cameras can each have a
            // surface, and detachRawCameraSurface removes one by the same pair.
            mVRCamera.registerRawCameraImage(mToken, id, surface)
        } catch (e: RemoteException) {
            Logger.w("$TAG $e")
            e.printStackTrace()
        }

    }

    fun detachRawCameraSurface(id: Int) {
        Logger.i("$TAG RawCamera - detachRawCameraSurface id = $id")

        try {
            mVRCamera.unregisterRawCameraImage(mToken, id)
        } catch (e: RemoteException) {
            Logger.w("$TAG $e")
            e.printStackTrace()
        }

    }

    /**
     * Suspends for as long as the "online" flow is collected; it returns only when the flow ends,
     * the scope is cancelled, or a RemoteException is thrown.
     */
    private suspend fun getCameraStatus() {
        Logger.i("$TAG getCameraStatus +")

        try {
            mIStateLink = mVRCamera.getCameraStatus(mToken)

            // the link is stored before the "online" state is collected, which lasts while the
            // link is open
            mStateLink = StateLink().link(mIStateLink!!)
            mStateLink!!.apply {
                stateFlow("online").collect {
                    Logger.i("$TAG StateLink[\"online\"] = $it")
                    // A null value counts as offline, so mCameraReady is true only for an explicit
                    // true.
                    mCameraReady = (it != null) && it as Boolean
                }
            }
        } catch (e: RemoteException) {
            Logger.w("$TAG $e")
            e.printStackTrace()
        }

        Logger.i("$TAG getCameraStatus -")
    }

    override fun close() {
        Logger.i("$TAG close")
        // Unlinks before cancelling the IO scope; the scope cancellation then stops the collect in
        // getCameraStatus.
        mIStateLink?.let { mStateLink?.unlink(it) }
        mIOScope.cancel()
        mScope.cancel()
    }

}
