/*
 * Mirrors VR output onto a presentation display other than overlay or HDMI ones. show(true) builds
 * a new SurfaceView and finds a display. The view's surface is registered with the native layer as
 * a virtual display on every surfaceChanged and removed on surfaceDestroyed. The view is hosted in
 * a VRPresentation on the chosen display. show(false), a missing display or a failed native
 * registration all go through clear(), which dismisses that presentation. showBlank manages a
 * separate black presentation, and clear() leaves it alone. The mShowing flag records the last
 * request, not whether anything is on screen.
 */
package com.htc.vr.sdk;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

public class VRShowOnExternalDisplay {
    private final String TAG = "VRShowOnExternalDisplay";
    private boolean mShowing = false;
    private Context mContext;
    private VRPresentation mPresentation = null, mBlankPresentation = null;
    private SurfaceView mSurfaceView = null;
    private Display mExternalDisplay = null;

    public VRShowOnExternalDisplay(Context ctx) {
        mContext = ctx;
        mPresentation = null;
        mExternalDisplay = null;
        mSurfaceView = null;
        mShowing = false;
        mBlankPresentation = null;
    }

    private void setExternalDisplay(Display display) {
        mExternalDisplay = display;
    }

    public boolean isShow() {
        return mShowing;
    }

    public void show(boolean show) {
        // Delegates with a fixed mirror type of 2.
        show(show, 2);
    }

    public void show(boolean show, final int mirror_screen_type) {
        // Set before any display lookup, so isShow() can return true even when no display was
        // found and nothing is shown.
        mShowing = show;

        if (show) {
            mSurfaceView = new SurfaceView(mContext);
            mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
                // Handle returned by nativeVirtualDisplayAdd. A positive value means a virtual
                // display is registered, and 0 means none.
                int index = 0;

                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                    // Removes the earlier registration first, so a size change replaces the
                    // virtual display instead of adding a second one.
                    if (index > 0) {
                        VRPlatform.nativeVirtualDisplayRemove(index);
                        index = 0;
                    }
                    index = VRPlatform.nativeVirtualDisplayAdd(holder.getSurface(), mirror_screen_type, 2, -1);
                    // A zero or negative handle counts as failure and tears down the mirroring
                    // presentation.
                    if (index <= 0) {
                        clear();
                    }
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    if (index > 0) {
                        VRPlatform.nativeVirtualDisplayRemove(index);
                        index = 0;
                    }
                }
            });

            // Looks the display up again on each call, because presentation displays can appear or
            // vanish between calls.
            findExternalDisplay();

            if (mExternalDisplay != null) {
                // Dismisses any earlier mirroring presentation so only one is ever attached to
                // this object.
                if (mPresentation != null) {
                    mPresentation.dismiss();
                    mPresentation = null;
                }
                mPresentation = new VRPresentation(mContext, mExternalDisplay, mSurfaceView);
                try {
                    mPresentation.show();
                    Log.d(TAG, "Start showing on external display");
                } catch (WindowManager.InvalidDisplayException ex) {
                    Log.d(TAG, "Fail to presentation show");
                }
            } else {
                Log.d(TAG, "No external display exist.");
                clear();
            }

        } else {
            clear();
        }
    }

    public void showBlank(boolean show) {
        if (show) {
            // A repeated show request does nothing while a blank presentation exists; only
            // showBlank(false) clears it.
            if (mBlankPresentation != null) {
                Log.d(TAG, "Blank presentation already show");
                return;
            }
            findExternalDisplay();
            if (mExternalDisplay != null) {
                mBlankPresentation = new VRPresentation(mContext, mExternalDisplay, null);
                try {
                    mBlankPresentation.show();
                    Log.d(TAG, "Blank presentation show");
                } catch (WindowManager.InvalidDisplayException ex) {
                    Log.d(TAG, "Fail to blank presentation show");
                }
            }
        } else {
            if (mBlankPresentation != null) {
                mBlankPresentation.dismiss();
                mBlankPresentation = null;
            }
            Log.d(TAG, "Stop showing blank on external display");
        }
    }

    /**
     * Resets the selection and then scans all presentation-category displays. The last one whose
     * name contains neither "Overlay" nor "HDMI" wins, because later matches overwrite earlier
     * ones. Example: for displays named "HDMI Screen" and "Wireless" the second is chosen. If
     * every name is skipped, or there are no displays, mExternalDisplay stays null.
     */
    private void findExternalDisplay() {
        DisplayManager mDisplayManager = (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);
        Display[] displays = mDisplayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
        setExternalDisplay(null);
        if (displays.length > 0) {
            for (Display display : displays) {
                Log.d(TAG, "find presentation display: " + display.getName());
                if (display.getName().contains("Overlay") ||
                        display.getName().contains("HDMI")) {
                    Log.d(TAG, "skip display: " + display.getName());
                } else {
                    setExternalDisplay(display);
                }
            }
        }
    }
    /**
     * Dismisses only the mirroring presentation and drops the surface view reference; the blank
     * presentation and mShowing are untouched.
     */
    private void clear() {
        if (mPresentation != null) {
            Log.d(TAG, "Stop showing on external display");
            mPresentation.dismiss();
            mPresentation = null;
        }

        if (mSurfaceView != null) {
            mSurfaceView = null;
        }
    }
}
