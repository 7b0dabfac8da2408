/*
 * Configures the shared encoder pipeline for H.264 video that is fed through an input surface
 * instead of encode() calls, and registers itself as the muxer's video encoder.
 */
package com.htc.vr.sdk.tools;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

public class VideoEncoder extends Encoder {
    private static final boolean DEBUG = false;
    private static final String TAG = "VideoEncoder";
    private static final String MIME_TYPE = "video/avc";

    private static final int TIMEOUT_US = 10000;
    private static final int FRAME_RATE = 30;
    /**
     * IFRAME_INTERVAL is in seconds, so at 30 fps a key frame is requested about every 300 frames.
     */
    private static final int IFRAME_INTERVAL = 10;

    private Surface mSurface;
    private int mWidth;
    private int mHeight;
    private int mBitrate;

    public VideoEncoder(MediaMuxerWrapper muxer, int width, int height, int bitrate) {
        super(muxer, MIME_TYPE);
        mWidth = width;
        mHeight = height;
        mBitrate = bitrate;

        muxer.registerEncoder(MIME_TYPE, this);
    }

    @Override
    protected MediaFormat getMediaFormat() {
        final MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, mWidth, mHeight);

        // COLOR_FormatSurface tells the codec that its input comes from a Surface, which is why
        // onConfigured creates one between configure and start.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, mBitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);

        return format;
    }

    @Override
    protected void onConfigured() {
        // 從 Encoder 取得輸入 Surface
        mSurface = mEncoder.createInputSurface();
    }

    /**
     * Returns null until prepare() has run onConfigured; frames drawn to this surface become the
     * encoder's input.
     */
    public Surface getInputSurface() {
        return mSurface;
    }
}
