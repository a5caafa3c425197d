/*
 * Contract for decoding a sound file on a caller-supplied executor, streaming fractional progress,
 * then reporting completion with the info or failure.
 */
package com.alvonor.yctlw.wavefile;

import java.util.concurrent.ExecutorService;

/**
 * 生产音频谱信息的沟通类
 */
public interface IPcmWaveFileWriter {
    void write(String name, String suffix, WriterProgressListener listener, ExecutorService executorService);

    interface WriterProgressListener {
        void reportProgress(double fractionDone);
        void onCompelet(PcmWaveFileInfo info);
        void onFailed();
    }
}
