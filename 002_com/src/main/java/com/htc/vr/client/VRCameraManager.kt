/*
 * Tracks which camera is currently available through a listener registered on the service.
 * onCameraAvailable completes mActiveCamera, and acquireFirst maps that future to a VRCamera
 * paired with the current closed future. onCameraUnavailable completes the closed future and
 * replaces both futures with new ones, so later calls wait for the next camera. The listener's
 * synchronized blocks and the @Synchronized method use the same monitor, the manager instance.
 */
package com.htc.vr.client

import android.os.RemoteException
import com.htc.vr.core.IVRCamera
import com.htc.vr.core.IVRCameraListener
import com.htc.vr.core.IVRCameraManager
import com.htc.vr.core.Logger
import java.util.concurrent.CompletableFuture

private const val TAG = "[VRCameraManager]"

class VRCameraManager @Throws(RemoteException::class) internal constructor(val mBinder: IVRCameraManager) : AutoCloseable {

    private var mActiveCamera = CompletableFuture<IVRCamera>()
    private var mActiveCameraClosed = CompletableFuture<Unit>()

    private val mCameraListener = object : IVRCameraListener.Stub() {
        override fun onCameraAvailable(binder: IVRCamera) {
            Logger.i("$TAG onCameraAvailable")
            synchronized(this@VRCameraManager) { mActiveCamera.complete(binder) }
        }

        override fun onCameraUnavailable(binder: IVRCamera) {
            Logger.i("$TAG onCameraUnavailable")
            synchronized(this@VRCameraManager) {
                mActiveCameraClosed.complete(Unit)
                // The old closed future is completed before it is replaced, so VRCamera instances
                // holding it are notified; then new futures are installed for the next camera.
                mActiveCameraClosed = CompletableFuture()
                mActiveCamera = CompletableFuture()
            }
        }
    }

    init {
        mBinder.registerCameraListener(mCameraListener)
    }

    @Synchronized
    fun acquireFirst(): CompletableFuture<VRCamera> {
        Logger.i("$TAG acquireFirst")
        // The lambda reads mActiveCameraClosed when it runs: at once if a camera is already
        // available, or otherwise inside the complete call in onCameraAvailable, both under the
        // manager's lock.
        return mActiveCamera.thenApply { VRCamera(it, mActiveCameraClosed) }
    }

    override fun close() {
        mBinder.unregisterCameraListener(mCameraListener)
    }
}
