/*
 * Configures the shared encoder pipeline for mono AAC audio and registers itself as the muxer's
 * audio source.
 */
package com.htc.vr.sdk.tools;

import android.media.AudioFormat;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

public class AudioEncoder extends Encoder {
    private static final String TAG = "AudioEncoder";
    private static final String MIME_TYPE = "audio/mp4a-latm";
    public static final int SAMPLE_RATE = 44100;
    private static final int BIT_RATE = 64000;

    public AudioEncoder(MediaMuxerWrapper muxer) {
        super(muxer, MIME_TYPE);
        // The MIME type starts with "audio", so the muxer stores this as its audio encoder; a
        // second audio encoder on the same muxer is not kept.
        muxer.registerEncoder(MIME_TYPE, this);
    }

    @Override
    protected MediaFormat getMediaFormat() {
        // 44100 Hz, one channel, AAC-LC at 64000 bit/s. SAMPLE_RATE is public so the microphone
        // capture uses the same rate.
        final MediaFormat formatAudio  = MediaFormat.createAudioFormat(MIME_TYPE, SAMPLE_RATE, 1);
        formatAudio.setInteger(MediaFormat.KEY_AAC_PROFILE,
                MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        formatAudio.setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_IN_MONO);
        formatAudio.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        formatAudio.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);

        return formatAudio;
    }

    @Override
    protected void onConfigured() {

    }
}
