/*
 * Relays the Unity surface lifecycle to VRAndroidContext, acting only when split rendering is on
 * (mode not 0) and the remote compositor is used. A landscape surface change records the surface
 * and its size as the compositor surface, and destruction clears that record. init must supply the
 * context before any callback arrives, and exceptions from the configuration lookups are logged,
 * not rethrown.
 */
package com.htc.vr.sdk;

import android.util.Log;
import android.view.SurfaceHolder;

class UnitySurfaceHolderCallback implements SurfaceHolder.Callback {

    private VRAndroidContext mVRContext;

    public void init(VRAndroidContext vrContext){
        mVRContext = vrContext;
    }

	@Override
    public void surfaceCreated(final SurfaceHolder holder) {
        Log.v("WVR_renderbase", "surfaceCreated():" + holder.getSurfaceFrame().flattenToString());
    }

	@Override
    public void surfaceDestroyed(final SurfaceHolder holder) {

        Log.v("WVR_renderbase", "surfaceDestroyed():" + holder.getSurfaceFrame().flattenToString());
	try {
	    int nMode = mVRContext.getClientConfiguration().getSplitRenderingMode();
	    Log.i("WVR_renderbase", "splitRenderingMode:" + nMode);
	    if((nMode != 0)
		&&(mVRContext.getClientConfiguration().getUseRemoteCompositor() )) {
		// A destroyed surface is cleared from the context so it is no longer held as the
		// compositor surface.
		mVRContext.setCompositorSurfaceRecord(null);
	    }
	}catch (Exception e) {
	    Log.w("WVR_renderbase", e.toString());
	}

    }

	@Override
    public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {

        // Stays CHANGED_WRONG for portrait or square sizes (width ≤ height), e.g. 1080x1920, and
        // then nothing is recorded.
        String state = "CHANGED_WRONG";
        Log.v("WVR_renderbase", "surfaceChanged(): format:" + format + " width:" + width + " height:" + height);
	if (width > height) {
	    try {
		int nMode = mVRContext.getClientConfiguration().getSplitRenderingMode();
		Log.i("WVR_renderbase", "splitRenderingMode:" + nMode);

		if((nMode != 0)
		    &&(mVRContext.getClientConfiguration().getUseRemoteCompositor() )){
		    // E.g. a 2880x1600 surface is recorded with those dimensions.
		    VRAndroidContext.SurfaceRecord surface = new VRAndroidContext.SurfaceRecord(holder.getSurface(), width, height);
		    mVRContext.setCompositorSurfaceRecord(surface);
		}
	    }catch (Exception e) {
		Log.w("WVR_renderbase", e.toString());
	    }
            state = "CHANGED_RIGHT";
        }
        Log.v("WVR_renderbase", "surfaceChanged():" + holder.getSurfaceFrame().flattenToString() + " state:" + state);

    }

}
