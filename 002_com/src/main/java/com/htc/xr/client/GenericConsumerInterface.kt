/*
 * A service-agnostic contract that GenericConsumer drives. Every call takes the caller's IBinder
 * token, which GenericConsumer keeps the same per instance, and may throw RemoteException. Shared
 * memory and device info arrive as Bundles.
 */
package com.htc.xr.client

import android.os.Bundle
import android.os.IBinder
import android.os.RemoteException
import com.htc.vr.component.IDeviceListener

interface GenericConsumerInterface {
    @Throws(RemoteException::class)
    fun getSharedMemory(record: IBinder): Bundle;
    @Throws(RemoteException::class)
    fun start(record: IBinder): Boolean;
    @Throws(RemoteException::class)
    fun stop(record: IBinder);
    @Throws(RemoteException::class)
    fun getInfo(record: IBinder): Bundle;
    @Throws(RemoteException::class)
    fun registerDeviceListener(record: IBinder, listener: IDeviceListener);
    @Throws(RemoteException::class)
    fun unregisterDeviceListener(record: IBinder, listener: IDeviceListener);
}
