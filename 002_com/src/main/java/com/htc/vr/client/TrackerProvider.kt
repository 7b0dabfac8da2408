/*
 * Mirrors, on the client side, the tracker devices of a remote tracker manager service reached
 * over Binder. start() registers a client token and subscribes to two event links, whose flows are
 * collected on a main-thread coroutine scope. It then creates a RemoteTracker for each tracker the
 * service already lists; later add, remove and interaction-info events keep the tracker map and
 * the listener in step. Query methods read mTrackers and return neutral defaults when the provider
 * is not started or the tracker is absent or inactive. close(), also reached when the service
 * binder dies, closes the links, releases the service connection and unlinks the death recipient.
 */
package com.htc.vr.client

import android.content.res.AssetFileDescriptor
import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.os.RemoteException
import com.htc.vr.Haptic
import com.htc.vr.InputDevice
import com.htc.vr.InputDevice.BooleanState
import com.htc.vr.InputDevice.FloatState
import com.htc.vr.InputDevice.Vector2fState
import com.htc.vr.Quaternion
import com.htc.vr.Tracker
import com.htc.vr.Vector3
import com.htc.vr.client.tracker.AbstractTrackerProvider
import com.htc.vr.core.EventLink
import com.htc.vr.core.ITrackerManager
import com.htc.vr.core.Logger
import com.htc.vr.core.StateLink
import com.htc.vr.core.TrackerInfo
import com.htc.vr.core.TrackerInteractionInfo
import com.htc.vr.core.TrackerProviderInfo
import com.htc.vr.core.VRClientProfile
import com.htc.vr.core.device.toBundle
import com.htc.vr.core.jni.SharedMemory
import java.nio.ByteBuffer
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * mService is the remote manager; mReleaseService is invoked once per close() to release whatever
 * connection supplied mService. As a DeathRecipient, the provider learns of the service process
 * dying through binderDied().
 */
