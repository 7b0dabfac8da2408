/*
 * A callback contract for device connect and disconnect events. Only onConnected declares
 * RemoteException.
 */
package com.htc.xr.client

import android.os.RemoteException

interface DeviceListener{
    @Throws(RemoteException::class)
    fun onConnected();
    fun onDisconnected();
}
