/*
 * Wraps one controller device and ties its lifetime to the device connection reported through the
 * DeviceModule stub. A connect starts the controller and a disconnect stops it; only a started
 * controller gives out motion tracking and accepts haptic calls. The _stopped future is complete
 * whenever the controller is not started, and close waits on it before it releases the
 * shared-memory reader, the module stubs and the two state links. finish stops a started
 * controller first, so close never waits after it.
 */
package com.htc.vr.client

import android.os.Bundle
import android.util.Log
import com.htc.vr.Battery
import com.htc.vr.Device
import com.htc.vr.Haptic
import com.htc.vr.InputDevice
import com.htc.vr.MotionTracking
import com.htc.vr.core.ControllerInfo
import com.htc.vr.core.ControllerModelInfo
import com.htc.vr.core.StateLink
import com.htc.vr.core.module.BatteryModule
import com.htc.vr.core.module.DeviceModule
import com.htc.vr.core.module.InputDeviceModule
import com.htc.vr.shm.MotionTrackingData
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class VRController(
    private val _listener: IVRController.OnAvailableListener?,
    private val _infrormation: ControllerInfo,
    private val _shmemBundle: Bundle,
    private val _sl: StateLink,
    private val _inputSL: StateLink,
    private val _applyHaptic: (Device.Type, Haptic.Info) -> Unit,
    private val _stopHaptic: (Device.Type) -> Unit
) : IVRController,
    AutoCloseable {

    private val TAG = "[${this::class.java.simpleName}]"
    private val _trackingBufferReader = MotionTrackingData(_shmemBundle)
    /**
     * Replaced by a fresh incomplete future on start and completed on stop, so close blocks while
     * the controller is started.
     */
    private var _stopped = CompletableFuture<Unit>()
    internal var _started = false

    /**
     * onDisconnected acts only when started, so a disconnect that comes before any connect, or a
     * second disconnect, never reaches the check in stop.
     */
    internal val connection = DeviceModule.Stub(_sl, object : Device.Connection {
        override fun onConnected() {
            start()
            _listener?.onAvailable(this@VRController)
        }

        override fun onDisconnected() {
            if (_started) {
                _listener?.onUnavailable(this@VRController)
                stop()
            }
        }
    }, {})

    private val _inputDevice = InputDeviceModule.Stub(_inputSL)
    private val _battery = BatteryModule.Stub(_sl)

    override val type: Device.Type get() = _infrormation.type

    override val modelInfo: ControllerModelInfo get() = _infrormation.modelInfo
    override val input: InputDevice get() = _inputDevice.data

    override val battery: Battery get() = _battery.data

    private fun dump(bundle: Bundle) {
        val s = bundle.keySet()
        s.forEach {
            Log.i(TAG, "$it = ${bundle.get(it)}")

            if (bundle.get(it) is Bundle) {
                dump(bundle.get(it) as Bundle)
            }
        }
    }

    init {
        Log.i(TAG, "${_infrormation.type} capability = ${_infrormation.input}")
        // Completed here so that close on a controller that never connected returns at once.
        _stopped.complete(Unit)
    }

    private fun start(): Boolean {
        Log.i(TAG, "$type start")
        // A second start without a stop throws IllegalStateException.
        check(!_started)

        _stopped = CompletableFuture()

        _started = true
        return true
    }

    private fun stop() {
        Log.i(TAG, "$type stop")
        check(_started)

        // Listeners are cleared before the flag drops and before _stopped completes, so no
        // callback reaches a client after close is unblocked.
        battery.listener = null
        input.setListener(null)

        _started = false
        _stopped.complete(Unit)
    }

    override fun finish() {
        Log.i(TAG, "$type finish, started=$_started")
        // Clients get onUnavailable before stop, as they do on a disconnect from the device.
        if (_started) {
            _listener?.onUnavailable(this@VRController)
            stop()
        }
        close()
    }

    override fun applyHaptic(duration: Long, frequency: Float, amplitude: Float) {
        // Throws IllegalStateException unless started; the request is sent through the callback
        // given to the constructor, tagged with this controller's type.
        check(_started)
        val info = Haptic.Info(duration, frequency, amplitude)
        _applyHaptic(type, info)
    }

    override fun stopHaptic() {
        check(_started)
        _stopHaptic(type)
    }

    override fun getMotionTracking(motionTracking: MotionTracking): Boolean {
        // When not started, the buffer is not read and false is returned.
        if (_started) {
            return _trackingBufferReader.getRawBuffer(motionTracking)
        }
        return false
    }

    override fun close() {
        Log.d(TAG, "${_infrormation.type} close")
        // Blocks until the controller is no longer started
        _stopped.get()
        _trackingBufferReader.close()
        // The state links are closed later on the main dispatcher, so they may still be open when
        // close returns.
        CoroutineScope(Dispatchers.Main).launch {
            _inputSL.close()
            _sl.close()
        }
        _battery.close()
        _inputDevice.close()
        connection.close()
    }
}
