/*
 * Connects a remote tracker provider to native code. A native handle, created at construction, is
 * told each tracker's active state, its 6DoF flag, the accessory flag and info callbacks, while
 * connect, input, battery and role events go out through fnPushEvent. Provider start and stop run
 * on one lazily created handler thread and are coordinated through the shared `active` future.
 * startByNative blocks on that future and stores the result in callByNative, which gates input
 * events and restarts during the activity lifecycle. Per-tracker input capabilities are cached as
 * bitmasks while a tracker is available, and most query methods catch provider exceptions and
 * return fallback values.
 */
package com.htc.vr.sdk.bridge

import android.content.res.AssetFileDescriptor
import android.os.Handler
import android.os.HandlerThread
import com.google.flatbuffers.FlatBufferBuilder
import com.htc.vr.Haptic
import com.htc.vr.InputDevice
import com.htc.vr.Quaternion
import com.htc.vr.Tracker
import com.htc.vr.Vector3
import com.htc.vr.client.Logger
import com.htc.vr.client.RemoteTracker
import com.htc.vr.client.tracker.AbstractTrackerProvider
import com.htc.vr.core.TrackerInteractionInfo
import com.htc.vr.fbs.RawTrackerCapabilities
import java.nio.ByteBuffer
import java.util.concurrent.CompletableFuture

/**
 * fnPushEvent receives the event's int value, a timestamp, the tracker id and an input id value,
 * and its Boolean result is ignored by pushEvent. fnAbnormal is invoked only from the listener's
 * onAbnormal.
 */
