/*
 * Wraps a binder to a remote cast service and keeps the client's side of one session. Construction
 * links a death recipient to the service and fetches the provider info once. start() registers
 * this client and, on success, links a shared state object whose three boolean properties are
 * forwarded to the Listener on the main dispatcher. It also registers a consumer and opens a
 * reader over the service's shared memory for motion tracking. Most other calls require the
 * started state and forward to the service, with mClient identifying the caller; stop() and
 * close() undo this in turn.
 */
package com.htc.vr.client

import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.os.RemoteException
import android.util.Log
import android.view.Surface
import com.htc.vr.MotionTracking
import com.htc.vr.component.IMRCastProvider
import com.htc.vr.core.IMRCastProviderClient
import com.htc.vr.core.IStateLink
import com.htc.vr.core.Logger
import com.htc.vr.core.MRCastProviderInfo
import com.htc.vr.core.StateLink
import com.htc.vr.core.VRClientProfile
import com.htc.vr.core.stateFlow
import com.htc.vr.ext.fromBundle
import com.htc.vr.shm.MotionTrackingData
import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

/**
 * Client helper to send/receive message between server.
 */
class MRCastProvider constructor(
        val mService: IMRCastProvider,
        val closed: CompletableFuture<Unit>
) : AutoCloseable {

    val TAG = "[mrc_${javaClass.simpleName}C]"

    interface Listener {
        fun onSurfaceReady(state: Boolean)
        fun onRemoteDeviceReady(state: Boolean)
        fun onRemoteSurfaceReady(state: Boolean)
        fun onAbnormal()
    }

    /**
     * Each property is delegated to the StateLink passed in, and acquireStateLink turns each one
     * into a flow with stateFlow.
     */
    private class Data(st: StateLink) {
        var surfaceReady: Boolean by st
        var remoteDeviceReady: Boolean by st
        var remoteSurfaceReady: Boolean by st
    }

    /**
     * Sent to the service as a Bundle on every start() call.
     */
    private val mClientConfig = VRClientProfile(5003000, "5.3.0-u26", 1)
    /**
     * A local Binder passed to every service call as the token that identifies this client.
     */
    private val mClient = Binder()

    /**
     * Set to true before the remote start, so a second start() fails its check; it is then
     * overwritten with the service's result.
     */
    @Volatile
    private var mStarted = AtomicBoolean(false)
    private val mScope = CoroutineScope(Dispatchers.Main)
    private var mStateLink: StateLink? = null
    private var mIStateLink: IStateLink? = null
    private var mStateData: Data? = null

    private lateinit var mTrackingBufferReader: MotionTrackingData
    /**
     * Completed by the death recipient or by close(), and replaced with a fresh future after each
     * successful start().
     */
    private var mStopped = CompletableFuture<Unit>()

    var mListener: Listener? = null

    private var surfaceReadyFlag : Boolean? = false
    private var remoteDeviceReadyFlag  : Boolean? = false
    private var remoteSurfaceReadyFlag : Boolean? = false

    /**
     * Reads from the linked state, so this is null until acquireStateLink has succeeded; the
     * setter only records a local value.
     */
    var surfaceReady: Boolean?
        get() = mStateData?.surfaceReady
        set(value) {
            surfaceReadyFlag = value
        }
    var remoteDeviceReady: Boolean?
        get() = mStateData?.remoteDeviceReady
        set(value) {
            remoteDeviceReadyFlag = value
        }
    var remoteSurfaceReady: Boolean?
        get() = mStateData?.remoteSurfaceReady
        set(value) {
            remoteSurfaceReadyFlag = value
        }

    private fun dumpBunde(bundle: Bundle) {
        for (key in bundle.keySet()) {
            if (bundle.get(key) is Bundle) {
                dumpBunde(bundle.get(key)!! as Bundle)
            } else {
                Logger.i("$TAG $key = ${bundle.get(key)}")
            }
        }
    }

    val information: MRCastProviderInfo

    /**
     * Runs when the service's process dies; it completes mStopped and then closes, which also
     * unlinks this recipient.
     */
    private val mDeathRecipient = object : IBinder.DeathRecipient {
        override fun binderDied() {
            Log.i(TAG, "detect death of service: $mService")
            mStopped.complete(Unit)
            close()
        }
    }

    /**
     * The death link is made before the first remote call, and information is fetched only once,
     * here.
     */
    init {
        Log.i(TAG, "_VERSION = 5.3.0-u26")
        val deathBinder = mService.asBinder()
        deathBinder.linkToDeath(mDeathRecipient, 0)

        surfaceReadyFlag = false
        remoteDeviceReadyFlag = false
        remoteSurfaceReadyFlag = false

        information = MRCastProviderInfo.fromBundle(
                getProviderInfo())!!
    }

    fun getProviderInfo(): Bundle {
        return mService.getProviderInfo(mClient)
    }

    @Throws(RemoteException::class)
    private fun acquireStateLink(): StateLink? {
        // A null link from the service makes this log and return null, and start() tries again on
        // its next call because of the ?: there.
        val iStateLink = mService.getStateLink(mClient)
        val st = iStateLink?.let {
            mIStateLink = iStateLink
            StateLink().link(it)
        }
        st?.let {
            mStateData = Data(st)
            // Three collectors run on the main dispatcher, and each reads mListener at emission
            // time, so a listener set by a later start() or cleared by stop() takes effect without
            // relaunching.
            mScope.launch {
                mStateData!!::surfaceReady.stateFlow().collect { mListener?.onSurfaceReady(it) }
            }
            mScope.launch {
                mStateData!!::remoteDeviceReady.stateFlow().collect { mListener?.onRemoteDeviceReady(it) }
            }
            mScope.launch {
                mStateData!!::remoteSurfaceReady.stateFlow().collect { mListener?.onRemoteSurfaceReady(it) }
            }
        } ?: run {
            Logger.d("get stateLink failed.")
        }
        return st
    }

    @Synchronized
    fun start(listener: Listener?, consumer: IMRCastProviderClient?, bundle: Bundle?): Boolean {
        Logger.i("$TAG start() information:$information")
        // A second call while started throws IllegalStateException.
        check(!mStarted.get()) // not allowed to start twice.
        mStarted.set(true)
        try {
            mListener = listener
            val result = mService.start(mClient, mClientConfig.toBundle())
            Logger.i("$TAG start() result: $result")

            // A false result puts mStarted back to false, so start() can be called again.
            mStarted.set(result)
            if (result) {
                // An existing link is kept across a stop and restart rather than fetched again.
                mStateLink = mStateLink ?: acquireStateLink()

                mService.registerConsumer(mClient, consumer, bundle)
                val sharedMemoryFd = mService.getSharedMemory(mClient)
                Logger.i("$TAG start() getSharedMemory: $sharedMemoryFd")
                mTrackingBufferReader = MotionTrackingData(sharedMemoryFd)

                mStopped = CompletableFuture()
            }

            return result
        } catch (e: RemoteException) {
            Logger.e("$TAG start() failed", e)
            cleanup()
            mStarted.set(false)
        }

        return false
    }

    private fun cleanup() {
        Logger.i("$TAG cleanup ")
        // the reader only exists once start() got the shared memory
        if (::mTrackingBufferReader.isInitialized) {
            mTrackingBufferReader.close()
        }
    }

    fun isActive(): Boolean {
        return mStarted.get()
    }

    @Synchronized
    fun stop(consumer: IMRCastProviderClient?) {
        Logger.i("$TAG stop +++")
        // Remote failures below are only logged, so the local cleanup and the flag reset still
        // run.
        check(mStarted.get())
        try {
            mListener = null
            mService.unregisterConsumer(mClient, consumer)
            mService.stop(mClient)
        } catch (e: RemoteException) {
            Logger.e("$TAG stop failed", e)
        }

        cleanup()
        mStarted.set(false)
        Logger.i("$TAG stop ---")
    }

    @Synchronized
    fun getMotionTracking(motionTracking: MotionTracking): Boolean {
        check(mStarted.get())
        // Both this and start() are synchronized, and mStarted stays true only after start()
        // assigned the reader, so the lateinit field is set here.
        return mTrackingBufferReader.getRawBuffer(motionTracking)
    }

    @Throws(RemoteException::class)
    fun getSurface(): Surface? {
        Logger.i("$TAG getSurface")
        // This method is not synchronized; it checks the flag and then forwards to the service.
        check(mStarted.get())
        return mService.getSurface(mClient)
    }

    @Throws(RemoteException::class)
    fun getSurfaceInfo(): Bundle? {
        Logger.i("$TAG getSurfaceInfo")
        check(mStarted.get())
        return mService.getSurfaceInfo(mClient)
    }

    @Throws(RemoteException::class)
    fun getFrustum(): FloatArray {
        Logger.i("$TAG getFrustum")
        check(mStarted.get())
        return mService.getFrustum(mClient)
    }

    @Throws(RemoteException::class)
    fun hasRemoteDevice(): Boolean {
        Logger.i("$TAG hasRemoteDevice")
        check(mStarted.get())
        return mService.hasRemoteDevice(mClient)
    }

    @Throws(RemoteException::class)
    fun startRecording(): Bundle {
        Logger.i("$TAG startRecording")
        check(mStarted.get())
        return mService.startRecording(mClient)
    }

    @Throws(RemoteException::class)
    fun stopRecording(): Bundle {
        Logger.i("$TAG stopRecording")
        check(mStarted.get())
        return mService.stopRecording(mClient)
    }

    @Throws(RemoteException::class)
    fun callMRCast(method : String, arg: String?, extra: Bundle?): Bundle? {
        Logger.i("$TAG callMRCast $method")
        check(mStarted.get())
        return mService.call(mClient, method, arg, extra)
    }

    @Throws(RemoteException::class)
    fun notifyMRCast(method : String, arg: String?, extra: Bundle?)  {
        Logger.i("$TAG notifyMRCast $method")
        check(mStarted.get())
        mService.notify(mClient, method, arg, extra)
    }

    @Synchronized
    override fun close() {
        Logger.d("$TAG close ++")
        cleanup()

        // Unlinks only when both the remote and local link objects exist.
        mIStateLink?.let { iLink ->
            mStateLink?.let { link ->
                Logger.d("$TAG unlink_mIStateLink $iLink")
                link.unlink(iLink)
            }
        }

        // The StateLink is closed and the fields cleared later, on the main dispatcher that the
        // collectors also use.
        mScope.launch {
            mStateLink?.let { it.close() }
            mStateLink = null
            mIStateLink = null
        }

        val deathBinder = mService.asBinder()
        deathBinder.unlinkToDeath(mDeathRecipient, 0)
        // After a binder death, mStopped is already complete, and complete() on a completed future
        // has no effect.
        mStopped.complete(Unit)
        mStarted.set(false)

        Logger.d("$TAG close --")
    }
}
