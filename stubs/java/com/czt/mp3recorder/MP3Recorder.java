package com.czt.mp3recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for AndroidMp3Recorder's MP3Recorder (native LAME, not served), written from this
 * app's calls; jump3r, a Java port of LAME, does the encoding. start() opens the file
 * (IOException when it or the microphone can't be opened) and records 16-bit mono 44.1 kHz PCM
 * from android.media.AudioRecord on a worker thread, encoding it as it comes to MP3 (32 kbit/s,
 * which LAME takes down to 22.05 kHz); stop() ends the recording and closes the file. Reads are
 * paced to the clock, so a source that never blocks (Robolectric's, which gives silence) still
 * yields as much sound as the time held.
 */
public class MP3Recorder {
    private static final int RATE = 44100;

    private final File file;
    private volatile boolean recording;
    private Thread worker;

    public MP3Recorder(File file) {
        this.file = file;
    }

    public void start() throws IOException {
        if (worker != null) return;
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        final OutputStream out = new FileOutputStream(file);
        int size = Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), 4096);
        final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            out.close();
            throw new IOException("cannot open the microphone");
        }
        final LameEncoder encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(RATE, 16, 1, true, false),
                32, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
        final byte[] pcm = new byte[Math.min(size, encoder.getPCMBufferSize())];
        final byte[] mp3 = new byte[encoder.getMP3BufferSize()];
        record.startRecording();
        recording = true;
        worker = new Thread(() -> {
            long started = System.nanoTime();
            long bytes = 0;
            try {
                while (recording) {
                    int n = record.read(pcm, 0, pcm.length);
                    if (n < 0) break;
                    out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, n, mp3));
                    bytes += n;
                    long ahead = bytes * 1000 / (RATE * 2) - (System.nanoTime() - started) / 1000000;
                    if (ahead > 0) Thread.sleep(ahead);
                }
                out.write(mp3, 0, encoder.encodeFinish(mp3));
            } catch (IOException | InterruptedException e) {
                e.printStackTrace();
            } finally {
                record.stop();
                record.release();
                encoder.close();
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }, "MP3Recorder");
        worker.start();
    }

    public void stop() {
        if (worker == null) return;
        recording = false;
        try {
            worker.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        worker = null;
    }
}
