/*
 * Binds to an Android service asynchronously and reports the outcome through futures. bindAsync
 * builds the binding on the application context and calls bindService with BIND_AUTO_CREATE. The
 * binder future completes with the service binder on connect, or with null if bindService returns
 * false or the binding is unbound first. futureDisconnected completes when the connection is lost.
 * close() and unbind() complete the binder future with null before unbinding.
 */
package com.htc.vr.core

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import java.util.concurrent.CompletableFuture

class AsyncServiceBinding private constructor(private val appContext: Context) : AutoCloseable {

    /**
     * A CompletableFuture completes only once, so whichever comes first wins: the connected
     * binder, a failed bind (null) or unbind (null). Later completions are ignored.
     */
    val future = CompletableFuture<IBinder?>()

    val futureDisconnected = CompletableFuture<Unit>()

    private val connection = object : ServiceConnection {

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            Logger.i("[AsyncServiceBinding] onServiceConnected: name=$name, binder=$service, binding=${this@AsyncServiceBinding}")
            future.complete(service)
        }

        override fun onServiceDisconnected(name: ComponentName) {
            Logger.i("[AsyncServiceBinding] onServiceDisconnected: name=$name, binding=${this@AsyncServiceBinding}")
            futureDisconnected.complete(Unit)
        }
    }

    override fun close() = unbind(appContext, this)

    companion object {

        /**
         * Asynchronously bind intent in order to obtain specific IBinder instance.
         */
        fun bindAsync(context: Context, intent: Intent) = AsyncServiceBinding(context.applicationContext).apply {
            Logger.i("[AsyncServiceBinding] bindAsync: intent=$intent, binding=$this")

            // On failure the future is completed with null right away, so code waiting on it does
            // not block.
            if (!appContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                Logger.i("[AsyncServiceBinding] failed to bind service: $intent")
                future.complete(null)
            }
        }

        /**
         * Asynchronously unbinding to conclude connection to service. Any pending future request
         * returned by [bindAsync] is completed with `null`.
         */
        fun unbind(context: Context, binding: AsyncServiceBinding) {

            Logger.i("[AsyncServiceBinding] unbind: binding=$binding")

            binding.future.complete(null) // release anyone still waiting for the binder

            context.applicationContext.unbindService(binding.connection)
        }
    }
}

private const val TAG = "[AsyncServiceBinding]"
