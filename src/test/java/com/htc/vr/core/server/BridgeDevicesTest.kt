/*
 * Starts the RRClient activity on a runtime set up by installRuntimeForRRClient, then takes its
 * ComponentBridge out by reflection. Each test waits with waitFor until the bridge's module fields
 * are filled in, starts a module, and compares what the client sees with what the matching runtime
 * service holds or wrote. Services are reached through VRRuntime.clientService.served, so a test
 * can both drive them, by setting state or showing gestures, and read back what the client sent.
 */
package com.htc.vr.core.server

import android.os.Looper
import com.htc.vive.rrclient.RRClient
import com.htc.vr.MotionTracking
import com.htc.vr.fbs.RawHandTracking
import com.htc.vr.fbs.RawSensorTrackingArray
import com.htc.vr.fbs.RawTrackerExtendedData
import com.htc.vr.fbs.convertTo
import com.htc.vr.fbs.RawHandTrackingData
import com.htc.vr.hand.GestureState
import com.htc.vr.hand.Hand
import com.htc.vr.hand.HandModelType
import com.htc.vr.client.VRHandTracking
import com.htc.vr.client.VRKeyboardProvider
import com.htc.vr.client.VROEMProvider
import com.htc.vr.sdk.bridge.ComponentBridge
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers.getField
import java.time.Duration
import java.util.concurrent.TimeUnit

