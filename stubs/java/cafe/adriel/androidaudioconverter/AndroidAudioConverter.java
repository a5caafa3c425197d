/*
 * Converts a 16-bit PCM wav file to a 128 kbit/s MP3 next to it with jump3r on a worker thread and
 * posts the outcome to the main thread, whereas the real AndroidAudioConverter hands the job to
 * FFmpeg and accepts any input FFmpeg reads.
 */
package cafe.adriel.androidaudioconverter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cafe.adriel.androidaudioconverter.callback.IConvertCallback;
import cafe.adriel.androidaudioconverter.model.AudioFormat;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stand-in for AndroidAudioConverter (FFmpeg, not served), written from this app's calls; jump3r,
 * a Java port of LAME, does the encoding. convert() reads the wav file's 16-bit PCM (any rate and
 * channel count) and writes it, next to it with the format's extension, as an MP3
 * (128 kbit/s). A missing or non-wav input fails. It works on a background thread and calls back
 * on the main thread.
 */
public class AndroidAudioConverter {
    private File file;
    private AudioFormat format;
    private IConvertCallback callback;

    private AndroidAudioConverter() {
    }

    /**
     * The context is ignored, and no FFmpeg load step is needed before convert, unlike the
     * library.
     */
    public static AndroidAudioConverter with(Context context) {
        return new AndroidAudioConverter();
    }

    public AndroidAudioConverter setFile(File file) {
        this.file = file;
        return this;
    }

    public AndroidAudioConverter setFormat(AudioFormat format) {
        this.format = format;
        return this;
    }

    public AndroidAudioConverter setCallback(IConvertCallback callback) {
        this.callback = callback;
        return this;
    }

    public void convert() {
        final File in = file;
        final AudioFormat to = format;
        final IConvertCallback cb = callback;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                File out = convert(in, to);
                if (cb != null) main.post(() -> cb.onSuccess(out));
            } catch (IOException | RuntimeException e) {
                if (cb != null) main.post(() -> cb.onFailure(e));
            }
        }, "AudioConverter").start();
    }

    private static File convert(File in, AudioFormat to) throws IOException {
        if (in == null || !in.isFile()) throw new IOException("no such file: " + in);
        if (to == null) throw new IOException("no format");
        String name = in.getName();
        int dot = name.lastIndexOf('.');
        File out = new File(in.getParentFile(), (dot > 0 ? name.substring(0, dot) : name) + "." + to.getFormat());
        try (DataInputStream wav = new DataInputStream(new BufferedInputStream(new FileInputStream(in)))) {
            byte[] h = new byte[12];
            wav.readFully(h);
            if (!"RIFF".equals(new String(h, 0, 4, "US-ASCII")) || !"WAVE".equals(new String(h, 8, 4, "US-ASCII"))) {
                throw new IOException("not a wav file: " + in);
            }
            ByteBuffer fmt = null;
            long left;
            while (true) {
                wav.readFully(h, 0, 8);
                String id = new String(h, 0, 4, "US-ASCII");
                int size = ByteBuffer.wrap(h, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
                if (id.equals("data")) {
                    left = size > 0 ? size : Long.MAX_VALUE; // 0 or -1: written while streaming, up to the end
                    break;
                }
                byte[] body = new byte[size + (size & 1)];
                wav.readFully(body);
                if (id.equals("fmt ")) fmt = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
            }
            if (fmt == null || fmt.getShort(0) != 1 || fmt.getShort(14) != 16) {
                throw new IOException("not a 16-bit PCM wav file: " + in);
            }
            int frame = fmt.getShort(12);
            LameEncoder encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(fmt.getInt(4), 16, fmt.getShort(2), true, false),
                    128, LameEncoder.CHANNEL_MODE_AUTO, LameEncoder.QUALITY_MIDDLE, false);
            byte[] pcm = new byte[encoder.getPCMBufferSize() / frame * frame];
            byte[] mp3 = new byte[encoder.getMP3BufferSize()];
            try (OutputStream o = new FileOutputStream(out)) {
                while (left > 0) {
                    int want = (int) Math.min(pcm.length, left);
                    int n = 0;
                    for (int r; n < want && (r = wav.read(pcm, n, want - n)) > 0; ) n += r;
                    n -= n % frame;
                    if (n == 0) break;
                    o.write(mp3, 0, encoder.encodeBuffer(pcm, 0, n, mp3));
                    left -= n;
                }
                o.write(mp3, 0, encoder.encodeFinish(mp3));
            } finally {
                encoder.close();
            }
        }
        return out;
    }
}
