package cafe.adriel.androidaudioconverter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cafe.adriel.androidaudioconverter.callback.IConvertCallback;
import cafe.adriel.androidaudioconverter.model.AudioFormat;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for AndroidAudioConverter (FFmpeg, not served), written from this app's calls. No
 * encoder is at hand, so the sound is not carried over: convert() reads the wav file's header
 * and writes, next to it with the format's extension, an MP3 of silent MPEG-1 Layer III frames
 * (mono, 44.1 kHz, 32 kbit/s) of the same length. A missing or non-wav input fails. It works on
 * a background thread and calls back on the main thread.
 */
public class AndroidAudioConverter {
    private static final int FRAME_BYTES = 104;
    private static final double FRAME_MS = 1152 * 1000.0 / 44100;

    private File file;
    private AudioFormat format;
    private IConvertCallback callback;

    private AndroidAudioConverter() {
    }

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
        double ms;
        try (DataInputStream wav = new DataInputStream(new FileInputStream(in))) {
            byte[] h = new byte[44];
            wav.readFully(h);
            if (h[0] != 'R' || h[1] != 'I' || h[2] != 'F' || h[3] != 'F' || h[8] != 'W' || h[9] != 'A') {
                throw new IOException("not a wav file: " + in);
            }
            int byteRate = (h[28] & 0xff) | (h[29] & 0xff) << 8 | (h[30] & 0xff) << 16 | (h[31] & 0xff) << 24;
            if (byteRate <= 0) throw new IOException("bad wav header: " + in);
            ms = (in.length() - 44) * 1000.0 / byteRate;
        }
        String name = in.getName();
        int dot = name.lastIndexOf('.');
        File out = new File(in.getParentFile(), (dot > 0 ? name.substring(0, dot) : name) + "." + to.getFormat());
        byte[] frame = new byte[FRAME_BYTES];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x10;
        frame[3] = (byte) 0xC0;
        try (OutputStream o = new FileOutputStream(out)) {
            for (int i = 0; i < Math.max(1, (int) Math.ceil(ms / FRAME_MS)); i++) o.write(frame);
        }
        return out;
    }
}
