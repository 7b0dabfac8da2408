/*
 * Wraps a remote electronic-hand object that init acquires asynchronously from the VR client and
 * holds in a CompletableFuture, so most queries block until acquisition ends and then forward to
 * that object or return null or false. Start and stop requests are queued on one HandlerThread
 * worker, and the `active` future holds the result of the current start, so repeated starts reuse
 * it and a stop resets it. Activity start and stop callbacks pause and resume a session that
 * start() opened, and record both hands' connection state so changes can be reported on return.
 * Connection events end in pushConnectionEvent, which only logs them.
 */
package com.htc.vr.sdk

import android.os.Handler
import android.os.HandlerThread
import android.os.RemoteException
import com.htc.vr.client.ElectronicHand
import com.htc.vr.client.Logger
import com.htc.vr.client.VRClient
import com.htc.vr.hand.Hand
import com.htc.vr.hand.HandModelType
import java.nio.ByteBuffer
import java.util.concurrent.CompletableFuture

private const val INTERFACE = "com.htc.vr.core.IElectronicHand"
private const val TAG = "[ElectronicHandModule]"

class ElectronicHandModule(val vrClient: VRClient?) : AutoCloseable {
    /**
     * True only after start() succeeded; stop() and the activity callbacks act only while it is
     * set, so a stop with no prior successful start does nothing.
     */
    private var callByNative = false
    /**
     * Completed exactly once by init, with the acquired hand or null; every later reader sees that
     * same value.
     */
    private var mElectronicHand: CompletableFuture<ElectronicHand> = CompletableFuture()
    private var mLeftHandLastState = false
    private var mRightHandLastState = false
    /**
     * Volatile because the activity callbacks write it and tasks posted to the worker thread read
     * it.
     */
    @Volatile private var mActivityStarted = true
    /**
     * Set when setStateListener runs before acquisition has finished; init's completion handler
     * then registers the stored listener and clears the flag.
     */
    private var mSetListenerLater = false

    /**
     * Default listener: events are forwarded only while the activity is started and are dropped
     * otherwise.
     */
    var mHandListener: ElectronicHand.StateListener = object : ElectronicHand.StateListener {
        override fun onHandConnectionStateChanged(hand: Hand, connected: Boolean) {
            Logger.d("$TAG onHandConnectionStateChanged Hand: $hand, connected: $connected")
            if (mActivityStarted) {
                pushConnectionEvent(hand, connected)
            } else {
                Logger.d("$TAG onHandConnectionStateChanged APP is in background, skip")
            }
        }

        override fun onComponentAbnormal() {
            Logger.d("$TAG onComponentAbnormal")
            if (mActivityStarted) {
                // A component fault is reported as both hands disconnected.
                pushConnectionEvent(Hand.RIGHT, false)
                pushConnectionEvent(Hand.LEFT, false)
            }
        }

        override fun onComponentRecovery() {
            Logger.d("$TAG onComponentRecovery")
            if (mActivityStarted) {
                // On recovery only hands that are connected now are announced again; disconnected
                // hands get no event.
                checkHandConnectionEvent()
            } else {
                Logger.d("$TAG onComponentRecovery APP is in background, skip")
            }
        }

        override fun onHandModelChanged() {
            Logger.d("$TAG onHandModelChanged")
        }
    }
    /**
     * The listener that deferred registration passes to the service; it starts as mHandListener.
     */
    private var mHandStateListener: ElectronicHand.StateListener?

    private val mThread: HandlerThread by lazy {
        HandlerThread(this.javaClass.simpleName + "Worker").also { it.start() }
    }
    private val mHandler: Handler by lazy {
        Handler(mThread.looper)
    }
    /**
     * Result of the current start request: not done means no start has run since the last reset,
     * and true means the service was started.
     */
    private var active : CompletableFuture<Boolean> = CompletableFuture()

    init {
        Logger.d("$TAG init")
        // A dead binder is only logged; nothing here acquires the hand again.
        vrClient?.binder?.linkToDeath({ Logger.w("$TAG VRClient is death.") }, 0)

        mHandStateListener = mHandListener
        // A null client completes mElectronicHand with null, so every get() below returns null
        // instead of waiting.
        vrClient?.electronicHandManager?.acquireFirstAsync()?.thenAccept {
            hand ->
            Logger.d("$TAG acquire electronic hand manager thenAccept ${hand}")
            // Completed before the null check, so blocked getters wake even when no hand was
            // acquired.
            mElectronicHand.complete(hand)
            hand ?: return@thenAccept

            // A setStateListener call made before acquisition only stored the listener and raised
            // this flag; that listener is registered here once the hand exists.
            if (mSetListenerLater) {
                Logger.d("$TAG Need to setStateListener again")
                setStateListener(mHandStateListener)
                mSetListenerLater = false
            }

        } ?: mElectronicHand.complete(null)
    }

