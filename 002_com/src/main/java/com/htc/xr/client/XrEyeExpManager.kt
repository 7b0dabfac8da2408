/*
 * Tracks whether the eye expression service is available and hands out GenericConsumer sessions
 * for it. The init block registers a listener with the manager binder. The first onAvailable or
 * onUnavailable event settles mActiveEye, because CompletableFuture.complete has no effect once a
 * value is set. acquireFirstAsync chains on that future, so every caller sees the same first
 * outcome.
 */
package com.htc.xr.client

import android.os.RemoteException
import com.htc.vr.component.IEyeExpression
import com.htc.vr.core.IEyeExpressionListener
import com.htc.vr.core.IEyeExpressionManager
import com.htc.vr.core.Logger
import java.util.concurrent.CompletableFuture

private const val TAG = "[XrEyeExpManager]"

/**
 * The constructor throws RemoteException if registering the listener fails.
 */
class XrEyeExpManager @Throws(RemoteException::class) constructor(val mBinder: IEyeExpressionManager):AutoCloseable {
    /**
     * This holds null if the service became unavailable before any onAvailable event.
     */
    private val mActiveEye = CompletableFuture<XrEyeExp?>();
    /**
     * This is handed to each GenericConsumer as its futureClosed.
     */
    internal val mActiveEyeClosed = CompletableFuture<Unit>();

    private val mEyeListener = object : IEyeExpressionListener.Stub() {
        override fun onAvailable(binder: IEyeExpression) {
            Logger.i("${TAG} onAvailable $binder")
            mActiveEye.complete(XrEyeExp(binder));
        }

        override fun onUnavailable(binder: IEyeExpression?) {
            Logger.i("${TAG} onUnavailable $binder")
            mActiveEyeClosed.complete(Unit);
            // If onAvailable already completed the future, this call does nothing.
            mActiveEye.complete(null);
        }
    }
    init{
        mBinder.registerListener(mEyeListener);
    }

    @Synchronized
    fun acquireFirstAsync(listener: DeviceListener): CompletableFuture<GenericConsumer?> {
        return mActiveEye.thenApply { value ->
            if (value != null) {
                Logger.i("${TAG} acquireFirstAsync with binderWrapper is not null, listener=" + listener)
                GenericConsumer(value, mActiveEyeClosed, listener);
            } else {
                Logger.i("${TAG} acquireFirstAsync with binderWrapper is null")
                null;
            }
        }
    }

    /**
     * This only unregisters the availability listener. Consumers already handed out stay open and
     * need their own close().
     */
    override fun close() {
        mBinder.unregisterListener(mEyeListener);
    }
}
