/*
 * Holds one client session with a tracking service. Construction registers a device listener,
 * reads the device info and starts a background coroutine that logs the service's
 * "deviceConnected" state. start() wraps the service's shared memory in an XrFacialTrackingData
 * reader and starts the service. getFacialTracking() reads frames from that reader, and stop()
 * reverses start(). The same Binder token identifies this instance in every service call. close()
 * unregisters the listener, releases the reader if the session is started and cancels the
 * coroutine.
 */
package com.htc.xr.client

import android.os.Binder
import android.os.RemoteException
import com.htc.vr.XrFacialTracking
import com.htc.vr.component.IDeviceListener
import com.htc.vr.core.FacialTrackerInfo
import com.htc.vr.core.IStateLink
import com.htc.vr.core.Logger
import com.htc.vr.core.StateLink
import com.htc.vr.ext.fromBundle
import com.htc.vr.shm.XrFacialTrackingData
import java.nio.ByteBuffer
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

private const val TAG = "[GenericConsumer]"

class GenericConsumer(internal val mService : GenericConsumerInterface, val futureClosed: CompletableFuture<Unit>, var mListener: DeviceListener?) : AutoCloseable  {
    private var mClosed: Boolean = false
    private var mStarted: Boolean = false;
    private val mDefaultScope = CoroutineScope(Dispatchers.Default)
    private val mToken : Binder = Binder();
    /**
     * This runs before init. A null listener throws NullPointerException here.
     */
    private val mListenerTransmitter = ListenerTransmitter(mListener!!);
    private lateinit var mInfo : FacialTrackerInfo
    private var mIStateLink: IStateLink? = null;
    private var mStateLink: StateLink? = null;

    init {
        // A RemoteException at any step skips the steps after it, but the object is still
        // constructed.
        try {
            Logger.i("$TAG GenericConsumer init + registerDeviceListener:" + mListener  + ", mToken=" + mToken)
            mService.registerDeviceListener(mToken, mListenerTransmitter);
            mInfo = FacialTrackerInfo.fromBundle(mService.getInfo(mToken))!!;
            mIStateLink = mInfo.updateStateLink;
            mStateLink = StateLink().link(mIStateLink!!);
            // The coroutine lives in mDefaultScope, so close() cancels it through
            // mDefaultScope.cancel().
            mDefaultScope.launch { updateStatus() }
        }catch (e : RemoteException){
            Logger.w("$TAG $e");
            e.printStackTrace();
        }
    }



    suspend private fun updateStatus() {
        val dummyCollector = object : FlowCollector<Any?> {
            override suspend fun emit(value: Any?) {
                Logger.i("$TAG StateLink[\"deviceConnected\"] = $value")
            }
        }

        mStateLink!!.stateFlow("deviceConnected").collect(dummyCollector)
    }


    private lateinit var mTrackingBufferReaderXr: XrFacialTrackingData;

    fun getInfo():FacialTrackerInfo {
        Logger.i("$TAG getInfo mStarted:$mStarted")
        return mInfo;
    }

    /**
     * Synchronized with stop, getFacialTracking and close, so a read never overlaps the reader
     * being created or closed.
     */
    @Synchronized
    fun start(): Boolean {
        Logger.i("$TAG start mStarted:$mStarted")
        // Calling start twice without stop throws IllegalStateException.
        check(!mStarted)
        try {
            val sharedMemory = mService.getSharedMemory(mToken)
            // An empty shared memory bundle means the service is not started, and false is
            // returned.
            if (sharedMemory.size() > 0) {
                mTrackingBufferReaderXr = XrFacialTrackingData(sharedMemory);
                val startResult = mService.start(mToken);

                // This is set even when the service returns false, so stop() must still be called
                // before start() can run again.
                mStarted = true
                return startResult;
            } else {
                Logger.w("$TAG start with bundle.size() = " + sharedMemory.size())
            }
        } catch (e: RemoteException) {
            Logger.w("$TAG $e");
            e.printStackTrace();
            // This releases the reader if the RemoteException came from mService.start after the
            // reader was created.
            if (::mTrackingBufferReaderXr.isInitialized) {
                mTrackingBufferReaderXr.close();
            }
        }
        return false;
    }

    @Synchronized
    fun stop() {
        Logger.i("$TAG stop mStarted:$mStarted")
        check(mStarted)

        // A service failure is only logged, so the local reader is still closed and the flag is
        // still reset.
        try {
            mService.stop(mToken);
        } catch (e: RemoteException) {
            Logger.w("$TAG $e");
            e.printStackTrace();
        }

        mTrackingBufferReaderXr.close();
        mStarted = false;
    }

    @Synchronized
    fun getFacialTracking(xrFacialTracking: XrFacialTracking?, buffer: ByteBuffer? = null) :Boolean {
        // close() leaves mStarted unchanged, so after closing a started session this returns false
        // instead of touching the closed reader.
        check(mStarted)
        if (mClosed) return false;
        return mTrackingBufferReaderXr.getRawBuffer(xrFacialTracking, buffer)
    }



    @Synchronized
    @Throws(RemoteException::class)
    override fun close() {
        // This is set first, so reads stop even if unregistering throws.
        mClosed = true;
        Logger.i("$TAG close mClosed:$mClosed")
        // A RemoteException here propagates, and the cleanup below is skipped.
        mService.unregisterDeviceListener(mToken, mListenerTransmitter);

        Logger.i("$TAG unregister mClosed:$mClosed")

        if(mStarted){
            mTrackingBufferReaderXr.close();
        }
        mStateLink?.close();
        mDefaultScope.cancel()
    }

    /**
     * A Binder stub that can be sent across IPC as IDeviceListener. Kotlin delegation forwards
     * each DeviceListener call to base.
     */
    class ListenerTransmitter(val base: DeviceListener) : IDeviceListener.Stub(), DeviceListener by base {

    }
}
