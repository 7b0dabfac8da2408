/*
 * Gives the client a view of one remote tracker, with two sources of data: motion and
 * extended-data records come from lock-free ring buffers in read-only shared memory, and tracker
 * state comes from a StateLink. Four coroutines on the main dispatcher collect the active,
 * serialNumber, stringInfo and is6DofPose state flows. A true active value calls start() and
 * reports onAvailable, and a false one reports onUnavailable and calls stop(). Motion, input-state
 * and haptic calls need the started flag, and check() throws without it. close() completes
 * mStopped, unmaps the memory and closes the input and battery stubs.
 */
package com.htc.vr.client

import android.os.Bundle
import com.htc.vr.Battery
import com.htc.vr.Haptic
import com.htc.vr.InputDevice
import com.htc.vr.MotionTracking
import com.htc.vr.Tracker
import com.htc.vr.TrackerExtendedData
import com.htc.vr.client.tracker.AbstractTrackerProvider
import com.htc.vr.core.Logger
import com.htc.vr.core.StateLink
import com.htc.vr.core.TrackerInfo
import com.htc.vr.core.jni.LockFreeRingBuffer
import com.htc.vr.core.jni.SharedBuffer
import com.htc.vr.core.jni.SharedMemory
import com.htc.vr.core.module.BatteryModule
import com.htc.vr.core.module.InputDeviceModule
import com.htc.vr.core.stateFlow
import com.htc.vr.fbs.RawMotionTracking
import com.htc.vr.fbs.RawTrackerExtendedData
import com.htc.vr.fbs.convertTo
import java.nio.ByteBuffer
import java.util.concurrent.CancellationException
import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Construction registers the instance in mOwner.mTrackers under its id before any state is
 * observed. The shared memory must hold the motion ring buffer in section 0, and it may hold an
 * extended-data ring buffer in section 1.
 */
