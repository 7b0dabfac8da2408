/*
 * Collects at most one video and one audio encoder into a single MPEG-4 muxer, and starts the
 * muxer only after every registered encoder has added its track. Encoders register from their
 * constructors; then prepare(), startRecording() and stopRecording() are called in that order. The
 * encoders' drain threads call addTrack and writeSampleData, which share the muxer state under
 * this object's lock.
 */
package com.htc.vr.sdk.tools;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 *  將視頻和音頻流混合到 Mpeg4 file的 Muxer 包裝類。
 */
public class MediaMuxerWrapper {
    private MediaMuxer mMuxer;
    private Encoder mAudioEncoder;
    private Encoder mVideoEncoder;

    /**
     * With video and audio both registered, registeredCount is 2, so the first addTrack leaves the
     * muxer stopped and the second starts it.
     */
    private int registeredCount;
    private int preparedCount;
    private boolean mStarted;

    public MediaMuxerWrapper(String outputFile) throws IOException {
        mMuxer  = new MediaMuxer(outputFile, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        registeredCount = 0;
        preparedCount = 0;
    }

    public synchronized void registerEncoder(String mime, Encoder encoder) {
        // Only the first encoder per prefix is kept, and "video/avc" matches here; further
        // encoders of the same kind are ignored and not counted.
        if (mVideoEncoder == null && mime.startsWith("video") ) {
            mVideoEncoder = encoder;
            registeredCount += 1;
        }

        if (mAudioEncoder == null && mime.startsWith("audio")) {
            mAudioEncoder = encoder;
            registeredCount += 1;
        }
    }

    public synchronized void writeSampleData(int trackIndex, ByteBuffer encodedData,
            MediaCodec.BufferInfo bufferInfo) {
        // Samples that come before every track is added, and so before the muxer starts, are
        // dropped; writing them would throw and end the encoder's drain loop.
        if (mMuxer == null || !mStarted) return;

        mMuxer.writeSampleData(trackIndex, encodedData, bufferInfo);
    }

    public synchronized int addTrack(MediaFormat format) {
        if (mMuxer == null) return -1;

        final int trackIndex = mMuxer.addTrack(format);

        preparedCount += 1;
        if (preparedCount >= registeredCount) {
            mMuxer.start();
            mStarted = true;
        }

        return trackIndex;
    }

    public void prepare() throws IOException {
        if (mVideoEncoder != null) mVideoEncoder.prepare();
        if (mAudioEncoder != null) mAudioEncoder.prepare();
    }

    public void startRecording() {
        if (mVideoEncoder != null) mVideoEncoder.start();
        if (mAudioEncoder != null) mAudioEncoder.start();
    }

    public void stopRecording() {
        if (mVideoEncoder != null) mVideoEncoder.stop();
        if (mAudioEncoder != null) mAudioEncoder.stop();

        // Stopping the encoders only sets their quit flags, so their threads may still call
        // writeSampleData. Once release has nulled the muxer under the lock, those writes return
        // without effect.
        release();
    }

    private synchronized void release() {
        if (mMuxer != null) {
            try {
                // MediaMuxer.stop() throws if the muxer never started, for example when a
                // registered encoder never added its track; the muxer is released either way.
                mMuxer.stop();
            } catch (IllegalStateException e) {
                // Ignore;
            }
            mMuxer.release();
            mMuxer = null;
        }
    }
}
