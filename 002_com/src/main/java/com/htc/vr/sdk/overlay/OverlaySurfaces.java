/*
 * Gives a native overlay compositor Android Surfaces to draw into, two per overlay id, each backed
 * by an external OES texture in an EGL context shared with the thread that builds the object. The
 * constructor starts a handler thread for that context, and add, remove, setSurfaceSize and quit
 * hand their GL work to it. Each SurfaceTexture also delivers its frame callbacks on that thread.
 * A callback latches the new frame and passes the texture name, the size last set for that buffer,
 * and the latest pose and timestamp to VRPlatform. add must come before the size, pose and lookup
 * calls for an id, and quit ends the object's use.
 */
package com.htc.vr.sdk.overlay;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES30;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Surface;

import com.htc.vr.sdk.VRPlatform;
import com.htc.vr.sdk.util.CustomizeHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OverlaySurfaces {
    private static final String TAG = "OverlaySurfaces";
    /**
     * Nanoseconds, compared with differences of System.nanoTime; a larger gap between two frames
     * of one overlay is only logged.
     */
    private final int mTimestampDelayMax = 50000000;
    /**
     * Frames from the overlay with this id also wait on nativeWaitTextureAvailable before the
     * overlay wait.
     */
    private final int mPassthroughOverlayId = 1000;
    /**
     * Sent with every frame to nativeSetOverlayEGLImage.
     */
    private int mContextId;
    /**
     * Entries are added and removed inside runnables run by the EGL handler, and read by the
     * synchronized lookups. Ids are not checked for duplicates, so lookups find the earliest
     * matching entry.
     */
    private List<OverlaySurface> mOverlaySurfaces = new ArrayList<OverlaySurface>();

    /**
     * Read by frame callbacks on the EGL thread; when false they return before latching or
     * forwarding the frame.
     */
    private boolean mEnableFrameAvailable = true;

    private CustomizeHandler mEglHandler;

    public OverlaySurfaces(int contextId, int wmaxsize) {
        EGLDisplay eglDisplay = EGL14.eglGetCurrentDisplay();
        EGLContext eglContext = EGL14.eglGetCurrentContext();
        EGLSurface eglSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
        // The handler shares this context, so the constructor must run on a thread with an EGL
        // context current; otherwise it throws before starting any thread.
        if (eglContext == EGL14.EGL_NO_CONTEXT) {
            throw new IllegalArgumentException("EGL context is null");
        }

        int[] textures = new int[1];
        // The one-element array receives the EGL config id of the current draw surface, not a
        // texture name, and that id is handed to setConfigFromSurface below.
        EGL14.eglQuerySurface(eglDisplay, eglSurface, EGL14.EGL_CONFIG_ID, textures, 0);

        mContextId = contextId;
        mEnableFrameAvailable = true;

        HandlerThread eglThread = new HandlerThread("Overlay EGL Thread");
        eglThread.start();
        mEglHandler = new CustomizeHandler(eglThread.getLooper(), wmaxsize);
        mEglHandler.setConfigFromSurface(textures[0]);
        mEglHandler.shareEGLContext(eglContext);
    }

    public synchronized void quit() {
        Log.d(TAG, "quit() +++");
        // The list is copied and cleared at once, so lookups find nothing from here on, while the
        // actual release waits for the EGL thread, where the GL textures can be deleted.
        final List<OverlaySurface> overlaySurfaces = new ArrayList<OverlaySurface>(mOverlaySurfaces);
        mOverlaySurfaces.clear();
        // Releasing before the handler quits keeps every texture deletion on the thread whose
        // context owns the textures.
        mEglHandler.post(() -> {
            Log.d(TAG, "quit() run() +++");
            for (OverlaySurface overlaySurface : overlaySurfaces) {
                overlaySurface.release();
            }
            mEglHandler.quit();
            mEglHandler = null;
            Log.d(TAG, "quit() run() ---");
        });
        Log.d(TAG, "quit() ---");
    }

    public synchronized boolean containsId(int id) {
        for (OverlaySurface overlaySurface : mOverlaySurfaces) {
            if (overlaySurface.mId == id) {
                return true;
            }
        }
        return false;
    }

    public synchronized void add(final int id, final boolean mergeLayer, final int type) {
        Log.d(TAG, "add() id = " + id + " mergeLayer = " + mergeLayer + " type = " + type);
        // Texture creation runs on the EGL thread so the names belong to the shared context that
        // the callbacks later use.
        mEglHandler.runOnThreadSync(new Runnable() {
            public void run() {
                int[] textName0 = new int[1];
                GLES30.glGenTextures(1, textName0, 0);
                // SurfaceTexture streams into external textures, so both names are bound to this
                // target with linear filtering and edge clamping; the first and second names
                // become buffers 0 and 1 of the overlay.
                final int texTarget = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
                GLES30.glBindTexture(texTarget, textName0[0]);
                GLES30.glTexParameterf(texTarget, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR);
                GLES30.glTexParameterf(texTarget, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);
                GLES30.glTexParameteri(
                        texTarget, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE);
                GLES30.glTexParameteri(
                        texTarget, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE);

                int[] textName1 = new int[1];
                GLES30.glGenTextures(1, textName1, 0);
                GLES30.glBindTexture(texTarget, textName1[0]);
                GLES30.glTexParameterf(texTarget, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR);
                GLES30.glTexParameterf(texTarget, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);
                GLES30.glTexParameteri(
                        texTarget, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE);
                GLES30.glTexParameteri(
                        texTarget, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE);

                int[] texName = new int[2];
                texName[0] = textName0[0];
                texName[1] = textName1[0];

                // Constructing the overlay also creates its SurfaceTextures and Surfaces here, on
                // the EGL thread.
                OverlaySurface overlaySurface = new OverlaySurface(id, texName);
                mOverlaySurfaces.add(overlaySurface);
                Log.d(TAG, "add() done mOverlaySurfaces.size() = " + mOverlaySurfaces.size());
            }
        });
    }

    public synchronized void remove(final int id) {
        mEglHandler.runOnThreadSync(new Runnable() {
            public void run() {
                // Lookup, release and list removal happen together on the EGL thread, since
                // release deletes GL textures.
                OverlaySurface overlaySurface = getOverlaySurface(id);
                overlaySurface.release();
                mOverlaySurfaces.remove(overlaySurface);
                Log.d(TAG, "remove() done mOverlaySurfaces.size() = " + mOverlaySurfaces.size());
            }
        });
    }

    public synchronized boolean isSurfaceValid(int id) {
        // Checks both buffers of the id; returns true only when each of its Surfaces reports
        // valid.
        for (Surface surface : getSurface(id)) {
            if (!surface.isValid()) {
                return false;
            }
        }
        return true;
    }

    public synchronized Surface[] getSurface(int id) {
        for (OverlaySurface overlaySurface : mOverlaySurfaces) {
            if (overlaySurface.mId == id) {
                return overlaySurface.mSurface;
            }
        }
        return null;
    }

    public synchronized void setSurfaceSize(int id, final int width, final int height) {
        // Applies the same size to buffer 0 and buffer 1.
        for (int i = 0; i < 2; ++i) {
            setSurfaceSize(id, i, width, height);
        }
    }

    /**
     * index selects buffer 0 or 1; an unknown id is logged and ignored.
     */
    public synchronized void setSurfaceSize(int id, final int index, final int width, final int height) {
        final OverlaySurface overlaySurface = getOverlaySurface(id);
        if (overlaySurface == null) {
            Log.e(TAG, "setSurfaceSize() cannot not overlaySurface which id = " + id);
            return;
        }
        Log.d(TAG,
                "setSurfaceSize() id = " + id + " index = " + index + " width = " + width + " height = " + height);
        mEglHandler.runOnThreadSync(new Runnable() {
            public void run() {
                // The stored size is what frame callbacks of this buffer send to the native side.
                overlaySurface.mWidth[index] = width;
                overlaySurface.mHeight[index] = height;
                // Sizes the image buffers handed to the producer drawing into this buffer's
                // Surface.
                overlaySurface.mSurfaceTexture[index].setDefaultBufferSize(width, height);
            }
        });
    }

    public synchronized void setSurfacePose(int id, float[] pose, long timeStamp) {
        OverlaySurface overlaySurface = getOverlaySurface(id);
        // Unknown ids are ignored.
        if (overlaySurface != null) {
            overlaySurface.setPose(pose, timeStamp);
        }
    }

    public synchronized void setEnableFrameAvailable(boolean enable) {
        mEnableFrameAvailable = enable;
    }

    private OverlaySurface getOverlaySurface(int id) {
        for (OverlaySurface overlaySurface : mOverlaySurfaces) {
            if (overlaySurface.mId == id) {
                return overlaySurface;
            }
        }
        return null;
    }

    class OverlaySurface {
        int[] mTextName = new int[2];
        /**
         * Element i of each array belongs to one buffer: its texture name, SurfaceTexture, Surface
         * and stored size.
         */
        SurfaceTexture[] mSurfaceTexture = new SurfaceTexture[2];
        Surface[] mSurface = new Surface[2];

        float mPose[];
        long mTimestamp;

        int mId;
        int[] mWidth = new int[2];
        int[] mHeight = new int[2];
        /**
         * Shared by both listeners of this overlay, so the gap is measured across frames of either
         * buffer.
         */
        long mPreTimestamp = 0;

        /**
         * Guards mPose and mTimestamp so that a callback sends a pose together with its own
         * timestamp.
         */
        final Object mSync = new Object();

        OverlaySurface(final int id, final int[] texName) {
            mId = id;

            for (int i = 0; i < 2; ++i) {
                mTextName[i] = texName[i];
                // Captured per index, so each listener forwards the name and size of its own
                // texture.
                final int texture = mTextName[i];
                final int index = i;
                mSurfaceTexture[i] = new SurfaceTexture(mTextName[i]);
                // Passing mEglHandler makes the callback run on the EGL thread, where
                // updateTexImage needs the texture's context to be current.
                mSurfaceTexture[i].setOnFrameAvailableListener(
                        new SurfaceTexture.OnFrameAvailableListener() {
                            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                                if (!mEnableFrameAvailable) {
                                    return;
                                }
                                long currentTimestamp = System.nanoTime();
                                // The first frame is skipped because mPreTimestamp starts at 0.
                                // Example: frames at 100,000,000 and 170,000,000 ns give a gap of
                                // 70,000,000, above the limit of 50,000,000, so it is logged.
                                if (mPreTimestamp != 0
                                        && (currentTimestamp - mPreTimestamp > mTimestampDelayMax)) {
                                    Log.d(TAG,
                                            "onFrameAvailable() currentTimestamp = " +
                                                    currentTimestamp
                                                    + " mPreTimestamp = " + mPreTimestamp
                                                    + " Camera frame delayed "
                                                    + (currentTimestamp - mPreTimestamp) + " ms");
                                }
                                mPreTimestamp = currentTimestamp;
                                try {
                                    synchronized (mSync) {
                                        if (id == mPassthroughOverlayId) {
                                            VRPlatform.nativeWaitTextureAvailable();
                                        }
                                        // Order matters: wait on the native side, latch the newest
                                        // frame into the texture, then publish it with the size
                                        // and the pose held under mSync.
                                        VRPlatform.nativeWaitOverlayTextureAvailable();
                                        surfaceTexture.updateTexImage();
                                        VRPlatform.nativeSetOverlayEGLImage(mContextId, id, texture,
                                                mWidth[index], mHeight[index], mPose, mTimestamp);
                                    }
                                } catch (Exception e) {
                                    // Failures are logged and swallowed so they do not propagate
                                    // out of the callback.
                                    Log.w(TAG, "onFrameAvailable e = " + e);
                                }
                            }
                        }, mEglHandler);
                mSurface[i] = new Surface(mSurfaceTexture[i]);
            }
        }

        void setPose(final float[] pose, final long timeStamp) {
            synchronized (mSync) {
                if (mPose == null) {
                    mPose = new float[pose.length];
                }
                // Copies the array, so later changes by the caller do not reach the pose sent with
                // frames.
                mPose = Arrays.copyOf(pose, pose.length);
                mTimestamp = timeStamp;
            }
        }

        /**
         * Deletes GL textures, so it has to run on the EGL thread; both callers run it through
         * mEglHandler.
         */
        void release() {
            for (int i = 0; i < 2; ++i) {
                GLES30.glDeleteTextures(1, new int[] {mTextName[i]}, 0);
                // The null checks let a repeated call skip objects that were already released.
                if (mSurfaceTexture[i] != null) {
                    mSurfaceTexture[i].detachFromGLContext();
                    mSurfaceTexture[i].release();
                }
                mSurfaceTexture[i] = null;
                if (mSurface[i] != null) {
                    mSurface[i].release();
                }
                mSurface[i] = null;
            }
        }
    }
}
