/*
 * Follows which HMD the manager service reports, using a listener registered at construction. When
 * an HMD appears, the listener completes the pending HMD future. When it goes away, the listener
 * completes the closed future and installs fresh futures for the next HMD.
 */
package com.htc.vr.client

import android.os.RemoteException
import com.htc.vr.component.IVRHmd
import com.htc.vr.core.IVRHmdListener
import com.htc.vr.core.IVRHmdManager
import com.htc.vr.core.Logger
import java.util.concurrent.CompletableFuture

private const val TAG = "[VRHmdManager]"

class VRHmdManager @Throws(RemoteException::class) constructor(
  val mBinder: IVRHmdManager
) : AutoCloseable {

  private val mHmdListener = object : IVRHmdListener.Stub() {
    override fun onHmdAvailable(binder: IVRHmd) {
      Logger.i("$TAG onHmdAvailiable $binder")
      // This locks the manager itself, the same monitor that acquireFirstAsync uses, so the future
      // swap is atomic with respect to it.
      synchronized(this@VRHmdManager) {
        mActiveHmd.complete(binder)
      }
    }

    override fun onHmdUnavailable(binder: IVRHmd) {
      Logger.i("$TAG onHmdUnavailable $binder")
      synchronized(this@VRHmdManager) {
        mActiveHmdClosed.complete(Unit)
        mActiveHmdClosed = CompletableFuture()
        mActiveHmd = CompletableFuture()
      }
    }
  }

  private var mActiveHmd = CompletableFuture<IVRHmd>()
  private var mActiveHmdClosed = CompletableFuture<Unit>()

  init {
    mBinder.registerListener(mHmdListener)
  }

  @Synchronized
  fun acquireFirstAsync(): CompletableFuture<VRHmd> {
    Logger.i("$TAG acquireFirstAsync")
    // The closed future is captured now, so the VRHmd is tied to the HMD that was current at
    // request time even after the fields are replaced.
    val closed = mActiveHmdClosed
    return mActiveHmd.thenApply { binder -> VRHmd(binder, closed) }
  }

  override fun close() {
    mBinder.unregisterListener(mHmdListener)
  }
}
