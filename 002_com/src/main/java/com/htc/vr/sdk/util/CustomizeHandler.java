/*
 * Runs work on one Looper thread, inline when the caller is already on that thread and otherwise
 * by posting. Its synchronous variants block the caller until the work has run. shareEGLContext
 * uses this to build, on the looper thread, an OpenGL ES 3 context that shares objects with a
 * given context, and makes it current without a surface. quit destroys that context on the same
 * thread and then quits a non-main looper. setConfigFromSurface must be called before
 * shareEGLContext for its id to serve as the config fallback.
 */
package com.htc.vr.sdk.util;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class CustomizeHandler extends Handler {
    private final String TAG = "CustomizeHandler";
    private EGLDisplay mEGLDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext mEGLContext = EGL14.EGL_NO_CONTEXT;
    /**
     * Context passed to shareEGLContext; a null one is turned into EGL_NO_CONTEXT, which creates
     * an unshared context.
     */
    private EGLContext mSharedEGLContext = EGL14.EGL_NO_CONTEXT;
    private int mSurfaceConfigId = 0;
    /**
     * Bit flags; the bit valued 8 (WVR_RenderConfig_GL_No_Error) adds the no-error attribute when
     * the context is created.
     */
    private int mRenderConfig = 0;
    private static final int WVR_RenderConfig_GL_No_Error = 8;
    private static int EGL_CONTEXT_OPENGL_NO_ERROR_KHR = 0x31b3;


    public CustomizeHandler() {
        super(Looper.getMainLooper());
    }

    public CustomizeHandler(Looper looper) {
        super(looper);
    }

    public CustomizeHandler(Looper looper, int renderConfig) {
        super(looper);
        mRenderConfig = renderConfig;
        Log.d(TAG, "CustomizeHandler() isMainThreadLooper = " + isMainThreadLooper()
            + " Thread name = " + looper.getThread().getName()
            + " mRenderConfig = " + Integer.toHexString(mRenderConfig));
    }

    public void setConfigFromSurface(int config) {
        mSurfaceConfigId = config;
    }

    public void shareEGLContext(EGLContext context) {
        mSharedEGLContext = context;
        // Runs the setup on the looper thread and waits for it; a second call finds mEGLDisplay
        // set and throws "EGL already set up" unless quit has reset it.
        runOnThreadSync(mSharedContextRunnable);
    }

    public void quit() {
        Log.d(TAG, "quit() isMainThreadLooper = " + isMainThreadLooper()
                + " Thread name = " + getLooper().getThread().getName());
        if (!isMainThreadLooper()) {
            runOnThreadSync(new Runnable() {
                @Override
                public void run() {
                    // Teardown happens only when this looper thread has a current context; it
                    // first binds EGL_NO_CONTEXT so the context is not current when destroyed.
                    if (EGL14.eglGetCurrentContext() != EGL14.EGL_NO_CONTEXT) {
                        Log.d(TAG, "quit() This thread has EGLContext, destroy it.");
                        if (mEGLDisplay != EGL14.EGL_NO_DISPLAY) {
                            if (!EGL14.eglMakeCurrent(mEGLDisplay,
                                EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE,
                                EGL14.EGL_NO_CONTEXT)) {
                                Log.e(TAG, "eglMakeCurrent failed");
                            }
                            EGL14.eglDestroyContext(mEGLDisplay, mEGLContext);
                        }
                        // Resetting the fields lets a later shareEGLContext pass its "already set
                        // up" check.
                        mEGLDisplay = EGL14.EGL_NO_DISPLAY;
                        mEGLContext = EGL14.EGL_NO_CONTEXT;
                        Log.d(TAG, "quit() destroy done.");
                    }
                }
            });
        }
        Log.d(TAG, "quit() run quitSafely()");
        // quitSafely lets messages that are already due run first. The main looper is left
        // running: it refuses to quit and would throw.
        if (!isMainThreadLooper()) getLooper().quitSafely();
    }

    private boolean isMainThreadLooper() {
        Looper mainLooper = Looper.getMainLooper();
        // Compares threads rather than Looper objects; quit uses it to skip EGL teardown and
        // quitSafely for the main looper.
        return (getLooper().getThread() == mainLooper.getThread());
    }

    private boolean isInSameThread() {
        return (getLooper().getThread() == Thread.currentThread());
    }

    public void runOnThreadAsync(final Runnable runnable) {
        // Inline on the looper thread; from other threads the runnable is queued behind pending
        // messages.
        if (isInSameThread()) {
            runnable.run();
            return;
        }
        post(runnable);
    }

    public void runOnUiThreadImmediateAsync(final Runnable runnable) {
        if (isInSameThread()) {
            runnable.run();
            return;
        }
        // postAtFrontOfQueue puts the runnable ahead of all queued messages instead of at the end.
        postAtFrontOfQueue(runnable);
    }

    public void runOnThreadAsync(final Runnable runnable, long delayMillis) {
        // Always posts, even from the looper thread, so the runnable never runs before
        // delayMillis.
        postDelayed(runnable, delayMillis);
    }

    public void runOnThreadSync(final Runnable runnable) {
        // Inline here is required: waiting on the handler's own thread for a posted runnable would
        // block forever.
        if (isInSameThread()) {
            runnable.run();
            return;
        }
        SyncRunnable sync = new SyncRunnable(runnable);
            // The monitor is taken before post, so SyncRunnable.run, which needs the same monitor
            // to call notify, cannot finish before wait starts. wait releases the monitor and
            // returns once notify has been called.
            synchronized (sync) {
                post(sync);
                try {
                    sync.wait();
                } catch (Exception e) {
                    Log.d(TAG, "runOnUiThreadSync() e = " + e);
                }
            }
    }

    public void runOnThreadSync(final Runnable runnable, long timeoutMillis, int nanos) {
        if (isInSameThread()) {
            runnable.run();
            return;
        }
        SyncRunnable sync = new SyncRunnable(runnable);
            synchronized (sync) {
                post(sync);
                try {
                    // Returns after the timeout even if the runnable has not run yet; it stays
                    // queued and runs later.
                    sync.wait(timeoutMillis, nanos);
                } catch (Exception e) {
                    Log.d(TAG, "runOnUiThreadSync() e = " + e);
                }
            }
    }

    /**
     * Wraps a runnable so its caller can wait on this object; notify is called inside the same
     * synchronized block after the runnable returns.
     */
    class SyncRunnable implements Runnable {
        private Runnable mRunnable;

        public SyncRunnable(Runnable runnable) {
            mRunnable = runnable;
        }
        public void run() {
            synchronized (this) {
                if (mRunnable != null) {
                    mRunnable.run();
                }
                notify();
            }
        }
    }
    private EGLConfig getConfig() {
        EGLConfig config = null;
        // do-while(false) lets each failed step break straight to returning null.
        do {
            EGLConfig [] configs = new EGLConfig[1];
            int [] numConfig = new int[1];
            // The same array is both query output and attribute list: eglQueryContext writes the
            // id at index 1, giving {EGL_CONFIG_ID, id, EGL_NONE} for eglChooseConfig.
            int [] configSpec = new int[3];
            configSpec[0] = EGL14.EGL_CONFIG_ID;
            configSpec[1] = 0;
            configSpec[2] = EGL14.EGL_NONE;
            if(!EGL14.eglQueryContext(
                        mEGLDisplay, mSharedEGLContext, EGL14.EGL_CONFIG_ID, configSpec, 1)) {
                Log.e(TAG, "eglQueryContext EGL_CONFIG_ID failed");
                break;
            }
            Log.d(TAG, "EGL_CONFIG_ID is " + configSpec[1]);
            // An id of 0 from the shared context falls back to the id given by
            // setConfigFromSurface.
            if (configSpec[1] == 0) {
                Log.w(TAG, "EGL_CONFIG_ID is invalid, get config from surface!");
                configSpec[1] = mSurfaceConfigId;
                Log.i(TAG, "EGL_CONFIG_ID from surface is " + configSpec[1]);
            }
            if (!EGL14.eglChooseConfig(
                mEGLDisplay, configSpec, 0, configs, 0, configs.length, numConfig, 0)) {
                Log.e(TAG, "eglChooseConfig id = " + configSpec[1]);
                break;
            }
            config = configs[0];
        } while (false);
        return config;
    }

    private Runnable mSharedContextRunnable = new Runnable() {
        @Override
        public void run() {
            do {
                if (mEGLDisplay != EGL14.EGL_NO_DISPLAY) {
                    throw new RuntimeException("EGL already set up");
                }

                if (mSharedEGLContext == null) {
                    mSharedEGLContext = EGL14.EGL_NO_CONTEXT;
                }

                // Setup order is display, initialize, config, context, then makeCurrent; each step
                // needs the ones before it.
                mEGLDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
                if (mEGLDisplay == EGL14.EGL_NO_DISPLAY) {
                    throw new RuntimeException("unable to get EGL14 display");
                }
                int[] version = new int[2];
                // On failure the display is reset so the "already set up" check does not trip on a
                // later attempt.
                if (!EGL14.eglInitialize(mEGLDisplay, version, 0, version, 1)) {
                    mEGLDisplay = EGL14.EGL_NO_DISPLAY;
                    throw new RuntimeException("unable to initialize EGL14");
                }

                EGLConfig config = getConfig();

                EGLContext context = EGL14.EGL_NO_CONTEXT;
                if (config != null) {
                    // Room for seven pairs, but at most five entries are filled: with
                    // mRenderConfig 0x8 the list is {CLIENT_VERSION, 3, NO_ERROR, 1, EGL_NONE},
                    // otherwise {CLIENT_VERSION, 3, EGL_NONE}.
                    int[] contextAttribs = new int[7 * 2];
                    int i = 0;
                    contextAttribs[i++] = EGL14.EGL_CONTEXT_CLIENT_VERSION;
                    contextAttribs[i++] = 3;
                    if ((mRenderConfig & WVR_RenderConfig_GL_No_Error) != 0) {
                        contextAttribs[i++] = EGL_CONTEXT_OPENGL_NO_ERROR_KHR;
                        contextAttribs[i++] = 1;
                    }
                    contextAttribs[i++] = EGL14.EGL_NONE;
                    context = EGL14.eglCreateContext(
                                      mEGLDisplay, config, mSharedEGLContext, contextAttribs, 0);
                    // mEGLContext is kept only if creation reported EGL_SUCCESS; otherwise it
                    // stays EGL_NO_CONTEXT and makeCurrent below binds no context.
                    int error = EGL14.eglGetError();
                    if (error == EGL14.EGL_SUCCESS) {
                        mEGLContext = context;
                    }
                }
                int[] values = new int[1];
                // The client version is read only for the log line below.
                EGL14.eglQueryContext(mEGLDisplay, mEGLContext,
                    EGL14.EGL_CONTEXT_CLIENT_VERSION, values, 0);
                if(!EGL14.eglMakeCurrent(mEGLDisplay, EGL14.EGL_NO_SURFACE,
                                        EGL14.EGL_NO_SURFACE, mEGLContext)) {
                    Log.e(TAG, "eglMakeCurrent failed");
                }

                // The current context is read back to report whether a context is actually bound
                // on this thread.
                context = EGL14.eglGetCurrentContext();
                if(context != EGL14.EGL_NO_CONTEXT)
                    Log.d(TAG, "EGLContext created, client version " + values[0]);
                else
                    Log.w(TAG, "EGLContext not created!");

            } while (false);
        }
    };
}