    private fun pushConnectionEvent(hand: Hand, connected: Boolean) {
        Logger.d ("$TAG IGNORE pushConnectionEvent Hand: $hand, connected: $connected")
    }

    override fun close() {
        // The stop is queued before quitSafely, which still runs tasks already due, so the service
        // stop is delivered before join() returns.
        scheduleStop()
        mThread.quitSafely()
        mThread.join()
    }

    fun getElectronicHand() : ElectronicHand? {
        // Blocks the caller until acquisition in init has finished.
        return mElectronicHand.get()
    }

    fun start(): Boolean {
        Logger.i("$TAG start")
        // Blocks until acquisition ends; a null hand fails the start without posting anything to
        // the worker.
        if (mElectronicHand.get() == null) {
            Logger.e("$TAG start, ElectronicHand is null")
            return false
        }
        Logger.d("$TAG start +")
        // Waiting for service respond at this point.
        val b = scheduleStart().get()
        if (b) {
            // Remember the successful start so stop() and the activity callbacks act on it.
            callByNative = true
        }
        Logger.d("$TAG start - return = $b")
        return b
    }

    fun stop() {
        Logger.i("$TAG stop")

        if (mElectronicHand.get() == null) {
            Logger.e("$TAG stop, ElectronicHand is null")
            return
        }

        // Avoid destructive unexpected stop()
        if (callByNative) {
            scheduleStop()
            callByNative = false
        }
    }

    fun setStateListener(listener: ElectronicHand.StateListener?) {
        mHandStateListener = listener
        // isDone keeps this from blocking; before acquisition the listener is only stored.
        if (mElectronicHand.isDone) {
            val electronicHand = mElectronicHand.get()
            if (electronicHand == null) {
                Logger.w("$TAG setStateListener, ElectronicHand is null")
                return
            }
            electronicHand.setStateListener(listener)
        } else {
            Logger.i("$TAG setStateListener, the binder of electronic hand is not ready.")
            mSetListenerLater = true
        }
    }

    fun getRawHandTrackingData(modelType: Int): ByteBuffer? {
        val electronicHand = mElectronicHand.get() ?: return null

        try {
            // A model value that getByValue does not recognise falls back to WithController, so an
            // unknown int returns the WithController buffer.
            return electronicHand.getHandDataBuffer(HandModelType.getByValue(modelType) ?: HandModelType.WithController)
        } catch (e : IllegalStateException) {
            Logger.e("$TAG getRawHandTrackingData(), exception: $e")
            e.printStackTrace()
            return null
        }
    }

    fun getRawHandTrackerInfo(): ByteArray? {
        Logger.i("$TAG getRawHandTrackerInfo")

        val electronicHand = mElectronicHand.get() ?: return null

        try {
            return electronicHand.getRawHandTrackerInfoByteArray()
        } catch (e: RemoteException) {
            Logger.e("$TAG getRawHandTrackerInfo(), exception: $e")
            e.printStackTrace()
        }
        return null
    }

    fun isDeviceConnected(hand: Int): Boolean {
        var connected = false

        // Unlike the other getters, this never blocks: before acquisition ends it reports false.
        if (mElectronicHand.isDone) {
            val electronicHand = mElectronicHand.get() ?: return false
            try {
                // An int that Hand.getByValue does not map leaves the result false.
                Hand.getByValue(hand)?.let { connected = electronicHand.isDeviceConnected(it) }
            } catch (e: RemoteException) {
                Logger.e("$TAG isDeviceConnected(), exception: $e")
                e.printStackTrace()
                return false
            }
        } else {
            Logger.w("$TAG isDeviceConnected(), the binder of electronic hand is not ready.")
        }
        return connected
    }

    fun doesAttachOnController(): Boolean {
        val electronicHand = mElectronicHand.get() ?: return false

        try {
            return electronicHand.doesAttachOnController()
        } catch (e: RemoteException) {
            Logger.e("$TAG doesAttachOnController(), exception: $e")
            e.printStackTrace()
        }
        return false
    }


    fun isComponentNormal(): Boolean {
        val electronicHand = mElectronicHand.get() ?: return false

        try {
            return electronicHand.isComponentNormal()
        } catch (e: RemoteException) {
            Logger.e("$TAG isComponentNormal(), exception: $e")
            e.printStackTrace()
        }
        return false
    }

