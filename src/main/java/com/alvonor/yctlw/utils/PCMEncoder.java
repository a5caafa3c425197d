/*
 * Feeds 16-bit PCM from a stream into an Android AAC-LC MediaCodec encoder and writes the encoded
 * frames through a MediaMuxer into an MPEG-4 file. prepare builds the codec and muxer, encode
 * loops between queuing input and draining output until the codec signals end of stream, and stop
 * releases both. The codec, muxer, track and started flag are shared across these calls, so the
 * stated call order must hold.
 */
package com.alvonor.yctlw.utils;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * 类描述：PCM(16位)编码为AAC，写入mp4(m4a)文件
 * Order of use: setOutputPath, prepare, encode, stop.
 */
public class PCMEncoder {
    private static final String MIME = MediaFormat.MIMETYPE_AUDIO_AAC;
    private static final long TIMEOUT_US = 10000;
    private final int bitRate;
    private final int sampleRate;
    private final int channelCount;
    private String outputPath;
    private MediaCodec codec;
    private MediaMuxer muxer;
    /**
     * Stays -1 until the codec reports its output format, then holds the muxer's track index.
     */
    private int track = -1;
    /**
     * Gates writeSampleData and muxer.stop, because a MediaMuxer must be started before writing
     * and throws if stopped without being started.
     */
    private boolean muxerStarted;

    public PCMEncoder(int bitRate, int sampleRate, int channelCount) {
        this.bitRate = bitRate;
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public void prepare() throws IOException {
        MediaFormat format = MediaFormat.createAudioFormat(MIME, sampleRate, channelCount);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16384);
        codec = MediaCodec.createEncoderByType(MIME);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
        // The muxer is created from outputPath, so setOutputPath must run first.
        muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    /**
     * Encodes the whole stream of 16-bit PCM recorded at sampleRate, then closes it.
     */
    public void encode(InputStream in, int sampleRate) throws IOException {
        // Uses the sampleRate argument, not the field passed to the format; for example, 16000 Hz
        // mono gives 32000 bytes per second. A zero rate or channel count makes the timestamp
        // division throw ArithmeticException.
        long bytesPerSecond = (long) sampleRate * channelCount * 2;
        long totalBytes = 0;
        boolean inputDone = false;
        boolean outputDone = false;
        byte[] chunk = new byte[4096];
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        try {
            while (!outputDone) {
                if (!inputDone) {
                    int inIndex = codec.dequeueInputBuffer(TIMEOUT_US);
                    if (inIndex >= 0) {
                        ByteBuffer buffer = codec.getInputBuffers()[inIndex];
                        buffer.clear();
                        int read = in.read(chunk, 0, Math.min(chunk.length, buffer.remaining()));
                        // Time of this buffer from the bytes already queued: after 64000 bytes at
                        // 32000 bytes per second it is 2,000,000 µs.
                        long timeUs = totalBytes * 1000000L / bytesPerSecond;
                        // A read of 0 counts as end of stream, like -1: the codec gets an empty
                        // buffer flagged END_OF_STREAM and no further input.
                        if (read <= 0) {
                            codec.queueInputBuffer(inIndex, 0, 0, timeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            buffer.put(chunk, 0, read);
                            codec.queueInputBuffer(inIndex, 0, read, timeUs, 0);
                            totalBytes += read;
                        }
                    }
                }
                // Output is drained on every pass, including after input ends, until a buffer
                // carries the end-of-stream flag.
                int outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    track = muxer.addTrack(codec.getOutputFormat());
                    muxer.start();
                    muxerStarted = true;
                } else if (outIndex >= 0) {
                    ByteBuffer out = codec.getOutputBuffers()[outIndex];
                    // Codec-config buffers are skipped because the muxer already gets that data
                    // through the track format.
                    boolean config = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                    if (!config && info.size > 0 && muxerStarted) {
                        out.position(info.offset);
                        out.limit(info.offset + info.size);
                        muxer.writeSampleData(track, out, info);
                    }
                    // Each output buffer is returned to the codec whether or not it was written;
                    // holding one stalls the encoder.
                    codec.releaseOutputBuffer(outIndex, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        outputDone = true;
                    }
                }
            }
        } finally {
            // Only the stream is closed here, even on an exception; the codec and muxer stay open
            // until stop runs.
            in.close();
        }
    }

    public void stop() {
        if (codec != null) {
            codec.stop();
            codec.release();
            codec = null;
        }
        if (muxer != null) {
            if (muxerStarted) {
                muxer.stop();
            }
            muxer.release();
            muxer = null;
            muxerStarted = false;
        }
    }
}
