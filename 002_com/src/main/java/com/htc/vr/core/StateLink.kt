/*
 * Keeps a key-value state map and mirrors it across binder links. A StateLink linked to an
 * upstream receives the upstream's full snapshot and then later updates through its messenger port
 * under code 2001. It pushes its own writes and relayed updates to every linked downstream. Local
 * observers read keys as flows backed by per-key conflated channels, and properties can be
 * delegated to it by name. After close, upstream linking and flow creation fail their checks, and
 * downstream linking returns null.
 */
package com.htc.vr.core

import android.os.Bundle
import android.os.IBinder
import android.os.RemoteException
import android.util.Log
import com.htc.vr.core.BundleHelper.convert
import com.htc.vr.core.BundleHelper.putBundle
import kotlinx.coroutines.channels.ConflatedBroadcastChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlin.reflect.KProperty
import kotlin.reflect.KProperty0
import kotlin.reflect.jvm.isAccessible

class StateLink : IStateLink.Stub(), AutoCloseable {

    /**
     * Verbose logging is on only when the "StateLink" tag is loggable at VERBOSE.
     */
    val DEBUG = Log.isLoggable("StateLink", Log.VERBOSE)

    private val mMap = mutableMapOf<String, Any?>()
    /**
     * Holds channels only for keys that someone has requested a flow for.
     */
    private val mChannelMap = mutableMapOf<String, ConflatedBroadcastChannel<Any?>>()

    private val mUpstreamMap = mutableMapOf<IBinder, UpstreamRecord>()
    private val mDownstreamMap = mutableMapOf<IBinder, DownstreamRecord>()
    private val mPort: IImmediateMessenger

    private var mClosed = false

    init {
        Logger.i("[StateLink] new StateLink: $this")
        // The port receives updates pushed by upstreams. Code 2001 carries a bundle of keys and is
        // applied under the same lock as the other methods; other codes are ignored.
        mPort = ImmediateMessenger.create { code, data ->
            if (DEBUG) Logger.d("[StateLink] messenger receive code=$code, data=$data")
            when (code) {
                2001 -> synchronized(this@StateLink) {
                    internalUpdateLocked(data)
                }
            }
        }
    }

    @Synchronized
    operator fun get(key: String): Any? = mMap[key]

    @Synchronized
    operator fun set(key: String, value: Any?) {
        // Stores the value of the key and then broadcasts it to all downstreams, if any.
        internalSetLocked(key, value)
        // The bundle is built only when there is at least one downstream to receive it.
        if (mDownstreamMap.isNotEmpty()) {
            val data = Bundle().also {
                it.putBundle(key, value)
            }
            broadcastLocked(2001, data)
        }
    }

    private fun internalSetLocked(key: String, value: Any?) {
        // Skipping equal values means observers never see the same value emitted twice in a row. A
        // key without a channel is simply stored.
        if (mMap[key] == value) {
            // The value is unchanged.
            return
        }

        // 1. The given value should be stored into the internal map.
        mMap[key] = value

        // 2. Once the given value is refreshed, the attached consumers should be broadcasted.
        val channel = mChannelMap[key] ?: return
        channel.trySend(value)
    }

    private fun internalUpdateLocked(data: Bundle?) {
        data ?: return
        // Every key is applied locally, and then the whole bundle is forwarded unchanged to the
        // downstreams. In a chain A → this → C, an update from A is therefore stored here and also
        // reaches C.
        data.keySet().forEach { key ->
            val value = data[key]
            internalSetLocked(key, value)
        }
        broadcastLocked(2001, data)
    }

    private fun broadcastLocked(resultCode: Int, resultData: Bundle?) {
        if (DEBUG) Logger.d("[StateLink] broadcast: code=$resultCode, data=$resultData")
        mDownstreamMap.values.forEach { record ->
            record.service.send(resultCode, resultData)
        }
    }

    @Synchronized
    fun stateFlow(key: String): Flow<Any?> = mChannelMap.let { channels ->
        check(!mClosed)
        channels
            .getOrPut(key) { ConflatedBroadcastChannel(mMap[key]) }
            .let { channel -> flow { emitAll(channel.openSubscription()) } }
    }

    fun <T> stateFlow(property: KProperty0<T>): Flow<T> {
        val flow = stateFlow(property.name)
        // Each emission is replaced by a fresh property read, so values pass through the
        // delegate's type conversion.
        return flow.map { property.get() }
    }

    @Synchronized
    fun link(upstream: IStateLink): StateLink {
        Logger.i("[StateLink] link upstream: $upstream")
        check(!mClosed)

        val upstreamKey = upstream.asBinder()
        // Linking an upstream that is already linked does nothing.
        if (mUpstreamMap.containsKey(upstreamKey)) {
            return this
        }

        try {
            // The upstream's snapshot is applied and relayed before the upstream is recorded. If
            // the remote is dead, nothing is recorded and no exception escapes.
            upstream.link(mPort)?.let { data ->
                // update values
                internalUpdateLocked(data)
            }
        } catch (e: RemoteException) {
            Logger.e("[StateLink] failed to link upstream $upstream: remote is dead", e)
            return this
        }

        mUpstreamMap[upstreamKey] = UpstreamRecord(
            service = upstream,
            port = mPort,
        )
        return this
    }