class TrackerProvider(
    private val mService: ITrackerManager,
    private val mReleaseService: () -> Unit
) : AbstractTrackerProvider(), IBinder.DeathRecipient {
    private val TAG = "[${javaClass.simpleName}]"

    override fun isAccessory() = false

    /**
     * Local Binder used as the client identity token; every service call passes it so the service
     * can tell this client's registration, links and trackers apart.
     */
    private val mClient = Binder()
    /**
     * Client profile sent to the service at registration, converted with toBundle() inside
     * start().
     */
    private val mClientConfig =
        VRClientProfile(
            5003000,
            "5.3.0-u26",
            0x3
    )

    /**
     * Completed once, when the service binder dies, so callers can wait on or chain off service
     * death.
     */
    val died = CompletableFuture<Unit>()
    /**
     * Volatile because start/stop set it while the query methods read it, possibly from other
     * threads.
     */
    @Volatile
    private var mStarted: Boolean = false
    /**
     * Completed in init and in close(), and replaced with a fresh, incomplete future on each
     * successful start(), so it reads as done whenever the provider is not running.
     */
    private var mStopped = CompletableFuture<Unit>()
    /**
     * Per-client event link; the previous link is closed before it is replaced in start(), and
     * both links are closed and nulled in close().
     */
    private var mEventLink: EventLink? = null
    private var mManagerEventLink: EventLink? = null
    /**
     * All event collection and event handling run on the main dispatcher, so map updates from
     * events are serialized with other main-thread work.
     */
    internal val mScope: CoroutineScope = CoroutineScope(Dispatchers.Main)
    internal var mListener: RemoteTracker.Listener? = null
    var mBraceketProviderInfo = TrackerProviderInfo()
        private set

    /**
     * Registers for death notification right away, so service death is caught even before start().
     */
    init {
        Logger.i("$TAG initialize, v4 interaction, ${this@TrackerProvider}")
        mService.asBinder().linkToDeath(this, 0)
        mStopped.complete(Unit)
    }

    /**
     * Recursively logs a bundle: nested bundles are descended into and only leaf values are
     * printed, each under its own key without the parent key.
     */
    @Suppress("UNCHECKED_CAST")
    private fun dumpBunde(bundle: Bundle){
        var key = ""
        for(k in bundle.keySet()){
            key = k
            if(bundle.get(k) is Bundle)
                dumpBunde(bundle.get(k) as Bundle)
            else
                Logger.i("$TAG $key = ${bundle.get(k)}")
        }
    }


    /**
     * Synchronized so concurrent death notifications run close() one after another; died is
     * completed before close() so waiters are released even if teardown throws.
     */
    @Synchronized override fun binderDied() {
        Logger.i("$TAG binderDied, detect death of service: $mService")
        died.complete(Unit)
        close()
    }
    /**
     * Builds a RemoteTrackerImpl from the tracker's shared-memory buffer and state link. Returns
     * null when the service gives no shared memory or no state link for info.id; the tracker
     * receives the current mListener, so it must be called after start() sets the listener.
     */
    internal fun createTracker(info: TrackerInfo): RemoteTracker? {
        var tracker: RemoteTracker? = null
        val bufPfd = mService.getSharedMemory(mClient, info.id)
        if (bufPfd != null) {
            val bufShm = SharedMemory.from(bufPfd)
            // The raw state link is wrapped in a local StateLink; when the service returns null,
            // the wrapper stays null and no tracker is created.
            val stateLink = mService.getStateLink(mClient, info.id)
            val stateLinkForTracker = stateLink?.let {
                StateLink().link(stateLink)
            }
            stateLinkForTracker?.let {
                tracker = RemoteTrackerImpl(this@TrackerProvider, info, bufShm, stateLinkForTracker, mListener)
            }
        }
        return tracker
    }

    /**
     * check() throws IllegalStateException when already started. Returns false without side
     * effects beyond mListener when registration is refused; on RemoteException it logs, runs
     * cleanup() and returns false, leaving mStarted false.
     */
    override fun start(listener: RemoteTracker.Listener?): Boolean {
        Logger.i("$TAG start()")
        check(!mStarted)

        try {
            mListener = listener

            // Registration must succeed before any link or tracker query, since all later calls
            // identify the client by mClient.
            val started = mService.register(mClient, mClientConfig.toBundle())
            Logger.i("$TAG start() result: $started")

            if (started) {
                // obtain the tracker manager event and set Event Handler
                mService.getManagerEventLink(mClient)?.let {
                    // Closing any earlier manager link first keeps only one collector live across
                    // repeated start() calls.
                    mManagerEventLink?.close()
                    val managerEventLink = EventLink().link(it).also {
                        mManagerEventLink = it
                    }
                    if (managerEventLink != null) {
                        mScope.launch {
                            // Any event on the manager link, whatever its code, marks all trackers
                            // unavailable and stops them; trackers stay in the map, unlike the
                            // remove path.
                            managerEventLink.eventFlow().collect {
                                // Each event is handled in its own coroutine so collection of the
                                // flow is not held up by handling.
                                mScope.launch {
                                    // every tracker becomes unavailable
                                    mTrackers.forEach { trackerTypeId: Int, device: RemoteTracker ->
                                        mListener?.onUnavailable(trackerTypeId)
                                        device.stop()
                                    }
                                }
                            }
                        }
                    }
                }

                // obtain event_link and set EventHandler
                mService.getEventLink(mClient)?.let {
                    mEventLink?.close()
                    val eventLink = EventLink().link(it).also {
                        mEventLink = it
                    }
                    if (eventLink != null) {
                        mScope.launch {
                            eventLink.eventFlow().collect { event ->
                                mScope.launch {
                                    // Read once up front for logging and for the remove and update
                                    // branches; null when the event carries no data bundle.
                                    val eventTrackerId = event.data?.getInt("trackerId")
                                    when (event.code) {
                                        // The created tracker is not used here, so whatever makes
                                        // it reachable in mTrackers happens outside this handler;
                                        // a null result is silent.
                                        Tracker.EVENT_ADD_TRACKERDEVICE -> {
                                            event.data?.let {
                                                val trackerId = it.getInt("trackerId")
                                                Logger.i("$TAG EventLink, ADD_TRACKERDEVICE, " +
                                                        "New tracker device is coming: TrackerId_$trackerId")

                                                // A failing service call or tracker creation is
                                                // logged and does not end further event handling.
                                                try {
                                                    // retrieve rawInfo, then get tracker from parameter.
                                                    val trackerInfo = TrackerInfo.from(mService.getTrackerInfo(mClient, trackerId))
                                                    // Failures here are caught per event, so one bad
                                                    // tracker id does not stop the collector from
                                                    // handling later events.
                                                    createTracker(trackerInfo)
                                                } catch (e: Exception) {
                                                    Logger.e("$TAG EventLink, ADD_TRACKERDEVICE, TrackerId_$trackerId failed: $e")
                                                }
                                            }
                                        }
                                        // Expects trackerId in the event data. Only active
                                        // trackers get stop() and the onUnavailable callback, but
                                        // every matching tracker is closed and removed from the
                                        // map; unknown ids are ignored.
                                        Tracker.EVENT_REMOVE_TRACKERDEVICE -> {
                                            Logger.i("$TAG EventLink, REMOVE_TRACKERDEVICE, " +
                                                    "Tracker device is deleting: TrackerId_$eventTrackerId")

                                            val tracker = mTrackers[eventTrackerId!!]
                                            if (tracker != null) {
                                                if (tracker.isActive) {
                                                    tracker.stop()
                                                    mListener?.onUnavailable(eventTrackerId)
                                                }
                                                tracker.close()
                                                mTrackers.remove(eventTrackerId)
                                            }
                                        }
                                        // Listener is told only for trackers that exist and are
                                        // active; others get no callback.
                                        Tracker.EVENT_UPDATE_INTERACTION_INFO -> {
                                            Logger.i("$TAG EventLink, EVENT_UPDATE_INTERACTION_INFO, " +
                                                    "TrackerId_$eventTrackerId")
                                            val tracker = mTrackers[eventTrackerId!!]
                                            if (tracker != null && tracker.isActive) {
                                                mListener?.onUpdateInteractionInfo(eventTrackerId)
                                            }
                                        }
                                        else -> {
                                            Logger.w("$TAG TrackerId_$eventTrackerId, Unknown event is ${event.code}")
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // create device by discovered trackers.
                mBraceketProviderInfo = TrackerProviderInfo.from(mService.getProviderInfo(mClient))
                Logger.d("$TAG start() Tracker Provider Info: $mBraceketProviderInfo")

                // Seeds trackers already known to the service. A RemoteException here aborts
                // start(), and mStarted stays false.
                val devices = mService.getTrackerList(mClient)
                Logger.d("$TAG start() current tracker device set: ${devices.toSet()}")
                for (trackerId in devices) {
                    val trackerInfo = TrackerInfo.from(mService.getTrackerInfo(mClient, trackerId))
                    Logger.d("$TAG start() create remote Tracker(id_$trackerId) with obtained TrackerInfo")
                    createTracker(trackerInfo)
                }

                // A new incomplete future marks the running period; close() completes it.
                mStopped = CompletableFuture<Unit>()
                // Set last, so the query methods only report started once links and initial
                // trackers are in place.
                mStarted = true
            }

            return started
        } catch (e: RemoteException) {
            Logger.e("$TAG start() failed", e)
            cleanup()
        }
        return false
    }

    private fun cleanup() {
    }


    /**
     * check() throws if not started. Active trackers get onUnavailable before stop(), then every
     * tracker is closed and the map cleared. The listener is dropped before unregistering, so
     * later events reach no callback. mStarted is reset even when unregister throws
     * RemoteException.
     */
    override fun stop() {
        Logger.i("$TAG stop +++")
        check(mStarted)

        try {
            // unregister remote tracker manager, and fire the tracker callback
            mTrackers.forEach { trackerTypeId: Int, remoteTracker: RemoteTracker ->  
                if (remoteTracker.isActive) {
                    mListener?.onUnavailable(trackerTypeId)
                    remoteTracker.stop()
                }
                remoteTracker.close()
            }
            mTrackers.clear()
            mListener = null
            mService.unregister(mClient)
        } catch (e: RemoteException) {
            Logger.e("$TAG stop failed", e)
        }
        cleanup()
        Logger.i("$TAG stop ---")
        mStarted = false
    }

    /**
     * Returns the service's model descriptor only for an existing, active tracker; null otherwise
     * or on RemoteException.
     */
    override fun loadModel(trackerId: Int): AssetFileDescriptor? {
        try {
            val tracker = mTrackers[trackerId]
            if (tracker != null && tracker.isActive) {
                return mService.loadModel(mClient, trackerId)
            }
        } catch (e: RemoteException) {
            Logger.e("$TAG loadModel failed", e)
        }
        return null
    }

    /**
     * An empty name from the service is treated like failure: the method returns "" in every
     * non-success case.
     */
    override fun loadModelName(trackerId: Int): String {
        try {
            val tracker = mTrackers[trackerId]
            if (tracker != null && tracker.isActive) {
                val name = mService.loadModelName(mClient, trackerId)
                if (name.isNotEmpty()) {
                    return name
                }
            }
        } catch (e: RemoteException) {
            Logger.e("$TAG loadModelName failed", e)
        }
        return ""
    }

    /**
     * Default returned for missing or inactive trackers and on RemoteException: visible 0,
     * buttonAsTrigger 0, identity translation and rotation.
     */
    override fun loadInteractionInfo(trackerId: Int): TrackerInteractionInfo {
        val info = TrackerInteractionInfo()
        info.visible = 0
        info.buttonAsTrigger = 0
        info.translation = Vector3.identity
        info.quaternion = Quaternion.identity
        try {
            val tracker = mTrackers[trackerId]
            if (tracker != null && tracker.isActive) {
                val bundle = mService.loadInteractionInfo(mClient, trackerId)
                return TrackerInteractionInfo.from(bundle)
            }
        } catch (e: RemoteException) {
            Logger.e("$TAG loadInteractionInfo failed", e)
        }
        return info
    }

    /**
     * Re-reads tracker info from the service and returns its serial number, or "" when the service
     * returns none. A local tracker whose serial differs is overwritten in place. RemoteException
     * is not caught here and propagates to the caller.
     */
    override fun updateTrackerSerialNumber(trackerId: Int): String {
        val trackerInfo = mService.getTrackerInfo(mClient, trackerId) ?: return ""
        val info: TrackerInfo = TrackerInfo.from(trackerInfo)
        val tracker = mTrackers[trackerId]
        if (tracker != null && tracker.info.configInfo.serialNumber != info.configInfo.serialNumber) {
            Logger.i("$TAG updateTrackerSerialNumber, id($trackerId), devConfigInfoSN(${tracker.info.configInfo.serialNumber}) -> ${info.configInfo.serialNumber}")
            // Assign the serial number received from provider
            tracker.info.configInfo.serialNumber = info.configInfo.serialNumber
        }
        return info.configInfo.serialNumber
    }

    /**
     * Only logs the serial number currently reported by the service; nothing is stored.
     */
    override fun checkProviderTrackerInfo(trackerId: Int) {
        val trackerInfo = mService.getTrackerInfo(mClient, trackerId)
        val info: TrackerInfo = TrackerInfo.from(trackerInfo)
        Logger.i("$TAG checkProviderTrackerInfo, id($trackerId), configInfoSN(${info.configInfo.serialNumber})")
    }

    /**
     * Logs and returns the tracker's own info object for active trackers, so changes made by
     * updateTrackerSerialNumber show up here.
     */
    override fun getTrackerInfo(trackerId: Int): TrackerInfo? {
        val tracker = mTrackers[trackerId]
        if (tracker != null && tracker.isActive) {
            Logger.i("$TAG get" + tracker.info)
            return tracker.info
        } else
            return null
    }

    override fun getCapabilities(trackerId: Int): Tracker.Capabilities? {
        Logger.i("$TAG getCapabilities $trackerId $mStarted")
        if (!mStarted) {
            return null
        }
        try {
            val tracker = mTrackers[trackerId]
            if (tracker != null && tracker.isActive) {
                return tracker.capabilities
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * -1f means unknown: not started, no such or inactive tracker, no battery state, or an
     * exception while reading it.
     */
    override fun getBatteryLevel(trackerId: Int): Float {
        Logger.i("$TAG getBatteryLevel $trackerId $mStarted")
        if (!mStarted) {
            return -1f
        }
        var level = -1f
        try {
            val tracker = mTrackers[trackerId]
            if (tracker != null && tracker.isActive) {
                val battery = tracker.battery
                battery?.let { 
                    level = it.level
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return level
    }

    override fun isTrackerConnected(trackerId: Int): Boolean {
        if (!mStarted) {
            return false
        }

        val tracker = mTrackers[trackerId]
        if (tracker != null && tracker.isActive) {
            return true
        }

        return false
    }

    /**
     * Returns mTrackers itself, so callers see the same map that events and stop() modify.
     */
    override fun getTrackers(): Map<Int, RemoteTracker> {
        return mTrackers
    }

    /**
     * A state read with timestamp 0 counts as never reported and yields false, even if its value
     * is true.
     */
    override fun getInputButtonState(trackerId: Int, inputId: InputDevice.Type): Boolean {
        if (!mStarted) {
            return false
        }
        val tracker = mTrackers[trackerId]
        if (tracker != null && tracker.isActive) {
            val clickState = BooleanState()
            if (tracker.getClickState(inputId, clickState) && clickState.timestamp > 0) {
                return clickState.value
            }
        }
        return false
    }

    override fun getInpuTouchState(trackerId: Int, inputId: InputDevice.Type): Boolean {
        if (!mStarted) {
            return false
        }
        val tracker = mTrackers[trackerId]
        if (tracker != null && tracker.isActive) {
            val touchState = BooleanState()
            if (tracker.getTouchState(inputId, touchState) && touchState.timestamp > 0) {
                return touchState.value
            }
        }
        return false
    }

    /**
     * Value inputs are tried before Axis inputs. A Value input yields a one-element array, for
     * example [0.7]; an Axis input yields [x, y], for example [0.1, -0.5]. null when neither
     * capability lists the input or the state read fails.
     */
    override fun getInpuAnalogAxis(trackerId: Int, inputId: InputDevice.Type): FloatArray? {
        if (!mStarted) {
            return null
        }
        val tracker = mTrackers[trackerId]
        if (tracker != null && tracker.isActive) {
            if (tracker.inputCapability[InputDevice.Action.Value]?.contains(inputId) == true) {
                val state = FloatState()
                if (tracker.getValueState(inputId, state)) {
                    return floatArrayOf(state.value)
                }
            } else if (tracker.inputCapability[InputDevice.Action.Axis]?.contains(inputId) == true) {
                val axisState = Vector2fState()
                if (tracker.getAxisState(inputId, axisState)) {
                    return floatArrayOf(axisState.value.x, axisState.value.y)
                }
            }
        }
        return null
    }

    /**
     * The same Value-then-Axis order as getInpuAnalogAxis, so both methods classify an input
     * listed under both actions as Value.
     */
    override fun getInputAnalogType(trackerId: Int, inputId: InputDevice.Type): InputDevice.Action? {
        if (!mStarted) {
            return null
        }
        val tracker = mTrackers[trackerId]
        if (tracker != null && tracker.isActive) {
            val valueInputs = tracker.inputCapability[InputDevice.Action.Value]
            // Value is checked before Axis, as in getInpuAnalogAxis.
            if (valueInputs?.contains(inputId) == true) {
                return InputDevice.Action.Value
            } else if (tracker.inputCapability[InputDevice.Action.Axis]?.contains(inputId) == true) {
                return InputDevice.Action.Axis
            }
        }
        return null
    }

    override fun getTrackerRole(trackerId: Int): Tracker.Role? {
        if (!mStarted) {
            return null
        }
        val tracker = mTrackers[trackerId]
        if (tracker != null && tracker.isActive) {
            return tracker.role
        }
        return null
    }

    /**
     * Unlike the query methods, check() throws when not started. The service call is made only for
     * active trackers whose capabilities report haptic vibration support; otherwise the result is
     * false.
     */
    override fun applyHaptic(trackerId: Int, hapticInfo: Haptic.Info): Boolean {
        check(mStarted)
        try {
            val tracker = mTrackers[trackerId]
            if (tracker != null && tracker.isActive) {
                val capability = tracker.capabilities
                if (capability?.supportsHapticVibration == true) {
                    Logger.i(
                        "$TAG Tracker $trackerId, duration(${hapticInfo.duration}), "
                                + "freq(${hapticInfo.frequency}), ampl(${hapticInfo.amplitude})");
                    return mService.applyHaptic(mClient, trackerId, true, hapticInfo.toBundle())
                } else {
                    Logger.i("$TAG Tracker $trackerId does not support haptic feature.");
                }
            }
        } catch (e: RemoteException) {
            Logger.e("$TAG apply haptic failed", e)
        }
        return false
    }

    override fun stopHaptic(trackerId: Int): Boolean {
        check(mStarted)
        try {
            val tracker = mTrackers[trackerId]
            if (tracker != null && tracker.isActive) {
                val capability = tracker.capabilities
                if (capability?.supportsHapticVibration == true) {
                    // Stopping sends the flag false together with a default Haptic.Info bundle.
                    return mService.applyHaptic(mClient, trackerId, false, Haptic.Info().toBundle())
                }
            }
        } catch (e: RemoteException) {
            Logger.e("$TAG stop haptic failed", e)
        }
        return false
    }

    /**
     * The buffer comes straight from the tracker; null when not started, missing or inactive, or
     * when reading it throws.
     */
    override fun getExDataBuffer(trackerId: Int): ByteBuffer?  {
        if (!mStarted) {
            return null
        }
        try {
            val tracker = mTrackers[trackerId]
            if (tracker != null && tracker.isActive) {
                return tracker.getTrackerExDataBuffer()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    override fun getPoseBuffer(trackerId: Int): ByteBuffer? {
        if (!mStarted) {
            return null
        }
        try {
            val tracker = mTrackers[trackerId]
            if (tracker != null && tracker.isActive) {
                return tracker.motionTrackingBuffer
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Defaults to true for missing or inactive trackers, unlike most queries here, which default
     * to the negative answer.
     */
    override fun is6DofPose(trackerId: Int): Boolean {
        val tracker = mTrackers[trackerId]
        if (tracker != null && tracker.isActive) {
            return tracker.is6DofPose()
        }
        return true
    }

    /**
     * Link closing is queued on the main scope and runs later, while the rest of this method runs
     * at once on the calling thread. mReleaseService runs before trackers are handed to
     * CloseTrackerFunction, and the death recipient is unlinked last.
     */
    override fun close() {
        Logger.i("$TAG close")
        // Links are closed and nulled on the same scope whose coroutines collect them.
        mScope.launch {
            mManagerEventLink?.close()
            mManagerEventLink = null

            mEventLink?.close()
            mEventLink = null
        }
        mStopped.complete(Unit)

        // release service connection.
        mReleaseService()

        mTrackers.forEach {
            t: Int, u: RemoteTracker -> CloseTrackerFunction(t, u)
        }

        // Pairs with the linkToDeath call in init.
        mService.asBinder().unlinkToDeath(this, 0)
    }
}
