/*
 * Runs work on the Android main thread and returns a CompletableFuture for its result: runOrPost
 * runs the task at once when already there, otherwise post queues it through a Handler on the main
 * Looper. The check helpers throw when called from the wrong thread.
 */
package com.htc.vr.core

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Callable
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor

internal object MainThread {

    fun <T> runOrPost(task: () -> T): CompletableFuture<T> {
        return if (onMainThread())
            // The task runs synchronously here, so if it throws, the exception reaches the caller
            // directly instead of completing the future exceptionally.
            CompletableFuture.completedFuture(task())
        else
            post(task)
    }

    fun <T> runOrPost(callable: Callable<T>): CompletableFuture<T> {
        return runOrPost({ callable.call() })
    }

    fun <T> post(task: () -> T): CompletableFuture<T> {
        return CompletableFuture.supplyAsync({ task() }, mExecutor)
    }

    fun <T> post(callable: Callable<T>): CompletableFuture<T> {
        return post({ callable.call() })
    }

    private val mExecutor: Executor = Executor { r -> mHandler.post(r) }

    fun onMainThread(): Boolean = Looper.getMainLooper() == Looper.myLooper()

    fun checkOnMainThread() {
        if (!onMainThread()) throw RuntimeException("should be called on main thread")
    }

    fun checkNotOnMainThread() {
        if (onMainThread()) throw RuntimeException("should not be called on main thread")
    }

    private val mHandler: Handler = Handler(Looper.getMainLooper())
}
