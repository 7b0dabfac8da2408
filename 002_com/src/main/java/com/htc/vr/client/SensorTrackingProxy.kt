/*
 * Adapts an ISensorTracking binder service to SensorTracking. Poses are read from shared memory
 * rather than through per-call IPC. Construction fetches relative-pose definitions and the
 * shared-memory handle, so the constructor can throw RemoteException. The required order is start,
 * then reads, then stop, then close, and each step is enforced by check(). Relative paths are
 * resolved on top of raw shared-memory poses. While FocusControl.overlayShown is true, every read
 * returns nothing. If the binder dies, the proxy clears its started flag and closes itself.
 */
package com.htc.vr.client

import android.os.Binder
import android.os.DeadObjectException
import android.os.RemoteException
import android.util.Log
import com.htc.vr.MotionTracking
import com.htc.vr.RelativePose
import com.htc.vr.client.module.XrPoseHelper
import com.htc.vr.component.ISensorTracking
import com.htc.vr.core.BinderRecord
import com.htc.vr.ext.SensorTrackingExt
import com.htc.vr.ext.dump
import com.htc.vr.ext.fromBundle
import com.htc.vr.shm.SensorTrackingData
import java.nio.ByteBuffer

/**
 * SensorTracking implementation over an ISensorTracking service.
 *
 * @property mService the interface proxy
 * @property mToken a token use by IPC
 * @property mConfig configuration bundle passed to the service
 * @property mShmemReader shared memory reader
 * @property mBinderRecord closes this proxy when the service binder goes away
 * @property mStarted true if sensor tracking is started
 * @property mClosed true if sensor tracking is closed
 * @property DEBUG debug switch
 * @property capacity capacity reported by the shared memory reader
 */
class SensorTrackingProxy @Throws(RemoteException::class) constructor(
    private val mService: ISensorTracking,
) : AutoCloseable, SensorTracking {
    /**
     * Evaluated once per instance when the proxy is constructed.
     */
    private val DEBUG = Log.isLoggable("Tracking", Log.VERBOSE)
    private val TAG = "[${javaClass.simpleName}]"
    /**
     * The same token goes to every service call so the service can match this client's calls.
     */
    private val mToken = Binder()
    private val mConfig = SensorTrackingExt.CONFIG.toBundle()

    // for synchronize only
    private val mShmemLock = Any()
    /**
     * When the service binder goes away, marks the proxy as no longer started and runs close()
     * unless already closed.
     */
    private val mBinderRecord = BinderRecord(
        mService.asBinder()
    ) {
        // mStarted is cleared first because close() throws while started.
        if (!mClosed) {
            mStarted = false
            close()
        }
    }

    // relative pose reorg
    private val relativePose = mService.getInformation(mToken, mConfig).let { bundle ->
        if (DEBUG) {
            bundle.dump()
        }
        return@let bundle.keySet()
            .filter { key ->
                bundle.getBundle(key) != null
            }
            .associateWith { key ->
                RelativePose.fromBundle(bundle.getBundle(key)!!)
            }
    }
    /**
     * The reader is created during construction, so a failed getSharedMemory call aborts the
     * constructor.
     */
    private val mShmemReader = SensorTrackingData.Reader(
        mService.getSharedMemory(mToken)
    )
    private var mStarted = false
    private var mClosed = false
    init {
        if (DEBUG) {
            Log.d(TAG, "relativePose=${
                relativePose.keys.joinToString("\n") { key -> "[$key]=${relativePose[key]}" }
            }")
            Log.d(TAG, "supported=[${
                enumerate().joinToString(", ")
            }]")
        }
    }

    /**
     * Read from the reader on first access, then cached.
     */
    override val capacity by lazy {
        mShmemReader.capacity
    }

    override fun enumerate(): Collection<String> {
        return mShmemReader.getCapabilities()
    }

    /** For supporting relative pose between tracking ID. */
    private fun getTracking(shmem: Map<String, MotionTracking>, path: String): MotionTracking? {
        // Resolution is recursive. If path b is relative to a, the pose of a is resolved (itself
        // possibly relative) and b's offset is applied. An unresolved source throws
        // IllegalArgumentException. A plain path is looked up directly and gives null if absent.
        return relativePose[path]?.let { pose ->
            val rawTracking = getTracking(shmem, pose.identifier!!)
            rawTracking?.let {
                try {
                    XrPoseHelper.applyRelation2(it, pose.offset)
                } catch (e: Exception) {
                    Log.e(TAG, "$it")
                    throw e
                }
            } ?: throw IllegalArgumentException("Unknown path [${pose.identifier}]")
        } ?: shmem[path]
    }

    override fun getMotionTracking(path: String): MotionTracking? {
        check(mStarted) { "The does not start" }
        check(!mClosed) { "The has been closed" }
        // While the overlay is shown, no pose is returned, although the state checks above still
        // throw first.
        if (FocusControl.overlayShown) {
            return null
        }
        return getTracking(mShmemReader.getMotionTracking(null), path)
    }

    override fun getMotionTracking(): Map<String, MotionTracking> {
        check(mStarted) { "The does not start" }
        check(!mClosed) { "The has been closed" }
        if (FocusControl.overlayShown) {
            return emptyMap()
        }
        // Raw entries go in first, and resolved relative entries overwrite raw entries with the
        // same key. A relative path with a missing source is skipped, but other exceptions from
        // getTracking still propagate.
        val pool = mutableMapOf<String, MotionTracking>()
        val raw = mShmemReader.getMotionTracking(null)
        pool.putAll(raw)
        pool.putAll(relativePose.keys.mapNotNull { key ->
            val tracking = try {
                getTracking(raw, key)
            } catch (e: IllegalArgumentException) {
                null
            }
            tracking?.let {
                key to it
            }
        })
        return pool
    }

    override fun getByteBuffer(byteBuffer: ByteBuffer): Boolean {
        check(mStarted) { "The does not start" }
        check(!mClosed) { "The has been closed" }
        if (FocusControl.overlayShown) {
            return false
        }
        // The raw copy is made while holding mShmemLock.
        return synchronized(mShmemLock) {
            mShmemReader.getRawBuffer(byteBuffer)
        }
    }

    override fun start(): Boolean {
        if (DEBUG) {
            Log.d(TAG, "start")
        }
        check(!mStarted) { "$TAG The has been started" }
        check(!mClosed) { "$TAG The has been closed" }

        // Remote failures are logged and leave running false, so start returns false and a retry
        // is allowed. Any other throwable is rethrown.
        var running = false
        runCatching {
            running = mService.start(mToken, mConfig)
        }.onFailure { ex ->
            when (ex) {
                is DeadObjectException -> {
                    Log.e(TAG, ex.message.toString(), ex)
                }
                is RemoteException -> {
                    Log.e(TAG, ex.message.toString(), ex)
                }
                else -> throw ex
            }
        }
        mStarted = running
        return running
    }

    @Throws(RemoteException::class)
    override fun stop() {
        if (DEBUG) {
            Log.d(TAG, "stop")
        }
        check(mStarted) { "$TAG The does not start" }
        check(!mClosed) { "$TAG The has been closed" }

        // If the remote stop throws, mStarted stays true.
        mService.stop(mToken)
        mStarted = false
    }

    override fun close() {
        Log.d(TAG, "close")
        // close() requires a prior stop, and a second close throws.
        check(!mStarted) { "$TAG The has been started" }
        check(!mClosed) { "$TAG The has been closed" }

        // mClosed is set before the record is closed, so a later death callback skips close().
        mClosed = true
        mBinderRecord.close()
    }
}