class TrackerModule(
    val remote: AbstractTrackerProvider,
    val fnPushEvent: (event: Int, timestamp: Long, trackerId: Int, inputId: Int) -> Boolean,
    val fnAbnormal: () -> Unit
) : AutoCloseable {

    /**
     * The listener set here is what the next scheduleStart passes to remote.start. Replacing the
     * default mListener means the module's own event forwarding and capability caching are no
     * longer registered with the provider.
     */
    fun setTrackerListener(listener: RemoteTracker.Listener?) {
        mTrackerListener = listener
    }
    /**
     * Keyed by tracker id. updateSupportedInput writes it, the unavailable handlers remove from
     * it, and getInputDeviceCapability reads it.
     */
    internal val mTrackerSupportedInput = mutableMapOf<Int, TrackerSupportedInput>()

    /**
     * Each field is a bitmask in which bit n is set when the WvrInputId whose value is n is
     * reported for that action group.
     */
    data class TrackerSupportedInput (val button: Int, val touch: Int, val analog: Int)

    companion object {
        // Runs once when the class is first initialized, so nInit precedes any nCreate call.
        init {
            nInit()
        }

        @JvmStatic
        private external fun nInit()

        @JvmStatic
        private external fun nCreate(module: TrackerModule): Long

        @JvmStatic
        private external fun nDestroy(handle: Long)

        @JvmStatic
        private external fun nSetIsAccessory(handle: Long, isAccessory: Boolean)

        @JvmStatic
        private external fun nSetActive(handle: Long, which: Int, active: Boolean)

        @JvmStatic
        private external fun nSetIs6DofPose(handle: Long, which: Int, is6DofPose: Boolean)

        @JvmStatic
        private external fun nTriggerInfoCallback(handle: Long, which: Int, strInfo: String, strTs: String)
    }

    private val TAG = "[TrackerModule]"

    /**
     * Cleared by onActivityStop and set by onActivityStart. While it is false, connect,
     * role-change, click and touch events are not pushed.
     */
    private var mActivityStarted = true
    
    private fun updateSupportedInput(trackerId: Int, device: RemoteTracker) {
        Logger.i("$TAG TrackerId_$trackerId InputDevice.Action.Value ${device.inputCapability[InputDevice.Action.Click]}")
        Logger.i("$TAG TrackerId_$trackerId InputDevice.Action.Touch ${device.inputCapability[InputDevice.Action.Touch]}")
        Logger.i("$TAG TrackerId_$trackerId InputDevice.Action.Value ${device.inputCapability[InputDevice.Action.Value]}")
        Logger.i("$TAG TrackerId_$trackerId InputDevice.Action.Axis ${device.inputCapability[InputDevice.Action.Axis]}")

        var button: Int = 0
        var touch: Int = 0
        var analog: Int = 0

        // Example: Click with two types that map to id values 2 and 5 gives button = (1 shl 2) or
        // (1 shl 5) = 4 + 32 = 36. Value and Axis both add to analog, and ids with negative values
        // set no bit.
        device.inputCapability.forEach { (action, values) ->
            for (type in values) {
                when (action) {
                    InputDevice.Action.Click -> {
                        convertWvrInputId(type)?.let { if (it.value >= 0) button = button or (1 shl it.value) }
                    }
                    InputDevice.Action.Touch -> {
                        convertWvrInputId(type)?.let { if (it.value >= 0)  touch = touch or (1 shl it.value) }
                    }
                    InputDevice.Action.Value -> {
                        convertWvrInputId(type)?.let { if (it.value >= 0) analog = analog or (1 shl it.value) }
                    }
                    InputDevice.Action.Axis -> {
                        convertWvrInputId(type)?.let { if (it.value >= 0) analog = analog or (1 shl it.value) }
                    }
                    else -> Logger.w("$TAG not support $action")
                }
            }
        }
        Logger.i("$TAG TrackerId_$trackerId Button: ${button}, Touch: ${touch}, Analog: $analog")
        Logger.i("$TAG TrackerId_$trackerId Button: ${button.toString(2)}, Touch: ${touch.toString(2)}, Analog: ${analog.toString(2)}")
        // Replaces any earlier entry for the same tracker, so the cached masks reflect only the
        // latest report.
        mTrackerSupportedInput[trackerId] = TrackerSupportedInput(button, touch, analog)
    }

    /**
     * Does the same state update as mListener.onAvailable but pushes no connected event, so a
     * caller can sync native state without producing an event.
     */
    fun handleOnAvailable(trackerId: Int, device: RemoteTracker) {
        updateSupportedInput(trackerId, device)
        nSetActive(handle, trackerId, true)
        nSetIs6DofPose(handle, trackerId, device.is6DofPose())
    }

    /**
     * Mirrors mListener.onUnavailable without pushing a disconnected event.
     */
    fun handleOnUnavailable(trackerId: Int) {
        if (mTrackerSupportedInput.containsKey(trackerId)) {
            mTrackerSupportedInput.remove(trackerId)
        }
        nSetActive(handle, trackerId, false)
    }

    /**
     * Default listener handed to the provider. It keeps the capability cache and native active or
     * 6DoF state current and turns provider callbacks into pushed events.
     */
    val mListener = object : RemoteTracker.Listener {
        override fun onAvailable(trackerId: Int, device: RemoteTracker) {
            Logger.d("$TAG onAvailable TrackerId_$trackerId ActivityStarted: $mActivityStarted, callByNative: $callByNative")
            updateSupportedInput(trackerId, device)
            nSetActive(handle, trackerId, true)
            nSetIs6DofPose(handle, trackerId, device.is6DofPose())

            // Connection events carry a nanoTime timestamp and the default Invalid input id.
            if (mActivityStarted) { pushEvent(WvrEventType.TrackerConnected, System.nanoTime(), trackerId) }
        }

        override fun onUnavailable(trackerId: Int) {
            Logger.d("$TAG onUnavailable TrackerId_$trackerId ActivityStarted: $mActivityStarted, callByNative: $callByNative")
            if (mTrackerSupportedInput.containsKey(trackerId)) {
                mTrackerSupportedInput.remove(trackerId)
            }
            nSetActive(handle, trackerId, false)

            // Unlike the connected event, the disconnected event is pushed even while the activity
            // is stopped.
            pushEvent(WvrEventType.TrackerDisconnected, System.nanoTime(), trackerId)
        }

        override fun onClick(trackerId: Int, input: InputDevice.Type, state: InputDevice.BooleanState) {
            Logger.d("$TAG onClick TrackerId_$trackerId, $input, ${state.value}, ${state.timestamp} ActivityStarted: $mActivityStarted, callByNative: $callByNative")
            // Button events pass only while the activity is started and the last startByNative
            // succeeded. System input is dropped before any event is built.
            if (mActivityStarted && callByNative) {
                if (input == InputDevice.Type.System) {
                    return
                }

                val eventType = if (state.value) WvrEventType.TrackerButtonPressed else WvrEventType.TrackerButtonUnpressed

                // Uses the device's own timestamp from the state rather than System.nanoTime.
                pushEvent(eventType, state.timestamp, trackerId, convertWvrInputId(input))
            }
        }

        override fun onTouch(trackerId: Int, input: InputDevice.Type, state: InputDevice.BooleanState) {
            Logger.d("$TAG onTouch TrackerId_$trackerId, $input, ${state.value}, ${state.timestamp} ActivityStarted: $mActivityStarted, callByNative: $callByNative")
            if (mActivityStarted && callByNative) {
                if (input == InputDevice.Type.System) {
                    return
                }

                val eventType = if (state.value) WvrEventType.TrackerTouchTapped else WvrEventType.TrackerTouchUntapped

                pushEvent(eventType, state.timestamp, trackerId, convertWvrInputId(input))
            }
        }

        // Analog values are only logged here. Native code reads them on demand through
        // getInputAnalogAxis.
        override fun onValue(trackerId: Int, input: InputDevice.Type, state: InputDevice.FloatState) {
            Logger.d("$TAG onValue TrackerId_$trackerId, $input, ${state.value}, ${state.timestamp} ActivityStarted: $mActivityStarted, callByNative: $callByNative")
        }

        override fun onAxis(trackerId: Int, input: InputDevice.Type, state: InputDevice.Vector2fState) {
            Logger.d("$TAG onAxis TrackerId_$trackerId, $input, (${state.value.x}, ${state.value.y}), ${state.timestamp} ActivityStarted: $mActivityStarted, callByNative: $callByNative")
        }

        override fun onAbnormal() {
            Logger.w("$TAG onAbnormal")
            fnAbnormal()
        }

        // Only the tracker id is pushed. The level itself is read back through getBatteryLevel.
        override fun onBatteryLevelUpdate(trackerId: Int, level: Float) {
            Logger.d("$TAG onBatteryLevelUpdate TrackerId_$trackerId $level ActivityStarted: $mActivityStarted, callByNative: $callByNative")

            pushEvent(WvrEventType.TrackerBatteryLevelUpdate, System.nanoTime(), trackerId)
        }

        override fun onTriggerTrackerInfoCallback(trackerId: Int, strInfo: String) {
            // Expected format: "<info>,<timestamp>"
            val s = strInfo.split(",")
            var info: String = ""
            var ts: String = "0"
            // Keeps the first field as info and the second as timestamp, ignoring any more. For
            // example, "abc,123" gives ("abc", "123"), "abc" gives ("abc", "0") and "a,b,c" gives
            // ("a", "b").
            for (i in 0..(s.size-1)) {
                if (i == 0) {
                    info = s[i]
                } else if ( i == 1) {
                    ts = s[i]
                }
            }
            Logger.d("$TAG onTriggerTrackerInfoCallback, TrackerId_$trackerId, strInfo($strInfo)_size(${s.size}) -> ($info, $ts)")
            nTriggerInfoCallback(handle, trackerId, info, ts)
        }

        override fun onIs6DofPoseSet(trackerId: Int, is6DofPose: Boolean) {
            Logger.d("$TAG onIs6DofPoseSet TrackerId_$trackerId is6DofPose: $is6DofPose, callNative: nSetIs6DofPose")
            // Updates native state only. The cached input masks are left as they are.
            nSetIs6DofPose(handle, trackerId, is6DofPose)
        }

        override fun onUpdateInteractionInfo(trackerId: Int) {
            Logger.d("$TAG onUpdateInteractionInfo, TrackerId_$trackerId")
        }

        override fun onRoleChanged(trackerId: Int) {
            Logger.d("$TAG onRoleChanged TrackerId_$trackerId ActivityStarted: $mActivityStarted")
            // Role changes are pushed only while the activity is started, with no input id.
            if (mActivityStarted) { pushEvent(WvrEventType.TrackerRoleChanged, System.nanoTime(), trackerId) }
        }
    }

    /**
     * Defaults to mListener, and is read by scheduleStart each time it posts a start.
     */
    var mTrackerListener: RemoteTracker.Listener? = mListener

    /**
     * The thread is created and started on first access of mHandler, that is, the first
     * scheduleStart, scheduleStop or close. Its single looper runs start, stop and close tasks in
     * the order they were posted.
     */
    private val mThread by lazy { HandlerThread("${this::class.java.simpleName}Thread").also { it.start() } }
    private val mHandler by lazy { Handler(mThread.looper) }

    /**
     * Future for the most recent start. scheduleStart reuses it while it is still pending, and
     * scheduleStop swaps in a fresh one.
     */
    var active = CompletableFuture<Boolean>()

    /**
     * nCreate receives this while it is being constructed, so the native side gets the module
     * before the init block and later property initializers have run.
     */
    val handle = nCreate(this)

    init {
        Logger.d("$TAG init handle = $handle")
        // Sends the provider's accessory flag to native once, right after the handle exists.
        nSetIsAccessory(handle, remote.isAccessory())
    }

    fun start(): Boolean {
        Logger.d("$TAG start")
        return startByNative()
    }

    fun stop() {
        Logger.d("$TAG stop")
        stopByNative()
    }

    /**
     * Blocks the caller until the handler thread has run remote.start. It must not be called from
     * that handler thread, since get would then wait on a task queued behind itself. The result is
     * false if the start threw.
     */
    fun startByNative(): Boolean {
        callByNative = scheduleStart().get()
        return callByNative
    }

    fun stopByNative() {
        // Stops only after a successful start, and clearing the flag makes further calls do
        // nothing until the next successful start.
        if (callByNative) {
            scheduleStop()
            callByNative = false
        }
    }

    @Synchronized
    private fun scheduleStart(): CompletableFuture<Boolean> {
        // asyncStart
        Logger.d("$TAG scheduleStart +++")
        // A new future is made only once the previous one has completed. If a start is still
        // pending, the same future is returned and a second task is posted. Whichever task
        // completes it first wins, because complete on a completed future has no effect.
        if (active.isDone) {
            active = CompletableFuture<Boolean>()
        }
        val future = active
        mHandler.post {
            Logger.d("$TAG scheduleStart complete +++")
            try {
                    // Runs on the handler thread with whatever listener is current when the task
                    // runs.
                    future.complete(remote.start(mTrackerListener))
            } catch (e: Exception) {
                future.complete(false)
                e.printStackTrace()
            }
            Logger.d("$TAG scheduleStart complete ---")
        }
        Logger.d("$TAG scheduleStart ---")

        return future
    }

    @Synchronized
    private fun scheduleStop() {
        Logger.d("$TAG scheduleStop +++")
        // asyncStop
        val pending = active.also { active = CompletableFuture<Boolean>() }

        // Any start posted earlier has already run on the same looper by now. A pending future
        // that is not yet done was never posted a start, for example the fresh one left by a
        // previous stop.
        mHandler.post {
            Logger.d("$TAG scheduleStop complete +++")
            // After a failed start, or with no start queued, nothing was started, so remote.stop is
            // not called.
            if (!pending.isDone || !pending.get()) {
                Logger.d("$TAG scheduleStop complete ---")
                return@post
            }
                try {
                    remote.stop()
                } catch (e: Exception) {
                    Logger.e("$TAG", e)
                    // Stop failures are logged and swallowed, so close still goes on to
                    // remote.close.
                    e.printStackTrace()
                }
            Logger.d("$TAG scheduleStop complete ---")
        }

        Logger.d("$TAG scheduleStop ---")
    }

    /**
     * True only between a successful startByNative and the next stopByNative. Listener callbacks
     * and activity lifecycle methods read it to decide what to forward or restart.
     */
    private var callByNative = false

    override fun close() {
        Logger.d(TAG + " close +++")
        // Stop and close are queued behind any pending start, and the native handle is destroyed
        // after they finish. Accessing mHandler here creates the thread if it was never started.
        scheduleStop()
        mHandler.post {
            try {
                remote.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // quitSafely still runs the stop and close tasks already queued, and join waits for them.
        // nDestroy therefore runs only after the provider has been stopped and closed.
        mThread.quitSafely()
        mThread.join()
        nDestroy(handle)
        Logger.d(TAG + " close -----")
    }

    /**
     * Returns null when the provider throws. A null from the provider itself is passed through.
     */
    fun getPoseBuffer(trackerId: Int): ByteBuffer? {
        return try {
            remote.getPoseBuffer(trackerId)
        } catch (e: Exception) {
            e.printStackTrace();null
        }
    }

    fun getExDataBuffer(trackerId: Int): ByteBuffer? {
        return try {
            remote.getExDataBuffer(trackerId)
        } catch (e: Exception) {
            e.printStackTrace();null
        }
    }

    /**
     * Builds a FlatBuffers RawTrackerCapabilities table from the provider's six flags and copies
     * the finished bytes into a new array. It returns null when the provider has no capabilities
     * or any step throws.
     */
    fun getCapabilities(trackerId: Int): ByteArray? {
        try {
            val capabilities = remote.getCapabilities(trackerId) ?: return null

            val flatBuffersBuilder = FlatBufferBuilder()
            RawTrackerCapabilities.startRawTrackerCapabilities(flatBuffersBuilder)
            RawTrackerCapabilities.addSupportsOrientationTracking(flatBuffersBuilder,   capabilities.supportsOrientationTracking)
            RawTrackerCapabilities.addSupportsPositionTracking(flatBuffersBuilder,      capabilities.supportsPositionTracking)
            RawTrackerCapabilities.addSupportsInputDevice(flatBuffersBuilder,           capabilities.supportsInputDevice)
            RawTrackerCapabilities.addSupportsHapticVibration(flatBuffersBuilder,       capabilities.supportsHapticVibration)
            RawTrackerCapabilities.addSupportsBatteryLevel(flatBuffersBuilder,          capabilities.supportsBatteryLevel)
            RawTrackerCapabilities.addSupportsExtendedData(flatBuffersBuilder,          capabilities.supportsExtendedData)
            val endOffset = RawTrackerCapabilities.endRawTrackerCapabilities(flatBuffersBuilder)

            // finish writes the root offset, and dataBuffer is positioned at the finished data
            // only after that, so remaining equals the serialized size.
            flatBuffersBuilder.finish(endOffset)

            val byteBuffer = flatBuffersBuilder.dataBuffer()
            val byteArray = ByteArray(byteBuffer.remaining())
            byteBuffer.get(byteArray, 0, byteArray.size)
            return byteArray

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun loadModel(trackerId: Int): AssetFileDescriptor? {
        try {
            // Errors are logged and turned into a null descriptor.
            return remote.loadModel(trackerId)
        } catch (e: Exception) {
            Logger.e(TAG + " loadModel, failed: ", e)
        }
        return null
    }

    fun loadModelName(trackerId: Int): String {
        return try {
            // A null name and a failure both yield an empty string.
            remote.loadModelName(trackerId) ?: ""
        } catch (e: Exception) {
            Logger.e(TAG + " loadModelName, failed: ", e)
            ""
        }
    }

    fun loadInteractionInfo(trackerId: Int): TrackerInteractionInfo {
        try {
            val info = remote.loadInteractionInfo(trackerId)
            Logger.i(TAG + " loadInteractionInfo, TrackerId_$trackerId, ${info}")
            // checkNotNull throws IllegalStateException on a null info, which the catch below
            // handles, so a null result also gets the fallback.
            return checkNotNull(info)
        } catch (e: Exception) {
            Logger.e(TAG + " loadInteractionInfo, TrackerId_$trackerId, failed: ", e)
            // Fallback when loading fails or gives nothing: not visible, no trigger button, and an
            // identity transform.
            return TrackerInteractionInfo().apply {
                    visible = 0
                    buttonAsTrigger = 0
                    translation = Vector3.identity
                    quaternion = Quaternion.identity }
        }
    }

    /**
     * True means the provider call did not throw. Any result from remote.applyHaptic is discarded.
     */
    fun applyHaptic(id: Int, duration: Long, frequency: Float, amplitude: Float): Boolean {
        return try {
                remote.applyHaptic(id, Haptic.Info(duration, frequency, amplitude))
            true
        } catch (e: Exception) {
            Logger.e(TAG + " applyHaptic() failed: ", e)
            false
        }
    }

    fun getInputButtonState(trackerId: Int, inputId: Int): Boolean {
        // An inputId with no InputDevice.Type mapping returns false without querying the provider.
        convertInputDeviceType(inputId)?.let{ inputType ->
            return try {
                remote.getInputButtonState(trackerId, inputType)
            } catch (e: Exception) {
                Logger.e(TAG + " getInputButtonState() failed: ", e)
                false
            }
        }
        return false
    }

    fun getInputTouchState(trackerId: Int, inputId: Int): Boolean {
        convertInputDeviceType(inputId)?.let{ inputType ->
            return try {
                remote.getInpuTouchState(trackerId, inputType)
            } catch (e: Exception) {
                Logger.e(TAG + " getInputTouchState() failed: ", e)
                false
            }
        }
        return false
    }

    /**
     * Null both for an unmapped inputId and for a provider failure.
     */
    fun getInputAnalogAxis(trackerId: Int, inputId: Int): FloatArray? {
        convertInputDeviceType(inputId)?.let { inputType ->
            return try {
                remote.getInpuAnalogAxis(trackerId, inputType)
            } catch (e: Exception) {
                Logger.e(TAG + " getInpuAnalogAxis() failed: ", e)
                null
            }
        }
        return null
    }

    /**
     * -1f is the failure sentinel, outside any value the provider returns normally.
     */
    fun getBatteryLevel(trackerId: Int): Float {
        return try {
            remote.getBatteryLevel(trackerId)
        } catch (e: Exception) {
            Logger.e(TAG + " getBatteryLevel() failed: ", e)
            -1f
        }
    }

    /**
     * Maps the provider's action for the input: Axis gives TwoDim, Value gives OneDim, and any
     * other action, a null action, an unmapped id or a failure gives 0.
     */
    fun getInputAnalogType(trackerId: Int, inputId: Int): Int {
        convertInputDeviceType(inputId)?.let { inputType ->
            return try {
                val deviceCapability = remote.getInputAnalogType(trackerId, inputType)
                if (deviceCapability != null) {
                    if (deviceCapability == InputDevice.Action.Axis) {
                        WvrAnalogType.TwoDim.value
                    } else if (deviceCapability == InputDevice.Action.Value) {
                        WvrAnalogType.OneDim.value
                    } else {
                        0 // None
                    }
                } else {
                    0 // None
                }
            } catch (e: Exception) {
                Logger.e(TAG + " getInputAnalogType() failed: ", e)
                0 // None
            }
        }
        return 0 // None
    }

    /**
     * Reads the cached masks rather than the provider. It returns -1 when the tracker is not
     * cached or inputType is not Button, Touch or Analog, and 0 when the tracker is cached with no
     * bits for that group.
     */
    fun getInputDeviceCapability(trackerId: Int, inputType: Int): Int {
        var retValue = -1
        mTrackerSupportedInput[trackerId]?.let {
            when (inputType) {
                WvrInputType.Button.value -> retValue = it.button
                WvrInputType.Touch.value -> retValue = it.touch
                WvrInputType.Analog.value -> retValue = it.analog
            }
        }
        return retValue
    }

    fun getTrackerRole(trackerId: Int): Int {
        return try {
                remote.getTrackerRole(trackerId)?.value ?: Tracker.Role.Undefined.value
        } catch (e: Exception) {
            Logger.e(TAG + " getTrackerRole() failed: ", e)
            Tracker.Role.Undefined.value
        }
    }

    fun getTrackerDeviceName(trackerId: Int): String {
        val deviceName = "Unkonwn"
        return try {
            // ifEmpty applies to the result of both branches, so null, empty and failure all end
            // up as the fallback name.
            remote.getTrackerInfo(trackerId)?.configInfo?.deviceName ?: deviceName
        } catch(e: Exception) {
            Logger.e(TAG + " getTrackerDeviceName() failed: ", e)
            deviceName
        }.ifEmpty { deviceName }
    }

    /**
     * Differently named pairs include Squeeze to Grip, Trackpad to Touchpad and Thumbrest to
     * Parking. Unmapped types are logged and give WvrInputId.Invalid rather than null.
     */
    fun convertWvrInputId(which: InputDevice.Type): WvrInputId {
        when (which) {
            InputDevice.Type.System -> return WvrInputId.System
            InputDevice.Type.Menu -> return WvrInputId.Menu
            InputDevice.Type.Squeeze -> return WvrInputId.Grip
            InputDevice.Type.Dpad_Left -> return WvrInputId.DPad_Left
            InputDevice.Type.Dpad_Up -> return WvrInputId.DPad_Up
            InputDevice.Type.Dpad_Right -> return WvrInputId.DPad_Right
            InputDevice.Type.Dpad_Down -> return WvrInputId.DPad_Down
            InputDevice.Type.Volume_Up -> return WvrInputId.Volume_Up
            InputDevice.Type.Volume_Down -> return WvrInputId.Volume_Down
            InputDevice.Type.Bumper -> return WvrInputId.Bumper
            InputDevice.Type.A -> return WvrInputId.A
            InputDevice.Type.B -> return WvrInputId.B
            InputDevice.Type.X -> return WvrInputId.X
            InputDevice.Type.Y -> return WvrInputId.Y
            InputDevice.Type.Enter -> return WvrInputId.Enter
            InputDevice.Type.Back -> return WvrInputId.Back
            InputDevice.Type.Trackpad -> return WvrInputId.Touchpad
            InputDevice.Type.Trigger -> return WvrInputId.Trigger
            InputDevice.Type.Thumbstick -> return WvrInputId.Thumbstick
            InputDevice.Type.Thumbrest -> return WvrInputId.Parking
            else -> {
                Logger.w("$TAG Cannot find corresponding input id: ${which}")
            }
        }
        return WvrInputId.Invalid
    }

    /**
     * Inverse of convertWvrInputId over the same twenty pairs. Unmapped ids, including Invalid's
     * value, give null.
     */
    private fun convertInputDeviceType(inputId: Int): InputDevice.Type? {
        when (inputId) {
            WvrInputId.System.value -> return InputDevice.Type.System
            WvrInputId.Menu.value -> return InputDevice.Type.Menu
            WvrInputId.Grip.value -> return InputDevice.Type.Squeeze
            WvrInputId.DPad_Left.value -> return InputDevice.Type.Dpad_Left
            WvrInputId.DPad_Up.value -> return InputDevice.Type.Dpad_Up
            WvrInputId.DPad_Right.value -> return InputDevice.Type.Dpad_Right
            WvrInputId.DPad_Down.value -> return InputDevice.Type.Dpad_Down
            WvrInputId.Volume_Up.value -> return InputDevice.Type.Volume_Up
            WvrInputId.Volume_Down.value -> return InputDevice.Type.Volume_Down
            WvrInputId.Bumper.value -> return InputDevice.Type.Bumper
            WvrInputId.A.value -> return InputDevice.Type.A
            WvrInputId.B.value -> return InputDevice.Type.B
            WvrInputId.X.value -> return InputDevice.Type.X
            WvrInputId.Y.value -> return InputDevice.Type.Y
            WvrInputId.Enter.value -> return InputDevice.Type.Enter
            WvrInputId.Back.value -> return InputDevice.Type.Back
            WvrInputId.Touchpad.value -> return InputDevice.Type.Trackpad
            WvrInputId.Trigger.value -> return InputDevice.Type.Trigger
            WvrInputId.Thumbstick.value -> return InputDevice.Type.Thumbstick
            WvrInputId.Parking.value -> return InputDevice.Type.Thumbrest
            else -> {
                Logger.d("$TAG Cannot find corresponding input id: $inputId")
            }
        }
        return null
    }

    /**
     * Restarts the provider only if the module had been started by native. The result is checked
     * asynchronously, so this does not block. The started flag is set after the start has been
     * scheduled.
     */
    fun onActivityStart() {
        Logger.d("onActivityStart()")
        if (callByNative) {
            val future = scheduleStart()
            future.thenApply { b ->
                Logger.d("$TAG scheduleStart theApply +")
                if (!b) { Logger.e("$TAG restart fail when activity onStart.") }
                Logger.d("$TAG scheduleStart thenApply -")
            }
        }
        mActivityStarted = true
    }

    fun onActivityStop() {
        Logger.d("onActivityStop()")
        // The flag is cleared before the stop is queued, so gated events stop at once.
        // callByNative stays true, which lets onActivityStart restart later.
        mActivityStarted = false
        if (callByNative) { scheduleStop() }
    }

    fun isTrackerConnected(id: Int): Boolean {
        return try {
            remote.isTrackerConnected(id)
        } catch (e: Exception) {
            Logger.e(TAG + " isTrackerConnected() failed: ", e)
            false
        }
    }

    /**
     * Events without a tracker or input use -1 and WvrInputId.Invalid, and only the enum values
     * reach fnPushEvent.
     */
    private fun pushEvent(event: WvrEventType, timestamp: Long, trackerId: Int = -1, inputId: WvrInputId = WvrInputId.Invalid) {
        Logger.d("$TAG pushEvent $event, TrackerId_$trackerId, inputId($inputId), timestamp(${timestamp})")
        fnPushEvent(event.value, timestamp, trackerId, inputId.value)
    }
}
