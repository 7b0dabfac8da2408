/*
 * Render-thread body: it raises the thread to urgent-display priority, then enters native
 * initialization with the arguments held by the RenderBase singleton.
 */
package com.htc.vr.sdk;

import android.util.Log;

class VRMain implements Runnable {
	public void run() {
		Log.i("WVR_renderbase", "[CheckPoint_D] Render thread create");
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
		RenderBase.nativeInit(RenderBase.mSingleton.getArguments());
	}

	VRMain(VRAndroidContext context) {
		this.mVRContext = context;
	}

	private VRAndroidContext	mVRContext	= null;
}
