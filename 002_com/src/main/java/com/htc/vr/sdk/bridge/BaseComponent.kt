/*
 * Runs a component's start, stop and release callbacks on one dedicated handler thread and keeps
 * the start result in the shared active future. A native caller starts it with a bundle and waits
 * for the result; while that start holds, activity events restart it with the saved bundle or stop
 * it. scheduleStop calls fnStop only after a start that succeeded. close queues a stop, then
 * release, and waits for the thread to finish both.
 */
package com.htc.vr.sdk.bridge

import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread

import com.htc.vr.client.Logger

import java.util.concurrent.CompletableFuture

open class BaseComponent ( private val fnStart: (Bundle)->Boolean,
                      private val fnStop: ()->Unit,
                      private val fnRelease: ()->Unit,
                      private val fnRestartFail: ()->Unit
) : AutoCloseable {

    private val TAG = "[" + javaClass.simpleName + "]"
    /**
     * Set only when a native start succeeded; stopByNative and the activity hooks do nothing while
     * it is false.
     */
    private var callByNative: Boolean = false
    private var bundle: Bundle? = null
    /**
     * Volatile because the retry posted by scheduleStop reads it on the handler thread, while
     * scheduleStart clears it from the caller's thread.
     */
    @Volatile private var stopQueued = false

    var active = CompletableFuture<Boolean>()

    fun startByNative(b: Bundle) : Boolean {
        bundle = b
        // get blocks this thread until the posted start has run on the handler thread.
        callByNative = scheduleStart(b).get()
        return callByNative
    }

    fun stopByNative() {
        if(callByNative) {
            scheduleStop()
            callByNative = false
        }
    }

    private val mThread by lazy {
        var thread = HandlerThread(javaClass.simpleName + "Thread")
        thread.start()
        thread
    }

    private val mHandler by lazy { Handler(mThread.looper) }

    override fun close() {
        Logger.d(TAG + " close")
        scheduleStop()
        mHandler.post {
            try {
                fnRelease()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // quitSafely still runs the stop and release messages already queued, and join waits for
        // them, so fnStop runs before fnRelease.
        mThread.quitSafely()
        mThread.join()
        Logger.d(TAG + " close -")
    }

    private fun scheduleStart(b: Bundle) : CompletableFuture<Boolean> {
        Logger.d(TAG + " scheduleStart +")

        // A finished successful start is replaced by a fresh future; a failed one is left as is
        val future = synchronized(this) {
            stopQueued = false
            if (active.isDone && active.get())
                active = CompletableFuture<Boolean>()
            active
        }

        mHandler.post {

            // A completed future, such as a failed start, stays until scheduleStop swaps in a fresh one.
            if (future.isDone)
                return@post

            Logger.d(TAG + " scheduleStart complete +")

            try {
                future.complete(fnStart(b))
            } catch (e: Exception) {
                future.complete(false)
                e.printStackTrace()
            }

            Logger.d(TAG + " scheduleStart complete - ")
        }

        Logger.d(TAG + " scheduleStart -")

        return future
    }

    @Synchronized
    private fun scheduleStop() {
        Logger.d(TAG + " active isDone=" + active.isDone)

        // A start still pending on the thread is stopped once it has run, unless another start
        // comes first.
        if (!active.isDone) {
            stopQueued = true
            // Queued behind the pending start, so it runs once that start completes; a later
            // scheduleStart clears stopQueued and so cancels it.
            mHandler.post { if (stopQueued && active.isDone) scheduleStop() }
            return
        }

        Logger.d(TAG + " scheduleStop")

        // A failed start needs no fnStop, so only the future is reset for the next start.
        if (!active.get()) {
            active = CompletableFuture<Boolean>()
            return
        }

        Logger.d(TAG + " scheduleStop")

        active = CompletableFuture<Boolean>()

        mHandler.post {

            try {
                fnStop()
            } catch (e: Exception) {
                Logger.e(TAG, e)
                e.printStackTrace()
            }
        }

        Logger.d(TAG + " scheduleStop -")
    }

    fun onActivityStart() {
        if(callByNative) {
            // After a failed start, scheduleStart returns the same future, already completed with
            // false, so this callback runs at once on the calling thread and calls fnRestartFail.
            scheduleStart(bundle!!).thenApply { it ->
                Logger.d(TAG + " scheduleStart theApply")

                if (!it) {
                    Logger.e(TAG + " restart fail when activity onStart.")
                    fnRestartFail()
                }
                Logger.d(TAG + " scheduleStart thenApply -")
            }
        }
    }

    fun onActivityStop() {
        if(callByNative)
            scheduleStop()
    }
}
