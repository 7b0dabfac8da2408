/*
 * Connects an eye-expression service reached through VRClient to a native peer. The constructor
 * creates the peer, and start, stop and the activity lifecycle hooks post work to one private
 * handler thread, so calls into the remote consumer run in the order they were posted. The shared
 * future active holds the outcome of the latest start, and each stop replaces it with a fresh
 * future so that a later start can run again. Connection changes from the remote listener and from
 * start or stop all pass through updateDeviceConnectedState, which mirrors the state to the peer.
 * close must be the last call, since it ends the thread and destroys the peer.
 */
package com.htc.vr.sdk.bridge

import android.os.Handler
import android.os.HandlerThread
import com.htc.vr.client.Logger
import com.htc.vr.client.VRClient
import com.htc.xr.client.DeviceListener
import com.htc.xr.client.GenericConsumer
import java.nio.ByteBuffer
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutionException
import kotlin.jvm.JvmStatic

class EyeExp(
    vrclient: VRClient?,
    val fnPushEvent: (Int, Long, Int, Int) -> Boolean,
) : AutoCloseable {

    internal var deviceConnectedState = false
    internal var isEyeExpStart = false
    internal var isEyeExpCmpStarted = false
    // native peer handle
    var handle: Long
    /**
     * Completed on the handler thread with the result of the remote start; a fresh, incomplete
     * future means no start has finished since the last stop.
     */
    var active = CompletableFuture<Boolean>()
    /**
     * True only after start returned true; stop clears it, after which the activity hooks do
     * nothing.
     */
    private var callByNative = false
    /**
     * Set by a stop that arrives while a start is still pending; scheduleStart clears it, which
     * cancels that deferred stop.
     */
    @Volatile private var stopQueued = false
    private val TAG = "[EyeExp]"
    /**
     * Resolved on first access, which can happen on the handler thread or on a getBuffer caller's
     * thread. It blocks until the first consumer is acquired with connectedListener attached, and
     * stays null when vrclient is null.
     */
    private val remote: GenericConsumer? by lazy {
        vrclient?.run {
            binder?.linkToDeath({Logger.d("[EyeExp] VRClient is death.")}, 0)
            xrEyeExpManager?.acquireFirstAsync(connectedListener)?.get() }
    }

    @Throws(InterruptedException::class, ExecutionException::class)
    fun start(): Boolean {
        Logger.d("$TAG start +")
        // Blocks the caller until the posted start task completes the future; if active was
        // already done, its earlier result is returned without starting again.
        callByNative = scheduleStart().get()
        Logger.d("$TAG start - return = $callByNative")
        return callByNative
    }

    fun stop() {
        Logger.d("$TAG stop +")
        if (callByNative) {
            scheduleStop()
            callByNative = false
        }
        Logger.d("$TAG stop -")
    }

    fun getBuffer(): ByteBuffer? {
        if (remote == null) return null
        try {
            // Allocates a new 2048-byte direct buffer on each call and returns it only when the
            // remote reports that it filled it.
            val buffer = ByteBuffer.allocateDirect(2048)
            if (!remote!!.getFacialTracking(null, buffer)) {
                return null
            }
            return buffer
        } catch (e: Exception) {
            Logger.e("$TAG getBuffer(), exception: $e")
            e.printStackTrace()
        }
        return null
    }

    @Throws(InterruptedException::class)
    override fun close() {
        Logger.d("$TAG close")
        // Stop and remote close are posted in that order, so close runs after stop. quitSafely
        // lets those queued tasks finish before join returns, and the native peer that the stop
        // reports to is destroyed after that.
        scheduleStop()
        mHandler.post {
            try {
                remote?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        mThread.quitSafely()
        mThread.join()
        nDestroy(handle)
        Logger.d("$TAG close -")
    }

    private fun scheduleStart(): CompletableFuture<Boolean> {
        Logger.d("$TAG scheduleStart +")
        stopQueued = false
        mHandler.post {
            // A start that has already finished is not repeated, so queuing start twice starts the
            // remote only once.
            if (active.isDone) return@post
            Logger.d("$TAG scheduleStart complete +")
            try {
                active.complete(
                    remote?.run {
                        val ok = start()
                        if (ok) {
                            isEyeExpStart = true
                            // Reports connected only if the remote component has already signalled
                            // onConnected; otherwise the listener reports it later.
                            updateDeviceConnectedState(isEyeExpCmpStarted)
                        }
                        ok
                    } ?: false
                )
            } catch (e: Exception) {
                active.complete(false)
                e.printStackTrace()
            }
            Logger.d("$TAG scheduleStart complete - ")
        }
        Logger.d("$TAG scheduleStart -")
        return active
    }

    @Synchronized
    private fun scheduleStop() {
        Logger.d("$TAG scheduleStop +")
        // Not done means nothing was started or a start is still pending on the thread; a pending
        // one is stopped once it has run, unless another start comes first.
        if (!active.isDone) {
            stopQueued = true
            mHandler.post { if (stopQueued && active.isDone) scheduleStop() }
            return
        }
        Logger.d("$TAG scheduleStop")
        // A failed start has nothing to stop, so only the future is reset, which allows a retry.
        if (!active.get()) {
            active = CompletableFuture()
            return
        }
        active = CompletableFuture()
        mHandler.post {
            try {
                remote?.run {
                    stop()
                    isEyeExpStart = false
                    updateDeviceConnectedState(false)
                }
            } catch (e: Exception) {
                Logger.e(TAG, e)
                e.printStackTrace()
            }
        }
        Logger.d("$TAG scheduleStop -")
    }    

    fun onActivityStart() {
        // Restarts only what start turned on and a lifecycle stop then turned off; a failed
        // restart is only logged.
        if (callByNative && !active.isDone)
            scheduleStart().thenApply { b: Boolean? ->
                Logger.d("$TAG scheduleStart theApply")
                if (!b!!) Logger.e("$TAG restart fail when activity onStart.")
                Logger.d("$TAG scheduleStart thenApply -")
            }
    }

    fun onActivityResume() {
        onActivityStart()
    }

    fun onActivityPause() {
        onActivityStop()
    }

    fun onActivityStop() {
        if (callByNative)
            scheduleStop()
    }

    internal val connectedListener = object : DeviceListener {
        override fun onConnected() {
            Logger.i("[EyeExp] EyeExpCmp onConnected");
            isEyeExpCmpStarted = true;
            // Both checks limit the event to a real transition during an active session: no
            // connected event before start, and none twice.
            if (isEyeExpStart && !deviceConnectedState) {
                updateDeviceConnectedState(true)
            }
        }

        override fun onDisconnected() {
            Logger.i("[EyeExp] EyeExpCmp onDisconnected");
            isEyeExpCmpStarted = false;
            if (isEyeExpStart && deviceConnectedState) {
                updateDeviceConnectedState(false)
            }
        }
    }

    private val mThread: HandlerThread by lazy {
        HandlerThread(javaClass.simpleName + "Thread").apply {
            start()
        }
    }
    private val mHandler: Handler by lazy {
        Handler(mThread.looper)
    }

    init {
        handle = nCreate(this)
        Logger.d("[EyeExp] handle = $handle, isEyeExpCmpStarted = " + isEyeExpCmpStarted)
        // With deviceConnectedState still false, this call pushes no event; it only tells the peer
        // that it starts inactive.
        updateDeviceConnectedState(deviceConnectedState);
    }
    
    private fun pushEvent(event: WvrEventType,
                          timestamp: Long)
    {
        fnPushEvent.invoke(event.value, timestamp, WvrDeviceType.EyeExpression.value, 0)
    }
    
    @Synchronized
    internal fun updateDeviceConnectedState(isConnected: Boolean) {
        Logger.i("$TAG  updateDeviceConnectedState isConnected:" + isConnected);
        // Events fire only on a change: false then true pushes DeviceConnected, while true then
        // true pushes nothing. The peer is updated on every call.
        if (!deviceConnectedState && isConnected) {
            Logger.i("$TAG EyeExp connect");
            pushEvent(WvrEventType.DeviceConnected, System.nanoTime());
        } else if (deviceConnectedState && !isConnected) {
            Logger.i("$TAG EyeExp disconnect");
            pushEvent(WvrEventType.DeviceDisconnected, System.nanoTime());
        }

        deviceConnectedState = isConnected;
        nSetActive(handle, isConnected)
    }

    companion object {
        init {
            // Runs once when the class is loaded, before any nCreate.
            nInit()
        }

        @JvmStatic
        private external fun nInit()

        @JvmStatic
        private external fun nCreate(module: EyeExp): Long

        @JvmStatic
        private external fun nDestroy(handle: Long)

        @JvmStatic
        private external fun nSetActive(handle: Long, active: Boolean)
    }
}
