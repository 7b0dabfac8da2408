/*
 * Wraps a remote MR cast provider service in a client object with a start/stop lifecycle.
 * Construction writes an initial motion record into shared memory, watches the service binder for
 * death and reads the provider information. start() sends the client profile, registers a callback
 * binder that hands the service the shared memory, and links a state object whose surfaceReady and
 * contentReady changes go to the listener on the main dispatcher. Streaming, recording and
 * call/notify need a started session. stop(), close() and service death all end in cleanup().
 */
package com.htc.vr.client

import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.os.RemoteException
import android.util.Log
import android.view.Surface
import com.htc.vr.MRCastConfig
import com.htc.vr.MotionTracking
import com.htc.vr.component.IRemoteMRCastProvider
import com.htc.vr.core.IRemoteMRCastProviderClient
import com.htc.vr.core.IStateLink
import com.htc.vr.core.Logger
import com.htc.vr.core.RemoteMRCastProviderInfo
import com.htc.vr.core.StateLink
import com.htc.vr.core.VRClientProfile
import com.htc.vr.core.stateFlow
import com.htc.vr.ext.fromBundle
import com.htc.vr.ext.toBundle
import com.htc.vr.shm.MotionTrackingData
import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class RemoteMRCastProvider : AutoCloseable {

    constructor(
        mService: IRemoteMRCastProvider,
        closed: CompletableFuture<Unit>
    ) {
        this.mService = mService
        this.closed = closed
        mStopped = CompletableFuture()

        Log.i(TAG, "_VERSION = 5.3.0-u26")

        // mStarted is still false here, so this only fills shared memory and never sends
        // PoseUpdated.
        updateMotionTracking(MotionTracking())

        // Android's linkToDeath throws RemoteException if the service is already dead, so
        // construction fails in that case.
        mService.asBinder().linkToDeath(mDeathRecipient, 0)

        surfaceReady = false
        contentReady = false

        val providerInfo = getProviderInfo()

        // The !! makes construction throw if the bundle cannot be turned into provider
        // information.
        information = RemoteMRCastProviderInfo.fromBundle(providerInfo)!!
    }

    private val TAG = "[client_" + javaClass.simpleName + "]"

    val mService: IRemoteMRCastProvider
    private val mClientConfig = VRClientProfile(5003000, "5.3.0-u26", 1)

    fun getProviderInfo(): Bundle {
        // mClient is the same token passed on every service call, so the service can tell which
        // client is calling.
        return mService.getProviderInfo(mClient);
    }

    /**
     * Walks nested bundles and logs only leaf keys, without any parent key prefix.
     */
    private fun dumpBunde( bundle: Bundle ) {
        val keySet = bundle.keySet()
        for( key in keySet ) {
            if (bundle.get(key) is Bundle) {
                dumpBunde(bundle.get(key) as Bundle)
                continue;
            }
            Logger.i(TAG + " " +  key + " = " + bundle.get(key));
        }
    }

    @Synchronized
    fun start(listener: Listener?, bundle: Bundle? = null): Boolean {
        Logger.i("$TAG start+ : $information")
        // A second start without stop throws instead of starting again.
        if (mStarted.get()) {
            throw IllegalStateException("Check failed.")
        }
        // The flag is raised before the remote calls and then set to the service's answer; a
        // RemoteException skips to cleanup() and leaves it false.
        mStarted.set(true)
        try {
            mListener = listener
            val result = mService.start(mClient, mClientConfig.toBundle())
            Logger.i("$TAG start- result: $result")
            if (result) {
                // mLayer lets the service call back into this client to fetch the shared memory.
                mService.register(mClient, mLayer, bundle)

                val istateLink = mService.getStateLink(mClient)
                // Without a state link, start can still return true, but no state callbacks arrive
                // and surfaceReady and contentReady stay null.
                if (istateLink != null) {
                    mIStateLink = istateLink

                    val st = StateLink().link(istateLink)

                    mStateData = Data(st)

                    // Each collector reads mListener at emission time, so after stop() clears it,
                    // later state changes go nowhere.
                    mScope.launch {
                        stateFlow(mStateData!!::surfaceReady).collect { state ->
                            mListener?.onSurfaceReady(state)
                        }
                    }

                    mScope.launch {
                        stateFlow(mStateData!!::contentReady).collect { state ->
                            mListener?.onContentReady(state)
                        }
                    }

                    mStateLink = st
                } else {
                    Logger.e(TAG + ", get st failed.")
                }
                mStopped = CompletableFuture()
            }
            mStarted.set(result)
            return result
        } catch (e: RemoteException) {
            Logger.e(TAG + " start() failed", e)
        }
        cleanup()
        mStarted.set(false)
        return false
    }

    private fun cleanup() {
        Logger.i("$TAG cleanup ")
        // Resetting this lets the next session send PoseUpdated again.
        mPoseUpdated = false
        val st = mIStateLink
        val stateLink = mStateLink
        if (st != null && stateLink != null) {
            stateLink.unlink(st)
        }
        // Closing runs later on the main dispatcher; the identity check keeps a link set by a
        // newer start() from being cleared.
        mScope.launch {
            stateLink?.close()
            if (mStateLink === stateLink) {
                mStateLink = null
                mIStateLink = null
            }
        }
    }

    fun isActive(): Boolean {
        return mStarted.get()
    }

    @Synchronized
    fun stop() {
        Logger.i("$TAG stop +")
        // Remote failures are only logged, so local cleanup and the flag reset still happen.
        if (!mStarted.get()) {
            throw IllegalStateException("Check failed.")
        }
        try {
            mListener = null
            mService.unregister(mClient, mLayer)
            mService.stop(mClient)
        } catch (e: RemoteException) {
            Logger.e(TAG+" stop failed", e)
        }
        cleanup()
        Logger.i("$TAG stop -")
        mStarted.set(false)
    }

    fun startStreaming(surface: Surface, config: MRCastConfig): Bundle? {
        return runBlocking {
            Logger.i("$TAG startStreaming $surface, $config")
            // The check throws inside runBlocking, and the exception reaches the caller; the
            // returned Bundle is the service's answer.
            if (!mStarted.get()) {
                throw IllegalStateException("Check failed.")
            }
            val bundle = config.toBundle()
            mService.startStreaming(mClient, surface, bundle)
        }
    }

    fun stopStreaming(): Bundle? {
        return runBlocking {
            Logger.i("$TAG stopStreaming")
            if (!mStarted.get()) {
                throw IllegalStateException("Check failed.")
            }
            mService.stopStreaming(mClient)
        }
    }

    fun startRecording(): Bundle? {
        return runBlocking {
            Logger.i("$TAG startRecording")
            if (!mStarted.get()) {
                throw IllegalStateException("Check failed.")
            }
            mService.startRecording(mClient)
        }
    }

    fun stopRecording(): Bundle? {
        return runBlocking {
            Logger.i("$TAG stopRecording")
            if (!mStarted.get()) {
                throw IllegalStateException("Check failed.")
            }
            mService.stopRecording(mClient)
        }
    }

    fun updateMotionTracking(motionTracking: MotionTracking) {
        runBlocking {
            memoryWriter.updateRawBuffer(motionTracking)
            // Only the first pose with a nonzero timestamp in a started session notifies:
            // timestamps 0, 1234, 1250 send PoseUpdated once, at 1234, until cleanup() clears the
            // flag.
            if (!mPoseUpdated && motionTracking.timestamp != 0L && mStarted.get()) {
                mPoseUpdated = true
                notifyRemoteMRCast("PoseUpdated")
            }
        }
    }

    fun callRemoteMRCast(method: String, arg: String? = null, extra: Bundle? = null): Bundle? {
        Logger.i("$TAG callRemoteMRCast $method")
        if (!mStarted.get()) {
            throw IllegalStateException("Check failed.")
        }
        // Unlike notifyRemoteMRCast, this returns the service's reply Bundle.
        return mService.call(mClient, method, arg, extra)
    }

    fun notifyRemoteMRCast(method: String, arg: String? = null, extra: Bundle? = null) {
        Logger.i("$TAG notifyRemoteMRCast $method")
        if (!mStarted.get()) {
            throw IllegalStateException("Check failed.")
        }
        // Sends a message without reading any reply.
        mService.notify(mClient, method, arg, extra)
    }

    @Volatile
    private var mStarted = AtomicBoolean(false)
    private var mListener: Listener? = null

    interface Listener {
        fun onSurfaceReady( state: Boolean )
        fun onContentReady( state: Boolean )
        fun onAbnormal()
    }

    /**
     * Completed only by binderDied(); closed comes from the caller and is never completed by this
     * class.
     */
    val died: CompletableFuture<Unit> = CompletableFuture()
    val closed: CompletableFuture<Unit>
    private var mStopped: CompletableFuture<Unit>
    val information: RemoteMRCastProviderInfo

    private val mScope: CoroutineScope = CoroutineScope(Dispatchers.Main)
    private var mStateLink: StateLink? = null
    private var mIStateLink: IStateLink? = null

    /**
     * Both properties are delegated to the StateLink, so reads and writes go through the linked
     * state.
     */
    private class Data(st: StateLink) {
        var surfaceReady: Boolean by st
        var contentReady: Boolean by st
    }

    private var mStateData: Data? = null

    var surfaceReady: Boolean? = false
        get() = mStateData?.surfaceReady

    var contentReady: Boolean? = false
        get() = mStateData?.contentReady

    private var mPoseUpdated: Boolean = false

    /**
     * Written by updateMotionTracking() and exposed to the service through
     * Layer.getSharedMemory().
     */
    val memoryWriter = MotionTrackingData()

    private val mClient = Binder()
    private val mLayer = Layer()
    private inner class Layer : IRemoteMRCastProviderClient.Stub() {
        override fun getSharedMemory(): Bundle {
            return memoryWriter.sharedMemory
        }
    }

    private val mDeathRecipient = IBinder.DeathRecipient { binderDied() }

    /**
     * If the session was started, close() runs stop(), whose calls to the dead service fail as
     * RemoteException and are only logged.
     */
    private fun binderDied() {
        Log.i(TAG, "detect death of service: $mService")
        died.complete(Unit)
        mStopped.complete(Unit)
        close()
    }

    override fun close() {
        Logger.d("$TAG close ++")
        // stop() runs cleanup() itself.
        if (mStarted.get()) {
            stop()
        } else {
            cleanup()
        }
        mStopped.complete(Unit)
        mService.asBinder().unlinkToDeath(mDeathRecipient, 0)
        mStarted.set(false)
        Logger.d("$TAG close --")
    }

}
