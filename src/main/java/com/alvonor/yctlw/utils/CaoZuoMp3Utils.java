package com.alvonor.yctlw.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：mp3操作(剪切、合并)
 * Works on whole MPEG audio frames, so no decoding is needed: a cut keeps the frames that start
 * inside the range, a merge joins the frames of several files. ID3 tags are left out.
 */
public class CaoZuoMp3Utils {
    private static final int[][] BITRATES = {
            // MPEG1 layer I, II, III
            {0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448},
            {0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384},
            {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},
            // MPEG2/2.5 layer I, II and III
            {0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256},
            {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}};
    private static final int[][] SAMPLE_RATES = {
            {11025, 12000, 8000}, // MPEG2.5
            {0, 0, 0},
            {22050, 24000, 16000}, // MPEG2
            {44100, 48000, 32000}}; // MPEG1

    /**
     * One audio frame: where it starts in the file, its length in bytes and its duration in ms.
     */
    static class Frame {
        final int offset;
        final int length;
        final double duration;

        Frame(int offset, int length, double duration) {
            this.offset = offset;
            this.length = length;
            this.duration = duration;
        }
    }

    /**
     * Reads the frame header at data[i]; null when there is no valid header there.
     */
    static Frame readFrame(byte[] data, int i) {
        if (i + 4 > data.length || (data[i] & 0xFF) != 0xFF || (data[i + 1] & 0xE0) != 0xE0) {
            return null;
        }
        int version = (data[i + 1] >> 3) & 0x03; // 3 MPEG1, 2 MPEG2, 0 MPEG2.5
        int layer = (data[i + 1] >> 1) & 0x03; // 3 layer I, 2 layer II, 1 layer III
        int bitrateIndex = (data[i + 2] >> 4) & 0x0F;
        int rateIndex = (data[i + 2] >> 2) & 0x03;
        int padding = (data[i + 2] >> 1) & 0x01;
        if (version == 1 || layer == 0 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
            return null;
        }
        int table = version == 3 ? 3 - layer : (layer == 3 ? 3 : 4);
        int bitrate = BITRATES[table][bitrateIndex] * 1000;
        int sampleRate = SAMPLE_RATES[version][rateIndex];
        int samples;
        int length;
        if (layer == 3) {
            samples = 384;
            length = (12 * bitrate / sampleRate + padding) * 4;
        } else if (layer == 2 || version == 3) {
            samples = 1152;
            length = 144 * bitrate / sampleRate + padding;
        } else {
            samples = 576;
            length = 72 * bitrate / sampleRate + padding;
        }
        if (length <= 4) {
            return null;
        }
        return new Frame(i, length, samples * 1000.0 / sampleRate);
    }

    /**
     * The audio frames of data, after any ID3v2 tag and before any ID3v1 tag. A byte run that is
     * not a frame is skipped until the next frame header.
     */
    static List<Frame> frames(byte[] data) {
        int i = 0;
        if (data.length >= 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
            int size = ((data[6] & 0x7F) << 21) | ((data[7] & 0x7F) << 14) | ((data[8] & 0x7F) << 7) | (data[9] & 0x7F);
            i = 10 + size + ((data[5] & 0x10) != 0 ? 10 : 0);
        }
        int end = data.length;
        if (end >= 128 && data[end - 128] == 'T' && data[end - 127] == 'A' && data[end - 126] == 'G') {
            end -= 128;
        }
        List<Frame> frames = new ArrayList<>();
        while (i + 4 <= end) {
            Frame frame = readFrame(data, i);
            if (frame != null && i + frame.length <= end) {
                frames.add(frame);
                i += frame.length;
            } else {
                i++;
            }
        }
        return frames;
    }

    private static byte[] read(String path) throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            byte[] data = new byte[(int) file.length()];
            file.readFully(data);
            return data;
        }
    }

    private static OutputStream open(String path) throws IOException {
        File parent = new File(path).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return new FileOutputStream(path);
    }

    /**
     * Writes the frames of src that start in [startMs, endMs) to dst.
     *
     * @return true when at least one frame was written
     * @throws IOException when src can't be read or dst can't be written
     */
    public static boolean clip(String src, String dst, int startMs, int endMs) throws IOException {
        byte[] data = read(src);
        int written = 0;
        double time = 0;
        try (OutputStream out = open(dst)) {
            for (Frame frame : frames(data)) {
                if (time >= endMs) {
                    break;
                }
                if (time >= startMs) {
                    out.write(data, frame.offset, frame.length);
                    written++;
                }
                time += frame.duration;
            }
        }
        if (written == 0) {
            new File(dst).delete();
        }
        return written > 0;
    }

    /**
     * Joins the frames of the files in order into outPath. A missing file is left out.
     *
     * @param replace false keeps an outPath that exists already
     */
    public static void heBingMP3(List<String> paths, String outPath, boolean replace) {
        if (!replace && new File(outPath).exists()) {
            return;
        }
        try (OutputStream out = open(outPath)) {
            for (String path : paths) {
                if (!new File(path).isFile()) {
                    continue;
                }
                byte[] data = read(path);
                for (Frame frame : frames(data)) {
                    out.write(data, frame.offset, frame.length);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            new File(outPath).delete();
        }
    }

    /**
     * Separates the audio data of an mp3 from its tags: the frames alone go to a file in the
     * user's temp folder, whose path is returned.
     */
    public static String fenLiData(String path) throws IOException {
        byte[] data = read(path);
        String out = MusicUtil.getUserDir() + "temp/" + new File(path).getName() + ".data";
        try (OutputStream stream = open(out)) {
            for (Frame frame : frames(data)) {
                stream.write(data, frame.offset, frame.length);
            }
        }
        return out;
    }

    /**
     * The start offset of every frame of the file, and after the last one the end of the data;
     * null when the file holds no frame.
     */
    public static List<Integer> initMP3Frame(String path) throws IOException {
        List<Frame> frames = frames(read(path));
        if (frames.isEmpty()) {
            return null;
        }
        List<Integer> offsets = new ArrayList<>();
        for (Frame frame : frames) {
            offsets.add(frame.offset);
        }
        Frame last = frames.get(frames.size() - 1);
        offsets.add(last.offset + last.length);
        return offsets;
    }

    /**
     * Cuts the seconds [startSecond, endSecond) of the frame data src (see fenLiData and
     * initMP3Frame) into the user's 剪辑 folder as name.mp3.
     */
    public static void CutingMp3(String src, String name, List<Integer> frameOffsets, int startSecond, int endSecond) throws IOException {
        byte[] data = read(src);
        String out = MusicUtil.getUserDir() + "剪辑/" + name + ".mp3";
        double time = 0;
        try (OutputStream stream = open(out)) {
            for (int i = 0; i + 1 < frameOffsets.size(); i++) {
                Frame frame = readFrame(data, frameOffsets.get(i));
                if (frame == null) {
                    continue;
                }
                if (time >= endSecond * 1000.0) {
                    break;
                }
                if (time >= startSecond * 1000.0) {
                    stream.write(data, frameOffsets.get(i), frameOffsets.get(i + 1) - frameOffsets.get(i));
                }
                time += frame.duration;
            }
        }
    }
}
