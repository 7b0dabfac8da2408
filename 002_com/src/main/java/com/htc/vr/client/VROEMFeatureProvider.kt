package com.htc.vr.client

import android.graphics.Bitmap
import android.os.Binder
import android.os.Bundle
import android.os.DeadObjectException
import android.os.IBinder
import android.os.RemoteException

import com.htc.vr.InteractionMode
import com.htc.vr.core.EventLink
import com.htc.vr.core.IOEMManager
import com.htc.vr.core.IStateLink
import com.htc.vr.core.Logger
import com.htc.vr.core.StateLink
import com.htc.vr.core.VRClientProfile
import com.htc.vr.core.stateFlow

import java.util.concurrent.CompletableFuture

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

import vive.wave.vr.oem.lib.IVRCustomizedOEMClient_api1

/**
 * An event of the OEM manager: its code is the EventDef group, its data holds the event's "name".
 */
private fun EventLink.Event.getEvent() = code
private fun EventLink.Event.getExtra() = data
private fun EventLink.Event.getName() = data?.getString("name")

/**
 * Wraps the IOEMManager binder for one client. It registers a private Binder token with the
 * service and turns the service's event and state links into Listener callbacks. It also watches
 * the service process so that its death closes this provider.
 */
class VROEMFeatureProvider(
    private val mService: IOEMManager,
    private val mReleaseService: () -> Unit
) : AutoCloseable, IBinder.DeathRecipient {

    private val TAG = "[${this::class.java.simpleName}]"
    // Token that identifies this client in every service call. It is created once, so start and
    // stop after a restart use the same identity.
    private val mClient: IBinder = Binder()
    // Sent as a Bundle through toBundle with each register call in start.
    private val mClientConfig = VRClientProfile(5003000, "5.3.0-u26", 1)
    // Completed only by binderDied. close alone leaves it incomplete, so waiters can tell service
    // death apart from a normal close.
    val died = CompletableFuture<Unit>()
    private val mDefaultScope = CoroutineScope(Dispatchers.Default)
    // The collectors and the deferred link closing run on the main dispatcher, so Listener
    // callbacks arrive on the main thread.
    private val mScope = CoroutineScope(Dispatchers.Main)
    // Holds every collector launched by start. cleanup cancels and clears them, so each start
    // begins with an empty list.
    private val mJobs : MutableList<Job> = mutableListOf()
    // init completes it, so a provider that never started reads as stopped. A successful start
    // replaces it with a new incomplete future, and close completes it.
    private var mStopped: CompletableFuture<Unit> = CompletableFuture()
    // Volatile because setScreenshotBitmap, callOEM and notifyOEM read it without taking the
    // instance lock.
    @Volatile
    private var mStarted = false
    // Makes close run its body once, whether it is called directly or from binderDied.
    private var mClosed = false
    // Created only the first time start gets a link. cleanup leaves it alone, so a later start
    // reuses it; only close closes it.
    private var mManagerEventLink: EventLink? = null
    private var mStateData : Data? = null
    // The collectors call it through a null-safe call, so once stop clears it, events that are
    // still in flight are dropped.
    internal var mListener: Listener? = null
    internal var mIStateLink : IStateLink? = null
    internal var mStateLink : StateLink? = null

    // Getters read the linked state; setters only store the value locally.
    var proximityState: Boolean? = false
        get() = mStateData?.proximityState
    // Until start links a StateLink, mStateData is null, so each of these getters returns null
    // rather than the initial value written here.
    var interactionMode : InteractionMode.Type? = InteractionMode.Type.SystemDefault
        get() = mStateData?.interactionMode
    var displayOnState : Boolean? = false
        get() = mStateData?.displayOnState

    private fun dumpBunde(b:Bundle){
        b.keySet().forEach {  key->
            if( b.get(key) is Bundle ){
                dumpBunde(b.get(key) as Bundle)
            }
            else
                Logger.i("$TAG $key = ${b.get(key)}")
        }
    }

    init {
        Logger.i("$TAG initialize $this")
        // linkToDeath throws RemoteException if the service binder is already dead, which makes
        // construction fail.
        mService.asBinder().linkToDeath(this, 0)
        mStopped.complete(Unit)
    }

    // Completes died before close, so anything waiting on died is released even though close then
    // unlinks and runs mReleaseService. It does not unregister the client.
    @Synchronized
    override fun binderDied() {
        Logger.i("$TAG detect death of service: $mService")
        died.complete(Unit)
        close()
    }

    @Synchronized
    fun start(listener: Listener?): Boolean {
        Logger.i("$TAG start() ++")
        // Throws IllegalStateException if the provider is already started.
        check(!mStarted)
        // Records whether the service accepted the registration, so the catch block unregisters
        // only in that case.
        var registered = false

        try {
            mListener = listener
            val result = mService.register(mClient, mClientConfig.toBundle())
            registered = result
            Logger.i("$TAG start() result: $result")

            if (result) {
                // If the service returns no event link, no event collector is launched and start
                // can still succeed.
                val link = mService.getManagerEventLink(mClient)

                link?.let {
                    if (mManagerEventLink == null) {
                       mManagerEventLink = EventLink().link(it)
                        Logger.d("$TAG start($this) mManagerEventLink:$mManagerEventLink")
                    }

                    mManagerEventLink?.let {
                        // The previous collector on this reused link was cancelled by cleanup in
                        // stop, so only one collector is active per started session.
                        mJobs += mScope.launch { it.eventFlow().collect {
                            when(it.getEvent()){
                                EventDef.POWER_MANAGER ->{
                                    val bundle = it.getExtra()
                                    val name = it.getName ()
                                    val event = EventDef.POWER_MANAGER
                                            Logger.d("$TAG start($this) recv event:$event name:$name extra:$bundle")
                                    when( name ){
                                        // Bundle.getBoolean returns false when "state" is missing,
                                        // so an event that lacks the key reports false.
                                        Constant.EVENT_PROXIMITY_STATE_CHANGED->{
                                            bundle?.let {
                                                Logger.d("$TAG start($this) recv event proximity-$name")
                                                mListener?.onProximityChanged( it.getBoolean("state"))
                                            }
                                        }
                                        // Does not reach the listener. Instead it sends an IMU
                                        // profile with the recenter key set to -1.0 to the service
                                        // from VRManagerStub, if that service is available.
                                        Constant.EVENT_RECENTER_EVENT ->{
                                            val event = EventDef.IMU_DEVICE
                                            Logger.d("$TAG start($this) mManagerEventLink -- $event ++")
                                            try{
                                                Logger.d("$TAG start($this) mManagerEventLink -- $event --")
                                                VRManagerStub.getService()?.let {
                                                    val profile = Profile()
                                                    profile.puts(Constant.KEY_PROFILE_NAME, Constant.PROFILE_IMU)
                                                    profile.putd(Constant.KEY_IMU_ENABLE_RECENTER, -1.0)
                                                    Logger.i("$TAG start($this) setProfile IMU ENABLE_RECENTER $profile")
                                                    it.setProfile(profile)
                                                }
                                            }catch (e: Exception) {
                                                Logger.e("$TAG start($this) failed!, setProfile ENABLE_RECENTER exception", e)
                                                if (e is DeadObjectException) {
                                                    Logger.e("$TAG start($this) isDeadObjectException: $e")
                                                }
                                            }
                                        }
                                        Constant.EVENT_DISPLAY_STATE_CHANGED ->{
                                            bundle?.let {
                                                mListener?.onDisplayChanged( it.getBoolean( "display_state" ))
                                            }
                                        }
                                        Constant.EVENT_SYSTEM_STATUS_VR_MODE_CHANGED->{
                                            bundle?.let {
                                                // getInt returns 0 when "interaction_mode" is
                                                // missing, and that 0 is passed to
                                                // InteractionMode.Type.
                                                mListener?.onInteractionModeChange( InteractionMode.Type( bundle.getInt("interaction_mode")))
                                            }
                                        }
                                        Constant.EVENT_ABNORMAL_ACTIVITY ->{
                                            Logger.e("$TAG EVENT_ABNORMAL_ACTIVITY !!!!" )
                                            // The client is stopped, which drops the service
                                            // registration, and the listener is told.
                                            val abnormalListener = mListener
                                            // The collector runs on the main thread without the
                                            // instance lock, so the lock is taken here. The
                                            // mStarted check keeps stop's check from throwing when
                                            // the provider was already stopped or closed.
                                            synchronized(this@VROEMFeatureProvider) {
                                                if (mStarted) stop()
                                            }
                                            abnormalListener?.onAbnormal()
                                        }
                                        else ->
                                            Logger.d("$TAG drop event: $event")
                                    }
                                }
                                // IMU_DEVICE, C0_DUMMY and OEM_DUMMY events are only logged. Any
                                // other code is ignored.
                                EventDef.IMU_DEVICE->{
                                    val bundle = it.getExtra()
                                    val name = it.getName()
                                    val event = EventDef.IMU_DEVICE
                                    Logger.d("$TAG start($this) recv event:$event name:$name extra:$bundle")
                                }
                                EventDef.C0_DUMMY->{
                                    val bundle = it.getExtra()
                                    val name = it.getName ()
                                    val event = EventDef.C0_DUMMY
                                    Logger.d("$TAG start($this) recv event:$event name:$name extra:$bundle")
                                }
                                EventDef.OEM_DUMMY->{
                                    val bundle = it.getExtra()
                                    Logger.d("$TAG start($this) it.getName():${it.getName ()}")
                                    Logger.d("$TAG start($this) it.getExtra():$bundle")
                                    val event = EventDef.OEM_DUMMY
                                    Logger.d("$TAG start($this) recv event:$event name:${it.getName ()} extra:$bundle")
                                }
                                else ->{

                                }
                            }
                        } }
                    }
                }
                // If the service returns no state link, the error is logged. The start still
                // counts as successful, and no state collectors are launched.
                var f = mService.getStateLink(mClient)
                f?.let {
                    mIStateLink = it
                    Logger.d("$TAG getStateLink_mIStateLink : $mIStateLink")
                    var st = StateLink().link(it)
                    // Data routes its properties through st, so the public getters read the linked
                    // values.
                    mStateData = Data(st)
                    mJobs += mScope.launch {
                        // Each stateFlow is built from a property reference on the Data that was
                        // just assigned above. Every value it emits is forwarded to the current
                        // listener.
                        mStateData!!::interactionMode.stateFlow().collect{
                            mListener?.onInteractionModeChange(it)
                        }
                    }
                    mJobs += mScope.launch {
                        mStateData!!::proximityState.stateFlow().collect {
                            mListener?.onProximityChanged(it)
                        }
                    }
                    mJobs += mScope.launch {
                        mStateData!!::displayOnState.stateFlow().collect{
                            mListener?.onDisplayChanged( it )
                        }
                    }
                    mStateLink = st
                    st
                }?: run{
                    Logger.e("$TAG, get st failed." )
                    null
                }
                mStopped = CompletableFuture()
                mStarted = true
            }

            Logger.i("$TAG start() --")
            return result
        } catch (e: Exception) {
            Logger.e("$TAG start() failed", e)
            if (registered) {
                try {
                    mService.unregister(mClient)
                } catch (re: RemoteException) {
                    Logger.e("$TAG start() unregister failed", re)
                }
            }
            cleanup()
            return false
        }
    }

    /**
     * Unlinking, cancelling the collectors and clearing both fields happen now. Closing the link
     * is posted to the main dispatcher.
     */
    private fun cleanup() {
        Logger.i("$TAG cleanup() ++")

        // Does not touch mManagerEventLink or mStateData. Those outlive stop; only close releases
        // the event link.
        mJobs.forEach { it.cancel() }
        mJobs.clear()
        mIStateLink?.let {
            mStateLink?.unlink(it)
        }
        // The link is captured into a local before the fields are cleared, so the posted close
        // acts on this link even if a new start assigns a new one before the coroutine runs.
        val st = mStateLink
        mStateLink = null
        mIStateLink = null
        mScope.launch{
            st?.close()
        }
        Logger.i("$TAG cleanup() --")
    }

    @Synchronized
    fun stop(): Boolean {
        Logger.i("$TAG stop +++")
        check(mStarted)
        // mStarted is cleared before the remote call, so a failed unregister still leaves the
        // provider stopped and able to start again.
        mStarted = false
        var ret = false

        try {
            mListener = null
            mService.unregister(mClient)
            ret = true
        } catch (e: RemoteException) {
            Logger.e("$TAG stop failed", e)
        }

        cleanup()
        Logger.i("$TAG stop ---")
        return ret
    }

    @Synchronized
    fun registerClientDataLocked(consumer: IVRCustomizedOEMClient_api1, comsuemr_data: Bundle?): Boolean {
        Logger.i("$TAG registerClientDataLocked +++")
        check(mStarted)
        var result = false

        try {
            result = mService.registerClientDataLocked(mClient, consumer, comsuemr_data)
        } catch (e: RemoteException) {
            Logger.e("$TAG registerClientDataLocked failed", e)
        }

        Logger.i("$TAG registerClientDataLocked ---")
        return result
    }

    @Synchronized
    fun unregisterClientLocked(consumer: IVRCustomizedOEMClient_api1): Boolean {
        Logger.i("$TAG unregisterClientLocked +++")
        check(mStarted)
        var result = false

        try {
            result = mService.unregisterClientLocked(mClient, consumer)
        } catch (e: RemoteException) {
            Logger.e("$TAG unregisterClientLocked failed", e)
        }

        Logger.i("$TAG unregisterClientLocked ---")
        return result
    }

    @Throws(RemoteException::class)
    fun setScreenshotBitmap(bmp: Bitmap){
        Logger.i("$TAG setScreenshotBitmap $mStarted")
        check(mStarted)
        mService.setScreenshotBitmap(mClient, bmp)
    }

    @Throws(RemoteException::class)
    fun doANRNotify(pid: Int, packageName: String){
        Logger.i("$TAG doANRNotify( $pid, $packageName ) call notifyOEM()")
        val bdl = Bundle()
        bdl.putInt("pid",pid )
        bdl.putString("packageName", packageName)
        notifyOEM( "doANRNotify", null, bdl)
    }

    @Throws(RemoteException::class)
    fun callOEM(method: String, arg: String?, extra: Bundle?): Bundle?{
        Logger.i("$TAG callOEM $method $mStarted")
        check(mStarted)
        return mService.callFeature(mClient, method, arg, extra)
    }

    @Throws(RemoteException::class)
    fun notifyOEM(method: String, arg: String?, extra: Bundle?){
        Logger.i("$TAG notifyOEM $method $mStarted")
        check(mStarted)
        mService.notifyFeature(mClient, method, arg, extra)
    }

    @Throws(RemoteException::class)
    fun setThreadSchedPolicy( tid:Int, policy: Int ) : Boolean{
        Logger.i("$TAG setThreadSchedPolicy tid:$tid policy:$policy $mStarted")
        check(mStarted)
        val bundle = Bundle()
        bundle.putInt("tid", tid)
        bundle.putInt("policy", policy)
        val rBundle = callOEM("setThreadSchedPolicy", null, bundle)
        return rBundle?.getBoolean("result")?:false
    }

    @Throws(RemoteException::class)
    fun setPerformanceLevel(cpulevel: Int, gpulevel: Int) : Boolean{
        Logger.i("$TAG setPerformanceLevel cpulevel:$cpulevel gpulevel:$gpulevel $mStarted")
        check(mStarted)
        val bundle = Bundle()
        bundle.putInt("cpulevel", cpulevel)
        bundle.putInt("gpulevel", gpulevel)
        val rBundle = callOEM("setPerformanceLevel", null, bundle)
        return rBundle?.getBoolean("result")?:false
    }

    /**
     * Holds the instance lock. It does not unregister the client, and only the first call runs
     * mReleaseService.
     */
    @Synchronized
    override fun close() {
        Logger.d("$TAG close ++")
        if (mClosed) return
        mClosed = true
        // Clears mStarted without calling stop, so a stop after close fails its check.
        mStarted = false
        cleanup()
        // Closing the event link is posted to the main dispatcher, the same thread its collector
        // ran on.
        mScope.launch {
            mManagerEventLink?.close()
            mManagerEventLink = null
            Logger.i("$TAG mManagerEventLink.close")
        }

        mStopped.complete(Unit)

        mService.asBinder().unlinkToDeath(this, 0)
        mReleaseService()
        Logger.d("$TAG close -- $this")
    }

    // Every callback is invoked on the main dispatcher from a collector started by start.
    interface Listener {
        fun onProximityChanged(state:Boolean)
        fun onInteractionModeChange(mode:InteractionMode.Type)
        fun onDisplayChanged( state:Boolean)
        fun onAbnormal()
    }

    // Each property is delegated to the StateLink through Kotlin's by syntax, so reads and writes
    // go through the link, and stateFlow can observe them through property references.
    private class Data(st: StateLink) {
        var proximityState : Boolean by st
        var interactionMode : InteractionMode.Type by st
        var displayOnState : Boolean by st
    }
}
