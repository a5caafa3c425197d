/*
 * Loads cached frame info written by the writer, either synchronously or on a private three-thread
 * pool, and deletes any cache file that fails to deserialize or holds a non-positive sample rate,
 * samples per frame or frame count. The async read runs the synchronous one and maps an invalid or
 * missing result to onFaild.
 */
package com.alvonor.yctlw.wavefile;

import android.text.TextUtils;

import com.alvonor.yctlw.utils.Log;

import java.io.File;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PcmWaveFileReader implements IPcmWaveFileReader {
    private ExecutorService executorService;
    private String TAG = "PcmWaveFileReader";
    public PcmWaveFileReader() {
        this.executorService = Executors.newFixedThreadPool(3);
    }

    //同步读取文件信息
    public PcmWaveFileInfo read(String file, String suffix) {
        if (TextUtils.isEmpty(file)) {
            return null;
        }
        Log.d(TAG, "read file name is "+file);
        // Maps the source path to the cache path, e.g. "/music/song.mp3" becomes the wav directory
        // plus "song.wavf", before the suffix is appended.
        String name = Utils.convertSoundFileNameToWaveFileName(file);
        Log.d(TAG, "read after file name is "+name);
        ObjectInputStream inputStream = null;
        FileInputStream fileInputStream = null;
        File oldFile = new File(name + suffix);
        if (oldFile.exists()) {

            try {
                PcmWaveFileInfo info;
                synchronized (file) {
                    fileInputStream = new FileInputStream(oldFile);
                    inputStream = new ObjectInputStream(fileInputStream);
                    info = (PcmWaveFileInfo) inputStream.readObject();
                }
                // A file that deserializes but holds unusable numbers is removed too, and null is
                // returned as for a missing file.
                if (!shouldDelete(info)) {
                    Log.d(TAG, "read file  compelete "+info);
                    return info;
                } else {
                    oldFile.delete();
                }
            } catch (Exception e) {
                // Any open or deserialization error, including a failed cast, discards the cache
                // file so a later write can regenerate it.
                if (oldFile.exists()) {
                    oldFile.delete();
                }
            } finally {
                closeQuietly(inputStream);
                closeQuietly(fileInputStream);
            }
        }
        return null;
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    private boolean shouldDelete(PcmWaveFileInfo info) {
        if (info == null || info.getmSamplesPerFrame()< 1
                || info.getmSampleRate() < 1 || info.getmFrameNumbers() < 1) {
            return true;
        }
        return false;
    }

    @Override
    public void read(final String filePath, final String suffix, final ReaderCallBack callBack) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // Without a callback nothing is read at all.
                if (callBack != null) {
                    PcmWaveFileInfo info = read(filePath, suffix);
                    // shouldDelete here only classifies the result; null from a missing or removed
                    // file counts as failure.
                    if (shouldDelete(info)) {
                        callBack.onFaild();
                    } else {
                        callBack.onCompelet(read(filePath, suffix));
                    }
                }
            }
        });
    }
}
