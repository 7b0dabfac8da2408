/*
 * Wraps an IKeyboardManager binder service as a client for a VR keyboard. Construction registers
 * for service death and acquires a StateLink whose connectedState changes are collected on the
 * main dispatcher and forwarded to a Listener. start registers this client with the service using
 * a token and profile bundle, then maps shared memory for motion-tracking reads and links an
 * EventLink whose events go to VRKeyboardEventCollector. stop and close undo this through cleanup,
 * and close also releases the service, closes the state link and cancels the coroutine scope.
 */
package com.htc.vr.client

import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.os.RemoteException
import com.htc.vr.KeyboardInfo
import com.htc.vr.MotionTracking
import com.htc.vr.core.EventLink
import com.htc.vr.core.IKeyboardManager
import com.htc.vr.core.Logger
import com.htc.vr.core.StateLink
import com.htc.vr.core.VRClientProfile
import com.htc.vr.core.stateFlow
import com.htc.vr.ext.fromBundle
import com.htc.vr.shm.MotionTrackingData
import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class VRKeyboardProvider(
    private val mService: IKeyboardManager,
    private val mReleaseService: () -> Unit
) : AutoCloseable, IBinder.DeathRecipient {
    private val mStarted = AtomicBoolean(false)
    /**
     * Identifies this client in every service call that takes a token, so start, stop and the link
     * requests all refer to the same registration.
     */
    private val mToken = Binder()
    /**
     * Completed in init and by close, and replaced with a fresh uncompleted future after each
     * start that does not throw.
     */
    private var stopped: CompletableFuture<Unit> = CompletableFuture()
    val died: CompletableFuture<Unit> = CompletableFuture()
    private val mConfig = VRClientProfile(5003000, "5.3.0-u26", 1)
    internal val mScope = CoroutineScope(Dispatchers.Main)
    internal var mListener: Listener? = null
    internal var mStateLink: StateLink? = null
    internal var mStateData: Data? = null
    private var connectedState: Boolean? = null
    private lateinit var mTrackingBufferReader: MotionTrackingData
    private var mEventLink: EventLink? = null

    fun setConnectedState(b : Boolean?){
        connectedState = b
    }
    /**
     * Reads the shared state through mStateData rather than the private field, so it returns null
     * while no state link has been acquired.
     */
    fun getConnectedState(): Boolean? {
        return mStateData?.connectedState
    }
    init {
        stopped.complete(Unit)
        // Death is registered before any link is requested, so a service that dies during setup
        // still triggers binderDied and close.
        mService.asBinder().linkToDeath(this, 0)
        // May be null if the service returns no link; start asks again in that case.
        mStateLink = acquireStateLink()
        connectedState = false
    }
    internal fun acquireStateLink(): StateLink? {
        Logger.i(" [kbc_client_VRKeyboardProvider] acquireStateLink $this")
        var stLink : StateLink? = null
        val stateLink = mService.getStateLink(mToken, mConfig.toBundle())
        if (stateLink != null) stLink = StateLink().link(stateLink)
        if (stLink != null) {
            mStateData = Data(stLink!!)
            // forward connection state changes to the listener
            mScope.launch{
                // Each value of the delegated property updates the cached field and calls
                // onConnected or onDisconnected on the main thread.
                stateFlow(mStateData!!::connectedState).collect { connected ->
                    connectedState = connected
                    if (connected) mListener?.onConnected() else mListener?.onDisconnected()
                }
            }
        } else {
            Logger.d("get stateLink failed.")
        }
        return stLink
    }
    @Synchronized
    override fun binderDied() {
        Logger.i("detect death of service: [kbc_client_VRKeyboardProvider] $mService")
        // died is completed before close runs, so anyone waiting on it is released even if
        // teardown is slow.
        died.complete(Unit)
        close()
    }

    fun start(listener: Listener): Boolean {
        Logger.i("[kbc_client_VRKeyboardProvider] start")
        // A second start without stop throws IllegalStateException; the flag is set before the
        // remote call and then overwritten with the service's answer.
        check(!mStarted.get())
        mStarted.set(true)
        mListener = listener
        return try {
            val b: Boolean = mService.start(mToken, mConfig.toBundle())
            mStarted.set(b)
            if (b) {
                if (mStateLink == null) {
                    mStateLink = acquireStateLink()
                }
                //get mTrackingBufferReader
                val sharedMemory: Bundle? = mService.getSharedMemory(mToken)
                Logger.i("[kbc_client_VRKeyboardProvider] start() getSharedMemory: $sharedMemory")
                // The only assignment of the lateinit reader, so getMotionTracking works only
                // after a start that returned true.
                mTrackingBufferReader = MotionTrackingData(sharedMemory)

//          get mEventLink
                mService.getEventLink(mToken)?.let {
                    mEventLink = EventLink().link(it)
                    mEventLink!!.let { link ->
                        mScope.launch {
                            // Events keep being collected in mScope until the scope is cancelled
                            // by close.
                            link.eventFlow().collect(VRKeyboardEventCollector(this@VRKeyboardProvider))
                        }
                    }
                }
            }

            stopped = CompletableFuture<Unit>()
            b
        } catch (e: RemoteException) {
            Logger.w("[kbc_client_VRKeyboardProvider] $e")
            e.printStackTrace()
            // Releases any shared memory or event link set up before the remote call failed.
            cleanup()
            mStarted.set(false)
            false
        }
    }

    private fun cleanup() {
        Logger.i("[kbc_client_VRKeyboardProvider] cleanup")
        // Guards a cleanup that runs before any successful start assigned the reader.
        if (::mTrackingBufferReader.isInitialized) {
            mTrackingBufferReader.close()
        }
        val link = mEventLink
        mEventLink = null
        // Closing the link is launched on the main dispatcher, so it finishes after cleanup
        // returns.
        mScope.launch {
            link?.close()
        }
    }

    fun stop() {
        Logger.i("[kbc_client_VRKeyboardProvider] stop")
        check(mStarted.get())
        mListener = null
        try {
            // A remote failure is only logged; local cleanup and the flag reset still happen.
            mService.stop(mToken)
        } catch (e: RemoteException) {
            Logger.w("[kbc_client_VRKeyboardProvider] $e")
            e.printStackTrace()
        }
        cleanup()
        mStarted.set(false)
    }

    fun isActive(): Boolean {
        return mStarted.get()
    }
    @Synchronized
    fun getMotionTracking(motionTracking: MotionTracking): Boolean {
        check(mStarted.get())
        return mTrackingBufferReader.getRawBuffer(motionTracking)
    }
    fun getKeyboardType(): String? {
        Logger.i("[kbc_client_VRKeyboardProvider] getKeyboardType $mStarted")
        try {
            // Needs no start; any exception yields null.
            return mService.keyboardType
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
    fun getKeyboardInfo():KeyboardInfo? {
        Logger.i("[kbc_client_VRKeyboardProvider] getKeyboardInfo $mStarted")
        try {
            return KeyboardInfo.fromBundle(mService.getKeyboardInfo(mToken))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
    override fun close() {
        Logger.i("[kbc_client_VRKeyboardProvider] close")
        mService.asBinder().unlinkToDeath(this, 0)
        stopped.complete(Unit)
        // getAndSet clears the flag atomically, so cleanup runs at most once even if stop or
        // binderDied raced with close.
        if (mStarted.getAndSet(false)) cleanup()
        mReleaseService()
        // The scope is cancelled from inside its last coroutine, after the state link has been
        // closed.
        mScope.launch {
            mStateLink?.close()
            mStateLink = null
            mScope.cancel()
        }
    }

    interface Listener {
        fun onConnected()
        fun onDisconnected()
    }

    internal class Data(st: StateLink) {
        /**
         * Reads and writes are delegated to the StateLink, so this property reflects the service's
         * shared state.
         */
        var connectedState: Boolean by st
    }
}
