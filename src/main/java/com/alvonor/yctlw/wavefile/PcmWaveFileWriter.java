/*
 * Decodes a sound file on the caller's executor with PcmSoundFile, forwarding its progress to the
 * listener, then stores the resulting frame info as a serialized object at the cache path shared
 * with the reader. A rejected name, a null decode or a checked exception reports onFailed; success
 * reports a final progress of 1 and then onCompelet. The static write can also store an existing
 * info directly.
 */
package com.alvonor.yctlw.wavefile;

import android.text.TextUtils;

import com.alvonor.yctlw.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.concurrent.ExecutorService;

public class PcmWaveFileWriter implements IPcmWaveFileWriter {

    private static final String TAG = "PcmWaveFileWriter";


    @Override
    public void write(final String name, final String suffix, final WriterProgressListener listener,
                      final ExecutorService executorService) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    PcmSoundFile pcmSoundFile;
                    Log.d("fileWriter", "name=" + name);
                    // Names ending in .wma are refused before any decoding starts; the check is
                    // case-sensitive.
                    if (name.endsWith(".wma")) {
                        if (listener != null) listener.onFailed();
                          return;
                    }
                    // The inner listener returns true on every report and only relays the fraction
                    // when a listener exists.
                    pcmSoundFile = PcmSoundFile.create(name, new PcmSoundFile.ProgressListener() {
                        @Override
                        public boolean reportProgress(double fractionDone) {
                            if (listener != null) {
                                listener.reportProgress(fractionDone);
                            }
                            return true;
                        }
                    });
                    if (pcmSoundFile == null) {
                        if (listener != null) listener.onFailed();
                        return;
                    }
                    // A sound file that yields an all-zero info is still written here, and the
                    // reader later deletes it.
                    PcmWaveFileInfo info = PcmWaveFileInfo.create(pcmSoundFile);
                    // The static write logs and removes the cache file on its own IO errors
                    // without throwing, so completion below still follows.
                    write(name, suffix, info);
                    if (listener != null) {
                        listener.reportProgress(1);
                        listener.onCompelet(info);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if (listener != null) listener.onFailed();
                } catch (PcmSoundFile.InvalidInputException e) {
                    e.printStackTrace();
                    if (listener != null) listener.onFailed();
                }
            }
        });

    }

    public static void write(String file, String suffix, PcmWaveFileInfo info) {
        if (TextUtils.isEmpty(file)) return;
        // Target is the wav cache directory plus the source's base name, ".wavf" and the suffix;
        // an empty or null name writes nothing.
        String name = Utils.convertSoundFileNameToWaveFileName(file);
        Log.d(TAG, "after rename file name =" + name);
        // Holds the monitor of the passed String object while deleting and rewriting, as the
        // reader does while reading.
        synchronized (file) {
            File oldFile = new File(name + suffix);
            if (oldFile.exists()) {
                // Any previous cache file is removed first, so a failed write below leaves no file
                // rather than a stale one.
                oldFile.delete();
            }
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(oldFile);
                ObjectOutputStream outputStream = new ObjectOutputStream(fileOutputStream);
                outputStream.writeObject(info);
                // close flushes the buffered tail of the serialized object to disk
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                // The object stream's close would flush first, fail again and leave the file open.
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException ignored) {
                    }
                }
                if (oldFile.exists()) {
                    oldFile.delete();
                }
            }
            Log.d(TAG, "write compelete");
        }
    }

    private boolean shouldDelete(PcmWaveFileInfo info) {
        return info == null || info.getmSamplesPerFrame() < 1
                || info.getmSampleRate() < 1 || info.getmFrameNumbers() < 1;
    }
}
