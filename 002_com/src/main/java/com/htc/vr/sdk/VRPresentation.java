/*
 * A Presentation dialog for a secondary display that fills the window with an opaque black
 * full-size frame. When a view was supplied, it places that view inside the frame. The frame is
 * built in onCreate, so the view passed to the constructor is only attached once the dialog is
 * shown. Without a view it shows a plain black screen.
 */
package com.htc.vr.sdk;

import android.app.Presentation;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;

public class VRPresentation extends Presentation {
    static final String TAG = "VRPresentation";
    private View mView = null;
    private FrameLayout mFrameLayout = null;

    /**
     * The view is added to a new frame in onCreate; Android's addView throws if the view already
     * has a parent.
     */
    public VRPresentation(Context outerContext, Display display, View view) {
        super(outerContext, display);
        mView = view;
        Log.v(TAG, "VRPresentation constructor");
    }

    /**
     * Blank variant: onCreate shows only the black frame.
     */
    public VRPresentation(Context outerContext, Display display) {
        super(outerContext, display);
        mView = null;
        Log.v(TAG, "VRPresentation constructor, mView=null");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        FrameLayout frame = new FrameLayout(getContext());
        frame.setLayoutParams(params);
        // The colour is opaque black in ARGB.
        frame.setBackgroundColor(0xFF000000);
        if (mView != null) {
            frame.addView(mView);
        }
        setContentView(frame);
        Log.v(TAG, "VRPresentation onCreate");
    }
}
