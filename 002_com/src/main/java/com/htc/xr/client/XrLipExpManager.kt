/*
 * Tracks the first lip-expression binder offered by a manager binder and hands it out as a
 * consumer. The constructor registers a listener: onAvailable resolves mActiveLip with a wrapper,
 * and onUnavailable completes mActiveLipClosed and resolves mActiveLip with null if it is still
 * pending. acquireFirstAsync maps that shared future, and close unregisters the listener.
 */
package com.htc.xr.client

import android.os.RemoteException
import com.htc.vr.component.ILipExpression
import com.htc.vr.core.ILipExpressionListener
import com.htc.vr.core.ILipExpressionManager
import com.htc.vr.core.Logger
import java.util.concurrent.CompletableFuture

private const val TAG: String = "[XrLipExpManager]"

class XrLipExpManager @Throws(RemoteException::class) internal constructor(mBinder: ILipExpressionManager) : AutoCloseable {
  private val mLipListener: ILipExpressionListener.Stub
  private val mActiveLip = CompletableFuture<XrLipExp>()
  val mBinder: ILipExpressionManager = mBinder

  internal val mActiveLipClosed = CompletableFuture<Unit>()

  init {
    mLipListener =
      object : ILipExpressionListener.Stub() {
        override fun onAvailable(binder: ILipExpression) {
          Logger.i("$TAG onAvailable $binder")
          // A CompletableFuture completes only once, so any later onAvailable call leaves the
          // first wrapper in place.
          mActiveLip.complete(XrLipExp(binder))
        }

        override fun onUnavailable(binder: ILipExpression?) {
          Logger.i("$TAG onUnavailable $binder")
          mActiveLipClosed.complete(Unit)
          // If onAvailable already ran, this has no effect, and consumers learn of the loss
          // through mActiveLipClosed instead.
          mActiveLip.complete(null)
        }
      }
    mBinder.registerListener(mLipListener)
  }

  @Synchronized
  fun acquireFirstAsync(listener: DeviceListener): CompletableFuture<GenericConsumer> {
    // Every caller chains onto the same future, so all consumers share one wrapper, or get null if
    // the lip was unavailable before it ever became available.
    return mActiveLip.thenApply {
      if (it != null) {
        Logger.i("$TAG acquireFirstAsync with binderWrapper is not null, listener=$listener")
        return@thenApply GenericConsumer(it, mActiveLipClosed, listener)
      } else {
        Logger.i("$TAG acquireFirstAsync with binderWrapper is null")
        return@thenApply null
      }
    }
  }

  override fun close() {
    // Neither future is completed here, so acquisitions still pending stay unresolved.
    mBinder.unregisterListener(mLipListener)
  }

}
