/*
 * Runs a remote notify-device provider's start, stop and close on one dedicated HandlerThread and
 * mirrors the started state in the `active` future, and a native handle is created for each
 * instance during construction. A caller's `start` posts a start task and blocks until the thread
 * finishes it. `stop`, `close` and the activity hooks schedule a stop that runs right away when
 * the start is already finished, or after the pending start otherwise. `callByNative` records
 * whether the last `start` succeeded and gates `stop` and the activity hooks.
 */
package com.htc.vr.sdk.bridge

import android.os.Handler
import android.os.HandlerThread
import com.htc.vr.client.Logger
import com.htc.vr.client.VRNotifyDeviceProvider
import java.util.concurrent.CompletableFuture

open class NotifyDeviceModule(private val remote: VRNotifyDeviceProvider) : AutoCloseable {
    companion object {
        /**
         * Runs `nInit` once, when the companion is first initialized and before any instance calls
         * `nCreate`.
         */
        init {
            nInit()
        }
        @JvmStatic
        private external fun nInit()

        @JvmStatic
        private external fun nCreate(module: NotifyDeviceModule): Long

        @JvmStatic
        private external fun nDestroy(handle: Long)
    }

    private val TAG = "[inv_${this::class.java.simpleName}]"

    /**
     * Only `start` sets this; `onActivityStop` leaves it true so `onActivityStart` can restart
     * with the saved arguments.
     */
    private var callByNative: Boolean = false
    private var element_size: Int = 64

    private var deviceType_: Int = 0
    /**
     * Set when a stop arrives while a start is pending, and cleared by any new start so that
     * deferred stop is dropped; volatile because the handler thread reads it.
     */
    @Volatile private var stopQueued = false
    //////////////////////////////////////////////////////////
    // thread
    //////////////////////////////////////////////////////////
    private val mThread by lazy {
        HandlerThread("${this::class.java.simpleName}Thread").also {
            it.start()
        }
    }

    private val mHandler by lazy {
        Handler(mThread.looper)
    }
    /////////////////////////////////////////////////////////
    var active = CompletableFuture<Boolean>()
    /**
     * The native handle is created while this object is still being constructed, with this
     * instance passed to the native side.
     */
    val handle: Long = nCreate(this)

    init {
        Logger.d("$TAG init handle = $handle")
    }

    fun start(deviceType: Int, size: Int): Boolean {
        Logger.d("$TAG start($deviceType)")
        element_size = size
        deviceType_ = deviceType
        // Blocks the caller until the handler thread completes the future; while a start is
        // pending, the call waits on that same future.
        callByNative = scheduleStart(deviceType, size).get()

        return callByNative
    }

    fun stop(deviceType: Int) {
        Logger.d("$TAG stop($deviceType)")
        if(callByNative) {
            scheduleStop(deviceType)
            callByNative = false
        }
    }

    override fun close() {
        Logger.d("$TAG close +")
        // The stop is posted before `remote.close`, so the thread runs it first; `quitSafely` lets
        // already-queued messages run, and `join` waits for them.
        scheduleStop(deviceType_)
        mHandler.post {
            try {
                remote.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        mThread.quitSafely()
        mThread.join()
        Logger.d("$TAG close -")
    }

    private fun scheduleStart(deviceType: Int, size: Int) : CompletableFuture<Boolean> {
        Logger.d("$TAG scheduleStart($deviceType) +")
        // A finished successful start is replaced by a fresh future, so the caller gets this
        // start's result.
        val future = synchronized(this) {
            stopQueued = false
            if (active.isDone && active.get()) {
                active = CompletableFuture()
            }
            active
        }
        mHandler.post {
            // A second start while one is pending reuses the same future, so this check keeps
            // `remote.start` from running twice.
            if (future.isDone) {
                return@post
            }
            Logger.d("$TAG scheduleStart complete +")
            try {
                future.complete(remote.start(deviceType, size))

            } catch (e: Exception) {
                // Completing with false on failure keeps a blocked `start` or `updateData` from
                // waiting forever.
                future.complete(false)
                e.printStackTrace()
            }
            Logger.d("$TAG scheduleStart complete - ")
        }
        Logger.d("$TAG scheduleStart -")
        return future
    }

    @Synchronized
    private fun scheduleStop(deviceType: Int) {
        Logger.d("$TAG active isDone=${active.isDone}")
        // A start still pending on the thread is stopped once it has run, unless another start
        // comes first.
        if(!active.isDone) {
            stopQueued = true
            // Posted after the pending start task on the same queue, so `active` is done when this
            // runs; a start made in between clears `stopQueued` and cancels the retry.
            mHandler.post { if (stopQueued && active.isDone) scheduleStop(deviceType) }
            return
        }
        // `active` is done here, so `get` returns at once.
        if(!active.get()) {
            // active is done but the remote did not start
            active = CompletableFuture()
            return
        }
        Logger.d("$TAG scheduleStop($deviceType) +")
        // Replaced before the stop is posted, so a later `scheduleStart` gets a new future and
        // posts a real start.
        active = CompletableFuture()
        mHandler.post {
            try {
                remote.stop(deviceType)
            } catch (e: Exception) {
                Logger.e(TAG, e)
                e.printStackTrace()
            }
        }
        Logger.d("$TAG scheduleStop -")
    }

    fun updateData(deviceType: Int, str: String) {
        // Waits for a pending start to finish, then calls the remote on the caller's thread rather
        // than the handler thread.
        if (!active.get()) return
        try {
            remote.updateData(deviceType, str)
        } catch (e:Exception) {
            e.printStackTrace()
        }
    }

    fun onActivityStart() {
        if(callByNative) {
            // Nothing waits for the restart; its result is only logged.
            scheduleStart(deviceType_, element_size).thenApply { started->
                Logger.d("$TAG scheduleStart theApply +")
                if(!started) {
                    Logger.e("$TAG restart fail when activity onStart.")
                }
                Logger.d("$TAG scheduleStart thenApply -")
            }
        }
    }

    fun onActivityStop() {
        if(callByNative) {
            scheduleStop(deviceType_)
        }
    }
}
