/*
 * Death recipient that only logs an error when the server's binder dies.
 */
package com.htc.vr.client

import android.os.IBinder
import com.htc.vr.core.Logger

internal class VRClientDeathRecipient : IBinder.DeathRecipient {
    override fun binderDied() {
        Logger.e("[VRClient] detect server binderDied")
    }
}
