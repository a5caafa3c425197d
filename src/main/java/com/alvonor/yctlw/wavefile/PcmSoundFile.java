/*
 * Builds a per-frame loudness profile of a sound file. create works out samplesPerFrame from the
 * file extension and turns the file into little-endian 16-bit PCM, reading a .wav's data chunk
 * directly or running any other type through MediaExtractor and MediaCodec. computeGains then
 * takes a root mean square for each frame. sampleRate is set while decoding, and numFrames and
 * frameGains only after computeGains, so the getters mean something only on an object that create
 * returned.
 */
package com.alvonor.yctlw.wavefile;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;

/**
 * Decodes a sound file to 16-bit PCM and keeps one gain per frame (the root mean square of the
 * frame's samples, all channels mixed), a frame being Utils.getSamplesPerFrame samples of the
 * file's type. A .wav file is read directly; the other types go through MediaExtractor and
 * MediaCodec.
 */
public class PcmSoundFile {

    /**
     * Called once per frame during computeGains, with the fraction of frames done so far.
     */
    public interface ProgressListener {
        /**
         * Returning false stops the decoding; create then returns null.
         */
        boolean reportProgress(double fractionDone);
    }

    public static class InvalidInputException extends Exception {
        public InvalidInputException(String message) {
            super(message);
        }
    }

    private int sampleRate;
    private int samplesPerFrame;
    private int numFrames;
    private int[] frameGains;

    public static PcmSoundFile create(String fileName, ProgressListener listener)
            throws IOException, InvalidInputException {
        File file = new File(fileName);
        if (!file.isFile()) {
            throw new FileNotFoundException(fileName);
        }
        // The text after the last dot, in lower case; a name with no dot uses the whole name as
        // its type.
        String type = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        PcmSoundFile soundFile = new PcmSoundFile();
        // A NullPointerException from the frame-size lookup is reported as an unsupported type.
        try {
            soundFile.samplesPerFrame = Utils.getSamplesPerFrame(type);
        } catch (NullPointerException e) {
            throw new InvalidInputException("Unsupported sound file type: " + type);
        }
        boolean done = "wav".equals(type) ? soundFile.readWav(file, listener) : soundFile.decode(file, listener);
        return done ? soundFile : null;
    }

