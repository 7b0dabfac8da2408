/*
 * Connects a client to a remote hand-tracking service over Binder and turns the frames it
 * publishes in shared memory into hand data. Construction links to the service's death, fetches
 * two state links and starts coroutines on the main thread; these forward hand availability,
 * model-name and abnormal events to one AvailableListener. start() maps the shared memory and
 * opens a lock-free ring reader; the getTracking, getTrackingXR and getBuffer readers may only be
 * called between start() and stop(). The stopped future is handed to every read, and syncLastOne
 * guards the shared memory while it is being closed.
 */
package com.htc.vr.client

import android.content.res.AssetFileDescriptor
import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.os.RemoteException
import com.htc.vr.MotionTracking
import com.htc.vr.Quaternion
import com.htc.vr.Vector3
import com.htc.vr.core.EventLink
import com.htc.vr.core.IVRHandTrackerManager
import com.htc.vr.core.JointPoseXR
import com.htc.vr.core.Logger
import com.htc.vr.core.StateLink
import com.htc.vr.core.VRClientProfile
import com.htc.vr.core.jni.LockFreeRingBuffer
import com.htc.vr.core.jni.SharedBuffer
import com.htc.vr.core.jni.SharedMemory
import com.htc.vr.core.stateFlow
import com.htc.vr.ext.fromBundle
import com.htc.vr.fbs.RawHand
import com.htc.vr.fbs.RawHandDirect
import com.htc.vr.fbs.RawHandHold
import com.htc.vr.fbs.RawHandTracking
import com.htc.vr.fbs.RawHandXRacking
import com.htc.vr.fbs.RawJoint
import com.htc.vr.fbs.RawJointDirect
import com.htc.vr.fbs.RawPinch
import com.htc.vr.fbs.convertTo
import com.htc.vr.hand.FingerType
import com.htc.vr.hand.Hand
import com.htc.vr.hand.HandHoldObjectType
import com.htc.vr.hand.HandHoldRoleType
import com.htc.vr.hand.HandHoldState
import com.htc.vr.hand.HandPinchState
import com.htc.vr.hand.HandSkeleton
import com.htc.vr.hand.HandTracking
import com.htc.vr.hand.JointName
import com.htc.vr.hand.JointPose
import com.htc.vr.hand.tracker.Configuration
import com.htc.vr.hand.tracker.Configuration.JointAttribute
import com.htc.vr.hand.tracker.Configuration.ValidFiled
import com.htc.vr.hand.tracker.ModelInfo
import java.nio.ByteBuffer
import java.util.NoSuchElementException
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

/**
 * Owns one client session with the service; mReleaseService is called once from close() to let the
 * caller drop its service binding.
 */
