package com.htc.vr.client

import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.os.RemoteException
import com.htc.vr.InteractionMode
import com.htc.vr.core.EventLink
import com.htc.vr.core.IOEMManager
import com.htc.vr.core.IStateLink
import com.htc.vr.core.IVROEMProviderClient
import com.htc.vr.core.Logger
import com.htc.vr.core.StateLink
import com.htc.vr.core.VRClientProfile
import com.htc.vr.core.stateFlow
import com.htc.vr.ext.OEMExt
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Client-side provider that talks to the VR OEM manager service.
 */
class VROEMProvider (private val mService: IOEMManager, private val mReleaseService: () -> Unit) : AutoCloseable, IBinder.DeathRecipient {
    /**
     * Interface method when events occurred.
     */
    interface Listener {
        fun onAbnormal()
        fun onRestartReady ()
        fun onProximityChanged (state: Boolean)
        fun onInteractionModeChange (mode: InteractionMode.Type)
        fun onDisplayChanged (state: Boolean)
    }

    internal val TAG = "[${javaClass.simpleName}]"
    private val mClient = Binder()
    private val mClientConfig = VRClientProfile(5003000, "5.3.0-u26", 1)
    internal var mListener:Listener? = null
    val died = CompletableFuture<Unit>()
    internal var mAbnormalCount = 0
    internal val mDefaultScope = CoroutineScope (Dispatchers.Default)
    private val mScope = CoroutineScope (Dispatchers.Main) // State events are collected on the main thread
    private val mJobs:MutableList<Job> = mutableListOf()
    private var mManagerEventLink: EventLink? = null
    private var mStateLink: StateLink? = null
    private var mIStateLink: IStateLink? = null
    private var mStopped = CompletableFuture<Unit>()
    @Volatile
    private var mStarted = false
    private var mClosed = false
    private var mStateData: Data? = null
    private class Data (st: StateLink) {
        var proximityState: Boolean by st
        var interactionMode: InteractionMode.Type by st
        var displayOnState: Boolean by st
    }
    /**
     * The getter ignores the initializer and reads through Data, so the value is null until a
     * state link has been linked.
     */
    var proximityState: Boolean? = false
        get() = mStateData?.proximityState
    /**
     * Current interaction mode.
     * @return null if the state data is not available.
     */
    var interactionMode: InteractionMode.Type? = InteractionMode.Type.SystemDefault
        get() = mStateData?.interactionMode
    var displayOnState: Boolean? = false
        get() = mStateData?.displayOnState
    init {
        Logger.i("$TAG initialize $this")
        mService.asBinder().linkToDeath(this, 0)
        // Completed here so that an instance that was never started counts as stopped. start()
        // replaces it with an incomplete future only after a successful register, and close()
        // completes it again.
        mStopped.complete(Unit)
    }

