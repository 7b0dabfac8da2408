/*
 * Captures microphone PCM on its own thread and feeds it into an AudioEncoder, driven by that
 * encoder's status callbacks. The encoder's start() starts capture, and its stop() sets this
 * object's quit flag. Each read of up to 1024 bytes goes to encode() with a timestamp in
 * microseconds. The recorder is stopped and released when the loop ends.
 */
package com.htc.vr.sdk.tools;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaRecorder;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

public class MicAudioSource implements Encoder.StatusListener {
    private static final boolean DEBUG = false;
    private static final String TAG = MicAudioSource.class.getSimpleName();

    private AudioEncoder mEncoder;
    private AtomicBoolean quit = new AtomicBoolean(false);
    private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private long prePts = 0;
    private long offestPts = 0;

    private Thread mThread = new Thread() {
        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

            // Minimum buffer for 44100 Hz mono 16-bit PCM; parameters the hardware rejects end the
            // thread without recording.
            final int bufferSize = AudioRecord.getMinBufferSize(AudioEncoder.SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

            if (bufferSize == AudioRecord.ERROR_BAD_VALUE) {
                Log.e(TAG, "Recording parameters are not supported by hardware.");
                return;
            }

            final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.CAMCORDER,
                    AudioEncoder.SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                record.release();
                Log.d(TAG, "Audio record not initialized.");
                return;
            }

            final ByteBuffer buffer = ByteBuffer.allocateDirect(1024);
            try {
                record.startRecording();
                while (!quit.get()) {
                    buffer.clear();
                    final int lengthe = record.read(buffer, 1024);
                    if (lengthe > 0) {
                        // read() fills the buffer without moving its position, so the position is
                        // set to the byte count and flip() exposes exactly those bytes; for
                        // example, 640 bytes read give position 0 and limit 640.
                        buffer.position(lengthe);
                        buffer.flip();

                        mEncoder.encode(buffer, lengthe, getPTSUs());
                    }
                }
            } finally {
                record.stop();
                record.release();
            }

            Log.d(TAG, "Audio record released.");
        }
    };

    public MicAudioSource(AudioEncoder encoder) {
        mEncoder = encoder;
        mEncoder.setListener(this);
    }

    public final void stop() {
        Log.d(TAG, "stop");

        quit.set(true);
    }

    public void start() {
        Log.d(TAG, "start");

        mThread.start();
    }

    /**
     * 取得以微秒為單位的呈現時間戳
     */
    protected long getPTSUs() {
        // Microsecond clock minus an offset. If the result would fall below prePts, the offset is
        // lowered by the gap; for example, prePts 5000 and a raw 4800 give diff 200 and return
        // 5000, so timestamps never go backwards.
        long result = System.nanoTime() / 1000L - offestPts;

        if (result < prePts) {
            long diff = prePts - result;
            offestPts -= diff;
            result += diff;
        }

        return result;
    }

    @Override
    public void onStart() {
        start();
    }

    @Override
    public void onStop() {
        stop();
    }
}
