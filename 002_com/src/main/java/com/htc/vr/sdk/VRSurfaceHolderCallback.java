/*
 * Surface callbacks that drive RenderBase's native rendering. surfaceChanged maps the Android
 * pixel format to a native format code and reports the new size. It skips callbacks whose shape
 * contradicts the requested orientation, and ignores changes while paused with no VR thread.
 * Otherwise it marks the surface ready, records the surface for a remote compositor when split
 * rendering is on, starts the VR thread once, and resumes rendering when focus allows.
 * surfaceDestroyed pauses, clears the ready flag and drops the compositor record. init() must run
 * first, since both callbacks use the display and context it stores. Size and display are static,
 * so every instance shares the last values set.
 */
package com.htc.vr.sdk;

import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;

class VRSurfaceHolderCallback implements SurfaceHolder.Callback {

    /**
     * Static and shared by all instances; init() sets them to 1 and each surfaceChanged overwrites
     * them with the real size.
     */
    protected static float mWidth;
    protected static float mHeight;
    protected static Display mDisplay;

    private VRAndroidContext mVRContext;

    /**
     * Must be called before the holder fires callbacks; surfaceChanged dereferences mDisplay and
     * surfaceDestroyed dereferences mVRContext.
     */
    public void init(Display display, VRAndroidContext vrContext) {
        mWidth = 1f;
        mHeight = 1f;
        mDisplay = display;

        mVRContext = vrContext;
    }

