/*
 * Acquires the electronic-hand service binder from VRServiceManager and wraps it in an
 * ElectronicHand whose callback releases the service back to the manager.
 */
package com.htc.vr.client

import android.os.Binder
import com.htc.vr.core.IElectronicHandManager
import com.htc.vr.core.Logger
import com.htc.vr.core.ReflectionHelper
import java.util.concurrent.CompletableFuture

private const val TAG = "[RemoteElectronicHandManager]"

class RemoteElectronicHandManager internal constructor(internal val mServiceManager:
                                                       VRServiceManager): AutoCloseable {

  private val mToken = Binder()
  private var manager: IElectronicHandManager? = null

  fun acquireFirstAsync(): CompletableFuture<ElectronicHand?> {
    // Runs on the common ForkJoinPool, so the blocking service lookup stays off the caller's
    // thread.
    return CompletableFuture.supplyAsync {
      val binder = mServiceManager.acquireService(
        IElectronicHandManager::class.java.canonicalName!!
      )

      val manager = binder?.let {
        ReflectionHelper.asInterface(it, IElectronicHandManager::class.java) as IElectronicHandManager
      }

      var electronicHand: ElectronicHand? = null

      manager?.let {
        // Keeps the most recently acquired interface; each call overwrites it.
        this.manager = it

        Logger.i("${TAG} manager $manager")
        electronicHand = ElectronicHand(it) {
          mServiceManager.releaseService(
            it
          )
        }

      }

      // Null when the service binder is unavailable or asInterface yields nothing.
      electronicHand
    }
  }

  override fun close() {

  }
}
