/*
 * Feeds camera frames from a remote camera service to a local frame callback. initCameraResource
 * registers mListener with the service, and its onCameraAvailable publishes the IVRCamera under
 * mLock and wakes any thread blocked in getIVRCamera. startCamera fetches the camera info, which
 * is cached after the first fetch and needs the CAMERA permission each time. It then builds a
 * YUV_420_888 ImageReader served by a background HandlerThread and hands the reader's Surface to
 * the remote camera. Each frame is repacked into a tightly packed I420 byte array and passed to
 * mCallback with its timestamp. stopCamera unregisters the surface, then stops the thread and
 * closes the reader, and the native entry points wrap start and stop with a user-started flag.
 */
package com.htc.vr.sdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.media.Image;
import android.media.ImageReader;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.htc.vr.core.DeprecatedCameraInfo;
import com.htc.vr.core.IVRCamera;
import com.htc.vr.core.IVRCameraListener;
import com.htc.vr.core.IVRCameraManager;

import java.nio.ByteBuffer;

public class RemoteVRCameraManager extends VRClientCameraManager {
    private static final String TAG = "RemoteVRCameraManager";
    /**
     * Token passed as the first argument of each IVRCamera call made here, so info, surface
     * registration, unregistration and intrinsics all present the same object.
     */
    private IBinder mBinder = new Binder();

    private Context mContext;
    private IVRCameraManager mIVRCameraManager;
    private ImageReader mImageReader;
    /**
     * Timestamp of the last acquired image; it is written only inside the listener while
     * ImageReaderSync is held.
     */
    private long imageTimestamp;
    /**
     * Shared by the listener body and releaseSurface, so the reader cannot be closed while a frame
     * is being copied out of it.
     */
    Object ImageReaderSync = new Object();

    /**
     * Stays null until the first successful getVRCameraInfo and is never cleared here, so every
     * later size check and buffer size reuses the first fetched values.
     */
    private DeprecatedCameraInfo mDeprecatedCameraInfo = null;

    private int NumOfReport = 0;
    private HandlerThread mBackgroundThread = null;
    private Handler mBackgroundHandler = null;

