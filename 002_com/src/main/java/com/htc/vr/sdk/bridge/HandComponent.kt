/*
 * Serializes the supplied start, stop and release callbacks on one dedicated HandlerThread and
 * tracks start state in the active future: incomplete while a start is pending, then true or
 * false. Native code drives it through startByNative and stopByNative. The saved bundle lets
 * onActivityStart rerun the start after onActivityStop, calling fnRestartFail if that restart
 * fails. A stop asked for while a start is pending waits behind that start on the same queue.
 */
package com.htc.vr.sdk.bridge

import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread

import com.htc.vr.client.Logger

import java.util.concurrent.CompletableFuture

open class HandComponent(
    private val fnStart: (Bundle) -> Boolean,
    private val fnStop: () -> Unit,
    private val fnRelease: () -> Unit,
    private val fnRestartFail: () -> Unit
) : AutoCloseable {
    private val TAG = "[${javaClass.simpleName}]"

    private val mThread by lazy {
        val t = HandlerThread("${javaClass.simpleName}Thread")
        t.start()
        t
    }
    private val mHandler by lazy {
        Handler(mThread.looper)
    }

    var active = CompletableFuture<Boolean>() // if not done, a start is still pending.

    /**
     * True only after a native start succeeds, until stopByNative; it gates the activity lifecycle
     * hooks.
     */
    private var callByNative = false

    private var bundle: Bundle? = null
    @Volatile private var stopQueued = false

    fun startByNative(b: Bundle): Boolean {
        bundle = b
        // Blocks until fnStart has run on the handler thread, so calling this from that thread
        // would never return.
        callByNative = scheduleStart(bundle!!).get()
        return callByNative
    }

    fun stopByNative(){
        if(callByNative) {
            scheduleStop()
            callByNative = false
        }
    }

    override fun close() {
        Logger.d("$TAG close")
        scheduleStop()

        mHandler.post {
            try {
                fnRelease()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // quitSafely still runs messages already queued, including fnStop and fnRelease, before
        // the looper exits; join waits for them.
        mThread.quitSafely()
        mThread.join()
        Logger.d("$TAG close -")
    }

    private fun scheduleStart(b: Bundle): CompletableFuture<Boolean> {
        Logger.d("$TAG scheduleStart +")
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
            // A future that was pending or already false is returned as is, so this task finds it
            // done and skips fnStart.
            if (future.isDone) {
                return@post
            }

            Logger.d("$TAG scheduleStart complete +")
            try {
                future.complete(fnStart(b))
            } catch (e: Exception) {
                future.complete(false)
                e.printStackTrace()
            }
            Logger.d("$TAG scheduleStart complete - ")
        }
        Logger.d("$TAG scheduleStart -")
        return future
    }

    @Synchronized
    private fun scheduleStop(){
        Logger.d("$TAG active isDone=${active.isDone}")
        // A start still pending on the thread is stopped once it has run, unless another start
        // comes first.
        if(!active.isDone) {
            stopQueued = true
            // The retry is queued behind the pending start task; a newer scheduleStart clears
            // stopQueued and cancels it.
            mHandler.post { if (stopQueued && active.isDone) scheduleStop() }
            return
        }
        Logger.d("$TAG scheduleStop")
        // Only a successful start needs fnStop; either way active becomes a fresh incomplete
        // future that the next scheduleStart completes.
        if(active.get()){
            Logger.d("$TAG scheduleStop")
            active = CompletableFuture()
            mHandler.post {
                 try{
                     fnStop()
                 } catch (e:Exception){
                     Logger.e(TAG,e)
                     e.printStackTrace()
                 }
            }
        } else{
            active = CompletableFuture()
        }
        Logger.d("$TAG scheduleStop -")
    }

    fun onActivityStart() { // activity start , need restart again.
        if (callByNative) {
            // thenApply runs on the handler thread when fnStart finishes, or at once here if the
            // future is already done.
            scheduleStart(bundle!!).thenApply {
                Logger.d("$TAG scheduleStart theApply")
                if (!it) {
                    Logger.e("$TAG restart fail when activity onStart.")
                    fnRestartFail()
                }
                Logger.d("$TAG scheduleStart thenApply -")
            }

        }
    }

    fun onActivityStop() {
        // callByNative stays set, so the next onActivityStart restarts with the saved bundle.
        if(callByNative){
            scheduleStop()
        }
    }

}
