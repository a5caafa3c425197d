/*
 * Contract for asynchronously loading cached per-frame gain data, reporting either the loaded info
 * or failure.
 */
package com.alvonor.yctlw.wavefile;

/**
 * 读取生产音谱的必要数据的沟通类
 */
public interface IPcmWaveFileReader {
    void read(final String filePath, final String suffix, final ReaderCallBack callBack);

    interface ReaderCallBack {
        void onCompelet(PcmWaveFileInfo info);
        void onFaild();
    }
}