/** The managers the ComponentBridge wires as the app starts get their devices from the runtime. */
@RunWith(RobolectricTestRunner::class)
class BridgeDevicesTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Runs the main-looper tasks due within 10 ms of the paused clock, so posted startup work
     * completes.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))


    private fun startBridge(): ComponentBridge {
        // Installed first, so that the runtime is in place as the activity starts.
        installRuntimeForRRClient(app)
        val activity = Robolectric.buildActivity(RRClient::class.java).setup().get()
        idle()
        // The bridge is read by reflection from the activity's mDelegate field and then from that
        // object's mComponentBridge field.
        return getField(getField<Any>(activity, "mDelegate"), "mComponentBridge")
    }

    @Test
    fun deviceProfileOemKeyboardAndNotifyDeviceComeFromTheRuntime() {
        val bridge = startBridge()
        // Waits until the runtime has recorded the profile load and the bridge has its
        // notify-device module.
        waitFor { "profile load" in VRRuntime.calls && bridge.notifydeviceModule != null }
        val notify = VRRuntime.clientService.served<NotifyDevices>()
        assertTrue(bridge.notifydeviceModule!!.start(7, 32))
        bridge.notifydeviceModule!!.updateData(7, "led on")
        // The update sent for 7 is the only entry NotifyDevices lists as received.
        assertEquals(listOf(7 to "led on"), notify.data)

        val client = bridge.vrClient
        // Acquisition returns a future, and the five-second get bounds the wait for it.
        val oem = client.oemManager!!.acquireOEMProviderAsync().get(5, TimeUnit.SECONDS)!!
        val proximity = mutableListOf<Boolean>()
        assertTrue(oem.start(object : VROEMProvider.Listener {
            override fun onAbnormal() {}
            override fun onRestartReady() {}
            override fun onProximityChanged(state: Boolean) { proximity.add(state) }
            override fun onInteractionModeChange(mode: com.htc.vr.InteractionMode.Type) {}
            override fun onDisplayChanged(state: Boolean) {}
        }, null, null))
        // Setting proximityState on the OEM service's state link should reach the listener as
        // onProximityChanged(false). waitFor allows the delivery to be asynchronous.
        VRRuntime.clientService.served<OEMs>().stateLink["proximityState"] = false
        waitFor { proximity.lastOrNull() == false }
        val performance = client.oemManager!!.acquireOEMFeatureProviderAsync().get(5, TimeUnit.SECONDS)!!
        assertTrue(performance.start(null))
        assertTrue(performance.setPerformanceLevel(3, 2))
        assertTrue(performance.setThreadSchedPolicy(android.os.Process.myTid(), 1))
        // The level pair (3, 2) set through the feature provider is what the OEMs service holds
        // afterwards.
        assertEquals(3 to 2, VRRuntime.clientService.served<OEMs>().performanceLevel)

        val keyboard = client.keyboardManager!!.acquireFirstAsync().get(5, TimeUnit.SECONDS)!!
        assertTrue(keyboard.start(object : VRKeyboardProvider.Listener {
            override fun onConnected() {}
            override fun onDisconnected() {}
        }))
        // The connected state is polled until it turns true.
        waitFor { keyboard.getConnectedState() == true }
        val pose = MotionTracking()
        assertTrue(keyboard.getMotionTracking(pose))
        // The pose read back from the keyboard has y = 0.9.
        assertEquals(0.9f, pose.position!!.y)
    }

    @Test
    fun handGestureHandTrackingAndElectronicHandComeFromTheRuntime() {
        val bridge = startBridge()
        waitFor { bridge.handGesture != null && bridge.handTracking != null }
        val gestures = VRRuntime.clientService.served<HandGestures>()
        assertTrue(bridge.handGesture!!.start(1L shl 5))
        gestures.show(GestureState(rightExt = 5))
        // A gesture shown by the runtime's HandGestures service reaches the client's remote state
        // as rightExt 5.
        waitFor { bridge.handGesture!!.remote.state.rightExt == 5 }

        assertTrue(bridge.handTracking!!.start())
        // duplicate().rewind() reads from the start without moving the module's own buffer
        // position.
        val tracked = bridge.handTracking!!.getBuffer()!!.duplicate().rewind()
        // The buffer's timestamp equals the value HandTrackers reports as written, so the client
        // sees the runtime's data.
        assertEquals(VRRuntime.clientService.served<HandTrackers>().written, RawHandTracking.getRootAsRawHandTracking(tracked).timestamp())
        // The overlay being shown says nothing of either hand.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // Records every availability change as a pair of hand and availability.
        val hands = mutableListOf<Pair<Hand, Boolean>>()
        bridge.handTracking!!.remote.setAvailableListener(object : VRHandTracking.AvailableListener {
            override fun onAvailable(which: Hand) { hands += which to true }
            override fun onUnavailable(which: Hand) { hands += which to false }
            override fun onModelChanged() {}
            override fun onAbnormal() {}
        })
        // Shows the overlay and marks the left hand inactive. The right hand's state is not set.
        VRRuntime.clientService.served<HandTrackers>().stateLink.apply { this["shown"] = true; this["activeLeft"] = false }
        waitFor { hands.isNotEmpty() }
        // A further 100 ms lets late events arrive before the check that the right hand got none.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertTrue(hands.none { it.first == Hand.RIGHT })

        val electronic = bridge.electronicHandModule!!
        assertTrue(electronic.start())
        assertTrue(electronic.isDeviceConnected(Hand.LEFT.value))
        val data = electronic.getRawHandTrackingData(HandModelType.WithController.value)!!
        // As with hand tracking, the timestamp ties the raw data to what ElectronicHands wrote.
        assertEquals(VRRuntime.clientService.served<ElectronicHands>().written, RawHandTrackingData.getRootAsRawHandTrackingData(data).timestamp())
    }

    @Test
    fun trackersAndAccessoriesComeFromTheRuntime() {
        val bridge = startBridge()
        waitFor { bridge.trackerModule != null }
        val tracker = VRRuntime.clientService.served<Accessories>().tracker
        assertTrue(bridge.trackerModule!!.start())
        // A pose buffer exists per tracker id only once the tracker is known, so the test waits
        // for the one for the runtime's tracker.
        waitFor { bridge.trackerModule!!.getPoseBuffer(tracker.id) != null }
        val poses = RawSensorTrackingArray.getRootAsRawSensorTrackingArray(
            bridge.trackerModule!!.getPoseBuffer(tracker.id)!!.duplicate().rewind())
        // The first pose in the array carries the tracker's path as its name and has y = 1.0.
        assertEquals(tracker.posePath, poses.pose(0).name())
        assertEquals(1.0f, poses.pose(0).pose().convertTo(null).position!!.y)

        // The extended data bytes written on the runtime's tracker are read through the module
        // right away, with no wait.
        tracker.write(data = listOf<Byte>(1, 5))
        val extra = RawTrackerExtendedData.getRootAsRawTrackerExtendedData(bridge.trackerModule!!.getExDataBuffer(tracker.id)!!)
        assertEquals(listOf<Byte>(1, 5), List(extra.exDataLength()) { extra.exData(it) })
    }
}
