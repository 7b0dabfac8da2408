/*
 * Wraps a remote IVRClient service and hands out typed manager objects built from it. bindAsync
 * binds the core server by explicit component and keeps the binding so close() can unbind it.
 * createAsync wraps an interface obtained elsewhere and keeps no binding. Each manager is created
 * lazily on first read, a few straight from service getters and the rest through a shared service
 * manager. Any failure leaves that property null rather than throwing.
 */
package com.htc.vr.client

import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.os.RemoteException
import com.htc.vr.client.scene.VRScene
import com.htc.vr.component.scene.IVRScene
import com.htc.vr.core.AsyncServiceBinding
import com.htc.vr.core.IAccessoryManager
import com.htc.vr.core.IVRClient
import com.htc.vr.core.Logger
import com.htc.vr.core.ReflectionHelper
import com.htc.xr.client.XrEyeExpManager
import com.htc.xr.client.XrLipExpManager
import java.util.concurrent.CompletableFuture

private const val TAG = "[VRClient]"
private const val SERVICE_PACKAGE_NAME = "com.htc.vr.core.server"
private const val SERVICE_CLASS_NAME = "com.htc.vr.core.server.VRClientService"

class VRClient private constructor(private val mService: IVRClient, private val mBinding: AsyncServiceBinding?) : AutoCloseable {

    val binder: IBinder = mService.asBinder()
    /**
     * Only logs; no field is cleared and no rebind is attempted when the server dies.
     */
    private val mDeathRecipient = object : IBinder.DeathRecipient {
        override fun binderDied() {
            Logger.e("$TAG server is dead")
        }
    }

    init {
        try {
            // A RemoteException here means the server is already gone; it is logged and the object
            // is still built.
            binder.linkToDeath(mDeathRecipient, 0)
        } catch (e: RemoteException) {
            Logger.e("$TAG server is dead during init", e)
        }
    }

    /**
     * Private and shared by most managers below. If the service returns no service manager or
     * throws a RemoteException, this is null and every manager derived from it is null too. The
     * result, null included, is cached after the first read.
     */
    private val serviceManager: VRServiceManager? by lazy {
        try {
            mService.serviceManager?.let {
                VRServiceManager(it)
            }
        } catch (e: RemoteException) {
            Logger.e("$TAG server is dead")
            null
        }
    }

    /**
     * Fetched directly from the service, not through the service manager. A null getter result and
     * a RemoteException both give null, and that null stays cached.
     */
    val cameraManager: VRCameraManager? by lazy {
        try {
            mService.cameraManager?.let {
                VRCameraManager(it)
            }
        } catch (e: RemoteException) {
            Logger.e("$TAG server is dead")
            null
        }
    }

    /**
     * Has no try block of its own and is null whenever the service manager is null; the later
     * serviceManager-based properties follow the same pattern.
     */
    val cameraPoseManager: VRCameraPoseManager? by lazy {
        serviceManager?.let {
            VRCameraPoseManager(it)
        }
    }

    val hmdManager: VRHmdManager? by lazy {
        try {
            mService.hmdManager?.let {
                VRHmdManager(it)
            }
        } catch (e: RemoteException) {
            Logger.e("$TAG server is dead when get hmdManager")
            null
        }
    }

    val xrLipExpManager: XrLipExpManager? by lazy {
        try {
            mService.lipExpressionManager?.let {
                XrLipExpManager(it)
            }
        } catch (e: RemoteException) {
            Logger.e("$TAG server is dead when get lipExpressionManager")
            null
        }
    }

    val xrEyeExpManager: XrEyeExpManager? by lazy {
        try {
            mService.eyeExpressionManager?.let {
                XrEyeExpManager(it)
            }
        } catch (e: RemoteException) {
            Logger.e("$TAG server is dead when get eyeExpressionManager")
            null
        }
    }

    val profileManager: VRDevProfileManager? by lazy {
        serviceManager?.let {
            VRDevProfileManager(it)
        }
    }

    val handManager: VRHandManager? by lazy {
        serviceManager?.let {
            VRHandManager(it)
        }
    }

    val lipManager: VRLipExpManager? by lazy {
        serviceManager?.let {
            VRLipExpManager(it)
        }
    }

