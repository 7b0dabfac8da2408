/*
 * Fetches render asset info once from an IRenderAsset service, converting its bundle into a list
 * that is cached for later reads.
 */
package com.htc.vr.client

import android.os.RemoteException
import android.util.Log

import com.htc.vr.RenderAssetInfo
import com.htc.vr.component.IRenderAsset
import com.htc.vr.ext.RenderAssetInfoList

class RenderAssetProxy(private val mService: IRenderAsset): RenderAsset {

    private val TAG = "[" + javaClass.simpleName + "]"

    /**
     * Gets the informations of all render assets.
     */
    override val infomation: List<RenderAssetInfo> by lazy {

        try {

            RenderAssetInfoList.fromBundle(this.mService.info).list
        }
        catch (e: RemoteException) {

            Log.d(TAG, e.message, e)

            // The lazy delegate also caches this empty list, so a failed remote call is not
            // retried.
            emptyList<RenderAssetInfo>()
        }
    }

}
