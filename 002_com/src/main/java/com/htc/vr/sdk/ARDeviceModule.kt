/*
 * Wraps a remote AR device manager service reached through the VR client, and sends start/stop,
 * frame, anchor and config requests over binder with this module's own stub as the caller
 * identity. registerARClient registers that stub. On the first successful registration it maps the
 * service's shared memory read-only and builds a ring-buffer reader, which getARData then reads
 * for the latest frame. AR runs only while the module is both resumed and user-started: onPause,
 * onResume and the native start/stop entry points set those flags, and updateARDevice picks
 * startAR or stopAR. The stopped future is completed whenever there is no live mapping, and it is
 * replaced by an incomplete one once mapping succeeds. Remote exceptions are logged and turned
 * into false, null or 1 instead of being thrown.
 */
package com.htc.vr.sdk

import android.os.Bundle
import android.os.RemoteException
import com.htc.vr.client.Logger
import com.htc.vr.client.VRClient
import com.htc.vr.core.IARClient_api1
import com.htc.vr.core.IARDeviceManager
import com.htc.vr.core.jni.LockFreeRingBuffer
import com.htc.vr.core.jni.SharedBuffer
import com.htc.vr.core.jni.SharedMemory
import com.htc.vr.fbs.ARFrameBuffer
import java.util.concurrent.CompletableFuture

/**
 * With a null vrClient, mService is null, so every method returns its failure value without
 * calling anything.
 */
class ARDeviceModule(vrClient: VRClient?) {

    private var imageTimestamp = 0L
    var mIsResumed = false
    var mUserStarted = false
    var mBinderReady = false

    private var mIsFirstStarted = false
    private var stopped = CompletableFuture<Unit>().apply { complete(Unit) }
    private var mSharedMemory: SharedMemory? = null
    private var mReader: LockFreeRingBuffer.Reader? = null

    /**
     * Computed on first use, and it blocks on the async acquire; a null client or manager leaves
     * it null.
     */
    private val mService: IARDeviceManager? by lazy {
        vrClient?.arRemoteManager?.acquireARDeviceManagerAsync()?.get()
    }

    fun registerARClient(): Boolean {
        Logger.i("[ARDeviceModule] registerARClient")
        val s = mService ?: return false
        // The bundle lives in the companion, so all instances share it and each registration
        // overwrites its keys.
        val c = clientInfo ?: Bundle().also { clientInfo = it }
        // The stub's hash code is the identity given both to the service and to native code, so
        // both sides see the same value.
        c.putInt("hashCode", mBinder.hashCode())
        c.putInt("versionCode", 5001001)
        nativeSetClientIdentity(mBinder.hashCode())

        val res = try {
            s.registerARClient(mBinder, c)
        } catch (e: RemoteException) {
            Logger.w("[ARDeviceModule] registerARClient: remote is dead")
            return false
        }
        // Set once the remote call returns, whatever res is, so onPause and onResume start driving
        // updateARDevice from here on.
        mBinderReady = true
        try {
            // Mapping happens only once until stopARFromNative clears mIsFirstStarted; later
            // registrations keep the existing reader.
            if (!mIsFirstStarted) {
                mSharedMemory = SharedMemory.from(s.sharedMemory)
                // Any null step in this chain leaves mReader null, and getARData then returns
                // null.
                mReader = mSharedMemory
                    ?.mapReadOnly()
                    ?.let(SharedBuffer.Companion::parse)
                    ?.section(0)
                    ?.let(LockFreeRingBuffer.Companion::parse)
                    ?.Reader()
                mIsFirstStarted = true
                // A fresh incomplete future lets getARData reads wait on the new mapping.
                stopped = CompletableFuture<Unit>()
            }
            return res
        } catch (e: Exception) {
            Logger.w("[ARDeviceModule] $e")
            mSharedMemory?.close()
            mSharedMemory = null
            stopped.complete(Unit)
        }

        return false
    }

    fun unregisterARClient(): Boolean {
        Logger.i("[ARDeviceModule] unregisterARClient")
        val s = mService ?: return false

        return try {
            s.unregisterARClient(mBinder)
            true
        } catch (e: RemoteException) {
            Logger.w("[ARDeviceModule] unregisterARClient: remote is dead")
            false
        }
    }

    fun onPause() {
        Logger.i("[ARDeviceModule], onPause mBinderReady: $mBinderReady")
        mIsResumed = false
        if (mBinderReady) {
            updateARDevice()
        }
    }

    fun onResume() {
        Logger.i("[ARDeviceModule], onResume mBinderReady: $mBinderReady")
        mIsResumed = true
        if (mBinderReady) {
            updateARDevice()
        }
    }

    /**
     * Starts only when both flags are true; every other combination stops AR, for example resumed
     * but not user-started.
     */
    fun updateARDevice() {
        Logger.i("[ARDeviceModule], updateARDevice , mIsResumed($mIsResumed), mUserStarted($mUserStarted)")
        if (mIsResumed && mUserStarted) {
            startAR()
        } else if (mIsResumed && mUserStarted) {
            Logger.i("[ARDeviceModule], updateARDevice, mIsResumed($mIsResumed), mUserStarted($mUserStarted)")
        } else {
            stopAR()
        }
    }