class VRHandTracking(
    private val mService: IVRHandTrackerManager,
    private val mReleaseService: () -> Unit
) : AutoCloseable, IBinder.DeathRecipient {

    internal val TAG = "[${javaClass.simpleName}]"

    private val mConfig = VRClientProfile(5003000, "5.3.0-u26", 2)
    /**
     * A plain Binder used only as this client's identity token; every service call passes it, so
     * one instance must live for the whole session.
     */
    private val mClient = Binder()

    /**
     * Every state-flow collector and the closing of the links run on the main dispatcher, so
     * listener callbacks arrive on the main thread.
     */
    internal val mScope = CoroutineScope(Dispatchers.Main)

    /**
     * Returns null until the manager's state link has delivered a model name.
     */
    fun getModelInfo(): ModelInfo? = loadModelInfo()

    /**
     * Fetches the manager-level state link; on success it keeps a ManagerData view of it and
     * reports every model-name emission to the listener as onModelChanged.
     */
    private fun acquireStateLinkFromMgr(): StateLink? {
        Logger.d("$TAG get getInfoFromMgr")
        val bundle = mService.getInfoFromMgr(mClient, mConfig.toBundle())
        val stateLink = bundle?.let { StateLink().link(it) }
        if (null != stateLink) {
            val dataMgr = ManagerData(stateLink)
            mDataMgr = dataMgr
            mScope.launch {
                stateFlow(dataMgr::modelName).collect {
                    mAvailableListener?.onModelChanged()
                }
            }
        } else {
            Logger.d("$TAG get getInfoFromMgr failed.")
        }
        return stateLink
    }

    /**
     * Fetches the component state link and builds a ComponentData from it: joint support,
     * configuration and pinch threshold first, then collectors for the shown and per-hand active
     * flags.
     */
    internal fun acquireStateLink(): StateLink? {
        val bundle = mService.getStateLink(mClient, mConfig.toBundle())
        val stateLink = bundle?.let { StateLink().link(it) }
        if (null != stateLink) {
            val d = ComponentData(stateLink)
            // A supportedJoint bundle takes precedence; the whole configuration bundle is read
            // only when that key is absent.
            stateLink["supportedJoint"]?.also { js ->
                d.configuration.supportedJoint = mutableMapOf<JointName, JointAttribute>().also { __js ->
                    if (js is Bundle) {
                        for (each in js.keySet()) {
                            // JointName.valueOf throws IllegalArgumentException on an unknown key;
                            // nothing here catches it, so it leaves acquireStateLink and also the
                            // constructor.
                            val key = JointName.valueOf(each)
                            // each bit of the value marks one valid field
                            val vf = js.getInt(each).let { i ->
                                mutableListOf<ValidFiled>().apply {
                                    for (p in ValidFiled.values()) {
                                        // Example: an int of 5 has bits 0 and 2 set, so the
                                        // ValidFiled entries with value 0 and 2 are added and
                                        // every other one is skipped.
                                        val field = 1 shl p.value
                                        if (i and field == field) {
                                            add(p)
                                        }
                                    }
                                }.toTypedArray()
                            }
                            __js.put(key, JointAttribute(vf))
                        }
                    }
                }
            } ?: run {
                // A bundle that fails to parse is only logged, and d keeps its default
                // Configuration.
                runCatching {
                    stateLink["configuration"]?.also { conf ->
                        if (conf is Bundle) {
                            d.configuration = Configuration.fromBundle(conf)
                        }
                    }
                }.onFailure { t ->
                    Logger.e(t.message.toString(), t)
                }
            }

            // The threshold comes from the configuration if it has one, else from a Float under
            // pinchStrengthThreshold, else 0.7f; a value of any other type is ignored.
            if (d.configuration.pinchStrengthThreshold == null) {
                stateLink["pinchStrengthThreshold"]?.also { thres ->
                    if (thres is Float) {
                        d.configuration.pinchStrengthThreshold = thres
                    }
                }
            }
            d.configuration.pinchStrengthThreshold = d.configuration.pinchStrengthThreshold ?: 0.7f

            // mData is assigned before the collectors start, so isActive and configuration() see
            // this state at once.
            mData = d
            Logger.d("$TAG shown = ${d.shown} activeRight = ${d.activeRight}, activeLeft = ${d.activeLeft} xrux")
            Logger.d("$TAG configuration = ${d.configuration}")
            mScope.launch {
                // The overlay's shown state says nothing of either hand; it is only logged.
                com.htc.vr.core.stateFlow(d::shown).collect(AcquireStateLinkShownCollector(this@VRHandTracking))
            }
            mScope.launch {
                // Only Boolean emissions reach the listener; a null state is ignored, and with no
                // listener set the change is dropped, not queued.
                com.htc.vr.core.stateFlow(d::activeLeft).collect {
                    if (it is Boolean) {
                        mAvailableListener?.apply {
                            if (it)
                                onAvailable(Hand.LEFT)
                            else
                                onUnavailable(Hand.LEFT)
                        }
                    }
                }
            }
            mScope.launch {
                com.htc.vr.core.stateFlow(d::activeRight).collect {
                    if (it is Boolean) {
                        mAvailableListener?.apply {
                            if (it)
                                onAvailable(Hand.RIGHT)
                            else
                                onUnavailable(Hand.RIGHT)
                        }
                    }
                }
            }
        } else {
            Logger.d("get stateLink failed.")
        }
        return stateLink
    }

    @Synchronized
    override fun binderDied() {
        Logger.i("detect death of service: $TAG $mService")

        stopped.complete(Unit)
        died.complete(Unit)

        close()
    }

    /**
     * Completed only by binderDied, so a caller can wait on it or chain work onto it to learn that
     * the service process is gone.
     */
    val died = CompletableFuture<Unit>()

    fun configuration(): Configuration? {
        return mData?.configuration
    }

    @Synchronized
    fun start(): Boolean {
        Logger.d("$TAG start($this) +")
        check(!mStarted)
        try {
            if (mService.start(mClient, mConfig.toBundle())) {
                // The state link from construction is reused, and is fetched again only if that
                // attempt returned null.
                if (null == mStateLink) mStateLink = acquireStateLink()
                mSharedMemory = SharedMemory.from(mService.getSharedMemory(mClient))
                val sharedBuffer = mSharedMemory?.let {
                    SharedBuffer.parse(it.mapReadOnly())
                }
                val ringBuffer = sharedBuffer?.let {
                    // Section 0 of the shared buffer holds the tracking ring; mSnapshot is sized
                    // to one ring element so getBuffer can copy a whole frame.
                    LockFreeRingBuffer.parse(it.section(0))
                }
                mReader = ringBuffer?.Reader()
                mSnapshot = ringBuffer?.let { buffer ->
                    ByteBuffer.allocateDirect(buffer.elementSize)
                }

                // The direct ring in section 1 is parsed and kept, but mDirectDataEnabled ends up
                // false in both branches, so getTrackingXR hands every call to
                // getTrackingXR_indirect.
                try {
                    mDirectReader = sharedBuffer?.let {
                        LockFreeRingBuffer.parse(it.section(1))
                    }?.Reader()
                    mDirectDataEnabled = false
                    Logger.i("$TAG DSDirect DISABLED $mDirectDataEnabled $mDirectReader")
                } catch (e: Exception) {
                    mDirectDataEnabled = false
                    Logger.e("$TAG DSDirect $mDirectDataEnabled, ERROR: ${e.message}")
                }

                val eventLink = mService.getEventLink(mClient)
                if (eventLink != null) {
                    // The event link is made once and survives stop(), since cleanup() leaves it
                    // alone; only close() drops it.
                    if (null == mEventLink) mEventLink = EventLink().link(eventLink).also {
                        Logger.d("$TAG start $it")
                    }
                    mEventLink!!.also {
                        // Cancelling the old job keeps at most one collector turning events into
                        // onAbnormal.
                        mEventJob?.cancel()
                        mEventJob = mScope.launch {
                            // The coroutine checks mStarted when it first runs on the main thread;
                            // if the session is not started by then, it collects nothing.
                            if (mStarted) {
                                it.eventFlow().collect {
                                    mAvailableListener?.onAbnormal()
                                }
                            }
                        }
                    }
                }
                mStarted = true
                // A fresh, incomplete future for this session; stop(), binderDied() or init
                // complete it to signal that reads should stop.
                stopped = CompletableFuture()
            }

            Logger.d("$TAG start() -")
            return mStarted
        } catch (e: RemoteException) {
            // A failed remote call closes the whole session, so this instance cannot be started
            // again afterwards.
            close()
            e.printStackTrace()
            Logger.w("$TAG start fail.")
        }

        return false
    }

    /**
     * Throws IllegalStateException unless started; stopped is completed before cleanup() drops the
     * readers, so pending reads end first, and only then is the service told to stop.
     */
    fun stop() {
        Logger.d("$TAG stop() + check if")
        check(mStarted)
        mStarted = false
        try {
            stopped.complete(Unit)
            cleanup()
            mService.stop(mClient)
        } catch (e: RemoteException) {
            // Any failure while stopping escalates to close(), which releases the service as well.
            close()
            e.printStackTrace()
        } catch (e: Exception) {
            close()
            e.printStackTrace()
        }
        Logger.d("$TAG stop() -")
    }

    /**
     * One reusable table object that is pointed at each new frame, so reading a frame creates no
     * new wrapper.
     */
    private val mRawTracking = RawHandTracking()

    /**
     * Fills data in place with the newest frame from the main ring and returns the read's result;
     * a missing reader gives false, and any exception is printed and also gives false.
     */
    fun getTracking(data: HandTracking): Boolean {
        check(mStarted)
        val reader = mReader ?: return false

        // !!! overlay shown still present tracking
        return try {
            reader.tryReadLastUntil(stopped, { buffer ->
                RawHandTracking.getRootAsRawHandTracking(buffer, mRawTracking)
                // The results are written into the caller's HandTracking, reusing its existing
                // skeletons when they are present. The table reads the shared memory itself, so
                // it is converted inside the read.
                mRawTracking.convertTo(data)
            })
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    // XR

    // Direct Shared Data

    private val mRawXracking = RawHandXRacking()

    /**
     * Fills js with the joints of one hand (1 left, 2 right) and returns true only if that hand
     * was in the frame.
     */
    fun getTrackingXR(hand: Int, js: MutableMap<JointName, JointPoseXR>): Boolean {
        if (!mDirectDataEnabled) return getTrackingXR_indirect(hand, js)

        check(mStarted)
        // While an overlay has focus no joints are handed out, and js is left untouched.
        if (FocusControl.overlayShown) return false
        val reader = mDirectReader ?: return false

        // cleanup() nulls the readers and closes the shared memory under this same lock, so
        // holding it keeps the memory mapped for the whole read; mStarted is checked again because
        // stop() may have run before the lock was taken.
        synchronized(syncLastOne) {
            if (!mStarted) {
                Logger.e("$TAG DSD stopped in getTrackingXR in sync")
                return false
            }
            var read = false
            return try {
                // Converted inside the read, while the slot is still checked.
                reader.tryReadLastUntil(stopped, { buffer ->
                    RawHandXRacking.getRootAsRawHandXRacking(buffer, mRawXracking)
                    // read records whether the hand was present, since the read's own result only
                    // says that a frame was read.
                    read = mRawXracking.toJointPoses(hand, js)
                }) && read
            } catch (e: Exception) {
                Logger.e("$TAG DSD Exception get")
                e.printStackTrace()
                false
            }
        }
    }

    // hand: 1 is left, 2 is right
    private fun RawHandXRacking.toJointPoses(
        hand: Int,
        js: MutableMap<JointName, JointPoseXR>
    ): Boolean {
        // Any other hand code, or a frame without the requested hand, ends as false.
        return when (hand) {
            1 -> {
                val uhand = RawHandDirect()
                left(uhand)?.toJointPoses(js)
            }
            2 -> {
                val uhand = RawHandDirect()
                right(uhand)?.toJointPoses(js)
            }
            else -> false
        } ?: false
    }

    private fun RawHandDirect.toJointPoses(js: MutableMap<JointName, JointPoseXR>): Boolean {
        val ujoint = RawJointDirect()

        // lastJointIndex is the last index, not the count: 26 joints give lastJointIndex = 25 and
        // the loop covers 0..25. Any other count rejects the whole hand.
        val lastJointIndex = jointsLength() - 1
        if (lastJointIndex != 25) {
            Logger.w("warning! DSD length $lastJointIndex")
            return false
        }

        // A third mStarted check, this one made inside the read callback itself.
        if (!mStarted) {
            Logger.e("$TAG DSD stopped in toJointPoses")
            return false
        }
        for (i in 0..lastJointIndex) {
            // A missing joint entry throws here; getTrackingXR catches it and returns false.
            joints(ujoint, i)!!.toJointPose().apply {
                js[first] = second
            }
        }
        return true
    }

    private fun RawJointDirect.toJointPose(): Pair<JointName, JointPoseXR> {
        // A name value with no JointName throws NullPointerException, which the caller's catch
        // turns into false.
        val key = JointName.getByValue(name())!!

        val mtu = motionJoints()
        val motionTracking = mtu.convertTo(MotionTracking())
        val radius = radius()

        val xrJoint = JointPoseXR(motionTracking, radius)

        return Pair(key, xrJoint)
    }

    private val mRawTrackingXR = RawHandTracking()

    /**
     * Same contract as getTrackingXR but reads the main tracking ring; when the hand is missing,
     * js can still receive the last known joints even though the result is false.
     */
    fun getTrackingXR_indirect(hand: Int, js: MutableMap<JointName, JointPoseXR>): Boolean {
        check(mStarted)
        if (FocusControl.overlayShown) return false
        val reader = mReader ?: return false

        // fed holds the per-hand result from inside the callback, so the call needs both a
        // successful read and a present hand to return true.
        var fed = false
        return try {
            // Converted inside the read, while the slot is still checked.
            reader.tryReadLastUntil(stopped, { buffer ->
                RawHandTracking.getRootAsRawHandTracking(buffer, mRawTrackingXR)
                fed = mRawTrackingXR.feedXR(hand, js)
            }) && fed
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * The last joints delivered for each hand, replayed when a frame lacks that hand; each starts
     * empty, so a hand never seen adds nothing to js.
     */
    private var mJLeft = mutableMapOf<JointName, JointPoseXR>()
    private var mJRight = mutableMapOf<JointName, JointPoseXR>()

    // hand: 1 is left, 2 is right; a missing hand keeps its last joints with flags 3
    private fun RawHandTracking.feedXR(
        hand: Int,
        js: MutableMap<JointName, JointPoseXR>
    ): Boolean = when (hand) {

        1 -> {
            val uhand = RawHand()
            left(uhand)?.let { handSkeleton ->
                handSkeleton.feedXR(js, timestamp())

                // toMutableMap copies only the map; the JointPoseXR values are the same objects
                // placed in js.
                mJLeft = js.toMutableMap()

                // mLeftTracked and mRightTracked only log changes between tracked and lost. They
                // start true so the first lost frame is logged.
                if (!mLeftTracked) {
                    Logger.d("$TAG xrux L +++ ${mJLeft[JointName.WRIST]?.motionTracking?.timestamp}")
                    mLeftTracked = true
                }
                true
            } ?: let {
                // Because the values are shared, setting the flags also changes the objects the
                // caller got from the last tracked frame.
                mJLeft.forEach { x ->
                    x.value.motionTracking
                        .spaceLocationFlags = 3L
                }
                // toMap(js) puts the stored entries into js, overwriting the matching joints.
                mJLeft.toMap(js)

                if (mLeftTracked) {
                    Logger.d("$TAG xrux L - - ${mJLeft[JointName.WRIST]?.motionTracking?.timestamp}")
                    mLeftTracked = false
                }

                false
            }
        }

        2 -> {
            val uhand = RawHand()
            right(uhand)?.let { handSkeleton ->
                handSkeleton.feedXR(js, timestamp())

                mJRight = js.toMutableMap()

                if (!mRightTracked) {
                    Logger.d("$TAG xrux R +++ ${mJRight[JointName.WRIST]?.motionTracking?.timestamp}")
                    mRightTracked = true
                }
                true
            } ?: let {
                mJRight.forEach { x ->
                    x.value.motionTracking
                        .spaceLocationFlags = 3L
                }
                mJRight.toMap(js)

                if (mRightTracked) {
                    Logger.d("$TAG xrux R - - ${mJRight[JointName.WRIST]?.motionTracking?.timestamp}")
                    mRightTracked = false
                }

                false
            }
        }

        else -> false
    }

    /**
     * Both start true, so the first frame that lacks a hand logs a lost line for it.
     */
    private var mLeftTracked = true
    private var mRightTracked = true

    /**
     * Writes every joint of the hand into js, each stamped with the frame timestamp ts; unlike the
     * direct path, any joint count is accepted, and zero joints writes nothing.
     */
    private fun RawHand.feedXR(js: MutableMap<JointName, JointPoseXR>, ts: Long) {
        val ujoint = RawJoint()

        val lastJointIndex = jointsLength() - 1
        for (i in 0..lastJointIndex) {
            joints(ujoint, i)!!.feedXR(ts).apply {
                js[first] = second
            }
        }
    }

    /**
     * Velocities are zero when the frame omits them, and both acceleration slots are filled with
     * Vector3.identity.
     */
    private fun RawJoint.feedXR(timestamp: Long): Pair<JointName, JointPoseXR> {
        val key = JointName.getByValue(name())!!

        val loc = position().convertTo(Vector3.identity)
        val rot = orientation().convertTo(Quaternion.identity)

        var linVel = Vector3(0f, 0f, 0f)
        var angVel = Vector3(0f, 0f, 0f)

        linearVelocity()?.let { lv -> linVel = lv.convertTo(Vector3.identity) }
        angularVelocity()?.let { av -> angVel = av.convertTo(Vector3.identity) }

        val mt = MotionTracking(
            loc, rot, linVel, angVel,
            Vector3.identity, Vector3.identity,
            timestamp,
            locationFlags(), velocityFlags()
        )

        val radius = radius()

        val xrJoint = JointPoseXR(mt, radius)

        return Pair(key, xrJoint)
    }

    /**
     * Reader over ring section 0, shared by getTracking, getTrackingXR_indirect and getBuffer;
     * null outside a started session.
     */
    private var mReader: LockFreeRingBuffer.Reader? = null

    @Synchronized
    fun getBuffer(): ByteBuffer? {
        check(mStarted)
        val reader = mReader ?: return null
        // !!! overlay shown still present tracking

        return if (reader.tryReadLastUntil(
                stopped,
                { v -> mSnapshot?.also { snapshot -> snapshot.clear(); snapshot.put(v); snapshot.flip() } }
            )) mSnapshot else null
    }

    /**
     * Reports false both before any state link exists and while the service has not set the flag.
     */
    fun isActive(type: Hand): Boolean {
        return when (type) {
            Hand.RIGHT -> mData?.activeRight ?: false
            Hand.LEFT -> mData?.activeLeft ?: false
        }
    }

    /**
     * modelName is read and written through the StateLink delegate.
     */
    internal class ManagerData(st: StateLink) {
        var modelName: String? by st
    }

    /**
     * shown and the active flags are delegated to the state link, while configuration is a plain
     * local field filled by acquireStateLink.
     */
    internal class ComponentData(st: StateLink) {
        var shown: Boolean? by st
        var activeLeft: Boolean? by st
        var activeRight: Boolean? by st
        var configuration: Configuration = Configuration()
    }

    /**
     * The listener is stored even when activeRight is null; that case is only logged. Collectors
     * read mAvailableListener on each emission, so a new listener applies from the next change.
     */
    fun setAvailableListener(listener: AvailableListener) {
        mData?.activeRight ?: Logger.e("$TAG wave server is not support AvailableListener")
        mAvailableListener = listener
    }

    internal var mAvailableListener: AvailableListener? = null

    /**
     * Order: cleanup() releases the memory and readers, the event link is closed later on the main
     * scope, the death link is removed, the service is released, then the state links and data are
     * cleared; the scope itself stays alive.
     */
    override fun close() {
        Logger.d("$TAG close M")
        cleanup()
        mScope.launch {
            mEventLink?.apply {
                close()
            }
            mEventLink = null
        }
        try {
            // unlinkToDeath throws NoSuchElementException when this recipient is not linked, which
            // is caught and logged.
            mService.asBinder().unlinkToDeath(this, 0)
        } catch (e: NoSuchElementException) {
            Logger.w("$TAG close NoSuchElementException")
            e.printStackTrace()
        }
        mReleaseService()
        mScope.launch {
            mStateLink?.apply {
                close()
            }
            mStateLink = null
        }
        mData = null
        mDataMgr = null
        mStateLinkFromMgr?.close()
        mStateLinkFromMgr = null
    }

    /**
     * Every callback is made from a collector on mScope, so it runs on the main thread.
     */
    interface AvailableListener {
        fun onAvailable(which: Hand)
        fun onUnavailable(which: Hand)

        fun onModelChanged()
        fun onAbnormal()
    }

    private var mSnapshot: ByteBuffer? = null
    internal var mData: ComponentData? = null
    internal var mEventLink: EventLink? = null
    private var mEventJob: Job? = null

    internal var mStateLink: StateLink? = null
    private var mStateLinkFromMgr: StateLink? = null
    private var mDataMgr: ManagerData? = null

    private var mSharedMemory: SharedMemory? = null
    private var mDirectReader: LockFreeRingBuffer.Reader? = null

    private var mDSD_logger = 0

    private var mDirectDataEnabled = false

    /**
     * A completed future means no session is running; start() replaces it and stop() completes it
     * again.
     */
    private var stopped = CompletableFuture<Unit>()

    private var mStarted = false

    /**
     * Runs after the properties declared above it but before syncLastOne below, so nothing called
     * from here may use that lock. The death link is set first so a service death during setup
     * still reaches binderDied.
     */
    init {
        mService.asBinder().linkToDeath(this, 0)
        stopped.complete(Unit)

        mStateLink = acquireStateLink()
        mStateLinkFromMgr = acquireStateLinkFromMgr()
    }

    private val syncLastOne = Any()

    /**
     * Leaves the event link open and mStarted unchanged; callers handle both.
     */
    private fun cleanup() {
        Logger.d("$TAG cleanup, EL kept, sync")

        mEventJob?.cancel()
        mEventJob = null

        // Taking syncLastOne waits for any running direct read to finish before the memory it
        // reads from is closed.
        synchronized(syncLastOne) {
            mDirectReader = null
            mReader = null
            mSnapshot = null

            mSharedMemory?.close()
            mSharedMemory = null
        }
    }

    /**
     * Reuses the skeletons already in data; a hand missing from the frame sets that side to null.
     */
    private fun RawHandTracking.convertTo(data: HandTracking?): HandTracking {
        return (data ?: HandTracking()).apply {
            this.left = RawHand().let {
                this@convertTo.left(it)?.convertTo(this.left)
            }
            this.right = RawHand().let {
                this@convertTo.right(it)?.convertTo(this.right)
            }
            this.timestamp = this@convertTo.timestamp()
        }
    }

    /**
     * Joints are written into the existing map by name, so joints missing from this frame keep
     * their earlier values. Pose prefers pinch over hold, scale defaults to (1, 1, 1) and
     * velocities to zero.
     */
    private fun RawHand.convertTo(skeleton: HandSkeleton?): HandSkeleton {
        return (skeleton ?: HandSkeleton()).apply {
            val uJoint = RawJoint()
            for (i in 0..jointsLength() - 1) {
                val pair = this@convertTo.joints(uJoint, i).convert()
                this.joint[pair.first] = pair.second
            }
            this.confidence = this@convertTo.confidence()
            this.pose = this@convertTo.pinch()?.convert()
                ?: this@convertTo.hold()?.convert()

            this.scale = this@convertTo.scale()?.convertTo(Vector3.identity) ?: Vector3(1f, 1f, 1f)

            this.linearVelocity = this@convertTo.linearVelocity()?.convertTo(Vector3.identity)
                ?: Vector3(0f, 0f, 0f)
            this.angularVelocity = this@convertTo.angularVelocity()?.convertTo(Vector3.identity)
                ?: Vector3(0f, 0f, 0f)
        }
    }

    /**
     * An unknown finger value becomes FingerType.Index.
     */
    private fun RawPinch.convert(): HandPinchState {
        return HandPinchState(
            strength = strength(),
            origin = origin().convertTo(Vector3.identity),
            direction = direction().convertTo(Vector3.identity),
            finger = FingerType.getByValue(finger()) ?: FingerType.Index,
            orientation = this.orientation()?.convertTo(Quaternion.identity),
            spaceLocationFlags = locationFlags()
        )
    }

    /**
     * Unknown role or object values become None.
     */
    private fun RawHandHold.convert(): HandHoldState {
        return HandHoldState(
            role = HandHoldRoleType.getByValue(role()) ?: HandHoldRoleType.None,
            holdObject = HandHoldObjectType.getByValue(holdObject()) ?: HandHoldObjectType.None
        )
    }

    private fun RawJoint.convert(): Pair<JointName, JointPose> {
        // A name value with no JointName throws NullPointerException, which getTracking catches
        // and reports as false.
        val key = JointName.getByValue(name())!!
        val joint = JointPose(
            this.position().convertTo(Vector3.identity),
            this.orientation().convertTo(Quaternion.identity),
            this.locationFlags(),
            this.linearVelocity()?.convertTo(Vector3.identity) ?: Vector3(0f, 0f, 0f),
            this.angularVelocity()?.convertTo(Vector3.identity) ?: Vector3(0f, 0f, 0f),
            this.velocityFlags(),
            this.radius()
        )
        return Pair(key, joint)
    }

    /**
     * Null when no model name is known; a failed remote load still returns a ModelInfo, but with a
     * null descriptor.
     */
    private fun loadModelInfo(): ModelInfo? {
        return mDataMgr?.modelName?.let { modelName ->
            val descriptor: AssetFileDescriptor? = try {
                mService.loadModel(mClient)
            } catch (e: RemoteException) {
                e.printStackTrace()
                null
            }
            ModelInfo(descriptor, modelName)
        }
    }
}
