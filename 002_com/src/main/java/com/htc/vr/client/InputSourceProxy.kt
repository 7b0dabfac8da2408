/*
 * Wraps a remote IInputSource so a client can read input state by path. The constructor gets a
 * state-link binder from the service, reads the capability paths through a short-lived StateLink
 * and then closes it. start links a fresh StateLink and starts the service with a per-instance
 * token. It also launches one main-thread coroutine per /input/ capability, feeding each state
 * bundle through onStateChange into a cache and the listener. Calls go construct, start, stop,
 * close, and close throws while started.
 */
package com.htc.vr.client

import android.os.Binder
import android.os.Bundle
import android.os.DeadObjectException
import android.os.RemoteException
import android.util.Log
import com.htc.vr.Vector2
import com.htc.vr.XrState
import com.htc.vr.XrStateBoolean
import com.htc.vr.XrStateFloat
import com.htc.vr.XrStateVector2f
import com.htc.vr.component.IInputSource
import com.htc.vr.core.BinderRecord
import com.htc.vr.core.IStateLink
import com.htc.vr.core.ReflectionHelper
import com.htc.vr.core.StateLink
import com.htc.vr.ext.InputSourceExt
import com.htc.vr.ext.dump
import com.htc.vr.ext.fromBundle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class InputSourceProxy(private val mService: IInputSource) : InputSource, AutoCloseable {
    @JvmField
    internal val DEBUG = Log.isLoggable("InputSource", Log.VERBOSE)

    @JvmField
    internal val TAG = "[${this.javaClass.simpleName}]"

    /**
     * Filled once in init from the service's capabilities list. enumerate returns it, and start
     * uses its /input/ entries.
     */
    private val mCapabilities: List<String>

    private var mClosed = false

    private val mToken = Binder()

    private val mConfig: Bundle = InputSourceExt.CONFIG.toBundle()

    private val mBinderRecord: BinderRecord

    private val mStateBinder: IStateLink

    /**
     * A new StateLink is made on every start, since stop and failed starts close the previous one.
     */
    private var mStateLink: StateLink

    private var mStarted = false

    private var mListener: InputSourceListener? = null

    /**
     * Holds the latest state per path. onStateChange writes it and get reads it under mStateLock,
     * and neither stop nor start clears it.
     */
    private val mState = HashMap<String, XrState>()

    private val mStateLock = Any()

    private val mScope = CoroutineScope(Dispatchers.Main)

    init {
        mBinderRecord = BinderRecord(mService.asBinder()) {
            // mStarted is cleared first so that the not-started check in close passes.
            synchronized(this) {
                mStarted = false
                close()
            }
        }
        // A missing stateLink binder throws NullPointerException from !!. A missing capabilities
        // entry throws RuntimeException, so construction fails.
        mStateBinder = ReflectionHelper.asInterface(
            mService.getInformation(mToken, Bundle()).getBinder("stateLink")!!,
            IStateLink::class.java) as IStateLink
        // wrap to StateLink
        mStateLink = StateLink()
            .link(mStateBinder)

        mCapabilities = ((mStateLink["capabilities"]
            ?: throw RuntimeException("$TAG no capabilities")) as ArrayList<*>).map { it as String }

        // The link is only needed here to read capabilities, and start links a new one.
        mStateLink.unlink(mStateBinder)
        mStateLink.close()
        Log.d(TAG, "Constructor Ready. $this DEBUG=$DEBUG")
    }

    private fun onStateChange(path: String, bundle: Bundle) = run {
        if (DEBUG) Log.d(TAG, "onStateChange($path, ${bundle.dump()})")
        val state = XrState.fromBundle(bundle)
        synchronized(mStateLock) { mState[path] = state }
        mListener?.let {
            // Typed states go to the matching listener overload. Other states are rebuilt by path
            // suffix: for example, /input/trigger/value becomes an XrStateFloat from the bundle's
            // float value, keeping the original timestamp.
            when (state) {
                is XrStateBoolean -> it.onChange(path, state)
                is XrStateFloat -> it.onChange(path, state)
                is XrStateVector2f -> it.onChange(path, state)
                else -> when {
                    path.endsWith("/axis") ->
                        it.onChange(path, XrStateVector2f(
                            Vector2.fromBundle(bundle.getBundle("value")),
                            state.timestamp, true))
                    path.endsWith("/value") || path.endsWith("/force")
                        || path.endsWith("/x") || path.endsWith("/y") ->
                        it.onChange(path, XrStateFloat(
                            bundle.getFloat("value"),
                            state.timestamp, true))
                    path.endsWith("/click") || path.endsWith("/touch") ->
                        it.onChange(path, XrStateBoolean(
                            bundle.getBoolean("value"),
                            state.timestamp, true))
                    else -> {
                        // Pose states get the current nanoTime and are marked active. This also
                        // changes the object already stored in mState.
                        if (path.endsWith("/pose")) {
                            state.timestamp = System.nanoTime()
                            state.isActive = true
                        }
                        it.onChange(path, state)
                    }
                }
            }
        }
    }

    @Synchronized
    override fun start(listener: InputSourceListener): Boolean {
        if (DEBUG) Log.d(TAG, "+ start $this")
        check(!mStarted) { "$TAG The has been started" }
        check(!mClosed) { "$TAG The has been closed" }
        mListener = listener
        // Any RemoteException, including DeadObjectException, gives false. On false the new link
        // is unlinked and closed, so nothing stays linked.
        return try {
            mStateLink = StateLink().link(mStateBinder)
            mService.start(mToken, mConfig)
        } catch (ex: DeadObjectException) {
            Log.e(TAG, ex.message.toString(), ex)
            println(ex.message)
            false
        } catch (ex: RemoteException) {
            Log.e(TAG, ex.message.toString(), ex)
            println(ex.message)
            false
        }.also {
            if (!it) {
                mStateLink.unlink(mStateBinder)
                mStateLink.close()
            }
        }.takeIf { it }?.also {
            mStarted = true
            mCapabilities.filter {
                it.startsWith("/input/")
            }.forEach { path ->
                Log.d(TAG, "[$path] $this")
                mScope.launch {
                    if (DEBUG) Log.d(TAG, "[$path] ${this@InputSourceProxy} Enter")
                    try {
                        mStateLink.stateFlow(path).collect {
                            if (DEBUG) Log.d(TAG, "[$path]=$it")
                            // Null values are logged and skipped. An exception ends collection for
                            // that path only, and the coroutine then logs Leave and finishes.
                            if (it == null)
                                Log.e(TAG, it.toString(), NullPointerException("$path bundle is null"))
                            else
                                onStateChange(path, it as Bundle)
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "[$path] ${this@InputSourceProxy}", e)
                    }
                    if (DEBUG) Log.d(TAG, "[$path] ${this@InputSourceProxy} Leave")
                }
            }
            if (DEBUG) Log.d(TAG, "- start $this")
        } ?: false
    }

    @Synchronized
    override fun stop() {
        if (DEBUG) Log.d(TAG, "+ stop $this")
        check(mStarted) { "$TAG The does not start" }
        check(!mClosed) { "$TAG The has been closed" }
        // Local state is torn down before the remote stop, and remote failures are only logged.
        // The proxy counts as stopped even if the service was not reached.
        mStarted = false
        mStateLink.unlink(mStateBinder)
        mStateLink.close()
        mListener = null
        try {
            mService.stop(mToken)
        } catch (ex: DeadObjectException) {
            Log.e(TAG, ex.message.toString(), ex)
        } catch (ex: RemoteException) {
            Log.e(TAG, ex.message.toString(), ex)
        }
        if (DEBUG) Log.d(TAG, "- stop $this")
    }

    override fun enumerate(): Collection<String> {
        return mCapabilities
    }

    override fun get(path: String): XrState? {
        return synchronized(mStateLock) {
            // Returns null for a path that has not reported any state yet.
            mState[path]
        }
    }

    override fun close() {
        // stop must come first, and a second close throws IllegalStateException.
        check(!mStarted) { "$TAG The has been started" }
        check(!mClosed) { "$TAG The has been closed" }
        Log.d(TAG, "close")
        mBinderRecord.close()
        mClosed = true
    }


}
