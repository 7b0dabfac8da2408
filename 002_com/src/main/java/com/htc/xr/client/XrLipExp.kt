/*
 * Adapts an ILipExpression service to GenericConsumerInterface. Each method passes the token
 * straight to the service call of the same name, and RemoteException propagates unchanged. getInfo
 * also sends a client profile bundle, and the listener methods log before forwarding.
 */
package com.htc.xr.client

import android.os.Bundle
import android.os.IBinder
import android.os.RemoteException
import com.htc.vr.component.IDeviceListener
import com.htc.vr.component.ILipExpression
import com.htc.vr.core.Logger
import com.htc.vr.core.VRClientProfile

class XrLipExp(private val lip:ILipExpression): GenericConsumerInterface {
    /**
     * The client profile sent with each getInfo call. The values are passed as they are.
     */
    private val mConfig = VRClientProfile(5001001, "5.1.1-u04", 1)

    @Throws(RemoteException::class)
    override fun getSharedMemory(record: IBinder): Bundle {
        return lip.getSharedMemory(record);
    }

    @Throws(RemoteException::class)
    override fun start(record: IBinder): Boolean {
        return lip.start(record);
    }

    @Throws(RemoteException::class)
    override fun stop(record: IBinder) {
        return lip.stop(record);
    }

    @Throws(RemoteException::class)
    override fun getInfo(record: IBinder): Bundle {
        // A new bundle is built from mConfig on each call.
        return lip.getInfo(record, mConfig.toBundle());
    }

    @Throws(RemoteException::class)
    override fun registerDeviceListener(record: IBinder, listener: IDeviceListener) {
        // The log names the runtime class through javaClass.simpleName.
        Logger.i("${javaClass.simpleName} registerDeviceListener listener=$listener")
        lip.registerDeviceListener(record, listener);
    }

    @Throws(RemoteException::class)
    override fun unregisterDeviceListener(record: IBinder, listener: IDeviceListener) {
        Logger.i("${javaClass.simpleName} unregisterDeviceListener listener=$listener")
        lip.unregisterDeviceListener(record, listener);
    }
}
