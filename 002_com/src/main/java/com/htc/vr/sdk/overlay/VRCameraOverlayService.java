/*
 * Streams frames from the first camera that is not front-facing and reports a stream configuration
 * map into an overlay, shown as a rectangle or a circle cropped to a chosen region. onCreate picks
 * that camera and an output size near 720 rows, builds the RenderScript YUV-to-RGB intrinsic, then
 * opens an ImageReader whose callbacks run on a private background thread. Each frame is repacked
 * to NV21, converted into one reused ARGB bitmap and drawn onto one of two overlay surfaces, which
 * alternate per frame. Binder calls post to the UI thread and change the crop or style under
 * mLock, while frame handling and teardown share ImageReaderSync.
 */
package com.htc.vr.sdk.overlay;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import com.htc.vr.sdk.util.MeasureTime;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class VRCameraOverlayService extends VROverlayService {
    private final String TAG = "VRCameraOverlayService";
    /**
     * Crop region in image pixels, used as both source and destination rectangle when drawing;
     * setCameraConfig sets it to the full frame and onParameterChanged or setCameraNumbers narrow
     * it.
     */
    private Rect mRect;
    /**
     * Picks the draw path for each frame; any value other than the two style constants falls back
     * to the rectangle path.
     */
    public int mDisplayStyle = DISPLAYSTYLE_RECTANGLE;

    /**
     * Maps the style names accepted in the displayStyle parameter to their constants; filled once
     * in the static block.
     */
    private static final Map<String, Integer> mDisplayStyles;
    /**
     * Serializes the binder-posted tasks on the UI thread; the frame callback does not take this
     * lock.
     */
    private final Object mLock = new Object();
    private String mCameraId; // A unique identifier for each camera device
    private Size mImageSize; // the imageReader size

    // Preferred camera height
    private final int DEFAULT_HEIGHT = 720;
    /**
     * Starting distance for the size search, so the first output size whose height lies within
     * this many rows of DEFAULT_HEIGHT becomes a candidate.
     */
    private final int FRAME_DIFF_MAXIMUM = 99999;
    // Number of cameras sharing the image width
    private int mCameraNumbers = 1;

    // Used for display purpose
    private Bitmap mBitmap;

    // Used for camera purpose
    private ImageReader mImageReader;
    /**
     * Held by the frame callback for a whole frame and by onDestroy while closing the reader and
     * RenderScript, so teardown waits for a frame in progress to finish.
     */
    private final Object ImageReaderSync = new Object();

    // Used for convert YUV data to RGB data by RenderScript
    private RenderScript mRs;
    private ScriptIntrinsicYuvToRGB mScriptIntrinsicYuvToRGB;
    /**
     * Built lazily on the first frame by image2Bitmap, sized to the chosen camera size, and reused
     * for every later frame.
     */
    private Allocation mNV21Allocation;
    private Allocation mRGBAllocation;
    private Type.Builder mRgbaType;
    private Type.Builder mYuvType;

    public final static int DISPLAYSTYLE_RECTANGLE = 0;
    public final static int DISPLAYSTYLE_CIRCLE = 1;

    /**
     * Return codes of setCameraConfig.
     */
    public final static int CAMERASTATE_UNKNOWN = 99;
    public final static int CAMERASTATE_SUCCESS = 0;
    public final static int CAMERASTATE_SERVICE_NOT_FOUND = 1;
    public final static int CAMERASTATE_CAMERA_ACCESS_EXCEPTION = 5;

    static {
        mDisplayStyles = new HashMap<String, Integer>();
        mDisplayStyles.put("rectangle", DISPLAYSTYLE_RECTANGLE);
        mDisplayStyles.put("circle", DISPLAYSTYLE_CIRCLE);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Order matters: setCameraConfig must set mImageSize first, because createImageReader
        // sizes the reader from getCameraWidth and getCameraHeight, and RenderScript must exist
        // before the first frame callback can run.
        setCameraConfig();
        mRs = RenderScript.create(this);
        mScriptIntrinsicYuvToRGB = ScriptIntrinsicYuvToRGB.create(mRs, Element.U8_4(mRs));
        createImageReader();
    }

    @Override
    public void onDestroy() {
        // Quitting the looper stops further frame callbacks from being dispatched; a callback
        // already running still holds ImageReaderSync, which the block below waits for.
        if (mBackgroundThread != null) {
            mBackgroundThread.quit();
        }
        synchronized (ImageReaderSync) {
            if (mImageReader != null) {
                mImageReader.close();
            }
            if (mRs != null) {
                mRs.destroy();
            }
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind()");
        return mVROverlayCameraApi.asBinder();
    }

    /**
     * Each method returns at once and defers the work to the UI thread, checking isDestroyed there
     * because the service may be torn down before the posted task runs.
     */
    private IVROverlayCameraApi mVROverlayCameraApi = new IVROverlayCameraApi.Stub() {
        @Override
        public void setParameter(final Bundle parameter) throws RemoteException {
            Log.d(TAG, "setParameter()");
            VRCameraOverlayService.this.runOnUiThreadAsync(new Runnable() {
                @Override
                public void run() {
                    if (isDestroyed()) {
                        return;
                    }
                    synchronized (mLock) {
                        ((VRCameraOverlayService)mSingleton).onParameterChanged(parameter);
                    }
                }
            });
        }

        @Override
        public void show() throws RemoteException {
            Log.d(TAG, "show()");
            VRCameraOverlayService.this.runOnUiThreadAsync(new Runnable() {
                @Override
                public void run() {
                    if (isDestroyed()) {
                        return;
                    }
                    synchronized (mLock) {
                        ((VRCameraOverlayService)mSingleton).onSeeThroughShow();
                    }
                }
            });
        }

        @Override
        public void hide() throws RemoteException {
            Log.d(TAG, "hide()");
            VRCameraOverlayService.this.runOnUiThreadAsync(new Runnable() {
                @Override
                public void run() {
                    if (isDestroyed()) {
                        return;
                    }
                    synchronized (mLock) {
                        ((VRCameraOverlayService)mSingleton).onSeeThroughHide();
                    }
                }
            });
        }
    };

    /**
     * Turns fractional crop bounds into a pixel rectangle; any invalid bound rejects the whole
     * update and keeps the previous rectangle and style. For example, on a 2560x720 frame with two
     * cameras, ratios 0.25, 0, 0.75, 1 give x 640 to 1920, divided by 2 into Rect(320, 0, 960,
     * 720).
     */
    protected void onParameterChanged(Bundle parameter) {
        Log.i(TAG, "onParameterChanged() parameter = " + parameter);
        // Missing keys default to the full frame and the rectangle style.
        float leftRatio = parameter.getFloat("leftRatio", 0f);
        float topRatio = parameter.getFloat("topRatio", 0f);
        float rightRatio = parameter.getFloat("rightRatio", 1f);
        float bottomRatio = parameter.getFloat("bottomRatio", 1f);
        String displayStyle = parameter.getString("displayStyle", "rectangle");

        if (leftRatio > 1.0f || leftRatio < 0.0f ||
            topRatio > 1.0f || topRatio < 0.0f ||
            rightRatio > 1.0f || rightRatio < 0.0f ||
            bottomRatio > 1.0f || bottomRatio < 0.0f) {
            Log.e(TAG, "onParameterChanged() Invalid parameter!, leftRatio = " + leftRatio +
                                                               ", topRatio = " + topRatio +
                                                          ", rightRatio = " + rightRatio +
                                                          ", bottomRatio = " + bottomRatio);
            return;
        }

        // Equal bounds are refused too, so the rectangle never has zero width or height.
        if (leftRatio >= rightRatio) {
            Log.e(TAG, "onParameterChanged() Invalid parameter! leftRatio greater than " +
                "rightRatio, leftRatio = " + leftRatio + ", rightRatio = " + rightRatio);
            return;
        }
        if (topRatio >= bottomRatio) {
            Log.e(TAG, "onParameterChanged() Invalid parameter! topRatio greater than " +
                "bottomRatio, topRatio = " + topRatio + ", bottomRatio = " + bottomRatio);
            return;
        }
        // The cast truncates toward zero, so a ratio of 0.333 on a width of 1280 gives 426.
        int leftX = (int) (mImageSize.getWidth() * leftRatio);
        int topY = (int) (mImageSize.getHeight() * topRatio);
        int rightX = (int) (mImageSize.getWidth() * rightRatio);
        int bottomY = (int) (mImageSize.getHeight() * bottomRatio);
        // Only x is divided by mCameraNumbers, mapping the ratios onto the leftmost slice of a
        // side-by-side frame while y spans the full height.
        mRect = new Rect(leftX / mCameraNumbers, topY, rightX/mCameraNumbers, bottomY);

        // An unknown style name leaves mDisplayStyle unchanged while the rectangle is still
        // updated.
        for (Map.Entry<String, Integer> entry : mDisplayStyles.entrySet()) {
            if (entry.getKey().equals(displayStyle)) {
                mDisplayStyle = entry.getValue();
                break;
            }
        }
        Log.i(TAG, "onParameterChanged() mRect = " + mRect + ", mDisplayStyle = " + mDisplayStyle);
    }

    /**
     * Empty hook for subclasses; runs on the UI thread under mLock when a client calls show.
     */
    protected void onSeeThroughShow() {
        Log.d(TAG, "onSeeThroughShow()");
    }

    /**
     * Empty hook for subclasses; runs on the UI thread under mLock when a client calls hide.
     */
    protected void onSeeThroughHide() {
        Log.d(TAG, "onSeeThroughHide()");
    }

    /**
     * Exposes the reader's input surface so a camera session can target it; null if no reader was
     * created.
     */
    protected Surface getImageReaderSurface() {
        if (mImageReader != null) {
            return mImageReader.getSurface();
        }
        return null;
    }

    /**
     * Accepts only values present in mDisplayStyles, so an unknown constant is logged and ignored.
     */
    protected void setDisplayStyle(int style) {
        boolean exist = false;
        for (Map.Entry<String, Integer> entry : mDisplayStyles.entrySet()) {
            if (entry.getValue() == style) {
                exist = true;
                break;
            }
        }
        if (!exist) {
            Log.e(TAG, "setDisplayStyle() Wrong style = " + style);
            return;
        }
        this.mDisplayStyle = style;
        Log.i(TAG, "setDisplayStyle() mDisplayStyle = " + this.mDisplayStyle);
    }
    /**
     * Resets the crop to the whole leftmost slice and discards any earlier ratio crop; a 2560x720
     * frame split across 2 cameras gives Rect(0, 0, 1280, 720). Requires mImageSize to be set.
     */
    protected void setCameraNumbers(int numbers) {
        if (numbers <= 0) {
            Log.e(TAG, "setCameraNumbers() Set wrong numbers = " + numbers);
            return;
        }
        this.mCameraNumbers = numbers;
        mRect = new Rect(0, 0, mImageSize.getWidth()/mCameraNumbers, mImageSize.getHeight());
        Log.i(TAG, "setCameraNumbers() mRect = " + mRect);
    }

    /**
     * Zero when setCameraConfig chose no size.
     */
    protected int getCameraWidth() {
        return mImageSize != null ? mImageSize.getWidth() : 0;
    }

    protected int getCameraHeight() {
        return mImageSize != null ? mImageSize.getHeight() : 0;
    }

    /**
     * Runs on the background handler thread once per available frame.
     */
    private final ImageReader.OnImageAvailableListener mOnImageAvailableListener = new ImageReader.OnImageAvailableListener() {

        @Override
        public void onImageAvailable(ImageReader reader) {

            synchronized (ImageReaderSync) {
                // acquireLatestImage drops older queued frames, so a slow draw skips frames rather
                // than falling behind.
                Image image = reader.acquireLatestImage();
                if (image == null) {
                    return;
                }

                try {
                    // The End2Begin timer is paused at the start and restarted at the end of each
                    // frame, so it measures the idle gap between frames.
                    MeasureTime.pause("onImageAvailable_End2Begin");
                    MeasureTime.start("onImageAvailable");

                    MeasureTime.start("drawBitmap");
                    // image2Bitmap returns the same reused bitmap each time, so mBitmap keeps
                    // pointing at one object.
                    mBitmap = image2Bitmap(image);
                    if (mDisplayStyle == DISPLAYSTYLE_RECTANGLE) {
                        drawOnSurface(mBitmap);
                    } else if (mDisplayStyle == DISPLAYSTYLE_CIRCLE) {
                        drawCircleOnSurface(mBitmap);
                    } else {
                        // Any other style value draws the rectangle.
                        drawOnSurface(mBitmap);
                    }
                    MeasureTime.pause("drawBitmap");

                    MeasureTime.pause("onImageAvailable");
                    MeasureTime.start("onImageAvailable_End2Begin");
                } catch (IllegalStateException e) {
                    // The frame is dropped after logging; the image is still closed below.
                    Log.w(TAG, "IllegalStateException", e);
                } catch (NullPointerException e) {
                    Log.w(TAG, "Image reader is closed!", e);
                }

                // Closing hands the buffer back to the two-image reader so later frames can be
                // acquired.
                image.close();
            }
        }
    };

    /**
     * Masks the frame to a circle: an opaque anti-aliased circle is drawn on a cleared canvas,
     * then the bitmap is drawn with SRC_IN so it shows only where the circle is. Returns false
     * when no overlay surface exists or any step throws.
     */
    private boolean drawCircleOnSurface(Bitmap bitmap) {
        // The surfaces of the current overlay, as the base service fetched them.
        Surface[] mOverlaySurface = (vrOverlay != null) ? vrOverlay.mOverlaySurface : null;
        if (mOverlaySurface == null) {
            return false;
        }
        try {
            int width = mRect.right - mRect.left;
            int height = mRect.bottom - mRect.top;
            // Circle centered in mRect, with the radius of half its shorter side
            float centerX = mRect.right - width + (width / 2f);
            float centerY = mRect.bottom - height + (height / 2f);
            float radius = width > height ? (height / 2f) : (width / 2f);

            Canvas canvas = mOverlaySurface[mSurfaceIndex].lockCanvas(null);
            // CLEAR wipes the previous frame on this buffer, leaving transparent pixels outside
            // the crop.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // The default paint is opaque, which gives SRC_IN a full-alpha mask inside the circle.
            canvas.drawCircle(centerX, centerY, radius, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // Source and destination are both mRect, so the crop stays at its position in frame
            // coordinates without scaling.
            canvas.drawBitmap(bitmap,  mRect, mRect, paint);

            mOverlaySurface[mSurfaceIndex].unlockCanvasAndPost(canvas);

            // Alternates between surfaces 0 and 1, so the next frame draws on the other surface;
            // the index flips only after a successful post.
            mSurfaceIndex = mSurfaceIndex == 0 ? 1 : 0;
        } catch (Exception e) {
            Log.d(TAG, "drawCircleOnSurface() e =  " + e);
            return false;
        }
        return true;
    }


    /**
     * Draws the cropped region unscaled at its own position, with everything outside mRect
     * transparent. Returns false when no surface exists or drawing throws.
     */
    private boolean drawOnSurface(Bitmap bitmap) {
        // The surfaces of the current overlay, as the base service fetched them.
        Surface[] mOverlaySurface = (vrOverlay != null) ? vrOverlay.mOverlaySurface : null;
        if (mOverlaySurface == null) {
            return false;
        }

        try {
            Canvas canvas = mOverlaySurface[mSurfaceIndex].lockCanvas(null);
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            Paint paint = new Paint();
            canvas.drawBitmap(bitmap,  mRect, mRect, paint);
            mOverlaySurface[mSurfaceIndex].unlockCanvasAndPost(canvas);


            mSurfaceIndex = mSurfaceIndex == 0 ? 1 : 0;
        } catch (Exception e) {
            Log.d(TAG, "drawOnSurface() e =  " + e);
            return false;
        }
        return true;
    }

    /**
     * Repacks a YUV_420_888 image into an NV21 array (full Y plane, then V,U pairs), runs the
     * intrinsic into the RGBA allocation and copies the result into the one shared bitmap. For
     * 1280x720 the array holds 921600 Y bytes plus 460800 chroma bytes.
     */
    private Bitmap image2Bitmap(Image image) {
        if (image == null) {
            return null;
        }

        MeasureTime.start("toByteArray");
        byte[] nv21;
        // In YUV_420_888, plane 0 is Y, plane 1 is U and plane 2 is V.
        ByteBuffer yBuffer = image.getPlanes()[0].getBuffer();
        ByteBuffer vBuffer = image.getPlanes()[2].getBuffer();
        ByteBuffer uBuffer = image.getPlanes()[1].getBuffer();

        // Packed chroma planes: interleave them in NV21's V,U order
        if (image.getPlanes()[1].getPixelStride() == 1 &&
            image.getPlanes()[1].getRowStride() == getCameraWidth() / 2 &&
            image.getPlanes()[2].getPixelStride() == 1 &&
            image.getPlanes()[2].getRowStride() == getCameraWidth() / 2) {
                // This path takes ySize bytes straight from the Y buffer, so it relies on the Y
                // rows having no padding.
                nv21 = new byte[getCameraWidth() * getCameraHeight() * 3 / 2];

                int ySize = getCameraWidth() * getCameraHeight();
                yBuffer.get(nv21, 0, ySize);
                // Each chroma plane holds ySize/4 samples; for 1280x720 that is 230400 pairs, each
                // written as V then U.
                for (int i = 0; i < ySize / 4; i++) {
                    nv21[ySize + 2 * i] = vBuffer.get(i);
                    nv21[ySize + 2 * i + 1] = uBuffer.get(i);
                }
        } else {
            // Rows are read at the Y plane's stride and only width bytes of each are kept, which
            // drops any row padding.
            int rowStride = image.getPlanes()[0].getRowStride();
            int width = getCameraWidth();
            int height = getCameraHeight();
            nv21 = new byte[width * height * 3 / 2];

            int offset = 0;
            // Chroma starts right after the Y bytes.
            int uvOffset = width * height + 0;

            // copy y
            for (int y = 0; y < height; y++) {
                yBuffer.position(y * rowStride);
                yBuffer.get(nv21, offset, width);
                offset += width;
            }

            // copy uv
            for (int i = 0; i < height/2; i++ ) {
                int pos = i * rowStride;
                vBuffer.position(pos);
                uBuffer.position(pos);
                // One V byte followed by width-1 bytes from the U buffer forms a V,U row only when
                // the chroma planes are interleaved with pixel stride 2, so the U buffer's run
                // continues U0, V1, U1 and so on; each row adds width bytes.
                vBuffer.get(nv21, uvOffset, 1);
                uvOffset++;
                uBuffer.get(nv21, uvOffset, width - 1);
                uvOffset += width - 1;
            }
        }
        MeasureTime.pause("toByteArray");


        // mYuvType doubles as the flag that the allocations exist; they are built once from the
        // first frame's size and reused, so the camera size must stay fixed afterwards.
        if ( mYuvType == null) {
            mYuvType = new Type.Builder(mRs, Element.U8(mRs)).setX(nv21.length);
            mNV21Allocation = Allocation.createTyped(mRs, mYuvType.create(),
                Allocation.USAGE_SCRIPT);
            mRgbaType = new Type.Builder(mRs, Element.RGBA_8888(mRs))
                .setX(getCameraWidth())
                .setY(getCameraHeight());
            mRGBAllocation = Allocation.createTyped(mRs, mRgbaType.create(), Allocation.USAGE_SCRIPT);
        }


        MeasureTime.start("copyFrom");
        // copyFrom needs nv21 to match the allocation's length, which holds while the size stays
        // fixed.
        mNV21Allocation.copyFrom(nv21);
        MeasureTime.pause("copyFrom");
        mScriptIntrinsicYuvToRGB.setInput(mNV21Allocation);
        // forEach runs the intrinsic over every cell of the RGBA allocation, reading the NV21
        // input.
        mScriptIntrinsicYuvToRGB.forEach(mRGBAllocation);

        // Created once and overwritten in place each frame, so callers always receive the same
        // Bitmap object.
        if (mBitmap == null) {
            mBitmap = Bitmap.createBitmap(getCameraWidth(), getCameraHeight(),
                                          Bitmap.Config.ARGB_8888);
        }

        MeasureTime.start("copyTo");
        mRGBAllocation.copyTo(mBitmap);
        MeasureTime.pause("copyTo");

        return mBitmap;
    }

    private HandlerThread mBackgroundThread = null;
    private Handler mBackgroundHandler = null;
    /**
     * Opens a reader for two YUV_420_888 images at the chosen size and routes its callbacks to a
     * newly started background thread.
     */
    private void createImageReader() {
        // Release the old ImageReader
        if (mImageReader != null) {
            mImageReader.close();
        }
        // The background handler must exist before it is passed to the listener below.
        startBackgroundThread();
        mImageReader = ImageReader.newInstance(getCameraWidth(), getCameraHeight(),
                                               ImageFormat.YUV_420_888, 2);
        // Callbacks run on the background looper, not the main thread, so frame conversion does
        // not block UI work.
        mImageReader.setOnImageAvailableListener(mOnImageAvailableListener, mBackgroundHandler);
    }
    private void startBackgroundThread() {
        mBackgroundThread = new HandlerThread("CameraBackgroundForImageReader");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    }
    /**
     * Returns on the first camera that is not front-facing and reports a stream configuration map;
     * among its YUV_420_888 sizes it keeps the one whose height is nearest DEFAULT_HEIGHT, the
     * first one on ties. For heights 1080, 720 and 480 the distances are 360, 0 and 240, so 720
     * wins.
     */
    @SuppressLint("MissingPermission")
    private int setCameraConfig() {
        Log.i(TAG, "setCameraConfig");
        // access the camera manager
        CameraManager cameraManager = (CameraManager) getSystemService(CAMERA_SERVICE);
        if (cameraManager == null) {
            return CAMERASTATE_SERVICE_NOT_FOUND;
        }

        String[] cameras;
        // If no camera qualifies, the loop ends and SUCCESS is returned with mImageSize unset.
        int iResult = CAMERASTATE_SUCCESS;
        try {
            // get a camera ID list
            cameras = cameraManager.getCameraIdList();
            // enum cameras
            for (String cameraId : cameras) {
                CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);
                // Skip front-facing cameras
                Integer facing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
                // A null facing value and back or external lenses are all accepted.
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                    continue;
                }

                // Ask for the camera resolution
                StreamConfigurationMap streamConfigurationMap = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                if (streamConfigurationMap == null) {
                    continue;
                }

                int iBestLength = FRAME_DIFF_MAXIMUM;     // the best value it's found
                Size[] availableSize = streamConfigurationMap.getOutputSizes(ImageFormat.YUV_420_888);
                for (int i = 0; i < availableSize.length; ++i) {
                    Log.v(TAG, String.format("Support size [%d], width = %d, height =%d",
                                             i, availableSize[i].getWidth(), availableSize[i].getHeight()));
                    // get the match with the wanted resolution
                    int iLength = abs(availableSize[i].getHeight(), DEFAULT_HEIGHT);
                    if (iLength < iBestLength) {
                        iBestLength = iLength;
                        mImageSize = new Size(availableSize[i].getWidth(), availableSize[i].getHeight());
                    }
                }
                Log.v(TAG, String.format("Support size width = %d, height =%d matched",
                                     mImageSize.getWidth(), mImageSize.getHeight()));
                // The crop starts as the whole frame.
                mRect = new Rect(0, 0, mImageSize.getWidth(), mImageSize.getHeight());
                mCameraId = cameraId;
                iResult = CAMERASTATE_SUCCESS;

                return iResult;
            }
        } catch (CameraAccessException e) {
            iResult = CAMERASTATE_CAMERA_ACCESS_EXCEPTION;
        } catch (NullPointerException e) {
            // Reached, for example, when the size list is empty and mImageSize is still null at
            // the log line above.
            iResult = CAMERASTATE_UNKNOWN;
        }

        return iResult;
    }
    /**
     * Absolute difference of two ints, used as the distance between a size's height and
     * DEFAULT_HEIGHT.
     */
    private int abs(int a, int b) {
        if (a > b) {
            return a - b;
        } else {
            return b - a;
        }
    }
}