    private fun scheduleStart(): CompletableFuture<Boolean> {
        Logger.d("$TAG scheduleStart +")
        // The current future is captured here, so a later scheduleStop that replaces `active` does
        // not change this task or the future returned to the caller.
        val pending = active
        mHandler.post {
            // A start that has already completed, with true or false, is not sent again; the
            // caller gets that earlier result.
            if (pending.isDone) {
                return@post
            }
            Logger.d("$TAG scheduleStart complete + ")
            // This runs on the worker, so the blocking get() waits off the caller's thread.
            val hand = mElectronicHand.get()
            if (hand != null) {
                try {
                    pending.complete(hand.start())
                } catch (e: RemoteException) {
                    Logger.e("$TAG RemoteException:", e)
                    pending.complete(false)
                    e.printStackTrace()
                }
            } else {
                Logger.e("$TAG Cannot get the binder of ElectronicHand")
                pending.complete(false)
            }
            Logger.d("$TAG scheduleStart complete - ")
        }
        Logger.d("$TAG scheduleStart -")
        return pending
    }

    /**
     * Synchronized so that checking and replacing `active` form one step against other
     * scheduleStop calls.
     */
    @Synchronized private fun scheduleStop() {
        Logger.d("$TAG scheduleStop +")
        if (!active.isDone) {
            // Not running, it is a no-op.
            return
        }
        if (!active.get()) {
            // Last scheduleStart has error, no need to do scheduleStop.
            active = CompletableFuture()
            return
        }
        // Stopped.
        active = CompletableFuture()

        // Example: after start() completed `active` with true, a new future replaces it and
        // hand.stop() is queued; the next scheduleStart captures the new future and calls
        // hand.start() again.
        mHandler.post {
            Logger.d("$TAG scheduleStop Handler + ")
            val hand = mElectronicHand.get()
            if (hand != null) {
                try {
                    hand.stop()
                } catch (e: RemoteException) {
                    Logger.e("$TAG RemoteException:", e)
                    e.printStackTrace()
                }
            } else {
                Logger.e("$TAG Cannot get the binder of ElectronicHand")
            }
            Logger.d("$TAG scheduleStop Handler - ")
        }
        Logger.d("$TAG scheduleStop -")
    }

    fun onActivityStart() {
        if (callByNative) {
            // The result is only logged; callByNative stays set even if the restart fails.
            scheduleStart().thenApply { b ->
                Logger.d("$TAG scheduleStart theApply +")
                if (!b) {
                    Logger.e("$TAG restart fail when activity onStart.")
                }
                Logger.d("$TAG scheduleStart thenApply -")
            }
        }
        // Check the hand connection state from last update
        // There maybe have different from the current state and the last state
        // when the activity doesn't go to the front.
        // If we find the hand device changed, send the connection event again.
        if (!mActivityStarted) {
            // Runs only when returning from a stop, and compares against the states recorded in
            // onActivityStop.
            val rightHandCurrentState = isDeviceConnected(Hand.RIGHT.value)
            val leftHandCurrentState = isDeviceConnected(Hand.LEFT.value)

            if (mRightHandLastState != rightHandCurrentState) {
                pushConnectionEvent(Hand.RIGHT, rightHandCurrentState)
            }

            if (mLeftHandLastState != leftHandCurrentState) {
                pushConnectionEvent(Hand.LEFT, leftHandCurrentState)
            }
        }
        // Set last, so the comparison above can see that the activity had been stopped.
        mActivityStarted = true
    }

    fun onActivityStop() {
        mActivityStarted = false

        // A start that has already finished is stopped right away.
        if (callByNative && active.isDone) {
            scheduleStop()
        } else if (callByNative) {
            // A start still queued on the worker is stopped once it has run, unless the activity
            // has started again by then.
            mHandler.post {
                if (!mActivityStarted && callByNative) {
                    scheduleStop()
                }
            }
        }

        // Recorded after the stop is scheduled; both read false if acquisition has not finished
        // yet.
        mRightHandLastState = isDeviceConnected(Hand.RIGHT.value)
        mLeftHandLastState = isDeviceConnected(Hand.LEFT.value)
    }

    private fun checkHandConnectionEvent() {
        val electronicHand = mElectronicHand.get() ?: return
        // Only connected hands produce events; a disconnected hand is not reported.
        if (electronicHand.isDeviceConnected(Hand.RIGHT)) {
            pushConnectionEvent(Hand.RIGHT, true)
        }

        if (electronicHand.isDeviceConnected(Hand.LEFT)) {
            pushConnectionEvent(Hand.LEFT, true)
        }
    }

    fun onNativeReady() {
        Logger.d("$TAG onNativeReady")
        // Returns without waiting while acquisition is still pending, so no events are sent in
        // that case.
        if (!mElectronicHand.isDone) {
            return
        }

        if (mElectronicHand.get() == null) {
            Logger.e("$TAG onNativeReady, ElectronicHand is null")
            return
        }

        // native is ready, we can notify the hand connection state now
        checkHandConnectionEvent()
    }
}
