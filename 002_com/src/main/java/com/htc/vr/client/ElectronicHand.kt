package com.htc.vr.client

import android.content.res.AssetFileDescriptor
import android.os.Binder
import android.os.RemoteException
import com.google.flatbuffers.FlatBufferBuilder
import com.htc.vr.core.EventLink
import com.htc.vr.core.IElectronicHandManager
import com.htc.vr.core.Logger
import com.htc.vr.core.StateLink
import com.htc.vr.core.VRClientProfile
import com.htc.vr.core.jni.LockFreeRingBuffer
import com.htc.vr.core.jni.SharedBuffer
import com.htc.vr.core.jni.SharedMemory
import com.htc.vr.core.stateFlow
import com.htc.vr.fbs.RawHandTrackerInfo
import com.htc.vr.fbs.RawHandTrackingData
import com.htc.vr.fbs.convertTo
import com.htc.vr.hand.Hand
import com.htc.vr.hand.HandModelType
import com.htc.vr.hand.HandTrackerInfo
import com.htc.vr.hand.HandTrackingData
import com.htc.vr.hand.tracker.ModelInfo
import java.nio.ByteBuffer
import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class ElectronicHand(
    private val mService: IElectronicHandManager?,
    private val mReleaseService: () -> Unit
) : AutoCloseable {

    /**
     * One entry per hand model type mapped in start(). reader and snapshot are null when the
     * shared memory could not be parsed as a ring buffer.
     */
    data class HandSharedData(
        var sharedMemory: SharedMemory,
        var reader: LockFreeRingBuffer.Reader?,
        var snapshot: ByteBuffer?)

    /**
     * Callbacks come from collectors on Dispatchers.Main, so they run on the main thread.
     */
    interface StateListener {
        fun onHandConnectionStateChanged(hand: Hand, connected: Boolean)
        fun onComponentRecovery()
        fun onComponentAbnormal()
        fun onHandModelChanged()
    }

    private class DeviceData(st: StateLink) {

        var mRightConnectionState: Boolean by st
        var mLeftConnectionState: Boolean by st
        var mHandTrackerInfo: HandTrackerInfo? by st
    }

    private class MgrData(st: StateLink) {
        var mIsDeviceNormal: Boolean by st
        var mAttachOnController: Boolean by st
        var mHandModelFilename: String? by st
    }

    private val config = VRClientProfile(
        clientVersionCode = 5003000,
        clientVersionName = "5.3.0-u26"
    )

    private var mStateLink: StateLink? = null
    private var mStateData: DeviceData? = null
    private var mEventLink: EventLink? = null

    /**
     * Guards start()/stop() pairing and every data getter. A call in the wrong state throws
     * IllegalStateException through check().
     */
    private var mStarted: AtomicBoolean = AtomicBoolean(false)
    private var stopped: CompletableFuture<Unit> = CompletableFuture()

    private var mDeviceInfo: HandTrackerInfo? = null
    private var mRawDeviceInfo: RawHandTrackerInfo? = null

    private val mRawHandTrackingData = RawHandTrackingData()
    private val mScope = CoroutineScope(Dispatchers.Main)

    private val mJobs = mutableListOf<Job>()
    private val mClient = Binder()

    /**
     * Atomic because the collectors write these on the Main dispatcher while callers may read them
     * from any thread.
     */
    internal val mRightConnectionState = AtomicBoolean()
    internal val mLeftConnectionState = AtomicBoolean()
    internal val mAttachOnController = AtomicBoolean()
    internal val mIsDeviceNormal = AtomicBoolean()

    private val mSharedMap = mutableMapOf<Int, HandSharedData>()

    private var mMgrStateData: MgrData? = null
    private var mMgrStateLink: StateLink? = null

    internal var mListener: StateListener? = null

    init {
        Logger.i("[ElectronicHand] initialization")
        // Completed while not started, so the future handed to tryReadLastUntil is never left
        // pending when no session exists. start() swaps in a fresh incomplete one, and stop() and
        // close() complete it.
        stopped.complete(Unit)

        if (mService == null) {
            Logger.w("[ElectronicHand] initialization, IElectronicHandManager is null")
        } else {
            // Get State Link
            updateStateLink()

            // Get Manager State Link.
            try {
                val managerStateLink = mService.managerStateLink
                if (managerStateLink != null) {
                    val link = StateLink().link(managerStateLink)
                    Logger.d("[ElectronicHand] the initialization of state link of Manager")
                    mMgrStateData = MgrData(link).also {
                        // Seeded before collecting, for the same reason as the connection states.
                        mAttachOnController.set(it.mAttachOnController)
                        mIsDeviceNormal.set(it.mIsDeviceNormal)
                        mJobs.add(mScope.launch {
                            stateFlow(it::mIsDeviceNormal)
                                .collect { normal ->
                                    mIsDeviceNormal.set(normal)
                                    if (normal) {
                                        mListener?.onComponentRecovery()
                                    } else {
                                        mListener?.onComponentAbnormal()
                                    }
                                }
                        })
                        mJobs.add(mScope.launch {
                            stateFlow(it::mAttachOnController)
                                .collect { attached ->
                                    mAttachOnController.set(attached)
                                }
                        })
                        mJobs.add(mScope.launch {
                            stateFlow(it::mHandModelFilename)?.
                            collect {
                                mListener?.onHandModelChanged()
                            }
                        })
                    }
                    mMgrStateLink = link
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        Logger.d("[ElectronicHand] initialization: connection state: (" +
                "Right, Left): (${mRightConnectionState.get()}, " +
                "${mLeftConnectionState.get()})")
    }

    /**
     * Each call replaces mStateData and launches two more collectors. All of them stay in mJobs
     * and are cancelled only by close().
     */
    internal fun updateStateLink() {
        Logger.i("[ElectronicHand] updateStateLink")
        if (mService == null) {
            Logger.w("[ElectronicHand] updateStateLink, IElectronicHandManager is null")
            return
        }
        try {
            mService.stateLink?.let { state ->
                val link = StateLink().link(state)
                Logger.i("[ElectronicHand] updateStateLink, the initialization of state link")
                mStateData = DeviceData(link).also {
                    // Seeds the atomics with the current state, so the getters answer correctly
                    // before the first flow emission arrives.
                    mRightConnectionState.set(it.mRightConnectionState)
                    mLeftConnectionState.set(it.mLeftConnectionState)
                    mDeviceInfo = it.mHandTrackerInfo
                    mJobs.add(mScope.launch {
                        stateFlow(it::mRightConnectionState)
                            .collect { connected ->
                                mRightConnectionState.set(connected)
                                mListener?.onHandConnectionStateChanged(Hand.RIGHT, connected)
                            }
                    })
                    mJobs.add(mScope.launch {
                        stateFlow(it::mLeftConnectionState)
                            .collect { connected ->
                                mLeftConnectionState.set(connected)
                                mListener?.onHandConnectionStateChanged(Hand.LEFT, connected)
                            }
                    })
                }
                mStateLink = link
            }
            // Falls back to the IPC query only when the state link carried no tracker info.
            if (mDeviceInfo == null) {
                Logger.d("[ElectronicHand] updateStateLink Try to get HandTrackerInfo from IPC")
                getHandTrackerInfo()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** Sets the electronic hand state listener. */
    fun setStateListener(listener: StateListener?) {
        Logger.i("[ElectronicHand] setStateListener, listener: $listener")
        mListener = listener
    }

    @Throws(RemoteException::class)
    private fun updateSharedMemory() {
        Logger.d("[ElectronicHand] updateSharedMemory")
        if (mService == null) {
            Logger.e("[ElectronicHand] updateSharedMemory, IElectronicHand is null")
            return
        }

        mDeviceInfo?.handModelTypeBitMask?.let {
            val bitmask = it
            for (i in HandModelType.values()) {
                val type = i.value
                // A type is mapped when its value shares a bit with the mask. With a mask of 5 and
                // a type value of 4, 5 and 4 = 4 > 0, so it is mapped; a type value of 2 gives 0
                // and is skipped.
                if ((bitmask and type.toLong()) > 0) {
                    // Get shared memory.
                    val bundle = mService.getSharedMemory(type)
                    val sharedMemory = SharedMemory.from(bundle)
                    val sharedBuffer = sharedMemory?.let { SharedBuffer.parse(it.mapReadOnly()) }
                    val ringBuffer =
                        sharedBuffer?.let { LockFreeRingBuffer.parse(it.section(0)) }
                    val reader = ringBuffer?.Reader()
                    val buf = ringBuffer?.let {
                        ByteBuffer.allocateDirect(it.elementSize)
                    }

                    Logger.i("[ElectronicHand] start, get shared memory of the hand mode type of $i")
                    // Throws if the bundle gave no shared memory. start() catches that and
                    // cleanup() drops any types already mapped. If parsing failed, reader and
                    // snapshot stay null, and the getters then report the type as unavailable.
                    mSharedMap[type] = HandSharedData(sharedMemory!!, reader, buf)
                }
            }
        }
    }

    /**
     * Makes the hand tracker available for communication. After this method is called, the hand
     * tracking data for the specified Hand Model type becomes available.
     */
    fun start(): Boolean = run {
        Logger.i("[ElectronicHand] start")
        var ret = false
        if (mService == null) {
            Logger.e("[ElectronicHand] start, IElectronicHand is null")
        } else {
            // Outside the try, so a second start() throws IllegalStateException to the caller
            // instead of being logged.
            check(!mStarted.get())
            try {
                ret = mService.start(mClient, config.toBundle())
                if (ret) {
                    // updateSharedMemory() picks which types to map from mDeviceInfo's bitmask. If
                    // the info is still null here, nothing is mapped and every read returns false
                    // or null.
                    if (mDeviceInfo == null && getHandTrackerInfo() == null) {
                        Logger.w("[ElectronicHand] start, cannot get the hand tracker info")
                    }
                    updateSharedMemory()
                    // Set only after every mapping succeeded. On an exception, cleanup() runs, the
                    // service is stopped again and mStarted stays false, so start() returns false
                    // and may be called again.
                    mStarted.set(true)
                    stopped = CompletableFuture()
                } else {
                    Logger.i("[ElectronicHand] start FAILED!!!")
                }
            } catch (e: Exception) {
                Logger.w("[ElectronicHand] $e")
                e.printStackTrace()
                // Rollback all.
                cleanup()
                if (ret) runCatching { mService?.stop(mClient) }
                ret = false
            }
        }
        ret
    }

    /**
     * Also runs on a failed start() and in close(). An empty map makes it a no-op, so repeated
     * calls are harmless.
     */
    private fun cleanup() {
        for ((_, v) in mSharedMap) {
            v.sharedMemory.close()
            v.reader = null
            v.snapshot = null
        }
        mSharedMap.clear()
    }

    /**
     * Stops the hand tracker from being available for communication and returns resources to the
     * user.
     */
    fun stop() {
        Logger.i("[ElectronicHand] stop")
        if (mService == null) {
            Logger.e("[ElectronicHand] stop, IElectronicHand is null")
        } else {
            // A RemoteException from the service is only logged, and local teardown still runs, so
            // the instance always ends in the stopped state.
            check(mStarted.get())
            try {
                mService.stop(mClient)
            } catch (e: RemoteException) {
                Logger.w("[ElectronicHand] stop: $e")
                e.printStackTrace()
            }
            // Completes the future before cleanup() closes the mappings, so a read waiting on it
            // is released before its memory goes away.
            stopped.complete(Unit)
            cleanup()
            mStarted.set(false)
        }
    }

    /**
     * Obtains the raw data of the most recent hand tracking information of a hand in rawHands
     * variable for the specified hand model, which is specified by the handModelType parameter. To
     * check whether the hand model is available, use the [getHandTrackerInfo] method. This method
     * requires that you call the [start] method before it returns the latest hand tracking data.
     * This method returns true if the data is successfully obtained. If the hand model is
     * unavailable, this method returns false.
     */
    fun getRawHandTrackingData(
        modelType: HandModelType,
        rawHands: RawHandTrackingData
    ): Boolean = run {
        check(mStarted.get())
        val type = modelType.value
        if (mService == null) {
            Logger.e("[ElectronicHand] getRawHandTrackingData, IElectronicHand is null")
            return false
        }
        try {
            // "!= true" folds three cases into false: no mapping for this type, a null reader, or
            // a read that produced nothing.
            if (mSharedMap[type]?.reader?.tryReadLastUntil(stopped) {
                    RawHandTrackingData.getRootAsRawHandTrackingData(it, rawHands)
                } != true) {
                return false
            }
        } catch (e: Exception) {
            Logger.w("[ElectronicHand] $e")
            e.printStackTrace()
            return false
        }
        return true
    }


    /**
     * Obtains the raw buffer of the most recent hand tracking information of a hand for the
     * specified hand model, which is specified by the handModelType parameter. To check whether
     * the hand model is available, use the [getHandTrackerInfo] method. This method requires that
     * you call the [start] method before it returns the latest hand tracking data.
     * This method returns null if the data buffer or the hand model is unavailable.
     */
    fun getHandDataBuffer(modelType: HandModelType): ByteBuffer? = run {
        check(mStarted.get())
        val type = modelType.value
        if (mService == null) {
            Logger.e("[ElectronicHand] getHandDataBuffer, IElectronicHand is null")
            return null
        }
        val reader = mSharedMap[type]?.reader ?: return null
        val snapshot = mSharedMap[type]?.snapshot ?: return null
        // One direct buffer per type, sized to the ring's element size at mapping time and reused.
        // The ByteBuffer returned is overwritten by the next call for the same type.
        if (!reader.tryReadLastUntil(stopped) { buf ->
                snapshot.clear()
                snapshot.put(buf)
                // Leaves position at 0 and limit at the number of bytes copied, ready for the
                // caller to read.
                snapshot.flip()
            }) {
            return null
        }
        snapshot
    }

    fun getHandTrackingData(modelType: HandModelType, handData: HandTrackingData): Boolean = run {
        check(mStarted.get())
        val type = modelType.value
        if (mService == null) {
            Logger.e("[ElectronicHand] getHandTrackingData, IElectronicHand is null")
            false
        } else {
            try {
                // mRawHandTrackingData is one scratch object overwritten on every call. After
                // return, only handData holds the result.
                if (mSharedMap[type]?.reader?.tryReadLastUntil(stopped) {
                        RawHandTrackingData.getRootAsRawHandTrackingData(
                            it, mRawHandTrackingData)
                        mRawHandTrackingData.convertTo(handData)
                    } != true) {
                    false
                } else {
                    true
                }
            } catch (e: Exception) {
                Logger.w("[ElectronicHand] $e")
                e.printStackTrace()
                false
            }
        }
    }


    /**
     * Appends to the joint lists instead of replacing them, so passing an info that already has
     * entries adds to them. attachedDevice and handModelFilename are overwritten only when
     * present.
     */
    fun RawHandTrackerInfo.convertTo(deviceInfo: HandTrackerInfo?): HandTrackerInfo = run {
        val info = deviceInfo ?: HandTrackerInfo()
        info.handModelTypeBitMask = handModelTypeBitMask()
        info.jointCount = jointCount().toInt()
        repeat(jointValidFlagArrayLength()) {
            // An index outside HandJoint.values() throws; getHandTrackerInfo() catches it and
            // returns null.
            info.jointMappingArray.add(HandTrackerInfo.HandJoint.values()[jointMappingArray(it).toInt()])
        }
        repeat(jointValidFlagArrayLength()) {
            info.jointValidFlagArray.add(jointValidFlagArray(it))
        }
        if (attachedDevice() != null) {
            info.attachedDevice = attachedDevice()
        }
        if (handModelFilename() != null) {
            info.handModelFilename = handModelFilename()
        }
        info
    }

    /**
     * FlatBuffers requires vectors and strings to be built before startRawHandTrackerInfo, because
     * nothing may be created while a table is open. An offset of 0 leaves the optional string
     * field out.
     */
    private fun buildRawHandTrackerInfo(builder: FlatBufferBuilder, value: HandTrackerInfo) = run {
        Logger.i("[ElectronicHand] buildRawHandTrackerInfo")

        val jointMappingArray = IntArray(value.jointMappingArray.size) { i ->
            value.jointMappingArray[i].value
        }
        val jointMappingArrayOffset = RawHandTrackerInfo.createJointMappingArrayVector(
            builder, jointMappingArray)

        Logger.i("[ElectronicHand] Joint mapping and valid flag array size: (${value.jointMappingArray.size}, ${value.jointValidFlagArray.size})")

        val jointValidFlagArray = LongArray(value.jointValidFlagArray.size) { i ->
            value.jointValidFlagArray[i]
        }
        val jointValidFlagArrayOffset = RawHandTrackerInfo.createJointValidFlagArrayVector(
            builder, jointValidFlagArray)

        val attachedDeviceOffset = if (value.attachedDevice != null) {
            builder.createString(value.attachedDevice!!)
        } else {
            0
        }
        val modelFilenameOffset = if (value.handModelFilename != null) {
            builder.createString(value.handModelFilename!!)
        } else {
            0
        }
        RawHandTrackerInfo.startRawHandTrackerInfo(builder)
        RawHandTrackerInfo.addHandModelTypeBitMask(builder, value.handModelTypeBitMask)
        RawHandTrackerInfo.addJointCount(builder, value.jointCount)
        RawHandTrackerInfo.addAttachedDevice(builder, attachedDeviceOffset)
        RawHandTrackerInfo.addHandModelFilename(builder, modelFilenameOffset)
        RawHandTrackerInfo.addJointMappingArray(builder, jointMappingArrayOffset)
        RawHandTrackerInfo.addJointValidFlagArray(builder, jointValidFlagArrayOffset)
        RawHandTrackerInfo.endRawHandTrackerInfo(builder)
    }

    /**
     * Fetches the global information of the configuration of the hand model and returns
     * it in byteArray.
     * For example, hand model type and attached device are reflected in this information.
     * If this method returns null, the hand tracker info isn't available now.
     */
    fun getRawHandTrackerInfoByteArray(): ByteArray? = run {
        Logger.i("[ElectronicHand] getRawHandTrackerInfoByteArray")
        val mInfo = mDeviceInfo ?: return null
        val builder = FlatBufferBuilder()
        builder.finish(buildRawHandTrackerInfo(builder, mInfo))
        // The builder fills its buffer from the end, so remaining() spans only the finished bytes,
        // not the unused space in front of them.
        val buf = builder.dataBuffer()
        val arr = ByteArray(buf.remaining())
        buf.get(arr, 0, arr.size)
        arr
    }

    /**
     * Fetches the global information of the configuration of the hand model and returns it in
     * rawinfo variable.
     * For example, hand model type and attached device are reflected in this information.
     * If this method returns false, the hand tracker info isn't available now.
     */
    fun getRawHandTrackerInfo(rawinfo: RawHandTrackerInfo): Boolean = run {
        Logger.i("[ElectronicHand] getRawHandTrackerInfo")
        if (mService == null) {
            Logger.e("[ElectronicHand] getRawHandTrackerInfo, IElectronicHand is null")
            return false
        }
        try {
            val result = mService.rawHandTrackerInfo
            // An empty array is treated as unavailable rather than handed to getRootAs, which
            // would read past its end.
            if (result == null || result.isEmpty()) {
                Logger.e("[ElectronicHand] getRawHandTrackerInfo, " +
                        "cannot get RawHandTrackerInfo.")
                return false
            }
            // rawinfo reads lazily from the wrapped result array; it holds no copy of the data.
            RawHandTrackerInfo.getRootAsRawHandTrackerInfo(ByteBuffer.wrap(result), rawinfo)
            true
        } catch (e: Exception) {
            Logger.w("[ElectronicHand] $e")
            e.printStackTrace()
            false
        }
    }

    /**
     * Fetches the global information of the configuration of the hand model and returns it in
     * HandTrackerInfo.
     * For example, hand model type and attached device are reflected in this information.
     * If this method returns null, the hand tracker info isn't available now.
     */
    fun getHandTrackerInfo(): HandTrackerInfo? = run {
        Logger.i("[ElectronicHand] getHandTrackerInfo")
        // Cached after the first success; later calls never query the service again.
        if (mDeviceInfo == null) {
            val rawinfo = RawHandTrackerInfo()
            if (!getRawHandTrackerInfo(rawinfo)) {
                return null
            }
            try {
                mDeviceInfo = HandTrackerInfo()
                rawinfo.convertTo(mDeviceInfo)
            } catch (e: Exception) {
                Logger.w("[ElectronicHand] $e")
                e.printStackTrace()
                return null
            }
        }
        mDeviceInfo
    }

    /**
     * Checks whether the specified hand is connected to the VR hand-tracking system.
     * If the specified hand is connected, this method returns true.
     */
    fun isDeviceConnected(hand: Hand): Boolean = run {
        // Any hand other than RIGHT reads the left state.
        if (hand == Hand.RIGHT) {
            mRightConnectionState.get()
        } else {
            mLeftConnectionState.get()
        }
    }

    /**
     * Checks whether the devices are attached on the VR controller.
     * If tracking devices are attached, this method returns true.
     */
    fun doesAttachOnController(): Boolean = mAttachOnController.get()

    /**
     * Checks whether the hand tracking system of VR hand device is normal.
     * If the system is normal, this method returns true.
     */
    fun isComponentNormal(): Boolean = mIsDeviceNormal.get()

    private fun loadHandModelInfo(): ModelInfo? = run {
        var ret: ModelInfo? = null
        mMgrStateData?.let {
            val filename = it.mHandModelFilename
            if (filename != null) {
                var assetFD: AssetFileDescriptor? = null
                try {
                    assetFD = if (mService == null) {
                        Logger.w("[ElectronicHand] loadHandModelInfo, IElectronicHandManager is null")
                        null
                    } else {
                        mService.loadHandModel(mClient)
                    }
                } catch (e: RemoteException) {
                    e.printStackTrace()
                }
                // Built even when the descriptor is null, for example when the service is absent
                // or the remote call failed. null is returned only when there is no manager state
                // or no filename.
                ret = ModelInfo(assetFD, filename)
            }
        }
        ret
    }

    /**
     * Loads the hand model information from the service.
     */
    fun getHandModelInfo(): ModelInfo? = loadHandModelInfo()

    /**
     * Teardown order: release waiting reads, unmap memory, stop the collectors, then release the
     * service. It does not call mService.stop. Once mScope is cancelled, this instance delivers no
     * more listener callbacks.
     */
    override fun close() {
        stopped.complete(Unit)
        cleanup()
        mJobs.forEach { it.cancel() }
        mJobs.clear()
        mScope.cancel()
        if (mService == null) {
            Logger.w("IElectronicHand is null")
            return
        }
        mReleaseService()
    }
}
