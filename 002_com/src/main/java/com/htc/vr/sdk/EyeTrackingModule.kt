/*
 * Wraps a remote eye tracker so that callers can start and stop tracking, read raw tracking and
 * config data, and get connect or disconnect events pushed through fnPushEvent. Start and stop
 * requests are posted to one worker HandlerThread, so binder calls run in the order they were
 * requested. The shared future `active` records the current start cycle: it is pending until a
 * start finishes, holds the start result once done, and is replaced by a fresh future on stop.
 * Activity lifecycle callbacks stop tracking on pause and restart it on resume, but only after a
 * successful `start()` has set callByNative.
 */
package com.htc.vr.sdk

import android.os.Handler
import android.os.HandlerThread
import android.os.RemoteException
import com.htc.vr.EyeTrackingEvent
import com.htc.vr.EyeTrackingResult
import com.htc.vr.client.Logger
import com.htc.vr.client.VRClient
import com.htc.vr.client.VREyeTracker
import com.htc.vr.fbs.RawEyeConfig
import com.htc.vr.fbs.RawEyeTracking
import com.htc.vr.sdk.bridge.WvrDeviceType
import com.htc.vr.sdk.bridge.WvrEventType
import com.htc.vr.sdk.bridge.WvrInputId
import java.nio.ByteBuffer
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Semaphore

private const val TAG = "[EyeTrackingModule]"
private const val INTERFACE = "com.htc.vr.core.IVREyeTracker"

/*****************************************************************************
 * EyeTrackingModule
 *
 * Wrapper to ease eye-tracking management.
 ******************************************************************************/
class EyeTrackingModule(vrclient: VRClient?, val fnPushEvent: (eventType: Int, timestamp: Long, device: Int, input: Int) -> Boolean) : AutoCloseable {
    /**
     * Resolved on first use: it links a death handler that only logs, then blocks until the async
     * acquire returns the tracker. It passes eventListener, which is declared further down; the
     * lazy delay ensures the listener already exists by then.
     */
    private val mEyeTracker: VREyeTracker? by lazy {
        vrclient?.let {
            it.binder?.linkToDeath({
                Logger.d("$TAG VRClient is death.")
            }, 0)
        }
        (vrclient?.eyeTrackerManager)?.acquireFirstAsync(this.eventListener)?.get()
    }

    /**
     * The worker thread is started on first access, so `close()` creates and starts it even if
     * nothing else ever used it.
     */
    private val mThread by lazy { HandlerThread("${this.javaClass.simpleName}Worker").apply { this.start() } }
    private val mHandler by lazy { Handler(mThread.looper) }

    /**
     * Not done means no start has finished in this cycle. Done with SUCCESS means tracking is
     * running. `scheduleStop` swaps in a new future so that the next `scheduleStart` does real
     * work again.
     */
    private var active = CompletableFuture<Int>()

    /**
     * Set only after a successful `start()` and cleared by `stop()`. Lifecycle callbacks act only
     * while it is true.
     */
    private var callByNative = false
    @Volatile private var isActivityPaused = false
    internal var isEyeTrackingStart = false
    internal var deviceConnectedState = false

    /**
     * `quitSafely` still runs messages already queued, so the stop posted just before it reaches
     * the tracker before `join` returns.
     */
    override fun close() {
        scheduleStop()
        mThread.quitSafely()
        mThread.join()
    }

    fun start(): Int {
        Logger.i("$TAG start")
        val eyeTracker = mEyeTracker
        if (eyeTracker == null) {
            Logger.e("$TAG start, VREyeTracker is null")
            return EyeTrackingResult.OPERATION_FAILED.value
        }

        Logger.d("$TAG start +")
        // Blocks until the worker thread completes the future, so calling this from that worker
        // thread would wait forever.
        val iStart = scheduleStart().get()
        if (iStart != null && iStart == EyeTrackingResult.SUCCESS.value) {
            callByNative = true
        }
        Logger.d("$TAG start - return = ${eyeTracker.convertResult(iStart)}")
        return iStart
    }