    fun unlink(upstream: IStateLink) {
        Logger.i("[StateLink] unlink upstream: $upstream")
        check(!mClosed)

        // Only the removal is done under the lock; the remote unlink in record.close runs after
        // the lock is released.
        synchronized(this) {
            mUpstreamMap.remove(upstream.asBinder())
        }?.let { record ->
            record.close()
        }
    }

    @Synchronized
    override fun link(downstream: IImmediateMessenger): Bundle? {
        Logger.i("[StateLink] link downstream: $downstream")
        if (mClosed) {
            return null
        }

        val downstreamKey = downstream.asBinder()
        if (mDownstreamMap.containsKey(downstreamKey)) {
            return null
        }

        val deathRecipient = IBinder.DeathRecipient {
            Logger.i("[StateLink] detect death of downstream: $downstream")
            unlink(downstream)
        }

        try {
            // If linkToDeath throws, the downstream is already dead, so it is not recorded.
            downstream.asBinder().linkToDeath(deathRecipient, 0)
        } catch (e: RemoteException) {
            Logger.e("[StateLink] failed to link downstream $downstream: remote is dead", e)
            return null
        }

        mDownstreamMap[downstreamKey] = DownstreamRecord(
            service = ImmediateMessenger(downstream),
            deathRecipient = deathRecipient,
        )

        // The full snapshot is returned to a new downstream. A null return means this link is
        // closed, the downstream is a duplicate, or the downstream is dead.
        return Bundle().also { data ->
            mMap.forEach { (key, value) ->
                data.putBundle(key, value)
            }
        }
    }

    @Synchronized
    override fun unlink(downstream: IImmediateMessenger) {
        Logger.i("[StateLink] unlink downstream: $downstream")
        if (mClosed) {
            return
        }

        // Closing the record detaches its death recipient.
        mDownstreamMap.remove(downstream.asBinder())?.close()
    }

    @Synchronized
    override fun close() {
        // Calling close a second time does nothing.
        if (mClosed) {
            return
        }
        Logger.i("[StateLink] close $this")

        // unlink downstreams
        mDownstreamMap.values.forEach { record ->
            record.close()
        }
        mDownstreamMap.clear()

        // unlink upstreams
        mUpstreamMap.values.forEach { record ->
            record.close()
        }
        mUpstreamMap.clear()

        // release resources
        mChannelMap.values.forEach { channel ->
            channel.close()
        }
        mChannelMap.clear()

        // Once set, link(upstream), unlink(upstream) and stateFlow throw IllegalStateException.
        mClosed = true
    }

    inline operator fun <reified T> getValue(
        thisRef: Any?,
        property: KProperty<*>,
    ): T {
        // A stored value that is already of type T is returned as is; otherwise it is converted
        // through the Class-based overload.
        val value = get(property.name)
        if (value is T) {
            return value
        } else {
            return getValue(property.name, T::class.java)
        }
    }

    @Synchronized
    fun <T> getValue(name: String, clazz: Class<T>): T {
        // The converted value is written back to the map, so later reads find it directly; this
        // write sends nothing to channels or downstreams.
        val result = mMap[name].convert(clazz)
        if (mMap[name] != result) {
            mMap[name] = result
        }
        return result
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: Any?) {
        set(property.name, value)
    }

    @Suppress("protected_in_final")
    protected fun finalize() {
        // Releases links and channels if the object is collected without an explicit close.
        close()
    }

    private class UpstreamRecord(
        val service: IStateLink,
        val port: IImmediateMessenger,
    ) {

        fun close() {
            try {
                // A RemoteException from a dead upstream is ignored, because there is nothing left
                // to unlink from.
                service.unlink(port)
            } catch (e: RemoteException) {
            }
        }
    }

    private class DownstreamRecord(
        val service: ImmediateMessenger,
        val deathRecipient: IBinder.DeathRecipient,
    ) {

        fun close() {
            // Stops death notifications for a downstream that is no longer tracked.
            service.binder.asBinder().unlinkToDeath(deathRecipient, 0)
        }
    }
}

/**
 * The flow of a property delegated `by StateLink`: the member stateFlow of its delegate.
 */
fun <T> stateFlow(property: KProperty0<T>): Flow<T> = property.stateFlow()

/**
 * The JVM name keeps this extension from clashing with the top-level stateFlow(KProperty0) above,
 * since both compile to the same signature.
 */
@JvmName("propertyStateFlow")
fun <T> KProperty0<T>.stateFlow(): Flow<T> {
    // getDelegate needs the property to be accessible; the cast throws ClassCastException when the
    // delegate is not a StateLink.
    isAccessible = true
    return (getDelegate() as StateLink).stateFlow(this)
}
