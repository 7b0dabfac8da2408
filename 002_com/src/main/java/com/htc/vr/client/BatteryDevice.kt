/*
 * Battery handle that reports state changes to a listener between start and stop.
 */
package com.htc.vr.client

import android.os.RemoteException
import com.htc.vr.BatteryState

public interface BatteryDevice : AutoCloseable, BatteryState {

  public fun start(listener: BatteryListener): Boolean
  @Throws(RemoteException::class)
  public fun stop()

}
