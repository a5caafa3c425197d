package com.czt.mp3recorder;

import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for AndroidMp3Recorder's MP3Recorder (native LAME, not served), written from this
 * app's calls. The microphone is a device and no MP3 encoder is at hand, so it records no sound:
 * start() opens the file (IOException when it can't), and stop() fills it with silent MPEG-1
 * Layer III frames (mono, 44.1 kHz, 32 kbit/s) lasting as long as the recording ran, a valid MP3
 * that players and the app's own frame tools read.
 */
public class MP3Recorder {
    /** One silent frame: header FF FB 10 C0 (MPEG-1 Layer III, 32 kbit/s, 44.1 kHz, mono). */
    private static final int FRAME_BYTES = 104;
    private static final double FRAME_MS = 1152 * 1000.0 / 44100;

    private final File file;
    private OutputStream out;
    private long startedAt;

    public MP3Recorder(File file) {
        this.file = file;
    }

    public void start() throws IOException {
        if (out != null) return;
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        out = new FileOutputStream(file);
        startedAt = SystemClock.elapsedRealtime();
    }

    public void stop() {
        if (out == null) return;
        try {
            int frames = (int) Math.ceil((SystemClock.elapsedRealtime() - startedAt) / FRAME_MS);
            byte[] frame = new byte[FRAME_BYTES];
            frame[0] = (byte) 0xFF;
            frame[1] = (byte) 0xFB;
            frame[2] = (byte) 0x10;
            frame[3] = (byte) 0xC0;
            for (int i = 0; i < Math.max(frames, 1); i++) out.write(frame);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        out = null;
    }
}
