/*
 * Wraps a MediaCodec encoder whose output is drained on its own thread into a shared
 * MediaMuxerWrapper. Subclasses supply the format and a hook that runs between configure and
 * start. prepare() must run before start(), which launches the drain thread and then notifies the
 * listener. The drain thread adds the track on the first format change and writes each encoded
 * buffer. It releases the codec once stop() sets the quit flag or an IllegalStateException ends
 * the loop. encode() feeds raw input for encoders that do not use an input surface.
 */
package com.htc.vr.sdk.tools;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class Encoder {
    private static final String TAG = Encoder.class.getSimpleName();
    private static final boolean DEBUG = false;
    private static final int TIMEOUT_US = 10000;

    private boolean isMuxerStarted = false;
    private MediaMuxerWrapper mMuxer;
    private int mTrackIndex = -1;
    protected MediaCodec mEncoder;
    /**
     * Shared between the thread calling stop() and the drain and encode threads, so it is atomic.
     * It is only ever set to true, so an instance records once.
     */
    private AtomicBoolean quit = new AtomicBoolean(false);
    private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private StatusListener mListener;

    protected String mMimeType;

    private Thread mThread = new Thread() {
        @Override
        public void run() {
            try {
                recordLoop();
            } catch (IllegalStateException e) {
                Log.e(TAG, e.toString());
            } finally {
                release();
            }
        }
    };

    public Encoder(MediaMuxerWrapper muxer, String mime) {
        mMuxer = muxer;
        mMimeType = mime;
    }

    protected abstract MediaFormat getMediaFormat();

    protected abstract void onConfigured();

    public interface StatusListener {
        void onStart();
        void onStop();
    }

    public void setListener(StatusListener listener) {
        mListener = listener;
    }

    public final void stop() {
        if (mListener != null) mListener.onStop();

        quit.set(true);
    }

    public final void start() {
        // A Thread can be started only once, so a second start() throws. The listener is told
        // after the thread starts, which for MicAudioSource begins microphone capture.
        mThread.start();
        if (mListener != null) mListener.onStart();
    }

    private void recordLoop() {
        while (!quit.get()) {
            int outputBufferIndex = mEncoder.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
            if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                handleFormatChange();
            } else if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                try {
                    // wait 10ms
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                }
            } else if (outputBufferIndex >= 0) {
                if (!isMuxerStarted) {
                    // Output data before INFO_OUTPUT_FORMAT_CHANGED has no track index. The
                    // exception leaves the loop, and the finally block in run() releases the
                    // codec.
                    throw new IllegalStateException("MediaMuxer dose not call addTrack(format) ");
                }

                handleEncordedData(outputBufferIndex);
                mEncoder.releaseOutputBuffer(outputBufferIndex, false);
            }
        }
    }

    private void handleEncordedData(int outputBufferIndex) {
        ByteBuffer encodedData = mEncoder.getOutputBuffer(outputBufferIndex);
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            // The codec config data was pulled out and fed to the muxer when we got
            // the INFO_OUTPUT_FORMAT_CHANGED status.  Ignore it.
            bufferInfo.size = 0;
        }

        // A zero size, from the codec-config flag or an empty buffer such as an end-of-stream
        // marker, skips the write. The buffer is still returned to the codec by recordLoop.
        if (bufferInfo.size == 0) {
            encodedData = null;
        }

        if (encodedData != null) {
            // Position and limit frame exactly the bytes the codec reported; for example, offset 0
            // and size 512 expose bytes 0 to 511.
            encodedData.position(bufferInfo.offset);
            encodedData.limit(bufferInfo.offset + bufferInfo.size);
            mMuxer.writeSampleData(mTrackIndex, encodedData, bufferInfo);
        }
    }

    private void handleFormatChange() {
        if (isMuxerStarted) {
            throw new IllegalStateException("output format already changed!");
        }

        MediaFormat newFormat = mEncoder.getOutputFormat();
        Log.i(TAG, "format changed: " + newFormat.toString());
        // The muxer may start inside this call once every registered encoder has added its track;
        // until then writeSampleData drops samples.
        mTrackIndex = mMuxer.addTrack(newFormat);
        isMuxerStarted = true;
    }

    public void prepare() throws IOException {
        MediaFormat format = getMediaFormat();

        Log.d(TAG, "created encode format: " + format);
        mEncoder = MediaCodec.createEncoderByType(mMimeType);
        mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // Runs after configure and before start, the only window in which a subclass can create an
        // input surface.
        onConfigured();
        mEncoder.start();
    }

    public synchronized void encode(final ByteBuffer buffer, final int lengthe, final long presentationTimeUs) {
        // Synchronized with release(), so the codec is not stopped mid-call. After release,
        // mEncoder is null and calls return at once.
        if (!isRecording() || mEncoder == null) return;

        final ByteBuffer[] inputBuffers = mEncoder.getInputBuffers();
        while (isRecording()) {
            // Waits until the codec frees an input buffer or stop() is called. Each call queues at
            // most one buffer, since both branches break.
            final int inputBufferIndex = mEncoder.dequeueInputBuffer(TIMEOUT_US);

            // 沒辦法接收輸入資料，回傳負值。等待下回合處理
            if (inputBufferIndex < 0) continue;

            // 我們可以使用 inputBufferIndex 來取得一個 ByteBuffer。它是讓你能把資料放入 codec input 的 buffer。
            final ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
            inputBuffer.clear();

            // 將資料放入 codec
            if (buffer != null) inputBuffer.put(buffer);

            // 如果收到 EOS 狀態，將 EOS flag放入讓 Encoder 知道沒有資料要編碼了。
            if (lengthe <= 0) {
                mEncoder.queueInputBuffer(inputBufferIndex, 0, 0,
                        presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                break;
            } else {
                mEncoder.queueInputBuffer(inputBufferIndex, 0, lengthe, presentationTimeUs, 0);
            }

            break;
        }
    }

    public boolean isRecording() {
        return (!quit.get());
    }

    private synchronized void release() {
        if (mEncoder != null) {
            mEncoder.stop();
            mEncoder.release();
            mEncoder = null;
        }
    }
}