    fun stop() {
        Logger.i("$TAG stop")
        val eyeTracker = mEyeTracker
        if (eyeTracker == null) {
            Logger.e("$TAG stop, VREyeTracker is null")
            return
        }

        // A second `stop()`, or a `stop()` without a successful `start()`, makes no remote call.
        if (callByNative) {
            scheduleStop()
            callByNative = false
        }
    }

    @JvmName("getRawEyeTracking")
    fun getRawEyeTracking(): ByteBuffer? {
        var eyeTracker = mEyeTracker
        if (eyeTracker == null) {
            return null
        }

        var eyeData = RawEyeTracking()

        val condition = try {
            eyeTracker.getRawEyeTracking(eyeData)
        } catch (e: IllegalStateException) {
            Logger.e("$TAG getRawEyeTracking(), exception: $e")
            e.printStackTrace()
            false
        }

        return if (condition) {
            // The slice starts at the buffer's current position and shares its contents; nothing
            // is copied.
            eyeData.byteBuffer.slice()
        } else null
    }

    @JvmName("getRawEyeConfig")
    fun getRawEyeConfig(): ByteArray? {
        Logger.i("$TAG getRawEyeConfig")
        var eyeTracker = mEyeTracker
        if (eyeTracker == null) {
            return null
        }

        var eyeConfig = RawEyeConfig()
        val condition = try {
            // The result is a nullable Boolean; a null result is not equal to false, so it falls
            // through to the byteBuffer check.
            eyeTracker?.getRawEyeConfig(eyeConfig)
        } catch (e: RemoteException) {
            Logger.e("$TAG getRawEyeConfig(), exception: $e")
            e.printStackTrace()
            false
        }

        if (condition == false) {
            return null
        } else if (eyeConfig?.byteBuffer == null) {
            Logger.e("$TAG getRawEyeConfig(), byteBuffer is null.")
            return null
        }

        // The array is sized to the bytes remaining, and `get` copies them, which advances the
        // shared buffer's position.
        val bytes = ByteArray(eyeConfig.byteBuffer?.remaining()!!)
        return eyeConfig.byteBuffer?.get(bytes, 0, bytes.size)?.let { bytes }
    }

    private fun scheduleStart(): CompletableFuture<Int> {
        Logger.d("$TAG scheduleStart +")
        val pending = active
        mHandler.post {
            // A future that is already done means this cycle has already started, so a repeated
            // start only returns the existing result.
            if (pending.isDone()) {
                //Good for repeated call of eye-tracking start
            } else {
                Logger.d("$TAG scheduleStart complete + ")
                mEyeTracker?.let {
                    try {
                        val future = pending
                        val result = it.start().value
                        if (result == EyeTrackingResult.SUCCESS.value) {
                            isEyeTrackingStart = true
                            updateDeviceConnectedState(it.isEyeTrackingConnected())
                        }
                        future.complete(result)
                    } catch (e: RemoteException) {
                        Logger.e("$TAG RemoteException:", e)
                        active.complete(EyeTrackingResult.FAILED.value);
                        e.printStackTrace()
                    }
                }?: run {
                    Logger.e("$TAG Cannot get the binder of VREyeTracker")
                    active.complete(EyeTrackingResult.FAILED.value);
                }
                Logger.d("$TAG scheduleStart complete - ")
            }
        }
        Logger.d("$TAG scheduleStart -")
        return pending
    }