internal class RemoteTrackerImpl(
    private val mOwner: AbstractTrackerProvider,
    private val mInfo: TrackerInfo,
    private val mSharedMemory: SharedMemory,
    private val mStateLink: StateLink,
    private val mListener: RemoteTracker.Listener?
) : RemoteTracker() {

    private val TAG = "[${javaClass.simpleName}]"

    /**
     * start() sets this flag and stop() clears it. The input and battery callbacks forward to
     * mListener only while it is set, and the getters that call check() throw
     * IllegalStateException while it is clear.
     */
    private val mStarted = AtomicBoolean(false)

    /**
     * Scratch objects reused by every getMotionTracking and getTrackerExData call, so no new raw
     * object is made per read before convertTo fills the caller's object.
     */
    private val mRawMotionTracking = RawMotionTracking()
    private val mRawTrackerExtendedData = RawTrackerExtendedData()


    /**
     * Passed to every tryReadLastUntil call as the stop signal. init completes the first instance,
     * start() swaps in a fresh incomplete one, and close() completes whichever one is current.
     * stop() leaves it alone.
     */
    private var mStopped: CompletableFuture<Unit> = CompletableFuture()

    /**
     * The collectors below run on the main thread, so start(), stop() and the listener calls they
     * make run there too.
     */
    private val mScope = CoroutineScope(Dispatchers.Main)

    /**
     * Stays true until the is6DofPose state publishes its first value.
     */
    private var mIs6DofPose = true

    private var mData: Data? = null

    /**
     * Each property is delegated to the StateLink, so its name works as a state key. Reads and
     * writes go through the link, and stateFlow() on a property reference observes later changes.
     * A null value means nothing has been published yet, and every collector skips it.
     */
    private class Data(st: StateLink) {
        var active: Boolean? by st

        var serialNumber: String? by st

        var stringInfo: String? by st

        var is6DofPose: Boolean? by st
    }

    /**
     * Pose events are dropped. Click, touch, value and axis events are tagged with this tracker's
     * id and forwarded only while started.
     */
    private val mInputListener = object : InputDevice.Listener {
        override fun onPose(
            input: InputDevice.Type,
            state: InputDevice.BooleanState
        ) {
        }

        override fun onClick(
            input: InputDevice.Type,
            state: InputDevice.BooleanState
        ) {
            if (mStarted.get()) {
                mListener?.onClick(mInfo.id, input, state)
            }
        }

        override fun onTouch(
            input: InputDevice.Type,
            state: InputDevice.BooleanState
        ) {
            if (mStarted.get()) {
                mListener?.onTouch(mInfo.id, input, state)
            }
        }

        override fun onValue(
            input: InputDevice.Type,
            state: InputDevice.FloatState
        ) {
            if (mStarted.get()) {
                mListener?.onValue(mInfo.id, input, state)
            }
        }

        override fun onAxis(
            input: InputDevice.Type,
            state: InputDevice.Vector2fState
        ) {
            if (mStarted.get()) {
                mListener?.onAxis(mInfo.id, input, state)
            }
        }
    }

    /**
     * Only level changes reach mListener, and only while started. Status and temperature changes
     * are just logged.
     */
    private val mBatteryListener = object : Battery.Listener {
        override fun onStatusChanged(status: Battery.Status) {
            Logger.d("$TAG Battery::onStatusChanged($status)")
        }

        override fun onLevelChanged(level: Float) {
            Logger.d("$TAG Battery::onLevelChanged($level)")
            if (mStarted.get()) {
                mListener?.onBatteryLevelUpdate(mInfo.id, level)
            }
        }

        override fun onTemperatureChanged(current: Float) {
            Logger.d("$TAG Battery::onTemperatureChanged($current)")
        }
    }

    /**
     * Both stubs share the tracker's StateLink. Their data objects back the input and battery
     * properties and get the listeners that start() attaches.
     */
    private val mInputDevice = InputDeviceModule.Stub(mStateLink)
    private val mBattery = BatteryModule.Stub(mStateLink)

    /**
     * mReader is null when the ring buffer was not parsed. mSnapshot is a direct buffer exactly
     * one ring element long that receives a copy of the newest element.
     */
    private var mReader: LockFreeRingBuffer.Reader? = null
    private var mSnapshot: ByteBuffer? = null

    /**
     * The same pair for the optional extended-data ring buffer. mSupportExData records whether
     * section 1 parsed without throwing.
     */
    private var mReaderExData: LockFreeRingBuffer.Reader? = null
    private var mSnapshotExData: ByteBuffer? = null
    private var mSupportExData = false

    init {
        // This leaves mStopped in the completed state until the first start() replaces it.
        mStopped.complete(Unit)

        // Maps the memory read-only and parses it into sections. Section 0 supplies the motion
        // reader and sets the snapshot size.
        val buffer = if (mSharedMemory != null) SharedBuffer.parse(mSharedMemory.mapReadOnly()) else null

        val ringBuffer = if (null != buffer) LockFreeRingBuffer.parse(buffer.section(0)) else null
        mReader = ringBuffer?.Reader()
        mSnapshot =
            if (null != ringBuffer) ByteBuffer.allocateDirect(ringBuffer.elementSize) else null

        // Any exception while parsing section 1 is caught. Extended data is then switched off and
        // construction goes on, so a tracker without that section still works for motion and
        // input.
        try {
            // Split extended info data
            val ringBufferExData = if (null != buffer) LockFreeRingBuffer.parse(buffer.section(1)) else null
            mReaderExData = ringBufferExData?.Reader()
            mSnapshotExData =
                if (null != ringBufferExData) ByteBuffer.allocateDirect(ringBufferExData.elementSize) else null
            mSupportExData = true
        } catch (excep: Exception) {
            mSupportExData = false
            Logger.e("$TAG TrackerId_${id} init, SupportExData($mSupportExData), ERROR: ", excep)
        }

        mData = Data(mStateLink).apply {
            Logger.d("$TAG TrackerId_${id} init, apply mStateLink to Data")
        }
        // Seeds stringInfo with an empty string. Its collector logs an empty value as aborted and
        // fires no callback, so this seed never triggers onTriggerTrackerInfoCallback.
        mData?.stringInfo = ""
        mOwner.mTrackers.put(id, this)
        Logger.i("$TAG TrackerId_${id} init, v12 ex, SupportExData($mSupportExData), $mInfo")

        // Drives the tracker's lifecycle from the active state. On true it starts, refreshes the
        // serial number and then reports availability. On false it reports unavailability and
        // stops.
        mScope.launch {
            if (isActive) {
                try {
                    mData!!::active.stateFlow().collect {
                        Logger.i("$TAG TrackerId_${id} State active=$it,0, mInfo.SN(${mInfo.configInfo.serialNumber})")
                        it?.let { active ->
                            withContext(mScope.coroutineContext) {
                                if (active) {
                                    start()

                                    var strSN = "mInfo.SN(${mInfo.configInfo.serialNumber})"
                                    // A deviceName of "None" skips the owner lookup. Otherwise the
                                    // owner's serial for this id is adopted only if it is
                                    // non-empty and differs. For example, original "A1" with an
                                    // updated "" keeps "A1" and logs both values.
                                    if (mInfo.configInfo.deviceName != "None") {
                                        // update serial number by tracker id
                                        val oriSN = mInfo.configInfo.serialNumber
                                        val strUpdatedSN = mOwner.updateTrackerSerialNumber(id)
                                        if (strUpdatedSN != oriSN && strUpdatedSN.isNotEmpty()) {
                                            mInfo.configInfo.serialNumber = strUpdatedSN
                                            strSN = "OriSN($oriSN) -> mInfo.SN(${mInfo.configInfo.serialNumber})"
                                        } else {
                                            strSN += ", SN:ori($oriSN), upd($strUpdatedSN)"
                                        }
                                    } else {
                                        strSN += ", No new info from DS"
                                    }
                                    Logger.i("$TAG TrackerId_${id} State active=$active,e, $strSN")

                                    mListener?.onAvailable(id, this@RemoteTrackerImpl)
                                } else {
                                    // The started check makes an inactive state that arrives
                                    // before any start() do nothing, and it keeps stop()'s check
                                    // from throwing.
                                    if (mStarted.get()) {
                                        mListener?.onUnavailable(id)
                                        stop()
                                    }
                                }
                            }
                        }
                    }
                } catch (excep: CancellationException) {
                    Logger.e("$TAG TrackerId_${id} State active, Excep: mScope for tracker cancelled, " + excep, excep)
                } catch (excep: Exception) {
                    Logger.e("$TAG TrackerId_${id} State active, Excep: mScope for tracker failed: " + excep, excep)
                }
            }
        }

        // Adopts a published serial number only if it is non-empty, not "NONE" and different from
        // the current one. It then asks the owner to check this tracker's info, and the value
        // returned by getTrackerInfo is not used.
        mScope.launch {
            try {
                mData!!.run {
                    ::serialNumber.stateFlow().collect {
                        it?.let { sn ->
                            withContext(mScope.coroutineContext) {
                                if (sn.isNotEmpty() && sn != "NONE" &&
                                    mInfo.configInfo.serialNumber != sn
                                ) {
                                    Logger.i("$TAG TrackerId_${id} State serialNumber updated, mInfo_SN(${mInfo.configInfo.serialNumber}) -> $sn")

                                    mInfo.configInfo.serialNumber = sn
                                    mOwner.checkProviderTrackerInfo(id)

                                    mOwner.getTrackerInfo(id)
                                }
                            }
                        }
                    }
                }
            } catch (excep: CancellationException) {
                Logger.e("$TAG TrackerId_${id} State serialNumber, Excep: mScope for tracker cancelled, " + excep, excep)
            } catch (excep: Exception) {
                Logger.e("$TAG TrackerId_${id} State serialNumber, Excep: mScope for tracker failed: " + excep, excep)
            }
        }

        // Forwards non-empty info strings to mListener, keyed by the tracker id. Empty strings are
        // only logged.
        mScope.launch {
            try {
                mData!!.run {
                    ::stringInfo.stateFlow().collect {
                        it?.let { sn ->
                            withContext(mScope.coroutineContext) {
                                var strFlag = ""
                                if (sn.isEmpty())
                                    strFlag = ", aborted!"
                                Logger.i("$TAG TrackerId_${id} State stringInfo=$sn${strFlag}")
                                if (sn.isNotEmpty()) {
                                    // Trigger callback
                                    mListener?.onTriggerTrackerInfoCallback(mInfo.id, sn)
                                }
                            }
                        }
                    }
                }
            } catch (excep: CancellationException) {
                Logger.e("$TAG TrackerId_${id} State stringInfo, Excep: mScope for tracker cancelled, " + excep, excep)
            } catch (excep: Exception) {
                Logger.e("$TAG TrackerId_${id} State stringInfo, Excep: mScope for tracker failed: " + excep, excep)
            }
        }

        // Caches the pose mode for is6DofPose() and notifies mListener of each new value, true or
        // false.
        mScope.launch {
            try {
                mData!!.run {
                    ::is6DofPose.stateFlow().collect {
                        it?.let { is6DofPose ->
                            withContext(mScope.coroutineContext) {
                                if (is6DofPose) {
                                    mIs6DofPose = true
                                    mListener?.onIs6DofPoseSet(mInfo.id, true)
                                } else {
                                    mIs6DofPose = false
                                    mListener?.onIs6DofPoseSet(mInfo.id, false)
                                }

                                Logger.i("$TAG TrackerId_${id} State is6DofPose=$is6DofPose")
                            }
                        }
                    }
                }
            } catch (excep: CancellationException) {
                Logger.e("$TAG TrackerId_${id} State is6DofPose, Excep: mScope for tracker cancelled, " + excep, excep)
            } catch (excep: Exception) {
                Logger.e("$TAG TrackerId_${id} State is6DofPose, Excep: mScope for tracker cancelled, " + excep, excep)
            }
        }

        Logger.i("$TAG TrackerId_${id} init, End, input capability = ${mInfo.input}")
    }

    override val input: InputDevice get() {
        return mInputDevice.data
    }

    override val battery: Battery get() {
        return mBattery.data
    }

    override val inputCapability: Map<InputDevice.Action, Set<InputDevice.Type>> get() {
        return mInfo.input.capability
    }

    override val id: Int get() {
        return mInfo.id
    }

    override val capabilities: Tracker.Capabilities get() {
        return mInfo.capabilities
    }

    override val role: Tracker.Role get() {
        return mInfo.role
    }

    override val info: TrackerInfo get() {
        return mInfo
    }

    /**
     * Logs every key and value, recursing into each value that is itself a Bundle.
     */
    private fun dumpBunde(_bundle: Bundle) {
        val keySet = _bundle.keySet()
        val it = keySet.iterator()
        while (it.hasNext()) {
            val key = it.next()
            Logger.i("$TAG $key = " + _bundle[key])
            if (_bundle[key] is Bundle) dumpBunde(_bundle[key] as Bundle)
        }
    }

    /**
     * Throws if already started. The new incomplete future is in place before the flag is set, so
     * the first read after start() is not handed a completed stop signal. Listeners are attached
     * on each start and are not removed by stop().
     */
    override fun start(): Boolean {
        Logger.i("$TAG TrackerId_${id} start")
        check(!mStarted.get())

        this.mStopped = CompletableFuture()

        mStarted.set(true)

        mInputDevice.data.setListener(mInputListener)
        mBattery.data.listener = mBatteryListener

        return true
    }

    /**
     * Drops both snapshot buffers and closes the shared memory. Only close() calls it.
     */
    private fun cleanup() {
        Logger.i("$TAG TrackerId_${id} cleanup")
        mSnapshot = null
        mSnapshotExData = null
        mSharedMemory.close()
    }

    /**
     * Throws if not started. It clears only the flag: mStopped stays incomplete, and the listeners
     * stay attached but are filtered by mStarted.
     */
    override fun stop() {
        Logger.i("$TAG TrackerId_${id} stop")
        check(mStarted.get())
        mStarted.set(false)
    }

    override val isActive: Boolean get() {
        return mStarted.get()
    }

    override fun applyHaptic(hapticInfo: Haptic.Info): Boolean {
        check(mStarted.get())
        return mOwner.applyHaptic(
            id, hapticInfo
        )
    }

    override fun stopHaptic(): Boolean {
        check(mStarted.get())
        return mOwner.stopHaptic(id)
    }

    /**
     * Synchronized because each call overwrites the single mSnapshot buffer. The newest ring
     * element is copied into it, and the same buffer instance is returned. Its position is left
     * just past the copied bytes, since put() advances it. Returns null when there is no reader or
     * nothing was read.
     */
    @get:Synchronized
    override val motionTrackingBuffer: ByteBuffer? get() {
        check(mStarted.get())
        if (mReader == null) {
            return null
        }

        if (mReader!!.tryReadLastUntil(
                mStopped,
                { buffer ->
                    mSnapshot?.run {
                        clear()
                        put(buffer)
                    }
                })
        ) {
            return mSnapshot
        } else {
            return null
        }
    }

    /**
     * The newest element is handed to the FlatBuffers getRootAs accessor, which binds it to the
     * caller's object. A false read or any exception gives false, and exceptions are logged.
     */
    override fun getRawMotionTracking(rawMotionTracking: RawMotionTracking): Boolean {
        check(mStarted.get())
        if (mReader == null) {
            return false
        }
        try {
            if (mReader!!.tryReadLastUntil(mStopped, { buffer ->
                    RawMotionTracking.getRootAsRawMotionTracking(
                        buffer,
                        rawMotionTracking
                    )
                })) {
                return true
            } else {
                return false
            }
        } catch (exception: Exception) {
            Logger.e("${TAG} getRawMotionTracking() ERROR: ", exception)
            return false
        }
    }

    /**
     * Reads into the shared scratch object and converts only on success. A conversion exception is
     * logged and gives false.
     */
    override fun getMotionTracking(motionTracking: MotionTracking): Boolean {
        if (getRawMotionTracking(mRawMotionTracking)) {
            try {
                mRawMotionTracking.convertTo(motionTracking)
                return true
            } catch (exception: Exception) {
                Logger.e("${TAG} getMotionTracking() ERROR: ", exception)
                return false
            }
        }

        return false
    }

    /**
     * The support and capability checks come before check(), so an unsupported tracker returns
     * null even when it is stopped. The copy-into-snapshot logic matches motionTrackingBuffer,
     * using the extended-data pair.
     */
    @Synchronized
    override fun getTrackerExDataBuffer(): ByteBuffer? {
        if (!mSupportExData)
            return null
        if (!mInfo.capabilities.supportsExtendedData) {
            return null
        }

        check(mStarted.get())

        if (mReaderExData == null) {
            return null
        }

        if (mReaderExData!!.tryReadLastUntil(
                mStopped,
                { buffer ->
                    mSnapshotExData?.run {
                        clear()
                        put(buffer)
                    }
                })
        ) {
            return mSnapshotExData
        } else {
            return null
        }
    }

    /**
     * Skips the support and capability checks. A null extended-data reader gives false, and a
     * parse exception is logged and also gives false.
     */
    override fun getRawTrackerExData(rawTrackerExData: RawTrackerExtendedData): Boolean {
        check(mStarted.get())

        if (mReaderExData == null) {
            return false
        }

        try {
            if (mReaderExData!!.tryReadLastUntil(
                    mStopped,
                    { buffer ->
                        RawTrackerExtendedData.getRootAsRawTrackerExtendedData(
                            buffer,
                            rawTrackerExData
                        )
                    }
                )
            ) {
                return true
            } else {
                return false
            }
        } catch (exception: Exception) {
            Logger.e("${TAG} getRawTrackerExData() ERROR: ", exception)
        }

        return false
    }

    /**
     * Returns false for unsupported trackers without requiring the started state. Otherwise it
     * reads into the shared scratch object and converts it, as getMotionTracking does.
     */
    override fun getTrackerExData(trackerExData: TrackerExtendedData): Boolean {
        if (!mSupportExData)
            return false

        if (!mInfo.capabilities.supportsExtendedData) {
            return false
        }

        if (getRawTrackerExData(mRawTrackerExtendedData)) {
            try {
                mRawTrackerExtendedData.convertTo(trackerExData)
                return true
            } catch (exception: Exception) {
                Logger.e("${TAG} getTrackerExData() ERROR: ", exception)
                return false
            }
        }

        return false
    }

    /**
     * The four state getters below need the started flag and delegate to the input stub's data,
     * filling the caller's state object.
     */
    override fun getClickState(
        inputDev: InputDevice.Type,
        state: InputDevice.BooleanState
    ): Boolean {
        check(mStarted.get())
        return mInputDevice.data.getClickState(inputDev, state)
    }

    override fun getTouchState(
        inputDev: InputDevice.Type,
        state: InputDevice.BooleanState
    ): Boolean {
        check(mStarted.get())
        return mInputDevice.data.getTouchState(inputDev, state)
    }

    override fun getValueState(
        inputDev: InputDevice.Type,
        state: InputDevice.FloatState
    ): Boolean {
        check(mStarted.get())
        return mInputDevice.data.getValueState(inputDev, state)
    }

    override fun getAxisState(
        inputDev: InputDevice.Type,
        state: InputDevice.Vector2fState
    ): Boolean {
        check(mStarted.get())
        return mInputDevice.data.getAxisState(inputDev, state)
    }

    /**
     * Has no started check and returns the cached flag, which is true until a value is published.
     */
    override fun is6DofPose(): Boolean {
        return mIs6DofPose
    }

    /**
     * Completes mStopped before cleanup() closes the shared memory, so any read given that future
     * sees it as done. The StateLink close and the clearing of mData run later on the main scope.
     * The collectors dereference mData only when they launch.
     */
    override fun close() {
        Logger.i("$TAG TrackerId_${id} close")

        mStopped.complete(Unit)

        cleanup()

        mScope.launch {
            mStateLink?.close()
            mData = null
        }

        mBattery.close()
        mInputDevice.close()
    }
}
