/*
 * Bridges native core callbacks to Kotlin listeners. Constructing the object creates a native
 * handle, and finalize releases it. Native code calls onDeviceEvent, which picks the listener
 * method by event code and calls it on every registered listener. Listeners are kept in a HashSet,
 * so registering the same listener twice has no effect and the order of calls is not defined.
 */
package com.htc.vr.core

import android.util.Log

class OnReceiveCoreEvent {
    interface Listener {
        fun onDeviceAttach(device: DeviceInformation)
        fun onDeviceDeattach(device: DeviceInformation)
        fun onDeviceUpdate(device: DeviceInformation)
        fun onEvent(event: Int)
    }

    private val mEventListener = HashSet<Listener>()
    /**
     * Runs during construction, after the listener set exists and before the init block logs the
     * returned handle.
     */
    private val ptr: Long = nativeInit()

    init{Log.i("", "ptr: " + ptr)}

    @Suppress("FunctionName")
    private external fun nativeInit(): Long
    @Suppress("FunctionName")
    private external fun nativeQuit(ptr: Long)

    /**
     * The native handle is released only when the garbage collector finalizes this object, so the
     * timing is not predictable.
     */
    protected fun finalize() {
        nativeQuit(ptr)
    }

    fun registerEventListener(listener: Listener) {
        mEventListener.add(listener)
    }

    fun unregisterEventListener(listener: Listener) {
        mEventListener.remove(listener)
    }

    // Called from native code.
    private fun onDeviceEvent(event: Int, device: DeviceInformation) {
        // Codes 100, 101 and 102 go to attach, detach and update, and 108 goes to onEvent; any
        // other code is ignored silently.
        when(event) {
            100 -> for (listener in mEventListener) {
                listener.onDeviceAttach(device)
            }
            101 -> for (listener in mEventListener) {
                listener.onDeviceDeattach(device)
            }
            102 -> for (listener in mEventListener) {
                listener.onDeviceUpdate(device)
            }
            108 -> {
                onReceiveCoreEvent(event)
            }
        }
    }

    // 構造子的函數, 參數需要與 DeviceInformation 欄位的建構子同步
    private fun createDeviceInfo(id: Int, role: Int, button: Int, touch: Int, analog: Int): DeviceInformation {
        return DeviceInformation(id, role, button, touch, analog)
    }

    private fun onReceiveCoreEvent(event: Int) {
        for (listener in mEventListener) {
            listener.onEvent(event)
        }
    }

    private fun onReceiveCoreEvent(bytes: ByteArray) {
        Log.d("VRCORE", "byte size:" + bytes.size)
    }
}

private const val TAG = "VRCORE"