    /**
     * Synchronized with stopAR, so start and stop requests on one instance never overlap.
     */
    @Synchronized
    fun startAR(): Boolean {
        Logger.i("[ARDeviceModule], startAR")
        val s = mService ?: return false

        return try {
            s.startAR(mBinder)
        } catch (e: RemoteException) {
            Logger.e("[ARDeviceModule] startAR RemoteException:$e")
            false
        }
    }

    /**
     * Returns true at once if already started, without calling the service again. mUserStarted
     * becomes true only on success, so a later onResume restarts AR only after a successful start.
     */
    fun startARFromNative(): Boolean {
        Logger.i("[ARDeviceModule] startARFromNative")
        if (mUserStarted) {
            return true
        }

        try {
            if (startAR()) {
                Logger.i("[ARDeviceModule] startARFromNative return true")
                mUserStarted = true
                return true
            } else {
                Logger.i("[ARDeviceModule] startARFromNative return false")
                return false
            }
        } catch (e: Exception) {
            Logger.i("[ARDeviceModule] startARFromNative got exception: $e")
        }
        return false
    }

    @Synchronized
    fun stopAR() {
        Logger.i("[ARDeviceModule] stopAR")
        val s = mService ?: return

        try {
            s.stopAR(mBinder)
        } catch (e: RemoteException) {
            Logger.i("[ARDeviceModule] stopAR RemoteException: $e")
        }
    }

    fun stopARFromNative() {
        Logger.i("[ARDeviceModule] stopARFromNative")
        // Nothing to stop or release unless a native start succeeded.
        if (!mUserStarted) {
            return
        }

        try {
            stopAR()
            // Release the mapping and its reader and reset the first-start flag so a later
            // registerARClient remaps. Completing stopped ends any read waiting on it.
            mSharedMemory?.close()
            mSharedMemory = null
            mReader = null
            mUserStarted = false
            mIsFirstStarted = false
            stopped.complete(Unit)
        } catch (e: Exception) {
            Logger.i("[ARDeviceModule] stopARFromNative got exception: $e")
        }
    }

    /**
     * Returns an integer status: 0 on success, 1 when there is no service or the remote died.
     */
    fun updateARFrame(): Int {
        Logger.i("[ARDeviceModule] updateARFrame")
        val s = mService ?: return 1
        return try {
            s.updateARFrame(mBinder)
            0
        } catch (e: RemoteException) {
            Logger.w("[ARDeviceModule] updateARFrame: remote is dead")
            1
        }
    }

    fun getARAnchorByHitResult(hitresult: ByteArray): ByteArray? {
        Logger.i("[ARDeviceModule] getARAnchorByHitResult")
        val s = mService ?: return null

        return try {
            s.getARAnchorByHitResult(mBinder, hitresult)
        } catch (e: RemoteException) {
            Logger.w("[ARDeviceModule] getARAnchorByHitResult: remote is dead")
            null
        }
    }

    fun detachARAnchor(anchor: ByteArray): Boolean {
        Logger.i("[ARDeviceModule] detachARAnchor")
        val s = mService ?: return false

        return try {
            s.detachARAnchor(mBinder, anchor)
        } catch (e: RemoteException) {
            Logger.w("[ARDeviceModule] detachARAnchor: remote is dead")
            false
        }
    }

    /**
     * Reads the most recent frame from the ring buffer, waiting until stopped completes at the
     * latest. The decode callback wraps the bytes into buf. The result is a new array copied from
     * buf's buffer position to its limit, so a 64-byte remainder gives a 64-byte array the caller
     * owns.
     */
    @ExperimentalStdlibApi
    fun getARData(): ByteArray? {
        Logger.i("[ARDeviceModule] getARData")
        val r = mReader ?: return null
        val buf = ARFrameBuffer()
        val success = try {
            r.tryReadLastUntil(stopped) {
                ARFrameBuffer.getRootAsARFrameBuffer(it, buf)
            }
        } catch (e: Exception) {
            Logger.w("[ARDeviceModule] $e")
            e.printStackTrace()
            return null
        }
        return if (success) buf.byteBuffer.let {
            ByteArray(it.remaining()).also { a ->
                it[a]
            }
        } else {
            null
        }
    }

    fun getARDeviceConfig(): ByteArray? {
        Logger.i("[ARDeviceModule] getARDeviceConfig")
        val s = mService ?: return null

        return try {
            s.getARDeviceConfig(mBinder)
        } catch (e: RemoteException) {
            Logger.w("[ARDeviceModule] getARDeviceConfig: remote is dead")
            null
        }
    }

    external fun nativeSetClientIdentity(identity: Int)

    /**
     * Callbacks from the service only log; their payloads are not stored anywhere in this class.
     */
    private val mBinder = object : IARClient_api1.Stub() {

        override fun updateARPlane(planes: ByteArray) {
            Logger.i("[ARDeviceModule] updateARPlane")
        }

        override fun updateARAnchor(anchors: ByteArray) {
            Logger.i("[ARDeviceModule] updateARAnchor")
        }

        override fun updateARCamera(camera: ByteArray) {
            Logger.i("[ARDeviceModule] updateARCamera")
        }

        override fun updateARFrameTimestamp(timestamp: Long) {
            Logger.i("[ARDeviceModule] updateARFrameTimestamp")
        }
    }

    /**
     * Holds the client bundle shared by every ARDeviceModule instance.
     */
    companion object ClientInfo {
        var clientInfo: Bundle? = null
    }
}

// for AR Service
private const val INTERFACE = "com.htc.vr.core.IARDeviceManager"

// for printing log
private const val TAG = "[ARDeviceModule]"
