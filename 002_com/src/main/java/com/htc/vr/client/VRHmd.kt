/*
 * Client handle for one HMD service binder. Construction reads the status bundle and builds two
 * state links from its update link. One link has its "deviceConnected" flow logged on a
 * default-dispatcher scope; the other feeds the input and battery stubs. start() maps the shared
 * memory the service returns and starts tracking, and getMotionTracking() reads frames from it
 * until stop() or close(). Those four methods synchronize on the instance and share the started
 * and closed flags.
 */
package com.htc.vr.client

import android.os.Binder
import android.os.RemoteException
import com.htc.vr.Battery
import com.htc.vr.InputDevice
import com.htc.vr.MotionTracking
import com.htc.vr.VRHmdInfo
import com.htc.vr.component.IVRHmd
import com.htc.vr.core.IStateLink
import com.htc.vr.core.Logger
import com.htc.vr.core.StateLink
import com.htc.vr.core.VRHmdStatus
import com.htc.vr.core.module.BatteryModule
import com.htc.vr.core.module.InputDeviceModule
import com.htc.vr.ext.fromBundle
import com.htc.vr.shm.MotionTrackingData
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

private const val TAG = "[VRHmd]"

class VRHmd(
  internal val mService: IVRHmd,
  val futureClosed: CompletableFuture<Unit>
): AutoCloseable {

  private val mDefaultScope = CoroutineScope(Dispatchers.Default)

  /**
   * The same token object goes with every call to the service.
   */
  private val mToken = Binder()
  private var mStarted = false
  private var mClosed = false
  private lateinit var mTrackingBufferReader: MotionTrackingData
  private lateinit var mStatus: VRHmdStatus

  private var mIStateLink: IStateLink? = null
  private var mStateLink: StateLink? = null
  private var mStateLinkInput: StateLink? = null
  private var mInputDevice: InputDeviceModule.Stub? = null
  private var mBattery: BatteryModule.Stub? = null

  init {
    try {
      mStatus = VRHmdStatus.fromBundle(mService.getVRHmdInfo(mToken))!!
      mIStateLink = mStatus.updateStateLink
      mStateLink = StateLink().link(mIStateLink!!)
      mDefaultScope.launch { updateHmdStatus() }
      mStateLinkInput = StateLink().link(mIStateLink!!)
      mInputDevice = InputDeviceModule.Stub(mStateLinkInput!!)
      mBattery = BatteryModule.Stub(mStateLinkInput!!)
    } catch (e: RemoteException) {
      // On a remote failure, whatever was built so far is closed, the scope is cancelled and the
      // exception is rethrown, so the caller gets no instance.
      Logger.w("$TAG $e").also { e.printStackTrace() }
      mStateLink?.close()
      mDefaultScope.cancel()
      throw e
    }
  }

  private suspend fun updateHmdStatus() {
    mStateLink!!.stateFlow("deviceConnected").collect { connected ->
      Logger.i("$TAG StateLink[\"deviceConnected\"] = $connected")
    }
  }

  fun getInput(): InputDevice? = mInputDevice?.data

  fun getBattery(): Battery? = mBattery?.data

  fun getVRHmdInfo(): VRHmdInfo {
    Logger.i("$TAG getVRHmdInfo mStarted:$mStarted")
    return mStatus.hmdInfo
  }

  @Synchronized fun start(): Boolean {
    Logger.i("$TAG start mStarted:$mStarted")
    // Throws IllegalStateException if already started.
    check(!mStarted)
    var reader: MotionTrackingData? = null
    try {
      val bundle = mService.getSharedMemory(mToken)
      // With an empty bundle there is nothing to map, so the method returns false without starting
      // the service.
      if (bundle.size() > 0) {
        reader = MotionTrackingData(bundle)
        mTrackingBufferReader = reader
        // The started flag is set whatever the service returns, so stop() is needed before start()
        // can be called again.
        return mService.start(mToken).also {
          mStarted = true
        }
      } else {
        Logger.w("$TAG start with bundle.size() ${bundle.size()}")
      }
    } catch (e: RemoteException) {
      Logger.w("$TAG $e").also { e.printStackTrace() }
      reader?.close()
    }
    return false
  }

  @Synchronized fun stop() {
    Logger.i("$TAG stop mStarted:$mStarted")
    check(mStarted)
    try {
      mService.stop(mToken)
    } catch (e: RemoteException) {
      Logger.w("$TAG $e").also { e.printStackTrace() }
    }
    // The reader is closed even when the remote stop failed.
    mTrackingBufferReader.close()
    mStarted = false
  }

  @Synchronized fun getMotionTracking(motionTracking: MotionTracking): Boolean {
    // Throws unless started; after close() it returns false instead of reading.
    check(mStarted)
    if (mClosed) {
      return false
    }
    return mTrackingBufferReader.getRawBuffer(motionTracking)
  }

  @Synchronized
  override fun close() {
    mClosed = true
    Logger.i("$TAG close mClosed:$mClosed")
    if (mStarted) {
      mTrackingBufferReader.close()
    }
    mStateLink!!.close()
    mDefaultScope.cancel()
    // The input link is closed later in a main-dispatcher coroutine, not inline.
    CoroutineScope(Dispatchers.Main).launch {
      mStateLinkInput?.close()
    }
    mInputDevice?.close()
    mBattery?.close()
  }
}
