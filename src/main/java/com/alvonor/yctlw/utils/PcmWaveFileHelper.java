/*
 * Static helpers for playing songs from prepared wave files: canPlay checks whether the wave file
 * derived from a song path plus a suffix exists, write prepares and then produces that file, and
 * read hands off to PcmWaveFileReader. For paths containing /download/, write first decrypts a
 * matching .tmp file back into the song path when one exists.
 */
package com.alvonor.yctlw.utils;

import android.text.TextUtils;

import com.alvonor.yctlw.crypt.CryptAES;
import com.alvonor.yctlw.wavefile.IPcmWaveFileReader;
import com.alvonor.yctlw.wavefile.IPcmWaveFileWriter;
import com.alvonor.yctlw.wavefile.PcmWaveFileReader;
import com.alvonor.yctlw.wavefile.PcmWaveFileWriter;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PcmWaveFileHelper {

    private static final String TAG = "PcmWaveFileHelper";
    /**
     * Passed to every PcmWaveFileWriter, so all writes share these three threads.
     */
    private static ExecutorService executorService= Executors.newFixedThreadPool(3);
    public static boolean canPlay(String path,String fileSuffix){
        // Null or empty paths report false without touching the file system.
        if (TextUtils.isEmpty(path)){
            return false;
        }
        String waveFileName = com.alvonor.yctlw.wavefile.Utils.convertSoundFileNameToWaveFileName(path);
        return new File(waveFileName+fileSuffix).exists();
    }
    /**
     * 这里需要注意一下，所读取的每首歌曲，如果能找到对应的wav文件，那么就直接可以播放了
     * @param path 要播放歌曲的路径
     * @param gn 传给wav文件写入器的参数
     * @param listener 写入进度回调
     */
    public static void write(String path,String gn, IPcmWaveFileWriter.WriterProgressListener listener){
        if(!TextUtils.isEmpty(path)) {
            if (path.contains("/download/")) {
                File mp3File = new File(path);
                if (mp3File.exists()) {
                    Log.d("pcm", "decode file and write pcm file!!! start");
                    File encrypFile = new File(path + ".tmp");
                    // Decryption runs only when path + .tmp already exists: the current file takes
                    // that name and is decoded back into the original path.
                    if (encrypFile.exists()) {
                        mp3File.renameTo(encrypFile);
                        CryptAES.decodeFile(encrypFile, new File(path),"PCM");
                        Log.d("pcm", "decode file and write pcm file!!! finish");
                    }
                }
            }
            // The writer runs for every non-empty path, whether or not decryption happened.
            IPcmWaveFileWriter writer = new PcmWaveFileWriter();
            writer.write(path,gn, listener,executorService);
        }
    }
    public static void read(String path,String fileName, IPcmWaveFileReader.ReaderCallBack callBack) {
        IPcmWaveFileReader reader = new PcmWaveFileReader();
        reader.read(path,fileName, callBack);
    }
}