    // Surface
    public void surfaceCreated(SurfaceHolder holder) {
        Log.v("WVR_renderbase", "surfaceCreated()");
        holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.v("WVR_renderbase", "surfaceDestroyed()");
        // Rendering is paused and the ready flag cleared before the native layer is told the
        // surface is gone.
        RenderBase.handlePause();
        RenderBase.mIsSurfaceReady = false;
        RenderBase.onNativeSurfaceDestroyed();
        RenderBase.nativeSurfaceDestroyed();

        // Mirrors the record set in surfaceChanged: it is cleared only under split rendering with
        // a remote compositor. Any exception from the configuration is logged rather than thrown.
        try {
            int splitRenderingMode = mVRContext.getClientConfiguration().getSplitRenderingMode();
            Log.i("WVR_renderbase", "splitRenderingMode:" + splitRenderingMode);
            if (splitRenderingMode != 0) {
                if (mVRContext.getClientConfiguration().getUseRemoteCompositor()) {
                    mVRContext.setCompositorSurfaceRecord(null);
                }
            }
        } catch (Exception e) {
            Log.w("WVR_renderbase", e.toString());
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.v("WVR_renderbase", "surfaceChanged()");
        // The default equals the RGB_565 code, so A_8, LA_88, L_8 and unknown formats all fall
        // back to it.
        int sdlFormat = 0x15151002;

        switch (format) {
            case PixelFormat.A_8:
                Log.v("WVR_renderbase", "pixel format A_8");
                break;
            case PixelFormat.LA_88:
                Log.v("WVR_renderbase", "pixel format LA_88");
                break;
            case PixelFormat.L_8:
                Log.v("WVR_renderbase", "pixel format L_8");
                break;
            case PixelFormat.RGBA_4444:
                Log.v("WVR_renderbase", "pixel format RGBA_4444");
                sdlFormat = 0x15421002;
                break;
            case PixelFormat.RGBA_5551:
                Log.v("WVR_renderbase", "pixel format RGBA_5551");
                sdlFormat = 0x15441002;
                break;
            case PixelFormat.RGBA_8888:
                Log.v("WVR_renderbase", "pixel format RGBA_8888");
                sdlFormat = 0x16462004;
                break;
            case PixelFormat.RGBX_8888:
                Log.v("WVR_renderbase", "pixel format RGBX_8888");
                sdlFormat = 0x16261804;
                break;
            case PixelFormat.RGB_332:
                Log.v("WVR_renderbase", "pixel format RGB_332");
                sdlFormat = 0x14110801;
                break;
            case PixelFormat.RGB_565:
                Log.v("WVR_renderbase", "pixel format RGB_565");
                sdlFormat = 0x15151002;
                break;
            case PixelFormat.RGB_888:
                Log.v("WVR_renderbase", "pixel format RGB_888");
                sdlFormat = 0x16161804;
                break;
            default:
                Log.v("WVR_renderbase", "pixel format unknown " + format);
                break;
        }
        mWidth = width;
        mHeight = height;

        // The resize is reported before the skip test, so the native side learns the size even
        // when the rest of the callback is skipped.
        RenderBase.onNativeResize(width, height, sdlFormat, mDisplay.getRefreshRate());
        Log.v("WVR_renderbase", "Window size: " + width + "x" + height);

        int requestedOrientation = RenderBase.mActivity.getRequestedOrientation();
        Log.i("WVR_renderbase", "requestedOrientation: " + requestedOrientation);
        Log.i("WVR_renderbase", "rotation: " + mDisplay.getRotation());
        boolean skip = false;

        // Check if we want to skip this surfaceChanged() callback
        if (requestedOrientation != -1) {
            if (requestedOrientation == 1) {
                if (mWidth > mHeight) {
                    skip = true;
                }
            } else if (requestedOrientation == 0) {
                if (mWidth < mHeight) {
                    skip = true;
                }
            }
        }

        if (skip) {
            double min = Math.min(mWidth, mHeight);
            double max = Math.max(mWidth, mHeight);

            // Near-square surfaces are never skipped. For example, 1440x1600 gives 1600/1440 ≈
            // 1.11, below 1.2, so it is processed. 1920x1080 gives about 1.78, so it stays
            // skipped.
            if (max / min < 1.2) {
                Log.v("WVR_renderbase",
                        "Don't skip on such aspect-ratio. Could be a square resolution.");
                skip = false;
            }
        }

        if (skip) {
            Log.v("WVR_renderbase", "Skip .. Surface is not ready.");
            return;
        }

        // Ignore surface changes while paused and no VR thread is running
        if (RenderBase.mIsInPause) {
            if (null == RenderBase.mVRThread) {
                Log.i("WVR_renderbase",
                        "mIsInPause is true, invalid state, ignore surfaceChanged flow.");
                return;
            }
        }

        // The ready flag is set before the native side is notified, and the resume branches below
        // read it.
        RenderBase.mIsSurfaceReady = true;
        RenderBase.onNativeSurfaceChanged();
        RenderBase.nativeSurfaceChanged();

        try {
            int splitRenderingMode = mVRContext.getClientConfiguration().getSplitRenderingMode();
            Log.i("WVR_renderbase", "splitRenderingMode:" + splitRenderingMode);
            // The compositor gets the surface and its size only under split rendering with a
            // remote compositor; configuration errors are logged and the callback goes on.
            if (splitRenderingMode != 0) {
                if (mVRContext.getClientConfiguration().getUseRemoteCompositor()) {
                    final Surface surface = holder.getSurface();
                    final VRAndroidContext.SurfaceRecord surfaceRecord =
                            new VRAndroidContext.SurfaceRecord(surface, width, height);
                    mVRContext.setCompositorSurfaceRecord(surfaceRecord);
                }
            }
        } catch (Exception e) {
            Log.w("WVR_renderbase", e.toString());
        }
        // Init the VR thread if not
        if (RenderBase.mSingleton.getCustomContextSurfaceType() == RenderBase.NO_CUSTOM_CONTEXTSURFACE_TYPE) {
            if (RenderBase.mVRThread == null) {
                Log.v("WVR_renderbase", "mCustomContextSurfaceType is 0, create thread in WVR java layer!");
                final Thread vrThread = new Thread(new VRMain(mVRContext), "VRThread");
                vrThread.start();

                // Listener thread handles the exit once the VR thread finishes
                RenderBase.mVRThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            vrThread.join();
                        } catch (Exception e) {
                            // exit is handled below
                        } finally {
                            if (!RenderBase.mExitCalledFromJava)
                                RenderBase.handleNativeExit();
                        }
                    }
                }, "VRThreadListener");
                RenderBase.mVRThread.start();
            }
        }

        // Resume once the activity has focus and the surface is ready
        if (RenderBase.mHasFocus
                && !RenderBase.mIsPaused) // throttle the onResume() though
        {
            RenderBase.handleResume();
        } else if (RenderBase.mIsPaused
                && RenderBase.mIsSurfaceReady
                && RenderBase.mHasFocus) {
            RenderBase.handleResume();
        }
    }
}
