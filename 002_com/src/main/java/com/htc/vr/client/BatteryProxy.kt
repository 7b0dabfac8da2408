/*
 * Mirrors the battery state of a remote IBattery service on the client. The constructor fetches a
 * state-link binder from the service. start() registers with the service, links a local StateLink
 * to that binder and launches main-thread coroutines that forward changes to the listener. stop()
 * reverses that, and close() is allowed only after stop(). A dead service binder marks the proxy
 * stopped and closes it.
 */
package com.htc.vr.client

import android.os.Binder
import android.os.RemoteException
import android.util.Log
import com.htc.vr.BatteryState
import com.htc.vr.BatteryStatus
import com.htc.vr.component.IBattery
import com.htc.vr.core.BinderRecord
import com.htc.vr.core.IStateLink
import com.htc.vr.core.ReflectionHelper
import com.htc.vr.core.StateLink
import com.htc.vr.core.VRClientProfile
import com.htc.vr.core.module.BatteryStateStub
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BatteryProxy @Throws(RemoteException::class) constructor(
  private val mService: IBattery,
) : AutoCloseable, BatteryDevice {

  private val TAG = "[${javaClass.simpleName}]"

  /**
   * Identifies this client to the service in the getInformation, start and stop calls.
   */
  private val mToken = Binder()
  private val mConfig = VRClientProfile(5003000, "5.3.0-u26", 1).toBundle()

  private var mClosed = false
  private var mStarted = false
  internal var mListener: BatteryListener? = null

  private val mScope = CoroutineScope(Dispatchers.Main)

  /**
   * The callback marks the proxy as no longer started and runs close() unless already closed.
   */
  private val mBinderRecord: BinderRecord = BinderRecord(mService.asBinder()) { if (!mClosed) { mStarted = false; close() } }

  private val mStateBinder: IStateLink
  private val mStateLink: StateLink
  private val mState: BatteryState

  init {
    // This runs in the constructor, so a remote failure here fails construction, and a missing
    // stateLink entry throws at the !! below.
    val information = mService.getInformation(mToken, mConfig)
    val extra = information.getBinder("stateLink")
    mStateBinder = ReflectionHelper.asInterface(extra!!, IStateLink::class.java) as IStateLink
    mStateLink = StateLink()
    mState = BatteryStateStub(mStateLink)
  }

  override fun close() {
    Log.d(TAG, "close")

    // Calling close() after start() without stop() throws IllegalStateException; the binder-death
    // callback clears mStarted first to get past this check.
    check(!mStarted) { "$TAG The has been started" }
    check(!mClosed) { "$TAG The has been closed" }

    mClosed = true

    mBinderRecord.close()

    // The link is closed asynchronously on the main thread, after close() has returned.
    mScope.launch {
      mStateLink.close()
    }
  }

  override fun start(listener: BatteryListener): Boolean {
    check(!mStarted) { "$TAG The has been started" }
    check(!mClosed) { "$TAG The has been closed" }

    mService.start(mToken, mConfig)

    mListener = listener

    // A RuntimeException from link() undoes the service start and returns false, leaving mStarted
    // false, so start() can be called again.
    val success = try {
      mStateLink.link(mStateBinder)
      true
    } catch (failure: RuntimeException) {
      Log.d(TAG, failure.message, failure)
      false
    }
    if (!success) {
      mService.stop(mToken)
      return false
    }

    mStarted = true

    // Each settable state property is collected and routed to the listener's on<Name>Changed
    BatteryState::class.java.declaredMethods.filter { method ->
      method.name.startsWith("set")
    }.forEach { method ->
      val name = method.name.replace("set", "")
      val suffix = "on${name}Changed"
      mScope.launch {
        mStateLink.stateFlow(name.lowercase()).collect(BatteryProxyStartCollector(listener, suffix))
      }
    }

    mScope.launch {
      // The status flow goes to a collector that receives the proxy itself rather than the
      // listener.
      mStateLink.stateFlow("_status").collect(BatteryProxyStatusCollector(this@BatteryProxy))
    }

    return true
  }

  @Throws(RemoteException::class)
  override fun stop() {
    check(mStarted) { "$TAG The does not start" }
    check(!mClosed) { "$TAG The has been closed" }

    mStarted = false

    mService.stop(mToken)

    // Unlinking is asynchronous, and stop() does not close the proxy, so close() must still
    // follow.
    mScope.launch {
      mStateLink.unlink(mStateBinder)
    }
  }

  override var status = BatteryStatus.Unknown
    get() {
      // Each getter returns the linked state rather than the backing field, and throws
      // IllegalStateException unless the proxy is started and not closed.
      check(mStarted) { "$TAG The does not start" }
      check(!mClosed) { "$TAG The has been closed" }
      return mState.status
    }

  override var level = 0F
    get() {
      check(mStarted) { "$TAG The does not start" }
      check(!mClosed) { "$TAG The has been closed" }
      return mState.level
    }

  override var temperature = 0F
    get() {
      check(mStarted) { "$TAG The does not start" }
      check(!mClosed) { "$TAG The has been closed" }
      return mState.temperature
    }

}
