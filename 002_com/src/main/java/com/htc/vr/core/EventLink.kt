/*
 * Acts as a binder-exposed event hub that fans events out both in-process and across processes.
 * `send` pushes each event into a broadcast channel for local `eventFlow` collectors and then
 * forwards it to every linked downstream messenger. Linking to an upstream registers `mPort` with
 * that upstream, so its events come back through `mPort` and are re-sent from here. All entry
 * points synchronize on this instance. `close` detaches downstream death links, unlinks from
 * upstreams and closes the channel; afterwards local calls fail their `check` and binder calls
 * return silently.
 */
package com.htc.vr.core

import android.os.Bundle
import android.os.IBinder
import android.os.RemoteException
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

private const val TAG = "[EventLink]"

class EventLink: IEventLink.Stub(), AutoCloseable {
    data class Event(val code: Int, val data: Bundle?)

    @Synchronized
    fun send(event: Event) = runBlocking {
        Logger.i("$TAG send: $event")
        check(! mClosed)
        mChannel.send(event)
        for (d in mDownstreamMap.values) {
            d.service.send(event.code, event.data)
        }
    }

    fun send(code: Int, data: Bundle? = null) {
        send(Event(code, data))
    }

    @Synchronized
    fun eventFlow(): Flow<Event> {
        check(! mClosed)
        // The subscription opens when collection starts, so a collector sees only events sent
        // after it begins collecting.
        return flow { emitAll(mChannel.openSubscription()) }
    }

    @Synchronized
    fun link(upstream: IEventLink): EventLink {
        Logger.i("$TAG link upstream: $upstream")
        check(! mClosed)
        val upstreamKey = upstream.asBinder()
        // Linking the same upstream binder twice does nothing. The record is stored even if the
        // remote link failed, so `unlink` and `close` still try to unlink it.
        if (! mUpstreamMap.containsKey(upstreamKey)) {
            try {
                upstream.link(mPort)
            } catch (ex: RemoteException) {
                Logger.e("$TAG failed to link upstream $upstream: remote is dead", ex)
            }
            mUpstreamMap[upstreamKey] = UpstreamRecord(upstream, mPort)
        }
        return this
    }

    @Synchronized
    fun unlink(upstream: IEventLink) {
        Logger.i("$TAG unlink upstream: $upstream")
        check(! mClosed)
        // An upstream that was never linked is ignored.
        mUpstreamMap.remove(upstream.asBinder())?.close()
    }

    private class UpstreamRecord(val service: IEventLink, val port: IImmediateMessenger) {
        fun close() {
            try {
                service.unlink(port)
            } catch (e: RemoteException) {
                // ignore
            }
        }
    }

    @Synchronized
    override fun link(downstream: IImmediateMessenger) {
        Logger.i("$TAG link downstream: $downstream")
        // Binder entry points return quietly after close instead of throwing back to the remote
        // caller.
        if (mClosed) return
        val downstreamKey = downstream.asBinder()
        if (mDownstreamMap.containsKey(downstreamKey)) return
        // On downstream death, the entry keyed by its binder is removed through `unlink`.
        val deathRecipient = IBinder.DeathRecipient {
            Logger.i("$TAG detect death of downstream: $downstream")
            unlink(downstream)
        }
        try {
            downstream.asBinder().linkToDeath(deathRecipient, 0)
        } catch (e: RemoteException) {
            Logger.e("$TAG failed to link downstream $downstream: remote is dead", e)
            // A downstream that is already dead is never recorded.
            return
        }
        mDownstreamMap[downstreamKey] =
            DownstreamRecord(ImmediateMessenger(downstream), deathRecipient)
    }

    @Synchronized
    override fun unlink(downstream: IImmediateMessenger) {
        Logger.i("$TAG unlink downstream: $downstream")
        if (mClosed) return
        mDownstreamMap.remove(downstream.asBinder())?.close()
    }

    internal class DownstreamRecord(val service: ImmediateMessenger, val deathRecipient: IBinder.DeathRecipient) {
        fun close() {
            service.binder.asBinder().unlinkToDeath(deathRecipient, 0)
        }
    }

    private val mChannel = BroadcastChannel<Event>(Channel.BUFFERED)
    private val mUpstreamMap = mutableMapOf<IBinder, UpstreamRecord>()
    internal val mDownstreamMap = mutableMapOf<IBinder, DownstreamRecord>()
    /**
     * Upstream messages arrive here and are re-sent, so they reach local collectors and every
     * downstream.
     */
    private val mPort: IImmediateMessenger = ImmediateMessenger.create { code, data ->
        Logger.d("$TAG messenger receive code=$code, data=$data")
        send(code, data)
    }
    internal var mClosed = false

    @Synchronized
    override fun close() {
        // Repeated `close` calls are no-ops.
        if (mClosed) {
            return
        }
        Logger.i("$TAG close $this")
        for (d in mDownstreamMap.values) {
            d.close()
        }
        mDownstreamMap.clear()
        for (e in mUpstreamMap.values) {
            e.close()
        }
        mUpstreamMap.clear()
        mChannel.close()
        mClosed = true
    }

    init {
        Logger.d("$TAG new $this")
    }

    /**
     * Ensures the links are torn down even if `close` is never called.
     */
    protected fun finalize() {
        close()
    }
}