    //TODO: Opt - Use invokeOnCompletion insteadof syncronized, merge schedule and schedule stop?
    @Synchronized private fun scheduleStop() {
        Logger.d("$TAG scheduleStop +")
        // A pending future means no start has finished, so there is nothing to stop yet.
        val prevResult = if (!active.isDone()) {
            return //skip the multiple invocation of schedule stop
        } else {
            active.get()
        }

        //Permits an unstarted vr-client to be closed at any time: no stop needed
        if (prevResult == null || prevResult != EyeTrackingResult.SUCCESS.value) {
            active = CompletableFuture()
            return
        }

        active = CompletableFuture()

        mHandler.post {
            Logger.d("$TAG scheduleStop Handler + ")
            mEyeTracker?.let {
                try {
                    it.stop()
                    isEyeTrackingStart = false
                    updateDeviceConnectedState(false)
                } catch (e: RemoteException) {
                    Logger.e("$TAG RemoteException:", e)
                    e.printStackTrace()
                }
            } ?: run {
                Logger.e("$TAG Cannot get the binder of VREyeTracker")
            }
            Logger.d("$TAG scheduleStop Handler - ")
        }
        Logger.d("$TAG scheduleStop -")
    }

    fun onActivityStart() {
        isActivityPaused = false
        //Restart it after activity onPause.
        if (callByNative && !active.isDone) {
            scheduleStart().thenApply { result: Int? ->
                Logger.d("$TAG scheduleStart theApply +")
                if (result != EyeTrackingResult.SUCCESS.value) {
                    Logger.e("$TAG restart fail when actvity onStart.")
                }
                Logger.d("$TAG scheduleStart thenApply -")
            }
        }
    }

    fun onActivityResume() {
        onActivityStart()
    }

    fun onActivityPause() {
        onActivityStop()
    }

    fun onActivityStop() {
        //Permits a stopped vr-client to be resumed at any time. Stop it after activity onResume.
        isActivityPaused = true
        if (callByNative && active.isDone) {
            scheduleStop()
        } else if (callByNative) {
            // A start is still queued. This check is posted behind it and runs once that start has
            // completed `active`. If a resume cleared the paused flag in the meantime, the stop is
            // skipped.
            mHandler.post {
                if (isActivityPaused && callByNative) {
                    scheduleStop()
                }
            }
        }
    }

    internal val eventListener: EyeTrackingEvent.EventListener =
        object : EyeTrackingEvent.EventListener {
            override fun onEvent(eventCode: Int, eventData: String) {
                when (eventCode) {
                    // Connection changes are applied only between a successful start and the next
                    // stop. The data is the text "1" for connected and "0" for disconnected, and
                    // any other value is ignored.
                    1 -> { // eye tracking connection changed
                        if (isEyeTrackingStart) {
                            Logger.i("$TAG eventNotify eyeTrackingIsConnected connectResult:${eventData}")
                            if (eventData == "0" && deviceConnectedState) { //disconnect
                                updateDeviceConnectedState(false)
                            } else if (eventData == "1" && deviceConnectedState == false) { //connect
                                updateDeviceConnectedState(true)
                            }
                        }
                    }
                    else -> Unit
                }
            }
        }

    /**
     * Serializes updates coming from the worker thread and from listener callbacks, so that each
     * transition pushes exactly one event.
     */
    private val mEyeTrackingStateLock = Semaphore(1)

    internal fun updateDeviceConnectedState(isConnected: Boolean) {
        Logger.i("$TAG  updateDeviceConnectedState isConnected:$isConnected")
        mEyeTrackingStateLock.acquire()
        // An event is pushed only on a change: false to true sends DeviceConnected, true to false
        // sends DeviceDisconnected, and setting the same value twice sends nothing.
        if (!deviceConnectedState && isConnected) {
            Logger.i("$TAG EyeTracking connect")
            fnPushEvent(
                    WvrEventType.DeviceConnected.value,
                    System.nanoTime(),
                    WvrDeviceType.EyeTracking.value,
                    WvrInputId.Invalid.value
            )
        } else if (deviceConnectedState && !isConnected) {
            Logger.i("$TAG EyeTracking disconnect")
            fnPushEvent(
                    WvrEventType.DeviceDisconnected.value,
                    System.nanoTime(),
                    WvrDeviceType.EyeTracking.value,
                    WvrInputId.Invalid.value
            )
        }
        deviceConnectedState = isConnected;
        mEyeTrackingStateLock.release()
    }

    fun isDeviceConnected(): Boolean { return deviceConnectedState }
}
