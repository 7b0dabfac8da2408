/*
 * Client-side handle for a lip-expression tracking service reached through a binder interface.
 * Construction links to the service's death and fetches two state links. The component link's
 * activeLip value is collected on the main dispatcher and forwarded to an AvailableListener. start
 * has the service start, maps its shared memory read-only as a lock-free ring buffer and
 * subscribes to an event link whose events mark the client abnormal. getTracking and getBuffer
 * read through that ring until the stopped future completes, and stop and close tear everything
 * down through cleanup.
 */
package com.htc.vr.client

import android.os.Binder
import android.os.IBinder
import android.os.RemoteException
import com.htc.vr.LipExpData
import com.htc.vr.core.EventLink
import com.htc.vr.core.IVRLipExpManager
import com.htc.vr.core.Logger
import com.htc.vr.core.StateLink
import com.htc.vr.core.VRClientProfile
import com.htc.vr.core.jni.LockFreeRingBuffer
import com.htc.vr.core.jni.SharedBuffer
import com.htc.vr.core.jni.SharedMemory
import com.htc.vr.core.stateFlow
import com.htc.vr.fbs.RawLipData
import java.nio.ByteBuffer
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collect

class VRLipExp internal constructor(
    private val mService: IVRLipExpManager,
    private val mReleaseService: () -> Unit
) : AutoCloseable, IBinder.DeathRecipient {
    private val TAG = "[" + VRLipExp::class.java.simpleName + "]"

    interface AvailableListener {
        fun onAvailable()
        fun onUnavailable()
        fun onAbnormal()
    }

    /**
     * Sent as a Bundle with the start call and with both state-link requests.
     */
    private val mConfig = VRClientProfile(5003000, "5.3.0-u26", 1)
    /**
     * Token that identifies this client to the service on every remote call.
     */
    private val mClient = Binder()

    /**
     * Listener callbacks launched here run on the main thread.
     */
    private val mScope = CoroutineScope(Dispatchers.Main)
    private val mJobs = mutableListOf<Job>()

    private var mSharedMemory: SharedMemory? = null
    private var mReader: LockFreeRingBuffer.Reader? = null
    private var mSnapshot: ByteBuffer? = null
    private var mEventLink: EventLink? = null

    private class ManagerData internal constructor(st: StateLink)

    private var mDataMgr: ManagerData? = null
    private var mStateLink: StateLink? = null
    private var mStateLinkFromMgr: StateLink? = null

    private class ComponentData internal constructor(st: StateLink) {
        /**
         * Delegated to the state link. A null value counts as inactive in isActive, and
         * setAvailableListener logs it as unsupported.
         */
        var activeLip: Boolean? by st
    }

    private var mData: ComponentData? = null

    private var mStarted = false

    /**
     * Passed as the bound to tryReadLastUntil. It is complete whenever the client is not started;
     * start swaps in a fresh one, and stop and binderDied complete it.
     */
    private var stopped = CompletableFuture<Unit>()
    /**
     * Completes only in binderDied, so callers can tell a service death from an ordinary stop.
     */
    val died = CompletableFuture<Unit>()

    internal var mAvailableListener: AvailableListener? = null
    internal var mAbnormal = false

    /**
     * Reused accessor that getRootAsRawLipData repositions over each element read.
     */
    private val mRawTracking = RawLipData()

    init {
        mService.asBinder().linkToDeath(this, 0)
        // Completed at once so the client begins in the stopped state.
        stopped.complete(Unit)
        mStateLink = acquireStateLink()
        mStateLinkFromMgr = acquireStateLinkFromMgr()
    }

    private fun acquireStateLinkFromMgr(): StateLink? {
        Logger.d(TAG + " get getInfoFromMgr")
        val ilink = mService.getInfoFromMgr(mClient, mConfig.toBundle())
        val link = ilink?.let {
            StateLink().link(ilink)
        }
        val state = link?.let {
            mDataMgr = ManagerData(link)
        }
        if (state == null) {
            Logger.d(TAG + " get getInfoFromMgr failed.")
        }
        return link
    }

    internal fun acquireStateLink(): StateLink? {
        val ilink = mService.getStateLink(mClient, mConfig.toBundle())
        val link = ilink?.let {
            StateLink().link(ilink)
        }
        val state = link?.let {
            mData = ComponentData(link)
            // Forward changes of the lip tracking availability to the listener
            mScope.launch {
                // A true value calls onAvailable; false and null both call onUnavailable.
                mData!!::activeLip.stateFlow().collect {
                    if (it == true) mAvailableListener?.onAvailable()
                    else mAvailableListener?.onUnavailable()
                }
            }
        }
        if (state == null) {
            Logger.d("get stateLink failed.")
        }
        return link
    }

    @Synchronized
    override fun binderDied() {
        Logger.i("detect death of service: " + TAG + " " + mService)
        mService.asBinder().unlinkToDeath(this, 0)
        // Both futures complete before close, which releases any read waiting on stopped.
        stopped.complete(Unit)
        died.complete(Unit)
        close()
    }

    @Synchronized
    fun start(): Boolean {
        Logger.d(TAG + " start($this) +")
        // Throws IllegalStateException on a second start without a stop in between.
        check(!mStarted)
        try {
            if (mService.start(mClient, mConfig.toBundle())) {
                // Retries the state link if it could not be acquired during construction.
                if (mStateLink == null) {
                    mStateLink = acquireStateLink()
                }
                mSharedMemory = SharedMemory.from(mService.getSharedMemory(mClient))
                // If any step in this chain yields null, mReader and mSnapshot stay null while
                // mStarted still becomes true. getTracking then returns false and getBuffer
                // returns null.
                val ringBuffer = mSharedMemory?.mapReadOnly()
                    ?.let { SharedBuffer.parse(it) }
                    ?.section(0)
                    ?.let { LockFreeRingBuffer.parse(it) }
                mReader = ringBuffer?.Reader()
                // One direct buffer sized to a single ring element, reused by every getBuffer
                // call.
                mSnapshot = ringBuffer?.let { ByteBuffer.allocateDirect(it.elementSize) }
                mService.getEventLink(mClient)?.let {
                    EventLink().link(it).also { mEventLink = it }
                }?.let { link ->
                    mJobs.add(mScope.launch {
                        link.eventFlow().collect {
                            // Nothing in this class clears the flag once set.
                            mAbnormal = true
                            mAvailableListener?.onAbnormal()
                        }
                    })
                }
                mStarted = true
                stopped = CompletableFuture()
            }
            Logger.d("$TAG start() -")
            return mStarted
        } catch (e: RemoteException) {
            // A remote failure closes the whole client and releases the service, not just the
            // mapped buffers.
            close()
            e.printStackTrace()
            Logger.w(TAG + " start fail.")
        }
        return false
    }

    fun stop() {
        Logger.d(TAG + " stop() +")
        check(mStarted)
        // Cleared before any remote call, so a failed stop still leaves the client stopped.
        mStarted = false
        try {
            // Completing first lets pending reads stop waiting before cleanup drops the reader.
            stopped.complete(Unit)
            cleanup()
            mService.stop(mClient)
        } catch (e: RemoteException) {
            close()
            e.printStackTrace()
        } catch (e: Exception) {
            close()
            e.printStackTrace()
        }
        Logger.d("$TAG stop() -")
    }

    fun getTracking(data: LipExpData): Boolean {
        check(mStarted)
        val reader = mReader ?: return false
        try {
            if (!reader.tryReadLastUntil(stopped) {
                    RawLipData.getRootAsRawLipData(it, mRawTracking)
                    // Conversion runs inside the read callback, while the element bytes are still
                    // valid.
                    mRawTracking.convertTo(data)
                }) return false
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    @Synchronized
    fun getBuffer(): ByteBuffer? {
        check(mStarted)
        val reader = mReader ?: return null
        // Returns null when the read does not succeed, for example once stopped has completed.
        if (!reader.tryReadLastUntil(stopped) {
                mSnapshot?.apply {
                    clear()
                    put(it)
                    // After clear, put and flip, the buffer's position is 0 and its limit equals
                    // the bytes copied. For an element size of 64, that gives limit 64.
                    flip()
                }
            }) return null
        // The same object is returned on every call, and the next read overwrites it.
        return mSnapshot
    }

    fun isActive(): Boolean {
        return mData?.activeLip ?: false
    }

    fun setAvailableListener(listener: AvailableListener) {
        // The listener is stored either way; only a log line marks the missing value.
        if (mData?.activeLip == null) Logger.e("$TAG wave server is not support AvailableListener")
        mAvailableListener = listener
    }

    override fun close() {
        Logger.d(TAG + " close")
        cleanup()
        // Cancelling the scope also ends the activeLip collector launched in acquireStateLink.
        mScope.cancel()
        mService.asBinder().unlinkToDeath(this, 0)
        mReleaseService.invoke()
        mStateLink?.close()
        mStateLink = null
    }

    private fun cleanup() {
        Logger.d(TAG + " cleanup")
        mJobs.apply {
            forEach {
                // Cancelled without waiting: the collectors finish on the main thread, which may
                // itself be waiting for this call. A cancelled one takes no further event, and
                // closing the event link below ends its subscription.
                it.cancel()
            }
        }.clear()

        mEventLink?.close()
        mEventLink = null

        mSnapshot = null
        mReader = null

        mSharedMemory?.close()
        mSharedMemory = null
    }

    /**
     * A null target gets a new LipExpData; array is refilled with this sample's entries.
     */
    private fun RawLipData.convertTo(data: LipExpData?) = (data ?: LipExpData()).apply {
        timestamp = this@convertTo.timestamp()
        isValidPose = this@convertTo.isValidPose()
        array.clear()
        // With arrayLength 3, the array ends up holding exactly entries 0, 1 and 2.
        repeat(this@convertTo.arrayLength()) {
            array.add(this@convertTo.array(it))
        }
    }
}
