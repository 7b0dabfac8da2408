/*
 * Bridges a remote eye-tracking service to callers: it forwards service events to a listener,
 * reads the newest raw eye sample from a shared-memory ring buffer, converts raw samples and
 * config into public types, and, when an HMD is supplied, turns the combined gaze into an
 * OpenXR-style pose. Construction links the service's event and state channels. start() must run
 * before any sample read: it starts the HMD if there is one, starts the service, maps the shared
 * memory read-only and builds the ring-buffer reader. stop() and close() tear this down under
 * dataLock, and the stopped future ends any pending read.
 */
package com.htc.vr.client

import android.os.RemoteException

import com.htc.vr.CombinedEyeTracking
import com.htc.vr.EyeConfig
import com.htc.vr.EyeTracking
import com.htc.vr.EyeTrackingEvent
import com.htc.vr.EyeTrackingResult
import com.htc.vr.MotionTracking
import com.htc.vr.Quaternion
import com.htc.vr.Vector3
import com.htc.vr.component.IVREyeTracker
import com.htc.vr.core.EventLink
import com.htc.vr.core.Logger
import com.htc.vr.core.StateLink
import com.htc.vr.core.jni.LockFreeRingBuffer
import com.htc.vr.core.jni.SharedBuffer
import com.htc.vr.core.jni.SharedMemory
import com.htc.vr.fbs.RawEyeConfig
import com.htc.vr.fbs.RawEyeTracking
import com.htc.vr.fbs.convertTo

import java.nio.ByteBuffer
import java.util.concurrent.CompletableFuture

import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * A non-null mVRHmd switches on the OpenXR path. mReleaseService is called as the last step of
 * close(), and only when mService is not null.
 */
