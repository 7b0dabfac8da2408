/*
 * Connects a VRHandGesture service to a native peer and keeps per-hand availability and the latest
 * gesture state in sync with it. The constructor builds the peer with a bitmask of the service's
 * capabilities, sets each hand's initial active flag, and then registers itself for availability
 * and change callbacks. Native code drives start and stop through BaseComponent, which holds
 * closures that call the remote service. Each callback writes to the peer first and then pushes an
 * event through fnPushEvent.
 */
package com.htc.vr.sdk.bridge

import com.htc.vr.client.Logger
import com.htc.vr.client.VRHandGesture
import com.htc.vr.ext.HandExt
import com.htc.vr.hand.GestureState
import com.htc.vr.hand.Hand
import java.util.concurrent.ExecutionException
import kotlin.jvm.JvmStatic

class HandGesture(
    val remote: VRHandGesture,
    val fnPushEvent: (Int, Long, Int, Int) -> Boolean,
    val fnAbnormal: () -> Unit,
) : VRHandGesture.OnChangeListener,
    VRHandGesture.AvailableListener,
    AutoCloseable {

    /**
     * The start closure rebuilds a profile from the bundle it receives and passes the profile's
     * demanded ids to the remote as an int array; the restart-failure callback does nothing.
     */
    val base = BaseComponent(
        fnStart   = { remote.start(*HandExt.Gesture.Profile.from(it).demand.toIntArray()) },
        fnStop    = { remote.stop() },
        fnRelease = { remote.close() },
        fnRestartFail = {},
    )

    val handle: Long = nCreate(
        module = this,
        supportedMask = remote.configuration()?.capabilities?.fold(0L) { mask, it ->
            mask or (1L shl it)
        } ?: 0L,
    )

    init {
        Logger.d("[HandGesture] handle = $handle, active(right, left)={${remote.isActive(Hand.LEFT)}, ${remote.isActive(Hand.RIGHT)})")
        nSetActive(handle, getDeviceType(Hand.LEFT).value, remote.isActive(Hand.LEFT))
        nSetActive(handle, getDeviceType(Hand.RIGHT).value, remote.isActive(Hand.RIGHT))
        // Listeners are registered only after the handle and the initial active flags exist, so
        // every callback finds a created peer.
        remote.setAvailableListener(this)
        remote.setOnChangeListener(this)
    }

    @Throws(InterruptedException::class, ExecutionException::class)
    fun start(demand: Long) = base.startByNative(HandExt.Gesture.Profile(convert(demand)).toBundle())
    fun stop() = base.stopByNative()
    /**
     * The peer is destroyed first, and base.close runs after nDestroy returns.
     */
    override fun close() = nDestroy(handle).also {
        base.close()
    }

    /**
     * Forwards a gesture state change to native code and pushes a change event.
     */
    override fun onChange(state: GestureState) {
        // The state reaches the peer before the event is pushed, and the event carries the state's
        // own timestamp. Any exception is printed and swallowed so that it does not propagate out
        // of the service callback.
        Logger.d("[HandGesture] onChange($state)")
        try {
            nSetState(handle, state)
            pushEvent(WvrEventType.HandGesture_Changed, state.timestamp)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onAbnormal() {
        fnAbnormal()
    }

    override fun onAvailable(which: Hand) {
        val devType = getDeviceType(which)
        Logger.d("[HandTGesture] onAvailable($which), devType=$devType")
        // The peer's flag is updated before the event is pushed.
        nSetActive(handle, devType.value, true)
        pushEvent(WvrEventType.DeviceConnected, System.nanoTime(), devType)
    }

    override fun onUnavailable(which: Hand) {
        val devType = getDeviceType(which)
        Logger.d("[HandTGesture] onUnavailable($which), devType=$devType")
        nSetActive(handle, devType.value, false)
        pushEvent(WvrEventType.DeviceDisconnected, System.nanoTime(), devType)
    }
    
    private fun pushEvent(event: WvrEventType,
                          timestamp: Long,
                          devType: WvrDeviceType = WvrDeviceType.Invalid)
    {
        // The trailing 0 is passed through unchanged; onChange leaves devType at its Invalid
        // default.
        fnPushEvent.invoke(event.value, timestamp, devType.value, 0)
    }
    private fun getDeviceType(which: Hand) =  when (which) {
        Hand.LEFT -> WvrDeviceType.HandGesture_Left
        Hand.RIGHT -> WvrDeviceType.HandGesture_Right
    }

    companion object {
        init {
            nInit()
        }

        @JvmStatic
        private external fun nInit()

        @JvmStatic
        private external fun nCreate(
            module: HandGesture,
            supportedMask: Long,
        ): Long

        @JvmStatic
        private external fun nDestroy(handle: Long)

        @JvmStatic
        private external fun nSetActive(
            handle: Long,
            which: Int,
            active: Boolean,
        )

        @JvmStatic
        private external fun nSetState(
            handle: Long,
            state: GestureState
        )

        private fun convert(demands: Long): HashSet<Int> = HashSet<Int>().apply {
            for (i in 0 until 64) {
                val mask = 1L shl i
                // Checks all 64 bits, so demands 5 yields {0, 2}; bit 63 also works because its
                // mask is Long.MIN_VALUE and the equality test still holds.
                if (demands and mask == mask) add(i)
            }
        }
    }
}
