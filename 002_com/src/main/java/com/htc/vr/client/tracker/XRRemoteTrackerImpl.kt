/*
 * Adapts one accessory tracker, found by its path, to the RemoteTracker interface and relays its
 * events to an XRTrackerProvider. Construction acquires the accessory asynchronously on the main
 * dispatcher and registers this object as its listener. Two flags must both be set before the
 * accessory's features run: the client's start() and the accessory's onConnected(). Whichever of
 * the two arrives second calls startAccessory under mStateLock, and stop() or onDisconnected()
 * undo it through stopAccessory. startAccessory starts the input, battery, sensor and extension
 * features, then registers with the owner under the id from the extension config. Pose, extended
 * data and input values are pulled from the features on demand, while state-link flows and
 * listener callbacks push changes to the owner only while the tracker is active and has a valid
 * id.
 */
package com.htc.vr.client.tracker

import android.content.res.AssetFileDescriptor
import android.os.Bundle
import android.util.Log
import com.htc.vr.Battery
import com.htc.vr.BatteryStatus
import com.htc.vr.Haptic
import com.htc.vr.HapticDevice
import com.htc.vr.InputDevice
import com.htc.vr.MotionTracking
import com.htc.vr.Quaternion
import com.htc.vr.Tracker
import com.htc.vr.TrackerExtendedData
import com.htc.vr.Vector3
import com.htc.vr.XrState
import com.htc.vr.XrStateBoolean
import com.htc.vr.XrStateFloat
import com.htc.vr.XrStateVector2f
import com.htc.vr.client.BatteryDevice
import com.htc.vr.client.BatteryListener
import com.htc.vr.client.InputSource
import com.htc.vr.client.InputSourceListener
import com.htc.vr.client.RemoteTracker
import com.htc.vr.client.SensorTracking
import com.htc.vr.client.VRAccessory
import com.htc.vr.client.VRAccessoryManager
import com.htc.vr.core.IStateLink
import com.htc.vr.core.ReflectionHelper
import com.htc.vr.core.StateLink
import com.htc.vr.core.TrackerExtensionConfig
import com.htc.vr.core.TrackerInfo
import com.htc.vr.core.TrackerInteractionInfo
import com.htc.vr.core.Utils
import com.htc.vr.fbs.RawMotionTracking
import com.htc.vr.fbs.RawTrackerExtendedData
import com.htc.vr.fbs.convertTo
import com.htc.xr.client.DeviceListener
import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

/**
 * mPath supplies the accessory path, the numeric id used in logs and the pose path used for motion
 * queries. A null mAccessoryManager means the accessory is never acquired, so onConnected never
 * arrives through it and start() only records the request. mOwner receives availability, input,
 * battery and state-link callbacks, and its mTrackers map holds this instance while it is active.
 */