    private boolean readWav(File file, ProgressListener listener) throws IOException, InvalidInputException {
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            byte[] header = new byte[12];
            in.readFully(header);
            // A RIFF file starts with "RIFF", a 4-byte size, then "WAVE" in bytes 8 to 11.
            if (!"RIFF".equals(new String(header, 0, 4, "US-ASCII")) || !"WAVE".equals(new String(header, 8, 4, "US-ASCII"))) {
                throw new InvalidInputException("Not a RIFF/WAVE file: " + file);
            }
            int channels = 0;
            int bits = 0;
            byte[] chunk = new byte[8];
            // Chunks are read until "data" is found; a file that ends first makes readFully throw
            // EOFException.
            while (true) {
                in.readFully(chunk);
                String id = new String(chunk, 0, 4, "US-ASCII");
                int size = ByteBuffer.wrap(chunk, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
                if ("fmt ".equals(id)) {
                    // RIFF chunks are padded to an even length, so an odd size is read with one
                    // extra byte.
                    byte[] fmt = new byte[size + (size & 1)];
                    in.readFully(fmt);
                    ByteBuffer b = ByteBuffer.wrap(fmt).order(ByteOrder.LITTLE_ENDIAN);
                    // Format tag 1 means uncompressed PCM.
                    if (b.getShort(0) != 1) {
                        throw new InvalidInputException("Only PCM .wav files are supported: " + file);
                    }
                    // In a WAVE fmt chunk the channel count is at offset 2, the sample rate at 4
                    // and bits per sample at 14.
                    channels = b.getShort(2);
                    sampleRate = b.getInt(4);
                    bits = b.getShort(14);
                } else if ("data".equals(id)) {
                    // channels still 0 here means no fmt chunk came before the data.
                    if (channels < 1 || bits != 16) {
                        throw new InvalidInputException("Only 16-bit PCM .wav files are supported: " + file);
                    }
                    byte[] data = new byte[size];
                    in.readFully(data);
                    return computeGains(ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN), channels, listener);
                } else {
                    // Unknown chunks are skipped, padding included.
                    in.skipBytes(size + (size & 1));
                }
            }
        } finally {
            in.close();
        }
    }

    private boolean decode(File file, ProgressListener listener) throws IOException, InvalidInputException {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        try {
            extractor.setDataSource(file.getPath());
            MediaFormat format = null;
            // The first track whose MIME type starts with "audio/" is decoded, and any others are
            // ignored.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat trackFormat = extractor.getTrackFormat(i);
                String mime = trackFormat.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    extractor.selectTrack(i);
                    format = trackFormat;
                    break;
                }
            }
            if (format == null) {
                throw new InvalidInputException("No audio track in " + file);
            }
            int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            codec.start();
            ByteArrayOutputStream pcm = new ByteArrayOutputStream();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            while (true) {
                if (!inputDone) {
                    // Waits up to 10,000 µs (10 ms) for a free input buffer; with none free, this
                    // pass only drains output.
                    int inIndex = codec.dequeueInputBuffer(10000);
                    if (inIndex >= 0) {
                        int size = extractor.readSampleData(codec.getInputBuffer(inIndex), 0);
                        if (size < 0) {
                            // An empty buffer flagged end-of-stream tells the decoder no more
                            // input is coming.
                            codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            codec.queueInputBuffer(inIndex, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                int outIndex = codec.dequeueOutputBuffer(info, 10000);
                if (outIndex >= 0) {
                    ByteBuffer out = codec.getOutputBuffer(outIndex);
                    // Copies exactly the info.size valid bytes starting at info.offset before the
                    // buffer goes back to the codec.
                    byte[] bytes = new byte[info.size];
                    out.position(info.offset);
                    out.get(bytes);
                    pcm.write(bytes);
                    codec.releaseOutputBuffer(outIndex, false);
                    // The loop ends only when the decoder sends its end-of-stream buffer, after
                    // its last data has been copied.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                } else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // The decoder's own output channel count replaces the container's value, since
                    // the PCM is in the output layout.
                    channels = codec.getOutputFormat().getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                }
            }
            return computeGains(ByteBuffer.wrap(pcm.toByteArray()).order(ByteOrder.LITTLE_ENDIAN), channels, listener);
        } finally {
            if (codec != null) {
                codec.release();
            }
            extractor.release();
        }
    }

    private boolean computeGains(ByteBuffer samples, int channels, ProgressListener listener) {
        // Two bytes per sample per channel: 4,410,000 bytes of stereo make 1,102,500 sample
        // frames.
        int totalSamples = samples.remaining() / 2 / channels;
        // Rounds up so a partial last frame is kept: with 1024 samples per frame, 1,102,500
        // samples make 1077 frames.
        numFrames = (totalSamples + samplesPerFrame - 1) / samplesPerFrame;
        frameGains = new int[numFrames];
        for (int frame = 0; frame < numFrames; frame++) {
            // Every frame but the last is full; in the example above, the last one holds 676
            // samples.
            int count = Math.min(samplesPerFrame, totalSamples - frame * samplesPerFrame);
            double sum = 0;
            for (int i = 0; i < count; i++) {
                int value = 0;
                // Channels are summed and then divided with integer division, which truncates
                // toward zero, so the frame sees one mixed sample.
                for (int c = 0; c < channels; c++) {
                    value += samples.getShort();
                }
                value /= channels;
                sum += (double) value * value;
            }
            // Root mean square of the frame's mixed samples, truncated to an int.
            frameGains[frame] = (int) Math.sqrt(sum / count);
            // A false answer stops the work part way and makes create return null.
            if (listener != null && !listener.reportProgress((frame + 1) / (double) numFrames)) {
                return false;
            }
        }
        return true;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getSamplesPerFrame() {
        return samplesPerFrame;
    }

    public int getNumFrames() {
        return numFrames;
    }

    public int[] getFrameGains() {
        return frameGains;
    }
}