    /**
     * Runs on mBackgroundHandler's thread, because setupSurface registers it with that handler.
     */
    private final ImageReader.OnImageAvailableListener mOnImageAvailableListener
            = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(final ImageReader reader) {
            synchronized (ImageReaderSync)
            {

                // acquireLatestImage drops older queued frames, which keeps the two-image reader
                // from filling up; null means no new frame is ready.
                final Image image = reader.acquireLatestImage();

                if (image == null) {
                    return;
                }
                imageTimestamp = image.getTimestamp();
                try {
                    // The output buffer below is sized from the cached info, so a frame whose
                    // reader size differs is dropped rather than copied.
                    if (reader.getWidth() != mDeprecatedCameraInfo.getImgWidth() || reader.getHeight() != mDeprecatedCameraInfo.getImgHeight()) {
                        Log.e(TAG,String.format("Invalid image width/height, mSize(%d, %d) return size(%d, %d)",mDeprecatedCameraInfo.getImgWidth(), mDeprecatedCameraInfo.getImgHeight(), reader.getWidth(), reader.getHeight()));
                        image.close();
                        return;
                    }
                    reader.getImageFormat();

                    // I420 size is a full Y plane plus quarter-size U and V planes, e.g. 640x480
                    // gives 307200 + 76800 + 76800 = 460800 bytes.
                    byte[] yuvData = new byte[mDeprecatedCameraInfo.getImgWidth() * mDeprecatedCameraInfo.getImgHeight() * 3 / 2];
                    ByteBuffer buffer0 = image.getPlanes()[0].getBuffer();
                    ByteBuffer buffer1 = image.getPlanes()[1].getBuffer();
                    ByteBuffer buffer2 = image.getPlanes()[2].getBuffer();

                    // The chroma planes count as already packed I420 when both have pixel stride 1
                    // and a row stride of exactly half the width, so each can be bulk-copied
                    // whole.
                    final boolean imageI420 = (
                                (image.getPlanes()[1].getPixelStride() == 1)
                                &&
                                (image.getPlanes()[1].getRowStride() == mDeprecatedCameraInfo.getImgWidth() / 2)
                                &&
                                (image.getPlanes()[2].getPixelStride() == 1)
                                &&
                                (image.getPlanes()[2].getRowStride() == mDeprecatedCameraInfo.getImgWidth() / 2)
                            );
                    int offset = 0;
                    if (imageI420) {
                        // If the guess was right, then I420 image data can be easily collected.
                        final int ySize = mDeprecatedCameraInfo.getImgWidth() * mDeprecatedCameraInfo.getImgHeight();
                        buffer0.get(yuvData, offset, ySize);
                        offset += ySize;

                        // U and V lengths come from what each buffer holds, and they are appended
                        // after Y in that order.
                        final int uSize = buffer1.remaining();
                        buffer1.get(yuvData, offset, uSize);
                        offset += uSize;

                        final int vSize = buffer2.remaining();
                        buffer2.get(yuvData, offset, vSize);
                    } else {
                        // Collect I420 data from arbitrary YUV plane data.
                        final int yWidth = mDeprecatedCameraInfo.getImgWidth();
                        final int yHeight = mDeprecatedCameraInfo.getImgHeight();

                        final int ySrcRowStride = image.getPlanes()[0].getRowStride();

                        // Row i is read from i*rowStride in the source and written at i*width in
                        // the output, so any padding past the width in each Y row is skipped.
                        for (int i = 0; i < yHeight; i++) {
                            buffer0.position(i * ySrcRowStride);
                            buffer0.get(yuvData, i * yWidth, yWidth);
                        }

                        final int uvHeight = yHeight / 2;

                        offset = yWidth * yHeight;

                        final int uvWidth = yWidth / 2;
                        final int uRowStride = image.getPlanes()[1].getRowStride();
                        final int uPixelStride = image.getPlanes()[1].getPixelStride();
                        final int vRowStride = image.getPlanes()[2].getRowStride();
                        final int vPixelStride = image.getPlanes()[2].getPixelStride();
                        // V starts after Y and the quarter-size U, e.g. 640x480 gives offset
                        // 307200 and vOffset 307200 + 320*240 = 384000.
                        final int vOffset = offset + uvWidth * uvHeight;

                        for (int i = 0; i < uvHeight; i++) {
                            for (int j = 0; j < uvWidth; j++) {
                                // The absolute get reads sample (i,j) at i*rowStride +
                                // j*pixelStride without moving the buffer position, which also
                                // covers interleaved chroma; with pixel stride 2 it reads every
                                // other byte.
                                yuvData[offset + i * uvWidth + j] = buffer1.get(i * uRowStride + j * uPixelStride);
                                yuvData[vOffset + i * uvWidth + j] = buffer2.get(i * vRowStride + j * vPixelStride);
                            }
                        }
                    }

                    // The reader's dimensions are passed on, and after the check above they equal
                    // the cached size.
                    mCallback.onFrameAvailable(yuvData,reader.getWidth(), reader.getHeight(), imageTimestamp);
                } catch (final IllegalStateException e) {
                    Log.w(TAG, "IllegalStateException", e);
                } catch (final NullPointerException e) { // Sometimes mImageReader could be closed.
                    Log.w(TAG, "Image reader is closed!", e);
                }

                // The image is closed here after a successful copy or a caught exception, which
                // returns its buffer to the reader; the size-mismatch path closes it before
                // returning.
                image.close();
            }
        }
    };

    /**
     * Only the service manager is stored; the camera itself arrives later through mListener, once
     * initCameraResource has registered it.
     */
    public RemoteVRCameraManager(Context context, IVRCameraManager ivrCameraManager) {
        super(context, ivrCameraManager);
        mHasCameraBinder = true;
        mContext = context;
        mIVRCameraManager = ivrCameraManager;
        nativeInit();
    }

    /**
     * A new looper thread is made for each setup, and mBackgroundHandler must exist before
     * setupSurface attaches the listener to it.
     */
    private void startBackgroundThread() {
        mBackgroundThread = new HandlerThread("CameraBackgroundForImageReader");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    }

    /**
     * Fields are cleared under the lock and the thread is quit outside it; join then waits for the
     * listener thread to end, and an interrupt only logs.
     */
    private void stopBackgroundThread() {
        final HandlerThread thread;

        synchronized (this) {
            thread = mBackgroundThread;

            if (thread == null) {
                return;
            }

            mBackgroundThread = null;
            mBackgroundHandler = null;
        }

        thread.quitSafely();

        try {
            thread.join();
        } catch (final InterruptedException e) {
            Log.w(TAG, "InterruptedException in stopBackgroundThread!", e);
        }
    }


    /**
     * ***********************************************************
     * Setup VR camera (Remote)
     * ***********************************************************
     */
    public boolean isCameraAvaliable = false;
    /**
     * Guards mIVRCamera, which binder threads write through mListener and callers read through
     * getIVRCamera.
     */
    private Object mLock = new Object();
    private IVRCamera mIVRCamera;
    private void registerCameraListener() {
        Log.d(TAG, "IVRCameraManager::registerCameraListener");
        try {
            mIVRCameraManager.registerCameraListener(mListener);
        } catch (RemoteException e) {
            Log.e(TAG, "registerCameraListener", e);
        }
    }

    private void unregisterCameraListener() {
        Log.d(TAG, "IVRCameraManager::unregisterCameraListener");
        try {
            mIVRCameraManager.unregisterCameraListener(mListener);
        } catch (RemoteException e) {
            Log.e(TAG, "unregisterCameraListener", e);
        }
    }

    /**
     * Blocks until onCameraAvailable supplies a camera; if the wait is interrupted, it returns
     * whatever mIVRCamera holds at that moment, possibly null.
     */
    public IVRCamera getIVRCamera()
    {
        Log.d(TAG, "RemoteVRCameraManager::getIVRCamera");
        synchronized (mLock)
        {
            Log.d(TAG, "RemoteVRCameraManager::getIVRCamera : mIVRCamera - wait() +");
            try {
                // The loop rechecks after each wake, because onCameraUnavailable also notifies
                // while setting null, and waiters must stay blocked in that case.
                while (mIVRCamera == null) {
                    mLock.wait();
                }
            } catch (InterruptedException ex) {
                Log.d(TAG, "InterruptedExceptione during getIVRCamera()", ex);
            }
            Log.d(TAG, "RemoteVRCameraManager::getIVRCamera : mIVRCamera - wait() -");
            return mIVRCamera;
        }
    }

    /**
     * The service calls this stub: onCameraAvailable publishes the camera and onCameraUnavailable
     * clears it, and each one wakes the waiters.
     */
    public IVRCameraListener mListener =  new IVRCameraListener.Stub()
    {
        @Override
        public void onCameraAvailable(IVRCamera ivrCamera)
        {
            Log.d(TAG, "IVRCameraListener::onCameraAvailable ivrcamera : "+ivrCamera.asBinder());
            synchronized (mLock) {
                mIVRCamera = ivrCamera;
                mLock.notifyAll();
            }
        }

        @Override
        public void onCameraUnavailable(IVRCamera ivrCamera)
        {
            Log.d(TAG, "IVRCameraListener::onCameraUnavailable : mIVRCamera set to null");
            synchronized (mLock) {
                mIVRCamera = null;
                mLock.notifyAll();
            }
        }
    };

    /**
     * These four getters return 0 when the permission is missing or the info cannot be fetched,
     * and the cached value otherwise.
     */
    @Override
    public int getCameraImageWidth() {
        if (getVRCameraInfo() != null)
            return mDeprecatedCameraInfo.getImgWidth();
        return 0;
    }

    @Override
    public int getCameraImageHeight() {
        if (getVRCameraInfo() != null)
            return mDeprecatedCameraInfo.getImgHeight();
        return 0;
    }

    @Override
    public int getCameraImageFormat() {
        if (getVRCameraInfo() != null)
            return mDeprecatedCameraInfo.getImgFormat();
        return 0;
    }

    @Override
    public int getCameraImageType() {
        if (getVRCameraInfo() != null)
            return mDeprecatedCameraInfo.getImgType();
        return 0;
    }

    private DeprecatedCameraInfo getVRCameraInfo()
    {
        // The permission is checked on every call, even when the info is already cached.
        if (mContext.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            Log.e(TAG, "Please grant Android Camera Permission first");
            return null;
        }
        if (mDeprecatedCameraInfo != null)
        {
            return mDeprecatedCameraInfo;
        }
        try {
            Log.d(TAG, "[BC] getVRCameraInfo, call IVRCamera::getVRCameraInfo");
            // May block inside getIVRCamera until the service has offered a camera; a
            // RemoteException leaves the cache empty, so the next call tries again.
            Bundle bundle = getIVRCamera().getVRCameraInfo(mBinder);
            mDeprecatedCameraInfo = DeprecatedCameraInfo.Companion.from(bundle);
            Log.i(TAG, "getVRCameraInfo "+mDeprecatedCameraInfo.toString());
            return mDeprecatedCameraInfo;
        } catch (RemoteException e) {
            Log.e(TAG, "getVRCameraInfo RemoteException", e);
            return null;
        }
    }
    /**
     * ***********************************************************
     * Start/Stop VR camera (Remote)
     * ***********************************************************
     */
    @Override
    public synchronized int  startCamera() {
        Log.i(TAG, "RemoteVRCameraManager synchronized startCamera change setupSurface");
        // Returns 7 when already started, 0 once the surface is registered, and 99 on any failure,
        // which the log names CAMERASTATE_UNKNOWN; the flag is reset on each failure path.
        if (mCameraStarted)
        {
            return 7;
        }

        mCameraStarted = true;
        try {
            if (setupSurface())
            {
                Log.d(TAG, "[BC] startCamera, call IVRCamera::registerImageUpdateSurface");
                // The remote camera fills the reader through this Surface; getIVRCamera may block
                // here while this object's monitor is held.
                getIVRCamera().registerImageUpdateSurface(mBinder, mImageReader.getSurface());
                return 0;
            }
            else
            {
                Log.w(TAG, "startCamera encounter error when setupSurface, return VRCamera.CAMERASTATE_UNKNOWN");
                mCameraStarted = false;
                return 99;
            }
        } catch (RemoteException e) {
            Log.e(TAG, "startCamera RemoteException", e);
            // setupSurface has already created the thread and the reader, so they are released
            // before the flag is reset.
            releaseSurface();
            mCameraStarted = false;
            return 99;
        }
    }

    @Override
    public boolean startCameraFromNative() {
        if (mContext.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            Log.e(TAG, "Please grant Android Camera Permission first");
            return false;
        }
        Log.i(TAG, "RemoteVRCameraManager startCameraFromNative");
        // Repeated native starts return true without restarting, and only a result of 0 sets the
        // flag, so a camera already started through startCamera yields 7 and false here.
        if (mUserStarted) {
            return true;
        }

        try {
            final int currentCameraState = startCamera();
            if (currentCameraState == 0) {
                Log.i(TAG, "RemoteVRCameraManager startCameraFromNative return true");
                mUserStarted = true;
                return true;
            } else {
                Log.i(TAG, "RemoteVRCameraManager startCameraFromNative return false");
                return false;
            }
        } catch (final Exception e) {
            Log.e(TAG, "got exception", e);
        }
        return false;
    }

    @Override
    public synchronized void stopCamera() {
        Log.i(TAG, "RemoteVRCameraManager synchronized stopCamera");
        if (!mCameraStarted)
        {
            return;
        }

        mCameraStarted = false;
        try {
            // mIVRCamera is read under mLock without waiting, so stopping never blocks on an
            // absent camera; with null, only the local release runs.
            final IVRCamera camera;
            synchronized (mLock) {
                camera = mIVRCamera;
            }
            if (camera != null) {
                Log.d(TAG, "[BC] stopCamera, call IVRCamera::unregisterImageUpdateSurface");
                camera.unregisterImageUpdateSurface(mBinder);
            }
            Log.i(TAG, "IVRCameraManager stopCamera");
        } catch (RemoteException e) {
            Log.e(TAG, "stopCamera RemoteException", e);
        } finally {
            // Runs even when unregistering fails, so the thread and reader are always torn down
            // once the started flag has been cleared.
            releaseSurface();
        }
    }

    @Override
    public void stopCameraFromNative() {
        Log.i(TAG, "RemoteVRCameraManager stopCameraFromNative");
        // Acts only after a successful startCameraFromNative; a camera started through startCamera
        // directly is left running.
        if (!mUserStarted) {
            return;
        }

        try {
            stopCamera();
            mUserStarted = false;
        } catch (final Exception e) {
            Log.e(TAG, "got exception", e);
        }
    }

    /**
     * ***********************************************************
     * Setup camera intrinsic (Remote)
     * ***********************************************************
     */

   @Override
    public float[] getCameraIntrinsic() {
        Log.i(TAG, "RemoteVRCameraManager getCameraIntrinsic with getStereoCameraIntrinsic binder");
        try {
            Log.d(TAG, "IVRCameraManager getCameraIntrinsic");
            Log.d(TAG, "[BC] getCameraIntrinsic, call IVRCamera::getSteroCameraIntrinsic");
            // Returns null on RemoteException, otherwise the array the service returns.
            return getIVRCamera().getStereoCameraIntrinsic(mBinder);
        } catch (RemoteException e) {
            Log.e(TAG, "getCameraIntrinsic RemoteException", e);
            return null;
        }
    }

    @Override
    public void initCameraResource() {
        Log.i(TAG, "initCameraResource - registerCameraListener");
        // Until the service calls onCameraAvailable on this listener, getIVRCamera and everything
        // that calls it keeps waiting.
        registerCameraListener();
    }

    @Override
    public void releaseCameraResource() {
        Log.i(TAG, "releaseCameraResource - unregisterCameraListener");
        unregisterCameraListener();
    }

    /**
     * Fetches the camera info through getVRCameraInfo if needed. Only a size where both
     * dimensions are 0 is rejected. The listener runs on the background thread, so frame copies
     * stay off the caller's thread.
     */
    private boolean setupSurface() {
        Log.i(TAG, "setupSurface");
        if (getVRCameraInfo() == null) {
            return false;
        }
        if (mDeprecatedCameraInfo.getImgWidth() == 0 && mDeprecatedCameraInfo.getImgHeight() == 0)
        {
            Log.e(TAG, "setupSurface with wrong size (width,height)=("+mDeprecatedCameraInfo.getImgWidth()+","+mDeprecatedCameraInfo.getImgHeight()+")");
            return false;
        }
        startBackgroundThread();

        // maxImages 2 pairs with acquireLatestImage in the listener, which always takes the newest
        // frame.
        mImageReader = ImageReader.newInstance(mDeprecatedCameraInfo.getImgWidth(), mDeprecatedCameraInfo.getImgHeight(),
                                               ImageFormat.YUV_420_888, 2);
        mImageReader.setOnImageAvailableListener(mOnImageAvailableListener, mBackgroundHandler);
        Log.i(TAG, "registerImageUpdateSurface to WaveVR server");
        return true;
    }

    /**
     * The thread is stopped first so no further listener run is dispatched, then the reader is
     * closed under ImageReaderSync so a copy in progress finishes first.
     */
    private void releaseSurface() {
        Log.i(TAG, "releaseSurface");
        stopBackgroundThread();
        synchronized (ImageReaderSync) {
            if (mImageReader != null) {
                mImageReader.close();
                mImageReader = null;
            }
        }
    }
}
