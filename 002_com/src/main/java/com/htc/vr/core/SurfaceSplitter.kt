/*
 * Fans out frames written to one ImageReader surface to many binder clients. When a frame arrives,
 * every client in mClients is sent a frame-available message. A registered client then calls
 * acquire to get the latest image's HardwareBuffer and calls release when it is done. Images are
 * reference counted: one reference for the splitter's latest pointer plus one per client holding
 * it, and an image closes only when its count reaches zero. onStart and onStop are launched on the
 * main thread when the first client registers and when the last one leaves.
 */
package com.htc.vr.core

import android.hardware.HardwareBuffer
import android.media.Image
import android.media.ImageReader
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.RemoteException
import android.view.Surface
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private const val TAG = "[SurfaceSplitter]"
private const val MESSAGE_FRAME_AVAILABLE = 1001

class SurfaceSplitter(width: Int, height: Int, format: Int, private val maxImages: Int) : ISurfaceSplitter.Stub() {

    /**
     * Keyed by binder token in mClientMap; imageRecord is the image this client currently holds,
     * and onClose undoes its death link and drops that reference.
     */
    private data class ClientRecord(val token: IBinder, val pid: Int, val uid: Int) {
        var imageRecord: ImageRecord? = null
        var onClose: () -> Unit = {}
    }

    /**
     * The count starts at 1, which is the reference owned through mLatestImageRecord; each client
     * holding the image adds one more.
     */
    private inner class ImageRecord(val image: Image) {
        var count = 1

        init {
            mAcquiredImageCount++
        }

        fun incRef() {
            count++
        }

        fun decRef() {
            // An extra decRef after the count reaches zero throws IllegalStateException rather
            // than closing the image twice.
            check(count > 0)
            count--
            if (count == 0) {
                mAcquiredImageCount--
                image.close()
            }
        }
    }

    private val mScope = CoroutineScope(Dispatchers.Main)
    private val mImageReader = ImageReader.newInstance(width, height, format, maxImages)
    private val mClientMap = mutableMapOf<IBinder, ClientRecord>()
    private val mClients = CopyOnWriteArrayList<ISurfaceSplitterClient>()
    private var mLatestImageRecord: ImageRecord? = null
    /**
     * Counts images taken from the reader and not yet closed, so acquire never asks the reader for
     * more than maxImages.
     */
    private var mAcquiredImageCount = 0
    @Volatile
    private var mHasNewFrame = false
    val surface: Surface = mImageReader.surface
    var onStart: () -> Unit = {}
    var onStop: () -> Unit = {}

    init {
        // The listener runs on the main looper and takes no image itself; it only flags a new
        // frame, and acquire fetches the image lazily.
        mImageReader.setOnImageAvailableListener(
            { reader: ImageReader ->
                mHasNewFrame = true
                mClients.forEach { client ->
                    try {
                        client.send(MESSAGE_FRAME_AVAILABLE, 0, null)
                    } catch (e: RemoteException) {
                        // ignore
                    }
                }
            }, Handler(Looper.getMainLooper()))
    }


    private fun lookupClientLocked(token: IBinder): ClientRecord {
        // Every client call except registration requires a prior registerClient, or it throws.
        return mClientMap[token] ?: throw RuntimeException("client not registered: $token")
    }

    override fun acquire(client: ISurfaceSplitterClient): HardwareBuffer? = synchronized(this) {
        val clientRecord = lookupClientLocked(client.asBinder())
        var imageRecord = clientRecord.imageRecord
        // Repeated acquire without release returns the same buffer and adds no reference.
        if (imageRecord != null) {
            return@synchronized imageRecord.image.hardwareBuffer
        }
        // With maxImages 2 and two images still open (for example, the latest plus an older one a
        // client has not released), no new image is taken and mHasNewFrame stays set. The client
        // gets the current latest instead.
        if (mHasNewFrame && mAcquiredImageCount < maxImages) {
            mHasNewFrame = false
            mImageReader.acquireLatestImage()?.let { image ->
                mLatestImageRecord?.decRef()
                mLatestImageRecord = ImageRecord(image)
            }
        }
        // Stays null until the first frame has been acquired.
        imageRecord = mLatestImageRecord ?: return@synchronized null
        imageRecord.incRef()
        clientRecord.imageRecord = imageRecord
        return@synchronized imageRecord.image.hardwareBuffer
    }

    override fun release(client: ISurfaceSplitterClient): Unit = synchronized(this) {
        val clientRecord = lookupClientLocked(client.asBinder())
        clientRecord.imageRecord?.decRef()
        clientRecord.imageRecord = null
    }


    override fun getTimestamp(client: ISurfaceSplitterClient): Long = synchronized(this) {
        // Returns 0 when the client holds no image.
        lookupClientLocked(client.asBinder()).imageRecord?.image?.timestamp ?: 0
    }


    override fun registerClient(client: ISurfaceSplitterClient) = synchronized(this) {
        val token = client.asBinder()
        val uid = Binder.getCallingUid()
        val pid = Binder.getCallingPid()

        Logger.i("$TAG registerClient: pid=$pid, uid=$uid, token=$token")
        if (mClientMap.containsKey(token)) {
            return@synchronized
        }

        val clientRecord = ClientRecord(token, pid, uid)
        val deathRecipient = IBinder.DeathRecipient {
            Logger.i("$TAG detect client death: $clientRecord")
            // The death recipient runs outside this lock and takes it again through
            // unregisterClient.
            unregisterClient(client)
        }

        try {
            token.linkToDeath(deathRecipient, 0)
        } catch (e: RemoteException) {
            Logger.i("$TAG client is already dead: $clientRecord")
            return@synchronized
        }

        // Releasing the client's image here lets an image held by a dead client close.
        clientRecord.onClose = {
            token.unlinkToDeath(deathRecipient, 0)
            clientRecord.imageRecord?.decRef()
        }

        mClientMap[token] = clientRecord
        if (mClientMap.size == 1) {
            mScope.launch { onStart() }
        }
        mClients.add(client)
    }

    override fun unregisterClient(client: ISurfaceSplitterClient) = synchronized(this) {
        Logger.i("$TAG unregisterClient: token=${client.asBinder()}")
        val clientRecord = mClientMap.remove(client.asBinder()) ?: return@synchronized
        clientRecord.onClose()
        if (mClientMap.isEmpty()) {
            mScope.launch { onStop() }
        }
        // Matches by binder identity, since the client proxy object passed in may not be the one
        // that was stored.
        mClients.removeIf { it.asBinder() == client.asBinder() }
    }


}