class XRRemoteTrackerImpl(
    internal val mPath: XRTrackerPath,
    private val mAccessoryManager: VRAccessoryManager?,
    internal  val mOwner: XRTrackerProvider
) : RemoteTracker(),
    DeviceListener, InputSourceListener, BatteryListener {

    internal val TAG = XRRemoteTrackerImpl::class.java.simpleName
    /**
     * The system property is read once per instance, and only the exact string "1" turns on the
     * extra logging of config, tracker info and extended-data bytes.
     */
    internal val mEnableDebugLog = "1" == Utils.getSystemProperties("persist.accessory.tracker.debug.log")

    /**
     * Set by the connectAccessory coroutine and cleared by disconnectAccessory; every feature
     * lookup in this class goes through it, so each feature method does nothing while it is null.
     */
    private var mAccessory: VRAccessory? = null
    /**
     * Non-null from a successful extension lookup in startAccessory until stopAccessory, and the
     * source of configs, the raw extended-data buffer and the state-link binder.
     */
    private var mExtention: TrackerExtensionModule? = null

    private var mIStateLink: IStateLink? = null
    private var mStateLink: StateLink? = null

    /**
     * Serializes start, stop, onConnected and onDisconnected, so that startAccessory and
     * stopAccessory never run at the same time and each reads the two flags as a consistent pair.
     */
    private val mStateLock = Any()
    /**
     * mHooked marks a registered accessory, mConnected tracks the last connection callback and
     * mStarted the client's request. mActive is what isActive reports, and the last two record
     * whether the sensor and input features actually started.
     */
    private val mHooked = AtomicBoolean(false)
    private val mConnected = AtomicBoolean(false)
    private val mStarted = AtomicBoolean(false)
    private val mActive = AtomicBoolean(false)
    private val mInTracking = AtomicBoolean(false)
    private val mInputStreaming = AtomicBoolean(false)

    /**
     * Turned on only at the end of the extension setup, so the state-link collectors and the
     * extended-data readers ignore the extension until its config, buffers and link are in place.
     */
    internal val mExtentionActive = AtomicBoolean(false)

    private val mBattery = Battery()
    private val mXRTrackerDevice = XRTrackerDevice()
    /**
     * Sized from the sensor feature's capacity on each start and reused by motionTrackingBuffer,
     * which hands this same object back to callers.
     */
    private var byteBuffer: ByteBuffer? =null
    /**
     * The two extension buffers have the same size, and the buffer returned by
     * getTrackerExDataBuffer is separate from the one getTrackerExData fills. As a result, a
     * getTrackerExData call does not overwrite bytes a caller still holds from
     * getTrackerExDataBuffer.
     */
    private var extentionByteBuffer: ByteBuffer?=null
    private var extentionTmpByteBuffer: ByteBuffer?=null
    /**
     * -1 means no id yet: it is set from the extension config and reset to -1 in stopAccessory.
     * Owner callbacks and registration are skipped while it is -1.
     */
    internal var mTrackerId: Int=-1
    /**
     * Defaults to true until the state link publishes a value, and stopAccessory does not reset
     * it.
     */
    internal var mIs6DofPose: Boolean=true
    internal var mStringInfo:String =""
    internal var mTrackerInfo:TrackerInfo = TrackerInfo()
    private var  mTrackerExtensionConfig = TrackerExtensionConfig()
    /**
     * The default interaction info is invisible, with no button-as-trigger and an identity pose.
     * The same default is rebuilt on link setup, on stop and in the inactive getter.
     */
    internal var mTrackerInteractionInfo:TrackerInteractionInfo =
        TrackerInteractionInfo().apply {
            visible=0
            buttonAsTrigger=0
            translation=Vector3.identity
            quaternion=Quaternion.identity
        }



    init {
        // Acquisition starts as soon as the object exists, but it runs in a coroutine, so the
        // constructor returns before mAccessory is set.
        connectAccessory()
    }

    private fun connectAccessory(): Unit {
        CoroutineScope(Dispatchers.Main).launch {
            // A second hook attempt is refused, so the listener is never registered twice on one
            // accessory.
            if (mHooked.get()) {
                Log.d(TAG, "connectAccessory tracker(" + mPath.id + "): hooked state error")
                return@launch
            }

            try {
                val dev: VRAccessoryManager? = mAccessoryManager
                // Without a manager the coroutine ends quietly, leaving mHooked false and the
                // tracker permanently unconnected.
                if (dev == null ) {
                    return@launch
                };

                // The acquisition is suspended on with await. A null from acquireAsync or from the
                // awaited result both leave mAccessory null, and then only the log below runs.
                mAccessory = dev.acquireAsync(mPath.path)?.await()
                if (mAccessory == null) {
                    Log.d(
                        TAG,
                        "connectAccessory tracker(" + mPath.id + "): acquireAsync Accessory  device null"
                    )
                }
                mAccessory?.let {
                    // This instance implements DeviceListener, InputSourceListener and
                    // BatteryListener and is registered here. mHooked becomes true only after
                    // registration succeeds.
                    it.register(this@XRRemoteTrackerImpl)
                    mHooked.set(true)
                    Log.d(
                        TAG,
                        "connectAccessory tracker(" + mPath.id + "): register Accessory  device success"
                    )
                }
            } catch (e: Exception) {
                // Exceptions are only printed. mHooked stays false, and since this method is
                // called only from init, nothing retries the acquisition.
                e.printStackTrace()
            }
        }


    }



    private fun disconnectAccessory(): Unit {
        // Teardown runs later on the main dispatcher, so close() returns before the accessory is
        // actually released.
        CoroutineScope(Dispatchers.Main).launch {
            if (mHooked.get()) {
                try {
                    // stop() takes mStateLock and runs stopAccessory only when connected, which
                    // removes the tracker from the owner and stops its features before the
                    // listener is unregistered.
                    if (mStarted.get()) stop();
                    mAccessory?.let {
                        it.unregister()
                        it.close()
                        Log.d(
                            TAG,
                            "disconnectAccessory tracker(" + mPath.id + "): unregister Accessory  device success"
                        )
                    }
                    // Every lifecycle flag and the id are reset, so isActive and all gated getters
                    // report defaults from now on.
                    mAccessory = null
                    mHooked.set(false)
                    mConnected.set(false)
                    mStarted.set(false)
                    mActive.set(false)
                    mInTracking.set(false)
                    mTrackerId = -1
                    Log.d(
                        TAG,
                        "disconnectAccessory tracker(" + mPath.id + "): set Accessory  device null"
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                Log.d(TAG, "disconnectAccessory tracker(" + mPath.id + "): hooked state error")
            }
        }
    }


    /**
     * Called with mStateLock held from start() or onConnected(). The order matters: input is
     * enumerated before the extension reads inputCapability into mTrackerInfo, and owner
     * registration comes last, once the id is known. When mAccessory is null nothing starts and
     * mTrackerId stays as it was.
     */
    private fun startAccessory() {
        Log.d(TAG, "startAccessory tracker(" + mPath.id + ")");
        val dev: VRAccessory?=mAccessory;
        if (dev!=null)
        {
            Log.d(TAG, "startAccessory tracker(" + mPath.id + "): start feature");

            // Each feature is looked up by the canonical class name of its interface. A null name
            // or a missing feature yields null, and that feature is skipped.
            var inputSource: InputSource? =
                InputSource::class.java.canonicalName?.let {
                    dev.acquireFeature(it) as InputSource?
                }

            inputSource?.let {
                // start reports whether streaming began. Capabilities are enumerated only on
                // success, so a failed start leaves mXRTrackerDevice empty and inputCapability
                // empty.
                mInputStreaming.set(it.start(this@XRRemoteTrackerImpl));
                if (mInputStreaming.get()) {
                    it.enumerate().forEach {
                        // Each enumerated input is wrapped in an XRTrackerInput and added to the
                        // device model that backs inputCapability.
                        mXRTrackerDevice.addTrackerInput(XRTrackerInput(it))
                    }

                }
                Log.d(TAG, "startAccessory tracker(" + mPath.id + "): mXRTrackerDevice = " + mXRTrackerDevice.inputCapability);
            }



            var batteryDevice: BatteryDevice?
                    =BatteryDevice::class.java.canonicalName?.let {
                dev.acquireFeature(it) as BatteryDevice?
            }
            batteryDevice?.let {
                // Passing this instance as the listener routes status, level and temperature
                // changes to the battery callbacks below.
                it.start(this)
            }



            var sensorTracking:SensorTracking?
                    =SensorTracking::class.java.canonicalName?.let {
                dev.acquireFeature(it) as SensorTracking?
            }
            sensorTracking?.let {
                // A new direct buffer is allocated on every start, sized to whatever capacity the
                // feature reports at that moment.
                byteBuffer= ByteBuffer.allocateDirect(it.capacity)
                mInTracking.set(it.start())
            }

            // The extension bundle is optional. Without it mTrackerId stays -1, so the tracker
            // never becomes active or visible to the owner even though input and sensor features
            // may be running.
            dev.extension?.let { extension ->
                try {
                    mExtention = mAccessory?.let {
                        it.getTrackerExtensionModuleFromBundle(extension)
                    }
                    mExtention?.let {

                        // The config supplies the id and the role. A role number with no matching
                        // Tracker.Role falls back to Undefined rather than failing.
                        mTrackerExtensionConfig = TrackerExtensionConfig.from(it.getTrackerConfigs())
                        mTrackerId=( mTrackerExtensionConfig.id)
                        mTrackerInfo.apply {
                            id=mTrackerExtensionConfig.id
                            input= InputDevice.Information(mXRTrackerDevice.inputCapability)
                            role= Tracker.Role.Companion.valueOf(mTrackerExtensionConfig.role)
                                ?: Tracker.Role.Undefined
                            capabilities=mTrackerExtensionConfig.capabilities
                            configInfo=mTrackerExtensionConfig.configInfo
                        }

                        if(mEnableDebugLog) {
                            Log.d(TAG, "Tracker"+mPath.id+" config="+mTrackerExtensionConfig);
                            Log.d(TAG, "Tracker"+mPath.id+" info="+mTrackerInfo);
                        }

                        // The buffer size comes from the module's extra bundle, and 1024 bytes is
                        // used when the key is absent. Both extension buffers get this size.
                        val exDataBufferSize = it.extra.getInt("exDataBufferSize", 1024)
                        Log.d(TAG, "Tracker"+mPath.id+" exDataBufferSize="+exDataBufferSize);
                        extentionByteBuffer= ByteBuffer.allocateDirect(exDataBufferSize)
                        extentionTmpByteBuffer= ByteBuffer.allocateDirect(exDataBufferSize)

                        // The binder is turned into an IStateLink through reflection and forced to
                        // non-null. If that throws, the catch below runs after mTrackerId is
                        // already set, so the tracker still registers with the owner but
                        // mExtentionActive stays false.
                        mIStateLink = ReflectionHelper.asInterface(
                            it.statelink,
                            IStateLink::class.java
                        ) as IStateLink
                        mIStateLink?.let {
                            // The cached string info and interaction info are reset when the link
                            // is made, so values from a previous session are not reported before
                            // the link publishes new ones.
                            mStateLink = StateLink().link(it)
                            mStringInfo=""
                            mTrackerInteractionInfo =
                                TrackerInteractionInfo().apply {
                                    visible=0
                                    buttonAsTrigger=0
                                    translation=Vector3.identity
                                    quaternion=Quaternion.identity
                                }
                        }

                        // Follow the states the tracker publishes over the state link
                        CoroutineScope(Dispatchers.Main).launch {
                            // Each of the five state names gets its own collector in its own
                            // scope. stopAccessory does not cancel these scopes, so each collector
                            // runs for as long as its flow does.
                            mStateLink?.apply {
                                stateFlow("is6DofPose")?.collect {
                                    // The value is always stored, but the owner hears about it
                                    // only when the extension is active, the tracker is active and
                                    // the id is valid. A value that arrives before activation is
                                    // kept without a callback.
                                    mIs6DofPose=(it as Boolean)
                                    Log.d(TAG, "tracker"+mPath.id+"_statelink[is6DofPose]=" + it);

                                    if (mExtentionActive.get() && this@XRRemoteTrackerImpl.isActive && (mTrackerId !=-1) )
                                    {
                                        Log.d(TAG, "tracker"+mPath.id+"_statelink onIs6DofPoseSet");
                                        mOwner.onIs6DofPoseSet(mTrackerId,mIs6DofPose);
                                    }

                                }
                            }
                        }

                        CoroutineScope(Dispatchers.Main).launch {
                            mStateLink?.apply {
                                stateFlow("serialNumber")?.collect {
                                    // An empty serial number is ignored, so the configured serial
                                    // stays in place. Any other string overwrites
                                    // mTrackerInfo.configInfo.serialNumber, and no owner callback
                                    // is made for it.
                                    when (val str = it as String){
                                        "" ->{}
                                        else ->{
                                            mTrackerInfo.configInfo.serialNumber=str
                                            if(mEnableDebugLog) {
                                                Log.d(
                                                    TAG,
                                                    "tracker" + mPath.id + "_statelink[serialNumber]=" + it
                                                );
                                                Log.d(
                                                    TAG,
                                                    "tracker" + mPath.id + " info=" + mTrackerInfo.toString()
                                                );
                                            }
                                        }
                                    }
                                }
                            }
                        }


                        CoroutineScope(Dispatchers.Main).launch {
                            mStateLink?.apply {
                                stateFlow("stringInfo")?.collect {

                                    when (val str = it as String){
                                        "" ->{}
                                        else ->{
                                            // A non-empty string replaces mStringInfo and is
                                            // passed to the owner together with the id. Empty
                                            // strings are dropped, so the last non-empty value
                                            // stays.
                                            mStringInfo=str
                                            Log.d(TAG, "tracker"+mPath.id+"_statelink[stringInfo]=" + it);
                                            if (mExtentionActive.get() && this@XRRemoteTrackerImpl.isActive && (mTrackerId !=-1) )
                                            {
                                                Log.d(TAG, "tracker"+mPath.id+"_statelink onTriggerTrackerInfoCallback");
                                                mOwner.onTriggerTrackerInfoCallback(mTrackerId,mStringInfo);
                                            }
                                        }
                                    }

                                }
                            }
                        }

                        CoroutineScope(Dispatchers.Main).launch {
                            mStateLink?.apply {
                                stateFlow("trackerRole")?.collect {
                                    // The role number is mapped the same way as in the config,
                                    // with unknown numbers becoming Undefined. The owner receives
                                    // only the id and has to read the role getter.
                                    mTrackerInfo.role=Tracker.Role.Companion.valueOf(it as Int) ?:Tracker.Role.Undefined
                                    Log.d(TAG, "tracker"+mPath.id+"_statelink[trackerRole]=" + it);
                                    if(mEnableDebugLog) {

                                        Log.d(TAG, "tracker"+mPath.id+" info="+mTrackerInfo.toString());
                                    }

                                    if (mExtentionActive.get() && this@XRRemoteTrackerImpl.isActive && (mTrackerId !=-1) )
                                    {
                                        Log.d(TAG, "tracker"+mPath.id+"_statelink onRoleChanged");
                                        mOwner.onRoleChanged(mTrackerId);
                                    }
                                }
                            }
                        }


                        CoroutineScope(Dispatchers.Main).launch {
                            mStateLink?.apply {
                                stateFlow("trackerInteractionInfo")?.collect {
                                    // The bundle is parsed into a fresh object that replaces the
                                    // previous one, so a reference obtained earlier from the
                                    // getter keeps the old values.
                                    mTrackerInteractionInfo= TrackerInteractionInfo.from(it as Bundle)
                                    Log.d(
                                        TAG,
                                        "tracker" + mPath.id + "_statelink[trackerInteractionInfo]=" + it
                                    );
                                    Log.d(
                                        TAG,
                                        "tracker" + mPath.id + "_statelink[trackerInteractionInfo_trans]=" + mTrackerInteractionInfo.toString()
                                    );

                                    if (mExtentionActive.get() && this@XRRemoteTrackerImpl.isActive && (mTrackerId !=-1) )
                                    {
                                        Log.d(TAG, "tracker"+mPath.id+"_statelink onUpdateInteractionInfo");
                                        mOwner.onUpdateInteractionInfo(mTrackerId);
                                    }
                                }
                            }
                        }

                        // This is set last, after the buffers are allocated and the collectors
                        // launched, so the extended-data readers never see a half-configured
                        // extension.
                        mExtentionActive.set(true)

                    }
                }catch (e:Exception)
                {
                    e.printStackTrace();
                }

            }

        }


        // Registration happens only with a valid id. The tracker is put in the owner's map and
        // marked active before onAvailable, so the owner can find it and see isActive true during
        // that callback.
        if (mTrackerId !=-1)
        {
            Log.d(TAG, "startAccessory tracker(" + mPath.id + "): add tracker("+mTrackerId+") and call back to XRTrackerProvider");
            mOwner.mTrackers.put(mTrackerId,this);
            mActive.set(true);
            mOwner.onAvailable(mTrackerId,this);
        }

    }


    /**
     * This mirrors startAccessory in reverse. The tracker leaves the owner first, so getters and
     * callbacks stop forwarding before the features shut down, and then input, battery, sensor and
     * extension are stopped in turn.
     */
    private fun stopAccessory() {
        Log.d(TAG, "stopAccessory tracker(" + mPath.id + ")");
        val dev: VRAccessory? =mAccessory;
        if (dev!=null)
        {
            Log.d(TAG, "stopAccessory tracker(" + mPath.id + "): stop feature");

            if (mTrackerId !=-1)
            {
                Log.d(TAG, "stopAccessory tracker(" + mPath.id + "): remove tracker("+mTrackerId+") and call back to XRTrackerProvider");
                // Clearing mActive before the removal makes every gated getter return defaults by
                // the time onUnavailable reaches the owner.
                mActive.set(false);
                mOwner.mTrackers.remove(mTrackerId)
                mOwner.onUnavailable(mTrackerId);
                mTrackerId=-1;
            }

            // Features are not stored by startAccessory, so each one is acquired again by name
            // here in order to stop it.
            var inputSource: InputSource? =
                InputSource::class.java.canonicalName?.let {
                    dev.acquireFeature(it) as InputSource?
                }

            inputSource?.let {
                // The streaming flag is cleared before the input source stops, so onChange and the
                // get*State methods ignore any events still arriving.
                mInputStreaming.set(false);
                mXRTrackerDevice.clear();
                it.stop()
                Log.d(TAG, "stopAccessory tracker(" + mPath.id + "): mXRTrackerDevice = " + mXRTrackerDevice.inputCapability);
            }

            var batteryDevice: BatteryDevice?
                    =BatteryDevice::class.java.canonicalName?.let {
                dev.acquireFeature(it) as BatteryDevice?
            }
            batteryDevice?.let {
                it.stop()
            }

            var sensorTracking:SensorTracking?
                    =SensorTracking::class.java.canonicalName?.let {
                dev.acquireFeature(it) as SensorTracking?
            }
            sensorTracking?.let {
                // mInTracking is cleared before the sensor stops and its buffer is dropped, so the
                // pose readers return early instead of touching a stopped feature.
                mInTracking.set(false)
                it.stop()
                byteBuffer=null;
            }



            mExtention?.let {
                // Extended-data reads are disabled before their buffers are nulled. The state link
                // is unlinked and closed before the module is closed, and config, string info and
                // interaction info return to their defaults.
                mExtentionActive.set(false)
                extentionByteBuffer=null;
                extentionTmpByteBuffer=null;
                mIStateLink?.let { it3->
                    mStateLink?.unlink(it3)
                }
                mStateLink?.close()
                mStateLink=null;
                mIStateLink=null
                it.close()
                mTrackerExtensionConfig = TrackerExtensionConfig()
                mStringInfo=""
                mTrackerInteractionInfo =
                    TrackerInteractionInfo().apply {
                        visible=0
                        buttonAsTrigger=0
                        translation=Vector3.identity
                        quaternion=Quaternion.identity
                    }
            }
            // Cleared even when no extension was present, so the module cannot outlive this stop.
            mExtention=null

        }
    }



    /**
     * The configs are read from the module on every call rather than taken from the cached
     * mTrackerExtensionConfig. The result is null when no extension is loaded.
     */
    private fun getModelFD():AssetFileDescriptor? {
        mExtention?.let {
            return  TrackerExtensionConfig.from(it.getTrackerConfigs()).modelAssetFileDescriptor
        }
        return null
    }


    fun getPath(): XRTrackerPath {
        return mPath
    }

    /**
     * This returns -1 until an extension config supplies an id, and again after stopAccessory.
     */
    override val id: Int get() {
        return mTrackerId
    }

    override val battery: Battery get() {
        return mBattery
    }

    /**
     * Like the getters after it, this returns an empty default while inactive. A tracker that
     * streams input but never received an id therefore reports no capabilities.
     */
    override val inputCapability: Map<InputDevice.Action, Set<InputDevice.Type>> get() {
        return if (isActive) mXRTrackerDevice.inputCapability
        else InputDevice.Information().capability;
    }

    override val capabilities: Tracker.Capabilities get() {
        return  if (isActive) mTrackerInfo.capabilities else Tracker.Capabilities();
    }

    override val role: Tracker.Role get() {
        return  if (isActive) mTrackerInfo.role else Tracker.Role.Undefined;
    }

    override val info: TrackerInfo get() {
        return  if (isActive) mTrackerInfo else TrackerInfo();
    }

    override val modelAssetFileDescriptor: AssetFileDescriptor? get() {
        return if (isActive) getModelFD() else null
    }

    override val modelName: String get() {
        return if (isActive) mTrackerExtensionConfig.modelName else "";
    }

    override val trackerInteractionInfo: TrackerInteractionInfo get() {
        return  if (isActive) mTrackerInteractionInfo else TrackerInteractionInfo().apply {
            visible=0
            buttonAsTrigger=0
            translation=Vector3.identity
            quaternion=Quaternion.identity
        }

    }

    /**
     * disconnectAccessory only schedules its work, while the state-link teardown here runs right
     * away on the caller's thread. When the scheduled stopAccessory runs later, it finds both link
     * fields already null and skips the unlink.
     */
    override fun close() {
        disconnectAccessory();
        mIStateLink?.let { it3->
            mStateLink?.unlink(it3)
        }
        mStateLink?.close()
        mStateLink=null;
        mIStateLink=null
    }

    override fun onConnected() {
        // A connection starts the accessory only if start() came first. mConnected is set in every
        // case, so a start() that arrives later performs the startup itself. A repeated
        // onConnected while already connected does not restart anything.
        synchronized(mStateLock) {
            if (mStarted.get() && !mConnected.get()) {
                Log.d(TAG, "tracker("+mPath.id+") onConnected startAccessory");
                try {
                    startAccessory()
                }catch (e:Exception){
                    Log.d(TAG, "tracker("+mPath.id+") onConnected startAccessory  failed");
                    e.printStackTrace()
                }

            }
            mConnected.set(true)
        }
    }

    override fun onDisconnected() {
        synchronized(mStateLock) {
            // mConnected is cleared before the check, so whether stopAccessory runs depends only
            // on mStarted. The features are torn down, but mStarted stays set, so the next
            // onConnected restarts them.
            mConnected.set(false)
            if (mStarted.get() && !mConnected.get()) {
                Log.d(TAG, "tracker("+mPath.id+") onDisconnected stopAccessory");

                try {
                    stopAccessory()
                }catch (e:Exception){
                    Log.d(TAG, "tracker("+mPath.id+") onDisconnected stopAccessory  failed");
                    e.printStackTrace()
                }


            }
        }
    }

    override fun onChange(path:String,state: XrState) {
        Log.d(TAG, "onChange tracker("+mPath.id+") XrState ["+path+"]="+state)
        if (isActive && mInputStreaming.get() && !state.isActive) {

        }
    }

    /**
     * The path is parsed into an XRTrackerInput. The event is forwarded only if the input and its
     * state are active, the path maps to both a device type and an action, and the id is valid.
     * Only Click and Touch are routed to the owner.
     */
    override fun onChange(path:String,state: XrStateBoolean) {
        Log.d(TAG, "onChange tracker("+mPath.id+") XrStateBoolean ["+path+"]="+state)
        if (isActive && mInputStreaming.get() && state.isActive) {
            val xrInput=XRTrackerInput(path);
            if (xrInput.isValid && mTrackerId !=-1 && xrInput.inputAction.inputDeviceType !=null && xrInput.inputAction.inputDeviceAction!=null)
            {

                val action: InputDevice.BooleanState = InputDevice.BooleanState();
                action.value=state.value;
                action.timestamp=state.timestamp;
                when (xrInput.inputAction.inputDeviceAction!!)
                {
                    InputDevice.Action.Click -> {
                        mOwner.onClick(mTrackerId,xrInput.inputAction.inputDeviceType!!,action);
                    }
                    InputDevice.Action.Touch -> {
                        mOwner.onTouch(mTrackerId,xrInput.inputAction.inputDeviceType!!,action);
                    }
                    else -> {
                        Log.d(TAG, "onChange tracker("+mPath.id+") XrStateBoolean inputAction  unsupport")
                    }
                }
            }

        }
    }

    /**
     * Float changes follow the same checks as boolean ones, and only the Value action reaches the
     * owner.
     */
    override fun onChange(path:String,state: XrStateFloat) {
        Log.d(TAG, "onChange tracker("+mPath.id+") XrStateFloat ["+path+"]="+state)
        if (isActive && mInputStreaming.get() && state.isActive) {
            val xrInput=XRTrackerInput(path);
            if (xrInput.isValid && mTrackerId !=-1 && xrInput.inputAction.inputDeviceType !=null && xrInput.inputAction.inputDeviceAction!=null)
            {

                val action: InputDevice.FloatState = InputDevice.FloatState();
                action.value=state.value;
                action.timestamp=state.timestamp;
                when (xrInput.inputAction.inputDeviceAction!!)
                {
                    InputDevice.Action.Value -> {
                        mOwner.onValue(mTrackerId,xrInput.inputAction.inputDeviceType!!,action);
                    }
                    else -> {
                        Log.d(TAG, "onChange tracker("+mPath.id+") XrStateFloat inputAction  unsupport")
                    }
                }
            }

        }
    }

    override fun onChange(path:String,state: XrStateVector2f) {
        Log.d(TAG, "onChange tracker("+mPath.id+") XrStateVector2f ["+path+"]="+state)
        // Unlike the boolean and float handlers, this one does not require state.isActive before
        // forwarding Axis changes.
        if (isActive && mInputStreaming.get() ) {
            val xrInput=XRTrackerInput(path);
            if (xrInput.isValid && mTrackerId !=-1 && xrInput.inputAction.inputDeviceType !=null && xrInput.inputAction.inputDeviceAction!=null)
            {

                val action: InputDevice.Vector2fState = InputDevice.Vector2fState();
                action.value=state.value;
                action.timestamp=state.timestamp;
                when (xrInput.inputAction.inputDeviceAction!!)
                {
                    InputDevice.Action.Axis -> {
                        mOwner.onAxis(mTrackerId,xrInput.inputAction.inputDeviceType!!,action);
                    }
                    else -> {
                        Log.d(TAG, "onChange tracker("+mPath.id+") XrStateVector2f inputAction  unsupport")
                    }
                }
            }

        }
    }


    override fun onStatusChanged(status: BatteryStatus) {
        Log.d(TAG, "Battery onStatusChanged tracker("+mPath.id+") status: " + status);
        // The accessory's status is mapped onto Battery.Status, and any value other than the three
        // listed becomes Unknown. The status is only stored, and the owner is not notified.
        mBattery.status =
            when(status){
                BatteryStatus.Charging ->  Battery.Status.Charging
                BatteryStatus.NotCharging   ->  Battery.Status.NotCharging
                BatteryStatus.Full  ->  Battery.Status.Full
                else -> Battery.Status.Unknown;
            }
    }

    override fun onLevelChanged(level: Float) {
        Log.d(TAG, "Battery onLevelChanged tracker("+mPath.id+") level: " + level);
        // The level is stored even while inactive, but onBatteryLevelUpdate is sent only when the
        // tracker is active with a valid id.
        mBattery.level = level;

        if (isActive && mTrackerId !=-1)
        {
            Log.d(TAG, "Battery onLevelChanged  tracker(" + mTrackerId + ") call back to XRTrackerProvider");
            mOwner.onBatteryLevelUpdate(mTrackerId,level);
        }
    }

    override fun onTemperatureChanged(temperature: Float) {
        Log.d(TAG, "Battery onTemperatureChanged tracker("+mPath.id+") temperature: " + temperature);
        // The temperature is only stored in mBattery, and nothing is forwarded.
        mBattery.temperature = temperature;
    }


    /**
     * If the accessory is not yet connected, this returns true and the real startup waits for
     * onConnected. The result is false only when startAccessory throws, yet mStarted is still set,
     * so a later disconnect and reconnect retries the startup.
     */
    override fun start(): Boolean {
        Log.d(TAG, "tracker("+mPath.id+") start")
        var started = true
        synchronized(mStateLock) {
            if (mConnected.get() && !mStarted.get()) {
                Log.d(TAG, "tracker("+mPath.id+") start startAccessory")
                try {
                    startAccessory()
                }catch (e:Exception)
                {
                    Log.d(TAG, "tracker("+mPath.id+") start startAccessory failed")
                    e.printStackTrace()
                    started = false
                }
            }
            mStarted.set(true)
        }
        return started
    }

    override fun stop() {
        Log.d(TAG, "tracker("+mPath.id+") stop")
        synchronized(mStateLock) {
            // mStarted is cleared whether or not the accessory is connected, so a later
            // onConnected will not start it.
            mStarted.set(false)
            if (mConnected.get()) {
                Log.d(TAG, "tracker("+mPath.id+") stop stopAccessory")
                try {
                    stopAccessory()
                }catch (e:Exception)
                {
                    Log.d(TAG, "tracker("+mPath.id+") stop stopAccessory failed")
                    e.printStackTrace()
                }
            }
        }
    }
    override val isActive: Boolean get() {
        return mActive.get()
    }


    /**
     * Haptics are refused while inactive. Otherwise the duration, frequency and amplitude are sent
     * to the fixed "/output/haptic" path, and the result is true whenever the haptic feature
     * exists.
     */
    override fun applyHaptic(hapticInfo: Haptic.Info): Boolean {
        var isApply=false;
        if (!isActive)
        {
            Log.d(TAG, "applyHaptic tracker("+mPath.id+"): device is not  alive")
            return false;
        }

        mAccessory?.let { dev ->
            var devHaptic: HapticDevice? =
                HapticDevice::class.java.canonicalName?.let {
                    dev.acquireFeature(it) as HapticDevice?
                }
            devHaptic?.let {
                devHaptic!!.apply("/output/haptic",hapticInfo.duration,hapticInfo.frequency,hapticInfo.amplitude);
                isApply=true;
                Log.d(TAG, "applyHaptic tracker("+mPath.id+"): apply success")
            }
        }
        return isApply
    }

    /**
     * This is the counterpart of applyHaptic: it stops output on the same fixed path, and the
     * result is true whenever the feature was found on an active tracker.
     */
    override fun stopHaptic(): Boolean {
        var isStop=false;
        if (!isActive)
        {
            Log.d(TAG, "stopHaptic tracker("+mPath.id+"): device is not  alive")
            return false;
        }

        mAccessory?.let { dev ->
            var devHaptic: HapticDevice? =
                HapticDevice::class.java.canonicalName?.let {
                    dev.acquireFeature(it) as HapticDevice?
                }
            devHaptic?.let {
                devHaptic!!.stop("/output/haptic");
                isStop=true;
                Log.d(TAG, "applyHaptic tracker("+mPath.id+"): stop success")
            }
        }
        return isStop
    }


    /**
     * The getter is synchronized and hands back the same reused buffer object after clearing and
     * refilling it. A caller must therefore finish reading before the next call, and receives null
     * when tracking is off, the feature is missing or the fill fails.
     */
    @get:Synchronized
    override val motionTrackingBuffer: ByteBuffer? get() {
        var  isSuccess=false;
        if(mInTracking.get())
        {
            mAccessory?.let { dev ->
                var sensorTracking:SensorTracking?
                        =SensorTracking::class.java.canonicalName?.let {
                    dev.acquireFeature(it) as SensorTracking?
                }
                sensorTracking?.let {
                    byteBuffer?.let {
                        it.clear()
                        isSuccess=sensorTracking!!.getByteBuffer(it);
                        if (isSuccess) return it
                    }
                }
            }
        }
        return null
    }


    @Synchronized
    override fun getRawMotionTracking(rawMotionTracking: RawMotionTracking): Boolean {
        return false;
    }

    /**
     * Every pose field is copied from the sensor's reading at mPath.posePath into the caller's
     * object. The result is false when tracking is off, the feature is missing or no pose is
     * available, and in those cases the caller's object is left untouched.
     */
    @Synchronized
    override fun getMotionTracking(motionTracking: MotionTracking): Boolean {
        var isSuccess=false;
        if(mInTracking.get())
        {
            mAccessory?.let { dev ->
                var sensorTracking:SensorTracking?
                        =SensorTracking::class.java.canonicalName?.let {
                    dev.acquireFeature(it) as SensorTracking?
                }
                sensorTracking?.let {
                    it.getMotionTracking(mPath.posePath)?.let {
                        motionTracking.position=it.position
                        motionTracking.orientation=it.orientation
                        motionTracking.linearVelocity=it.linearVelocity
                        motionTracking.angularVelocity=it.angularVelocity
                        motionTracking.linearAcceleration=it.linearAcceleration
                        motionTracking.angularAcceleration=it.angularAcceleration
                        motionTracking.timestamp=it.timestamp
                        motionTracking.spaceLocationFlags=it.spaceLocationFlags
                        motionTracking.spaceVelocityFlags=it.spaceVelocityFlags
                        isSuccess=true
                        return@let
                    }
                }
            }
        }
        return isSuccess
    }

    /**
     * The raw extended data is copied into extentionByteBuffer, and flip makes the written bytes
     * readable from position 0 before the buffer is returned. With debug logging on, the bytes are
     * also parsed as a RawTrackerExtendedData table, whose first exData byte is logged as a size
     * and whose following bytes are logged as data entries.
     */
    @Synchronized
    override fun getTrackerExDataBuffer(): ByteBuffer? {
        var  isSuccess=false;
        if (mExtentionActive.get()) {
            mExtention?.let {
                extentionByteBuffer?.let {
                    it.clear()
                    isSuccess=mExtention!!.getRawBuffer(it);
                    if (isSuccess)
                    {
                        it.flip();


                        if (mEnableDebugLog)
                        {
                            var rawExData: RawTrackerExtendedData=RawTrackerExtendedData.getRootAsRawTrackerExtendedData(it)
                            if (rawExData.exDataLength() >0)
                            {
                                Log.d(TAG, "getTrackerExDataBuffer ("+mPath.id+"): size = "+ rawExData.exData(0).toInt());
                                if (rawExData.exDataLength() >1 && rawExData.exData(0)!=0.toByte())
                                {
                                    for (i in 1 until rawExData.exDataLength())
                                    {
                                        Log.d(TAG, "getTrackerExDataBuffer ("+mPath.id+"): data("+(i-1)+") = "+ rawExData.exData(i).toInt());
                                        if (i==rawExData.exData(i).toInt()) return it
                                    }
                                }
                            }
                        }

                        return it;
                    }
                }
            }
        }

        return null
    }

    @Synchronized
    override fun getRawTrackerExData(rawTrackerExData: RawTrackerExtendedData): Boolean {
        return false;
    }

    /**
     * The fill uses the separate temporary buffer, which is parsed as a flatbuffer and converted
     * into the caller's object. A conversion exception gives false. In the debug log, exData [2,
     * 10, 20, 30] logs size 2, data(0)=10 and data(1)=20, then returns at i=2 without logging 30.
     */
    @Synchronized
    override fun getTrackerExData(trackerExData: TrackerExtendedData): Boolean {
        var  isSuccess=false;
        if (mExtentionActive.get()) {
            mExtention?.let {
                extentionTmpByteBuffer?.let {
                    it.clear()
                    isSuccess=mExtention!!.getRawBuffer(it);
                    if (isSuccess)
                    {
                        it.flip();
                        var rawExData: RawTrackerExtendedData=RawTrackerExtendedData.getRootAsRawTrackerExtendedData(it)
                        try {
                          rawExData.convertTo(trackerExData)
                          if (mEnableDebugLog && trackerExData.exData.size >0)
                          {
                              Log.d(TAG, "getTrackerExData ("+mPath.id+"): size = "+ trackerExData.exData[0].toInt());
                              if ( trackerExData.exData.size >1 && trackerExData.exData[0] !=0.toByte())
                              {
                                  for (i in 1 until trackerExData.exData.size)
                                  {
                                      Log.d(TAG, "getTrackerExData ("+mPath.id+"): data("+(i-1)+") = "+ trackerExData.exData[i].toInt());
                                      if (i== trackerExData.exData[0].toInt()) return true
                                  }
                              }
                          }
                        } catch (exception: Exception) {
                            exception.printStackTrace()
                            return false
                        }
                        return true;
                    }
                }
            }
        }
        return false
    }


    /**
     * The device type is mapped to an input path prefix, and prefixes equal to the literal
     * "unkown" are skipped. The state is read from prefix plus "/click". Unlike the touch, value
     * and axis readers, this one does not require the returned state to be active.
     */
    override fun getClickState(
        inputDev: InputDevice.Type,
        state: InputDevice.BooleanState
    ): Boolean {
        if (isActive && mInputStreaming.get() ) {
            var inputSource: InputSource? =
                InputSource::class.java.canonicalName?.let {
                    mAccessory?.acquireFeature(it) as InputSource?
                }
            inputSource?.let {
                Log.d(TAG, "getClickState ("+mPath.id+"): InputDevice = "+ inputDev.name);
                var xrInput:String = XRTrackerInput.mapingDevType(inputDev);
                if (!"unkown".equals(xrInput)){
                    inputSource!!.get(xrInput+"/click")?.let {
                        try {
                            if (it is XrStateBoolean)
                            {
                                state.value=it.value;
                                state.timestamp=it.timestamp;
                                return true
                            } else {
                                Log.d(TAG, "getClickState ("+mPath.id+"): InputDevice = "+ inputDev.name+ " stateGet not match");
                            }

                        }catch (e:Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
        return false
    }

    /**
     * The state is read from prefix plus "/touch" and copied only if it is a boolean state that is
     * currently active. A wrong state type is logged, and false is returned.
     */
    override fun getTouchState(
        inputDev: InputDevice.Type,
        state: InputDevice.BooleanState
    ): Boolean {
        if (isActive && mInputStreaming.get() ) {
            var inputSource: InputSource? =
                InputSource::class.java.canonicalName?.let {
                    mAccessory?.acquireFeature(it) as InputSource?
                }
            inputSource?.let {
                Log.d(TAG, "getTouchState ("+mPath.id+"): InputDevice = "+ inputDev.name);
                var xrInput:String = XRTrackerInput.mapingDevType(inputDev);
                if (!"unkown".equals(xrInput)){
                    inputSource!!.get(xrInput+"/touch")?.also {
                        try {
                            if (it is XrStateBoolean)
                            {
                                if(it.isActive) {
                                    state.value=it.value;
                                    state.timestamp=it.timestamp;
                                    return true
                                }

                            } else {
                                Log.d(TAG, "getTouchState ("+mPath.id+"): InputDevice = "+ inputDev.name+ " stateGet not match");
                            }

                        }catch (e:Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
        return false
    }

    /**
     * The state is read from prefix plus "/value" and copied only if it is an active float state.
     */
    override fun getValueState(inputDev: InputDevice.Type, state: InputDevice.FloatState): Boolean {
        if (isActive && mInputStreaming.get() ) {
            var inputSource: InputSource? =
                InputSource::class.java.canonicalName?.let {
                    mAccessory?.acquireFeature(it) as InputSource?
                }
            inputSource?.let {
                Log.d(TAG, "getValueState ("+mPath.id+"): InputDevice = "+ inputDev.name);
                var xrInput:String = XRTrackerInput.mapingDevType(inputDev);
                if (!"unkown".equals(xrInput)){
                    inputSource!!.get(xrInput+"/value")?.also {
                        try {
                            if (it is XrStateFloat)
                            {
                                if(it.isActive) {
                                    state.value=it.value;
                                    state.timestamp=it.timestamp;
                                    return true
                                }

                            } else {
                                Log.d(TAG, "getValueState ("+mPath.id+"): InputDevice = "+ inputDev.name+ " stateGet not match");
                            }

                        }catch (e:Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
        return false
    }

    /**
     * This reads the same "/value" suffix as getValueState, and the type of the returned state
     * decides which reader succeeds. Only an active XrStateVector2f is copied here.
     */
    override fun getAxisState(
        inputDev: InputDevice.Type,
        state: InputDevice.Vector2fState
    ): Boolean {

        if (isActive && mInputStreaming.get() ) {
            var inputSource: InputSource? =
                InputSource::class.java.canonicalName?.let {
                    mAccessory?.acquireFeature(it) as InputSource?
                }
            inputSource?.let {
                Log.d(TAG, "getAxisState ("+mPath.id+"): InputDevice = "+ inputDev.name);
                var xrInput:String = XRTrackerInput.mapingDevType(inputDev);
                if (!"unkown".equals(xrInput)){
                    inputSource!!.get(xrInput+"/value")?.also {
                        try {
                            if (it is XrStateVector2f)
                            {
                                if(it.isActive) {
                                    state.value=it.value;
                                    state.timestamp=it.timestamp;
                                    return true
                                }

                            } else {
                                Log.d(TAG, "getAxisState ("+mPath.id+"): InputDevice = "+ inputDev.name+ " stateGet not match");
                            }

                        }catch (e:Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }

        return false
    }

    /**
     * This returns the last value published on the state link, or true if none has arrived. It is
     * not gated by isActive.
     */
    override fun is6DofPose(): Boolean {
        return mIs6DofPose;
    }


}
