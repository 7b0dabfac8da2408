/*
 * Wraps an IVRHandGestureManager binder service and tracks hand-gesture state for one client
 * token. Construction registers for service death and acquires a state link. Fields of the
 * resulting Data are turned into flows, and collectors that are handed this instance collect them
 * on the Main dispatcher. start() sends the demanded gesture set to the server, re-acquires state
 * when none is held, and launches an event loop over a reusable event link; stop() cancels that
 * loop and drops Data before telling the server. close() tears down both links and releases the
 * service, and binderDied() completes died before closing.
 */
package com.htc.vr.client

import android.os.Binder
import android.os.IBinder
import android.os.RemoteException
import com.htc.vr.core.EventLink
import com.htc.vr.core.IVRHandGestureManager
import com.htc.vr.core.Logger
import com.htc.vr.core.StateLink
import com.htc.vr.core.VRClientProfile
import com.htc.vr.core.stateFlow
import com.htc.vr.ext.HandExt
import com.htc.vr.hand.GestureState
import com.htc.vr.hand.Hand
import com.htc.vr.hand.gesture.Configuration
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class VRHandGesture @Throws(RemoteException::class) constructor(
    private val mService: IVRHandGestureManager,
    private val mReleaseService: () -> Unit
) : AutoCloseable, IBinder.DeathRecipient {
    /**
     * Sent with getStateLink and start; start overwrites extra with the demand bundle, so later
     * requests carry the most recent demand set.
     */
    private val mConfig = VRClientProfile(5003000, "5.3.0-u26", 3)
    internal var mAvailableListener: AvailableListener? = null
    internal var mChangeListener: OnChangeListener? = null
    internal val mProfile = HandExt.Gesture.Profile()
    internal var mData: Data? = null
    private var mEventLink: EventLink? = null
    private var mEventJob: Job? = null
    internal var mStarted = false // only change in [start, stop]
    /**
     * Local Binder passed as this client's identity in getStateLink, start, getEventLink and stop.
     */
    private val mClient: IBinder = Binder()
    internal val mState: GestureState = GestureState()

    val state get() = mState

    internal val TAG = String.format("[%s]", javaClass.simpleName)
    /**
     * Collectors, the event loop and the deferred link closes all run in this Main-dispatcher
     * scope.
     */
    internal val mScope = CoroutineScope(Dispatchers.Main)
    /**
     * Completed once in binderDied, so callers can wait for or react to service death.
     */
    val died = CompletableFuture<Unit>()
    internal var mStateLink: StateLink? = null

    fun configuration(): Configuration? {
        return mData?.configuration
    }

    init {
        mService.asBinder().linkToDeath(this, 0)
        mStateLink = acquireStateLink()
    }

    internal fun acquireStateLink(): StateLink? {
        Logger.i(" ${TAG} acquireStateLink ${this@VRHandGesture}")
        // A null link from the service leaves mData null and this method returns null; start later
        // retries while mData is null.
        val stateLink = mService.getStateLink(mClient, mConfig.toBundle())
        val res = stateLink?.run { StateLink().link(this) }

        res?.let {
            val data = Data(it)
            Logger.d("configuration = ${data.configuration}")
            mData = data
            // These collectors run later on the Main dispatcher, not inside this call; each one
            // reads the Data created here.
            mScope.launch {
                data::activeRight.stateFlow().collect(GestureActiveRightCollector(this@VRHandGesture))
            }
            mScope.launch {
                data::activeLeft.stateFlow().collect(GestureActiveLeftCollector(this@VRHandGesture))
            }
            mScope.launch {
                data::state.stateFlow().collect(GestureStateCollector(this@VRHandGesture))
            }
        } ?: run {
            Logger.d("get stateLink failed.")
        }

        return res
    }

    @Synchronized
    override fun binderDied() {
        Logger.i("detect death of service: $TAG $mService")
        mService.asBinder().unlinkToDeath(this, 0)
        // Completed before close() releases the service.
        died.complete(Unit)
        close()
    }

    // return status of start at server.
    @Synchronized
    fun start(vararg demand: Int): Boolean {
        // Throws IllegalStateException if already started, so a second start without stop fails
        // before any service call.
        check(!mStarted)
        // Duplicate values collapse: start(1, 1, 2) stores {1, 2} and logs count = 2.
        mProfile.demand = demand.toHashSet()
        Logger.d("$TAG start(demand=${mProfile.demand}), count = ${mProfile.demand.size}")
        try {
            // Extra must be set before toBundle so the demand set travels with the start request.
            mConfig.extra = mProfile.toBundle()
            val res = mService.start(mClient, mConfig.toBundle())
            when (res) {
                true -> {
                    // Only re-acquire when no state data is held, for example when the one in init
                    // failed or stop() cleared it.
                    if (mData == null) {
                        val oldLink = mStateLink
                        // The old link is closed later on Main, so it may still be open while the
                        // new one is acquired.
                        mScope.launch { oldLink?.close() }
                        mStateLink = acquireStateLink()
                    }
                    val elink = mService.getEventLink(mClient)?.run {
                        // The event link outlives stop() because cleanup keeps it, so a restart
                        // reuses it; cleanup cancels the event loop, and each start launches one.
                        if (mEventLink == null) {
                            mEventLink = EventLink().link(this)
                            Logger.d("$TAG start $mEventLink")
                        }
                        // Non-null here because it was either just linked or kept from an earlier
                        // start.
                        mEventLink!!
                    }
                    elink?.let {
                        // Cancelling a leftover job keeps a single loop collecting events.
                        mEventJob?.cancel()
                        mEventJob = mScope.launch {
                            collectStartEvents(it, this@VRHandGesture)
                        }
                    }

                    mStarted = true
                }
                // A false reply leaves mStarted false, so start returns false.
                false -> Unit
            }
        } catch (ex: RemoteException) {
            // Since check ensured mStarted was false, a RemoteException closes the whole client
            // and start returns false.
            close()
            ex.printStackTrace()
            Logger.w("$TAG start fail.")
        }
        return mStarted
    }

    @Synchronized
    fun stop() {
        Logger.d("$TAG stop() +")
        // Outside the try, so stopping an unstarted client throws without any service call.
        check(mStarted)
        try {
            // Runs before the remote stop, so the event loop and mData are gone even if that call
            // fails.
            cleanup()
            mService.stop(mClient)
        } catch (ex: RemoteException) {
            close()
            ex.printStackTrace()
        } catch (ex: Exception) {
            close()
            ex.printStackTrace()
        } finally {
            // Reset even after a failure closed the client, so a later start passes its check.
            mStarted = false
            Logger.d("$TAG stop() -")
        }
    }

    /**
     * Returns false when no Data is held, before acquisition or after stop, or when the server
     * reports null.
     */
    fun isActive(which: Hand): Boolean {
        return when (which) {
            Hand.RIGHT -> {
                mData?.activeRight ?: false
            }
            Hand.LEFT -> {
                mData?.activeLeft ?: false
            }
        }
    }

    fun setAvailableListener(listener: AvailableListener) {
        // A null activeRight is taken to mean the server lacks availability data; the listener is
        // still stored.
        if (mData?.activeRight == null) {
            Logger.e("$TAG wave server is not support AvailableListener")
        }
        mAvailableListener = listener
    }

    fun setOnChangeListener(listener: OnChangeListener) {
        mChangeListener = listener
    }

    // wholly close client/server transport
    override fun close() {
        Logger.d("$TAG close")
        cleanup()

        // mEventLink is closed and cleared on Main after close() returns.
        mScope.launch {
            mEventLink?.close()
            mEventLink = null
        }

        mService.asBinder().unlinkToDeath(this, 0)
        // Called synchronously, before either deferred link close runs.
        mReleaseService()

        mScope.launch {
            mStateLink?.close()
            mStateLink = null
        }
    }

    //event link kept
    private fun cleanup() {
        Logger.d("$TAG cleanup, EL kept")
        mEventJob?.cancel()
        mEventJob = null
        mData = null
    }

    interface AvailableListener {
        fun onAvailable(which: Hand)
        fun onUnavailable(which: Hand)
        fun onAbnormal()
    }

    interface OnChangeListener {
        fun onChange(state: GestureState)
    }

    /**
     * Each property delegates to the given StateLink, so reads and writes go through the link
     * rather than local fields.
     */
    internal class Data(st: StateLink) {
        private val activeRightDelegate = st
        private val activeLeftDelegate = st
        private val stateDelegate = st
        private val configurationDelegate = st

        var activeRight: Boolean? by activeRightDelegate
        var activeLeft: Boolean? by activeLeftDelegate
        var state: GestureState by stateDelegate
        var configuration: Configuration by configurationDelegate
    }
}