    @Suppress("unused")
    private fun dumpBunde(bundle: Bundle) {
        val keyItr = bundle.keySet().iterator()
        while (keyItr.hasNext()) {
            val key = keyItr.next()
            // Nested bundles are walked recursively, so only leaf values are logged.
            if (bundle.get(key) is Bundle) {
                dumpBunde(bundle.get(key) as Bundle)
            } else {
                Logger.i("$TAG $key = ${bundle.get(key)}")
            }
        }
    }
    /**
     * Links the manager event link and handles the [OEMExt] events reported from the OEM component.
     */
    private fun getEvenlink() {
        // Fetched at most once per instance. cleanup() never clears mManagerEventLink and only
        // close() does, so a start after stop reuses the existing link and collector.
        if (mManagerEventLink == null) {
            mService.getManagerEventLink(mClient)?.let { managerEventLink ->
                mManagerEventLink = EventLink().link(managerEventLink)
                Logger.d("$TAG getEvenlink($this) mManagerEventLink:$mManagerEventLink")
                mManagerEventLink?.let { eventLink ->
                    mScope.launch {
                        eventLink.eventFlow().collect { event ->
                            withContext (mDefaultScope.coroutineContext){
                                when (event.code) {
                                    OEMExt.EVENT_ABNORMAL -> {
                                        // Incremented before onAbnormal is called, so the listener
                                        // already sees the new count.
                                        mAbnormalCount++
                                        Logger.i("$TAG OEM component becomes abnormal, mAbnormalCount:${mAbnormalCount}")
                                        mListener?.onAbnormal()
                                    }

                                    OEMExt.EVENT_RESTART_READY -> {
                                        Logger.i("$TAG OEM component EVENT_RESTART_READY, mAbnormalCount:${mAbnormalCount}")
                                        mListener?.onRestartReady()
                                        // The count is decremented only after onRestartReady
                                        // returns, so the listener still sees the recovering
                                        // failure counted. One abnormal event followed by a
                                        // restart-ready event gives 1 during the callback and 0
                                        // after it.
                                        mAbnormalCount--
                                    }

                                    else -> Logger.w("$TAG Unknown event is ${event.code}")
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Synchronized
    override fun binderDied() {
        Logger.i("$TAG detect death of service: $mService")
        // Completed before close() so anything waiting on died is released even if close() throws.
        died.complete(Unit)
        close()
    }

    /**
     * Register the client and the [IVROEMProviderClient] callback.
     */
    @Synchronized
    fun start (listener: Listener?, consumer: IVROEMProviderClient?, extras: Bundle?): Boolean {
        Logger.i("$TAG start($mStarted)")
        // Repeated starts return true without registering again, and the new listener, consumer
        // and extras are ignored.
        if (mStarted) {
            return true
        }

        try { // Throw RemoteException when binder has died.
            // Assigned before the remote call, so the listener stays set when register returns
            // false.
            mListener = listener
            val result = mService.register (mClient, mClientConfig.toBundle())
            Logger.i("$TAG start() result: $result")
            if (result) {
                getEvenlink()
                consumer?.let { mService.registerConsumer (mClient, it, extras) }

                // A missing state link is only logged and start still succeeds. The state getters
                // then return null.
                mService.getStateLink (mClient)?.let { istateLink -> // IStateLink
                    mIStateLink = istateLink
                    Logger.d("$TAG getStateLink_mIStateLink : $istateLink")
                    StateLink().link (istateLink).also { stateLink ->
                        mStateData = stateLink.let { Data(it) }
                        // All three collectors run on the main thread, so the
                        // onInteractionModeChange, onProximityChanged and onDisplayChanged
                        // callbacks arrive there.
                        mScope.launch {
                            stateFlow(mStateData!!::interactionMode).collect {
                                Logger.i("$TAG getStateLink to get interactionMode = $interactionMode")
                                mListener?.onInteractionModeChange(it)
                            }
                        }
                        mScope.launch {
                            stateFlow(mStateData!!::proximityState).collect {
                                Logger.i("$TAG getStateLink to get proximityState = $proximityState")
                                mListener?.onProximityChanged(it)
                            }
                        }
                        mScope.launch {
                            stateFlow(mStateData!!::displayOnState).collect {
                                Logger.i("$TAG getStateLink to get displayOnState = $displayOnState")
                                mListener?.onDisplayChanged(it)
                            }
                        }
                        mStateLink = stateLink
                    }
                } ?: run {
                    Logger.e("$TAG, get st failed.")
                }

                mStopped = CompletableFuture()
                mStarted = true
            }

            return result
        } catch (e: RemoteException) {
            Logger.e("$TAG start() failed", e)
            // mStarted is still false here, so the provider stays unstarted after a failed start.
            cleanup()
            return false
        }
    }

    private fun cleanup() {
        Logger.i("$TAG cleanup ")
        // Unlink IStateLink here
        mIStateLink?.let {
            mStateLink?.let { stateLink ->
                Logger.d("$TAG unlink_mIStateLink $it")
                stateLink.unlink(it)
            }
        }
        // Both fields are cleared before cleanup() returns, and the close of the old link runs
        // later on the main thread.
        val oldStateLink = mStateLink
        mStateLink = null
        mIStateLink = null
        mScope.launch {
            oldStateLink?.close()
        }
    }

    /**
     * * Unregister [IVROEMProviderClient] callback
     * * Unregister the client from the service.
     *
     */
    @Synchronized
    fun stop (consumer: IVROEMProviderClient?) {
        Logger.i("$TAG stop($mStarted) +++")
        if (!mStarted) {
            return
        }

        // A failed unregister is only logged. cleanup() and resetting mStarted still run, so stop
        // always leaves the provider unstarted.
        try {
            mListener = null
            consumer?.let { mService.unregisterConsumer (mClient, it) }
            mService.unregister(mClient)
        } catch (e: RemoteException) {
            Logger.e("$TAG stop failed", e)
        }
        cleanup()
        mStarted = false
        Logger.i("$TAG stop($mStarted) ---")
    }

    /**
     * Notify outside boundary state change.
     *
     * @param state present current outside boundary state.
     */
    fun notifyOutOfBoundary (state : Boolean) {
        Logger.i("$TAG notifyOutOfBoundary $state $mStarted")
        val bundle = Bundle()
        bundle.putBoolean("state", state)
        // check throws IllegalStateException before any call reaches the service when start has
        // not succeeded.
        check(mStarted)

        notifyOEM ("OutOfBoundary", null, bundle)
    }

    /**
     * Notify user device normal/on-head state change.
     *
     * @param state present current proximity (on-head) state.
     */
    fun notifyProximityChange (state: Boolean) {
        Logger.i("$TAG notifyProximityChange $state $mStarted")
        val bundle = Bundle()
        bundle.putBoolean("state", state)
        check(mStarted)

        notifyOEM ("ProximityChange", null, bundle)
    }

    /**
     * Notify interaction mode change.
     *
     * @param mode present current interaction mode.
     */
    fun notifyInteractionModeChange (mode: InteractionMode.Type) {
        Logger.i("$TAG notifyInteractionModeChange $mode $mStarted")
        val bundle = Bundle()
        bundle.putInt("mode", mode.id)
        check(mStarted)

        notifyOEM ("InteractionModeChange", null, bundle)
    }

    /**
     * Notify tracking lost state change.
     *
     * @param state present current tracking lost state.
     */
    fun notifyLostTracking (state: Boolean) {
        Logger.i("$TAG notifyLostTracking $state $mStarted")
        val bundle = Bundle()
        bundle.putBoolean("state", state)
        check(mStarted)

        notifyOEM ("LostTracking", null, bundle)
    }

    /**
     * Interface to provide data to OEM component.
     *
     * This function is used to provide data from client to OEM component that performs as client/server interaction.
     *
     * @param method input data to tell callee what to do.
     * @param arg additional description of input data.
     * @param extra additional input data.
     * @return data returned by the OEM component.
     */
    fun callOEM ( method: String, arg: String?, extra: Bundle?): Bundle? {
        Logger.i("$TAG callOEM $method $mStarted")
        check(mStarted)
        // This is a synchronous binder call, and a RemoteException from it reaches the caller
        // unchanged.
        return mService.call(mClient, method, arg, extra)
    }

    /**
     * Interface to provide data to OEM component.
     *
     * This function is used to provide data from client to OEM component that performs as client/server interaction.
     *
     * @param method input data to tell callee what to do.
     * @param arg additional description of input data.
     * @param extra additional input data.
     */
    fun notifyOEM (method: String, arg: String?, extra: Bundle?) {
        Logger.i("$TAG notifyOEM $method $mStarted")
        check(mStarted)
        mService.notify(mClient, method, arg, extra)
    }

    /**
     * Close [VROEMProvider] and release related resources.
     */
    @Synchronized
    override fun close() {
        Logger.d("$TAG close ++")
        if (mClosed) return
        mClosed = true
        cleanup()
        mScope.launch {
            Logger.i("$TAG mManagerEventLink.close $mManagerEventLink")
            mManagerEventLink?.close()
            mManagerEventLink = null
            mDefaultScope.cancel()
            mScope.cancel()
        }
        mStopped.complete(Unit)
        // The recipient was linked in init, so this undoes that link. Only the first close,
        // which may be the one triggered by binderDied, runs mReleaseService.
        mService.asBinder().unlinkToDeath(this, 0)
        mReleaseService()
        mStarted = false
        Logger.d("$TAG close -- $this")
    }
}