class VREyeTracker internal constructor(
    private val mService: IVREyeTracker?,
    internal val mEventListener: EyeTrackingEvent.EventListener?,
    private val mVRHmd: VRHmd?,
    private val mReleaseService: () -> Unit
) : AutoCloseable {

    /**
     * Set before mVRHmd.start() is called, so it is true even when that call throws or fails. It
     * tells stop() whether the HMD must be stopped.
     */
    private var mHMDStarted: Boolean = false
    private var mReader: LockFreeRingBuffer.Reader? = null
    private var mSharedMemory: SharedMemory? = null
    internal var mStarted: Boolean = false
    /**
     * Passed to tryReadLastUntil as its end signal. init completes it, start() replaces it with a
     * fresh incomplete future, and stop() and close() complete it again.
     */
    private var stopped: CompletableFuture<Unit> = CompletableFuture()
    /**
     * Last gaze origin and orientation, kept separately for the global and local spaces.
     * getXREyeTracking reports these cached values, so when a valid bit is missing the previous
     * sample's value is returned.
     */
    private var XREyeTrackingOrigin_Global: Vector3? = Vector3.identity
    private var XREyeTrackingOrientation_Global: Quaternion = Quaternion.identity
    private var XREyeTrackingOrigin_Local: Vector3? = Vector3.identity
    private var XREyeTrackingOrientation_Local: Quaternion = Quaternion.identity
    /**
     * Fixed at construction. OpenXR conversion is possible only when an HMD object was supplied.
     */
    private val mIsOpenXR: Boolean = mVRHmd != null
    internal val mScope: CoroutineScope = CoroutineScope(Dispatchers.Main)
    /**
     * Reused buffers shared by getEyeTracking, getXREyeTracking and getEyeConfig, so each call
     * overwrites the previous content.
     */
    private val mRawEyeTracking = RawEyeTracking()
    private val mRawEyeConfig = RawEyeConfig()
    /**
     * Makes ring-buffer reads and the cleanup in stop() and close() exclude each other, so a read
     * never uses a reader whose memory is being closed.
     */
    private val dataLock = Object()
    internal var mEventLink: EventLink? = null
    internal var mStateLink: StateLink? = null

    init {
        Logger.i("[VREyeTracker] init start")
        // Completed so that the future is already done before the first start().
        stopped.complete(Unit)
        if (mService != null) {
            // Events are collected only if the service supplies a link. Collection runs on the
            // main dispatcher and calls onEvent for each event.
            mService.getEventLink()?.let { link -> mEventLink = EventLink().link(link) }
            mEventLink?.let { eventLink ->
                mScope.launch { eventLink.eventFlow().collect { onEvent(it) } }
            }
            // The state link is the only source that isEyeTrackingConnected reads.
            mService.getStateLink()?.let { link -> mStateLink = StateLink().link(link) }
        } else {
            Logger.e("[VREyeTracker]  IVREyeTracker is null")
        }
        Logger.i("[VREyeTracker] init end")
    }

    /**
     * Passes each event of the service on to the listener, with the event's "eventData" text.
     */
    private fun onEvent(event: EventLink.Event) {
        Logger.i("[VREyeTracker] onEvent $event")
        // If the event has no data or no "eventData" entry, the listener gets an empty string.
        mEventListener?.onEvent(event.code, event.data?.getString("eventData") ?: "")
    }

    /**
     * Closes the links taken from the service in init.
     */
    private fun closeEyeTrackingService(service: IVREyeTracker) {
        Logger.i("[VREyeTracker] close links of $service")
        mEventLink?.close()
        mEventLink = null
        mStateLink?.close()
        mStateLink = null
    }

    /**
     * Synchronized together with stop(), so start and stop cannot interleave.
     */
    @Synchronized
    fun start(): EyeTrackingResult {
        Logger.i("[VREyeTracker] start")
        val service = mService
        if (service == null) {
            Logger.e("[VREyeTracker] start, IVREyeTracker is null")
            return EyeTrackingResult.OPERATION_FAILED
        }
        // Throws IllegalStateException if start() is called twice without a stop() in between.
        check(!mStarted)

        // The HMD is started before the service. A false result returns OPERATION_FAILED before
        // the service is touched. An exception is only printed, and the service start still
        // proceeds.
        if(mIsOpenXR) {
            try {
                mVRHmd?.let {
                    mHMDStarted = true
                    val hmdResult = it.start()
                    if(!hmdResult){
                        return EyeTrackingResult.OPERATION_FAILED
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace();
            }
        }

        // Holds a failure code in case service.start() throws before result is assigned.
        var result = EyeTrackingResult.OPERATION_FAILED.value
        try {
            result = service.start()
            if (result == EyeTrackingResult.SUCCESS.value) {
                // Maps the service's shared memory read-only and takes section 0 as the ring
                // buffer. If any step yields null, mReader stays null while mStarted becomes true,
                // and getRawEyeTracking then returns false.
                mSharedMemory = SharedMemory.from(service.getSharedMemory())
                val buffer = mSharedMemory?.mapReadOnly()?.let { SharedBuffer.parse(it) }
                val ringBuffer = buffer?.let { LockFreeRingBuffer.parse(it.section(0)) }
                mReader = ringBuffer?.let { it.Reader() }

                mStarted = true
                // A fresh incomplete future lets reads wait until stop() completes it.
                stopped = CompletableFuture()
            }
        } catch (e: Exception) {
            Logger.w("[VREyeTracker] $e")
            e.printStackTrace()
            // Releases any memory that was mapped before the failure.
            cleanup()
        }
        // Maps the service's integer code through convertResult.
        return convertResult(result)
    }

    /**
     * Clears the reader before closing the mapped memory, so no path holds a reader over closed
     * memory. stop() and close() call this under dataLock.
     */
    private fun cleanup() {
        mReader = null
        mSharedMemory?.close()
        mSharedMemory = null
    }

    @Synchronized
    fun stop() {
        Logger.i("[VREyeTracker] stop")
        val service = mService
        if (service == null) {
            Logger.e("[VREyeTracker] stop, IVREyeTracker is null")
            return
        }
        // Throws IllegalStateException if stop() is called without a successful start().
        check(mStarted)

        // Completed before taking dataLock, because getRawEyeTracking holds that lock while
        // tryReadLastUntil runs against this future. Completing it lets that read end and free the
        // lock.
        stopped.complete(Unit)
        synchronized(dataLock) {
            try {
                // A RemoteException is only logged, and teardown continues.
                service.stop()
            } catch (e: RemoteException) {
                Logger.w("[VREyeTracker] stop: $e")
                e.printStackTrace()
            }

            // The HMD is stopped only if start() set mHMDStarted.
            if(mIsOpenXR && mHMDStarted) {
                try {
                    mVRHmd?.stop()
                } catch (e: Exception) {
                    e.printStackTrace();
                }
            }
            // Completing an already completed future has no effect. This second call keeps the
            // future done on every path through stop().
            stopped.complete(Unit)
            cleanup()
            mHMDStarted = false
            mStarted = false
        }
    }

    /**
     * Fills the caller's object from the ring buffer. It returns false when there is no service,
     * the tracker is not started, there is no reader, or the read throws. Otherwise it returns
     * what tryReadLastUntil reports. mStarted is checked outside the lock; the null reader check
     * under the lock covers a stop() that happens in between.
     */
    fun getRawEyeTracking(rawEyeTracking: RawEyeTracking): Boolean {
        if (mService == null) {
            Logger.e("[VREyeTracker] getRawEyeTracking, IVREyeTracker is null")
            return false
        }
        if (!mStarted) {
            Logger.e("[VREyeTracker] getRawEyeTracking, VREyeTracker is not started")
            return false
        }
        var result = false
        synchronized(dataLock) {
            val reader = mReader ?: return false
            try {
                result = reader.tryReadLastUntil(stopped) { byteBuffer ->
                    RawEyeTrackingReadBlock(rawEyeTracking)(byteBuffer)
                }
            } catch (e: Exception) {
                Logger.w("[VREyeTracker] $e")
                e.printStackTrace()
                return false
            }
        }
        return result
    }

    /**
     * Reads into the shared mRawEyeTracking, then converts it. A conversion exception gives false.
     */
    fun getEyeTracking(eyeTracking: EyeTracking): Boolean {
        if (!getRawEyeTracking(mRawEyeTracking)) {
            return false
        }
        try {
            mRawEyeTracking.convertTo(eyeTracking)
            return true
        } catch (e: Exception) {
            Logger.w("[VREyeTracker] $e")
            e.printStackTrace()
            return false
        }
    }

    /**
     * Asks the service each time rather than the shared memory, so it does not require start(). An
     * empty byte array gives false. rawEyeConfig is bound to a buffer wrapping the returned bytes.
     */
    fun getRawEyeConfig(rawEyeConfig: RawEyeConfig): Boolean {
        val service = mService
        if (service == null) {
            Logger.e("[VREyeTracker] getRawEyeConfig, IVREyeTracker is null")
            return false
        }
        try {
            val bytes = service.getRawEyeConfig()
            if (bytes.size <= 0) {
                Logger.e("[VREyeTracker] getRawEyeConfig, cannot get RawEyeConfig.")
                return false
            }
            RawEyeConfig.getRootAsRawEyeConfig(ByteBuffer.wrap(bytes), rawEyeConfig)
            return true
        } catch (e: Exception) {
            Logger.w("[VREyeTracker] $e")
            e.printStackTrace()
            return false
        }
    }

    /**
     * Same two-step pattern as getEyeTracking, using mRawEyeConfig.
     */
    fun getEyeConfig(eyeConfig: EyeConfig): Boolean {
        Logger.i("[VREyeTracker] getEyeConfig")
        if (!getRawEyeConfig(mRawEyeConfig)) {
            return false
        }
        try {
            mRawEyeConfig.convertTo(eyeConfig)
            return true
        } catch (e: Exception) {
            Logger.w("[VREyeTracker] $e")
            e.printStackTrace()
            return false
        }
    }

    /**
     * Maps service codes to results. Both -1 and any unlisted code, for example 7, give FAILED.
     */
    fun convertResult(result: Int): EyeTrackingResult {
        val ret: EyeTrackingResult
        when (result) {
            1 -> { // ResultBusy
                ret = EyeTrackingResult.BUSY
            }
            0 -> { // ResultSuccess
                ret = EyeTrackingResult.SUCCESS
            }
            -1 -> { // ResultFailed
                ret = EyeTrackingResult.FAILED
            }
            2 -> { // ResultInternal
                ret = EyeTrackingResult.INTERNAL
            }
            -2 -> { // ResultNotInit
                ret = EyeTrackingResult.NOT_INITIAL
            }
            3 -> { // ResultOperationFail
                ret = EyeTrackingResult.OPERATION_FAILED
            }
            4 -> { // ResultNotAuthorized Not Authorized
                ret = EyeTrackingResult.NOT_AUTHORIZED
            }
            else -> {
                ret = EyeTrackingResult.FAILED
            }
        }
        return ret
    }

    /**
     * Stops first if started. Then, under dataLock, it clears memory and closes the HMD. With no
     * service it returns early, so the links are not closed and mReleaseService is not called.
     */
    override fun close() {
        if (mStarted) {
            stop()
        }
        stopped.complete(Unit)
        synchronized(dataLock) {
            cleanup()
            mVRHmd?.let { it.close() }
        }

        val service = mService
        if (service == null) {
            Logger.w("IVREyeTracker is null")
            return
        }

        // Link closing is dispatched onto the main dispatcher, so it may run after mReleaseService
        // has returned.
        mScope.launch { closeEyeTrackingService(service) }
        mReleaseService()
    }

    /**
     * Check Eye Tracking Connection
     * @return True: isConnected, False: disconnected
     */
    fun isEyeTrackingConnected(): Boolean {
        // A missing state link or a missing value counts as disconnected. A stored value that is
        // not a Boolean throws ClassCastException.
        val isConnected = mStateLink?.let {
            val key = "eyeTrackingIsConnected"
            val dataValue = it.get(key)
            if (dataValue != null) (dataValue as Boolean) else false
        } ?: false
        // The result is also false while the tracker is not started, whatever the state link says.
        val result = isConnected and mStarted
        Logger.i("[VREyeTracker]  isEyeTrackingConnected result: $result")
        return result
    }

    /**
     * Get OpenXR space
     * @param XREyeTracking MotionTracking
     * @param global True is convert to global, False is local
     * @return Is gaze vector updated
     */
    fun getXREyeTracking(
        XREyeTracking: MotionTracking,
        global: Boolean = true
    ): Boolean {
        // Works only on the OpenXR path after start().
        if (!mIsOpenXR || !mStarted) {
            return false
        }

        if(!getRawEyeTracking(mRawEyeTracking)) return false
        // Requires a combined gaze in the sample.
        if(mRawEyeTracking.combined() == null) return false

        try {
            val convertedMotionTracking = MotionTracking()
            // Elvis binds tighter than &&, so for local output the HMD is never queried and
            // isValid is false.
            val isValid = global && mVRHmd?.getMotionTracking(convertedMotionTracking) ?: false

            // Global output needs a valid head pose. Without one the caller's object is left
            // untouched.
            if(global && !isValid)
            {
                return false
            }
            val gaze = CombinedEyeTracking()
            // Bit 1 marks the combined origin as valid and bit 2 marks the direction as valid.
            val validBitMask = mRawEyeTracking.combinedValidBitMask()
            val gazMap = mRawEyeTracking.combined()
            val combinedGaze = gazMap.convertTo(gaze)

            // reset SpaceFlag
            XREyeTracking.spaceLocationFlags = 3L
            // Location flags start at 3, which in OpenXR means orientation and position valid.
            // Tracked bits 8 (position) and 4 (orientation) are added below. For example, with
            // both gaze bits valid and local output, the flags become 3|8|4 = 15.
            XREyeTracking.spaceVelocityFlags = 0L
            // Returns false after the flags were already reset on the caller's object.
            if(combinedGaze==null) return false

            // OpenXR: get XREyeTrackingOrigin
            if((validBitMask and 1L) == 1L)
            {
                if (!global) {
                    XREyeTrackingOrigin_Local = combinedGaze.gazeOrigin
                    XREyeTracking.spaceLocationFlags = XREyeTracking.spaceLocationFlags?.or(8L)

                } else {
                    if(isValid
                        && convertedMotionTracking.spaceLocationFlags != null
                        && (convertedMotionTracking.spaceLocationFlags!! and 0xFL) == 15L) {
                        var position = convertedMotionTracking.position
                        // The eye origin is packed as a pure quaternion (w = 0) so it can be
                        // rotated as q·v·q̄. With an identity head orientation the offset is
                        // unchanged and is simply added to the head position.
                        var tempQuat = Quaternion(0F, 0F, 0F, 0F)
                        var tempVec: Vector3? = combinedGaze.gazeOrigin
                        if (tempVec != null) {
                            tempQuat.x = tempVec.x
                            tempQuat.y = tempVec.y
                            tempQuat.z = tempVec.z
                        }
                        var orientation = convertedMotionTracking.orientation
                        if (orientation != null) {
                            var t1 = QuatMultiplyConjugation(tempQuat, orientation)
                            var t2 = QuatMultiply(orientation, t1)
                            tempQuat = t2
                        }
                        if (position != null) {
                            // position is the fresh convertedMotionTracking object, so adding to
                            // it in place changes no earlier result.
                            position.x = position.x + tempQuat.x
                            position.y = position.y + tempQuat.y
                            position.z = position.z + tempQuat.z
                        }
                        // If the head pose has no position, the cached global origin becomes null.
                        XREyeTrackingOrigin_Global = position
                        XREyeTracking.spaceLocationFlags = XREyeTracking.spaceLocationFlags?.or(8L)
                    }
                }
            }

            // OpenXR: get XREyeTrackingOrientation
            if((validBitMask and 2L) == 2L) {
                if (!global) {
                    XREyeTrackingOrientation_Local =
                        getQuaternionFromDirectionNormalized(combinedGaze.gazeDirectionNormalized)
                    XREyeTracking.spaceLocationFlags = XREyeTracking.spaceLocationFlags?.or(4L)
                } else {
                    if (isValid
                        && convertedMotionTracking.spaceLocationFlags != null
                        && (convertedMotionTracking.spaceLocationFlags!! and 5L) == 5L) {
                        if (convertedMotionTracking.orientation != null) {
                            // Head orientation times gaze orientation expresses the gaze rotation
                            // in the head's frame.
                            XREyeTrackingOrientation_Global =
                                QuatMultiply(
                                    convertedMotionTracking.orientation!!,
                                    getQuaternionFromDirectionNormalized(combinedGaze.gazeDirectionNormalized)
                                )
                            XREyeTracking.spaceLocationFlags = XREyeTracking.spaceLocationFlags?.or(4L)
                        }
                    }
                }
            }

            // Uses the cached fields, so invalid bits leave earlier values in place. The flags
            // show which values are fresh.
            XREyeTracking.position = if(global) XREyeTrackingOrigin_Global else XREyeTrackingOrigin_Local
            XREyeTracking.orientation = if(global) XREyeTrackingOrientation_Global else XREyeTrackingOrientation_Local
            // No velocity or acceleration is produced, matching spaceVelocityFlags of 0.
            XREyeTracking.linearVelocity = null
            XREyeTracking.angularVelocity = null
            XREyeTracking.linearAcceleration = null
            XREyeTracking.angularAcceleration = null
            XREyeTracking.timestamp = mRawEyeTracking.timestamp()

            return true

        } catch (e: Exception) {
            Logger.w("[VREyeTracker] $e")
            e.printStackTrace()
            return false
        }
    }

    /**
     * Transform Eye Direction to XR Orientation
     * @param eyeGazeDirection Eye Gaze Direction Normalized
     * @return Quaternion
     */
    private fun getQuaternionFromDirectionNormalized(eyeGazeDirection: Vector3?)
            : Quaternion {
        // A null direction gives the identity rotation.
        if(eyeGazeDirection == null) return Quaternion.identity

        // Pitch comes from -y and yaw from x / cos(pitch). asin keeps yaw in [-π/2, π/2], and when
        // y is ±1, cos(pitch) is 0 and yaw is set to 0. Example: (0, 0, 1) gives pitch 0 and yaw
        // 0, an identity matrix, trace 4, s 0.25 and q = (0, 0, 0, 1).
        var pitch = asin(-eyeGazeDirection.y.toDouble())
        var yaw = if (cos(pitch) != 0.0) asin(eyeGazeDirection.x / cos(pitch)) else 0.0

        // rotation matrix from yaw and pitch, roll is zero
        val m00 = cos(yaw)
        val m01 = 0.0
        val m02 = sin(yaw)
        val m10 = sin(pitch) * sin(yaw)
        val m11 = cos(pitch)
        val m12 = -sin(pitch) * cos(yaw)
        val m20 = -cos(pitch) * sin(yaw)
        val m21 = sin(pitch)
        val m22 = cos(pitch) * cos(yaw)

        var qx: Double
        var qy: Double
        var qz: Double
        var qw: Double

        // The trace branch is used while w is not near zero. Otherwise the largest diagonal
        // element picks the component that is computed first, which avoids dividing by a tiny s.
        val trace = 1.0 + m00 + m11 + m22
        if (trace > 0.00000001) {
            val s = 0.5 / sqrt(trace)
            qx = (m12 - m21) * s
            qy = (m20 - m02) * s
            qz = (m01 - m10) * s
            qw = 0.25 / s
        } else {
            if (m00 > m11 && m00 > m22) {
                val s = 0.5 / sqrt(1.0 + m00 - m11 - m22)
                qw = (m12 - m21) * s
                qx = 0.25 / s
                qz = (m20 + m02) * s
                qy = (m10 + m01) * s
            } else if (m11 > m22) {
                val s = 0.5 / sqrt(1.0 - m00 + m11 - m22)
                qw = (m20 - m02) * s
                qx = (m01 + m10) * s
                qy = 0.25 / s
                qz = (m12 + m21) * s
            } else {
                val s = 0.5 / sqrt(1.0 - m00 - m11 + m22)
                qy = (m12 + m21) * s
                qw = (m01 - m10) * s
                qx = (m20 + m02) * s
                qz = 0.25 / s
            }
        }

        // normalize quaternion
        var scale =
            1 / sqrt(qx.pow(2.0) + qy.pow(2.0) + qz.pow(2.0) + qw.pow(2.0))
        // The quaternion is normalized in double precision before conversion to Float, so small
        // rounding errors do not leave a non-unit rotation.
        return Quaternion(
            (scale * qx).toFloat(),
            (scale * qy).toFloat(),
            (scale * qz).toFloat(),
            (scale * qw).toFloat()
        )
    }

    /**
     * Quaternion Multiply
     * @param lQuat quaternion 1
     * @param rQuat quaternion 2
     * @return outQuat
     */
    private fun QuatMultiply(lQuat: Quaternion, rQuat: Quaternion): Quaternion {
        // Hamilton product lQuat·rQuat. The order matters, because swapping the arguments gives a
        // different rotation.
        var outQuat = Quaternion()
        outQuat.w =
            lQuat.w * rQuat.w - lQuat.x * rQuat.x - lQuat.y * rQuat.y - lQuat.z * rQuat.z
        outQuat.x =
            lQuat.w * rQuat.x + lQuat.x * rQuat.w + lQuat.y * rQuat.z - lQuat.z * rQuat.y
        outQuat.y =
            lQuat.w * rQuat.y - lQuat.x * rQuat.z + lQuat.y * rQuat.w + lQuat.z * rQuat.x
        outQuat.z =
            lQuat.w * rQuat.z + lQuat.x * rQuat.y - lQuat.y * rQuat.x + lQuat.z * rQuat.w
        return outQuat
    }

    /**
     * Quaternion Conjugation Multiply
     * @param lQuat quaternion 1
     * @param rQuatConj quaternion 2
     * @return outQuat
     */
    private fun QuatMultiplyConjugation(lQuat: Quaternion, rQuatConj: Quaternion): Quaternion {
        // Computes lQuat·conj(rQuat) without building the conjugate. For a unit rQuat this equals
        // multiplying by its inverse, which completes the q·v·q̄ rotation in getXREyeTracking.
        var outQuat = Quaternion()
        outQuat.w =
            lQuat.w * rQuatConj.w + lQuat.x * rQuatConj.x + lQuat.y * rQuatConj.y + lQuat.z * rQuatConj.z
        outQuat.x =
            lQuat.w * -rQuatConj.x + lQuat.x * rQuatConj.w - lQuat.y * rQuatConj.z + lQuat.z * rQuatConj.y
        outQuat.y =
            lQuat.w * -rQuatConj.y + lQuat.x * rQuatConj.z + lQuat.y * rQuatConj.w - lQuat.z * rQuatConj.x
        outQuat.z =
            lQuat.w * -rQuatConj.z - lQuat.x * rQuatConj.y + lQuat.y * rQuatConj.x + lQuat.z * rQuatConj.w
        return outQuat
    }

}