    val controllerManager: VRControllerManager? by lazy {
        serviceManager?.let {
            VRControllerManager(it)
        }
    }

    val eyeTrackerManager: VREyeTrackerManager? by lazy {
        serviceManager?.let {
            VREyeTrackerManager(it)
        }
    }

    val electronicHandManager: RemoteElectronicHandManager? by lazy {
        serviceManager?.let {
            RemoteElectronicHandManager(it)
        }
    }

    val arRemoteManager: ARRemoteManager? by lazy {
        serviceManager?.let {
            ARRemoteManager(it)
        }
    }

    val displayManager: VRDisplayManager? by lazy {
        serviceManager?.let {
            VRDisplayManager(it)
        }
    }

    val trackerManager: RemoteTrackerManager? by lazy {
        serviceManager?.let {
            RemoteTrackerManager(it)
        }
    }

    val oemManager: VROEMManager? by lazy {
        serviceManager?.let {
            VROEMManager(it)
        }
    }

    val keyboardManager: VRKeyboardManager? by lazy {
        serviceManager?.let {
            VRKeyboardManager(it)
        }
    }

    val mrcastManager: MRCastManager? by lazy {
        serviceManager?.let {
            MRCastManager(it)
        }
    }

    val remote_mrcastManager: RemoteMRCastManager? by lazy {
        serviceManager?.let {
            RemoteMRCastManager(it)
        }
    }

    val notifydeviceManager: VRNotifyDeviceManager? by lazy {
        serviceManager?.let {
            VRNotifyDeviceManager(it)
        }
    }

    /**
     * Looks up a sub-service by IVRScene's canonical name, converts the returned binder to
     * IVRScene and wraps it. A null service manager or a null binder gives null.
     */
    val scene: VRScene? by lazy {
        serviceManager?.let {
            it.acquireService(IVRScene::class.java.canonicalName!!)?.let { sceneBinder ->
                ReflectionHelper.asInterface(sceneBinder, IVRScene::class.java) as IVRScene
            }?.let { scene ->
                VRScene(scene)
            }
        }
    }

    val accessoryManager: VRAccessoryManager? by lazy {
        serviceManager?.let {
            it.acquireService(IAccessoryManager::class.java.canonicalName!!)?.let { accessoryBinder ->
                ReflectionHelper.asInterface(accessoryBinder, IAccessoryManager::class.java) as IAccessoryManager
            }?.let {
                manager -> VRAccessoryManager(manager)
            }
        }
    }

    /**
     * Releases six managers, unlinks the death recipient and closes the binding if there is one.
     * Reading a lazy property here creates the manager first if it was never read.
     */
    override fun close() {
        hmdManager?.close()
        cameraManager?.close()
        try {
            // Throws NoSuchElementException if the recipient was never linked, as when linkToDeath
            // failed in init. It is logged so the rest of close() still runs.
            binder.unlinkToDeath(mDeathRecipient, 0)
        } catch (e: NoSuchElementException) {
            Logger.e("$TAG death recipient was not linked", e)
        }
        // Null for clients made by createAsync, so only bindAsync clients unbind here.
        mBinding?.close()
        eyeTrackerManager?.close()
        electronicHandManager?.close()
        xrLipExpManager?.close()
        xrEyeExpManager?.close()
    }

    companion object {
        @JvmStatic
        fun bindAsync(context: Context): CompletableFuture<VRClient?> {
            // Binds through the application context. When the bind future yields a binder, it is
            // turned into IVRClient and wrapped together with the binding. A null binder closes
            // the binding and completes with null.
            return AsyncServiceBinding.bindAsync(
                    context.applicationContext,
                    Intent()
                            .setClassName(SERVICE_PACKAGE_NAME, SERVICE_CLASS_NAME))
                    .let { binding ->
                        binding.future.thenApply { binder ->
                            binder?.let {
                                ReflectionHelper.asInterface(it, IVRClient::class.java) as IVRClient
                            }?.let { client ->
                                VRClient(client, binding)
                            } ?: binding.close().run { null }
                        }
                    }
        }

        @JvmStatic
        fun createAsync(future: CompletableFuture<IVRClient>): CompletableFuture<VRClient?> {
            return future.thenApply { client ->
                client?.let {
                    VRClient(it, null)
                }
            }
        }
    }
}
