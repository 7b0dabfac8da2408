/*
 * Records the screen into an MP4 by mirroring a VR display onto a video encoder's input surface
 * through a native virtual display. prepare builds the muxer, the video encoder and, when enabled,
 * a microphone audio path, using the size, bit rate and file name set beforehand. start, pause and
 * resume then add or remove the virtual display, and stop finishes the file. mIndex holds the
 * virtual display index while mirroring and is 0 otherwise. A null mMuxer means nothing is
 * prepared, which makes start, pause and resume do nothing.
 */
package com.htc.vr.sdk.tools;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.htc.vr.sdk.VRPlatform;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

public class VrRecordAgent {

    private static final String TAG = VrRecordAgent.class.getSimpleName();

    /**
     * 8 << 20 is 8,388,608 bits per second, used when no positive bit rate was set.
     */
    private static final int BIT_RATE = 8 << 20;

    private MediaMuxerWrapper mMuxer;
    private VideoEncoder mRecorder;

    private String mFileName;
    /**
     * mIndex > 0 means a virtual display is attached; mMirrorType keeps the target from start so
     * resume re-attaches the same one.
     */
    private int mOutputWidth, mOutputHeight, mBitRate, mMirrorType, mIndex = 0;
    private boolean mRecordAudio;

    public VrRecordAgent() {
        // reset calls stop, which does nothing here because mIndex is 0 and mMuxer is null.
        reset();
    }

    private void setupEnv(Context context) {
        int width = mOutputWidth;
        int height = mOutputHeight;

        // A non-positive width or height falls back to half the target display, e.g. 1920x1080
        // gives 960x540.
        if (width <= 0 || height <= 0) {
            Display display = getTargetDisplay(context);
            width = display.getWidth() / 2;
            height = display.getHeight() / 2;
        }

        // Without a name, the file is Record_ plus a yyyyMMdd-HHmmss stamp and .mp4, under the
        // external Movies directory.
        String output = (mFileName != null && !mFileName.isEmpty()) ? getOutputPath(mFileName) : getCapturePath();
        int rate = (mBitRate > 0) ? mBitRate : BIT_RATE;
        mMirrorType = 0;

        try {
            // All encoders are built on this muxer before prepare is called on it. On IOException
            // mMuxer is left null, so start does nothing and a later prepare tries the setup
            // again.
            mMuxer = new MediaMuxerWrapper(output);

            mRecorder = new VideoEncoder(mMuxer, width, height, rate);

            if (mRecordAudio) {
                new MicAudioSource(new AudioEncoder(mMuxer));
            }

            mMuxer.prepare();
        }
        catch (IOException e) {
            mMuxer = null;
            Log.e(TAG, e.toString());
        }
    }

    private Display getTargetDisplay(Context context) {
        DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        Display[] displays = dm.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);

        if (displays.length > 0) {
            for (Display display : displays) {
                // The first presentation display whose name contains "Overlay" or "HDMI" wins;
                // otherwise the window manager's default display is used.
                if (display.getName().contains("Overlay") || display.getName().contains("HDMI")) {
                    return display;
                }
            }
        }

        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    private String getCapturePath() {
        String timeStamp = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new GregorianCalendar().getTime());
        return getOutputPath(String.format("Record_%s.mp4", timeStamp));
    }

    private String getOutputPath(String name) {
        return String.format("%s/%s/%s", Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MOVIES, name);
    }

    public void setOutputFileName(String name) {
        mFileName = name;
    }

    public void enableAudioRecording(boolean enabled) {
        mRecordAudio = enabled;
    }

    /**
     * Set the video resolution used for the recording
     *
     * @param width video/recording resolution width
     * @param height video/recording resolution height 
     */
    public void setVideoSize(int width, int height) {
        mOutputWidth = width;
        mOutputHeight = height;
    }

    public void setBitRate(int bitRate) {
        mBitRate = bitRate;
    }

    /**
     * Set up recording environment
     *
     * @param context any type of Context
     */
    public void prepare(Context context) {
        // Once prepared, further calls keep the existing muxer until stop clears it.
        if (mMuxer != null) return;
        setupEnv(context);
    }

    public void start(int target) {
        if (mIndex > 0) return;
        if (mMuxer == null) return;

        // A returned index above 0 means the encoder surface is now fed by the target; only then
        // does the muxer start and the target get saved for resume.
        if ((mIndex = VRPlatform.nativeVirtualDisplayAdd(mRecorder.getInputSurface(), target, 1, -1)) > 0) {
            mMuxer.startRecording();
            mMirrorType = target;
        }
    }

    public void pause() {
        if (mIndex <= 0) return;
        if (mMuxer == null) return;

        // Only the virtual display is removed; the muxer stays open so resume continues the same
        // file.
        VRPlatform.nativeVirtualDisplayRemove(mIndex);
        mIndex = 0;
    }

    public void resume() {
        if (mIndex > 0) return;
        if (mMuxer == null) return;
        mIndex = VRPlatform.nativeVirtualDisplayAdd(mRecorder.getInputSurface(), mMirrorType, 1, -1);
    }

    public void stop() {
        if (mIndex > 0) {
            if (mMuxer != null) {
                VRPlatform.nativeVirtualDisplayRemove(mIndex);
            }
            mIndex = 0;
        }
        // Stopping and nulling the muxer ends this file; a new prepare is needed before the next
        // start.
        if (mMuxer != null) {
            mMuxer.stopRecording();
            mMuxer = null;
        }
    }

    public void reset() {
        stop();
        mFileName = null;
        // Settings go back to defaults so the next prepare uses half the display size, BIT_RATE
        // and a timestamped name.
        mOutputWidth = mOutputHeight = mBitRate = 0;
        mRecordAudio = false;
    }
}
