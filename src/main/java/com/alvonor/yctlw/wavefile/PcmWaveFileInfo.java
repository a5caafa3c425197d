/*
 * Serializable snapshot of a decoded sound file's sample rate, samples per frame, frame count and
 * per-frame gains, filled only through create and read back through two parallel sets of getters
 * that return the same fields.
 */
package com.alvonor.yctlw.wavefile;

import java.io.Serializable;

public class PcmWaveFileInfo implements Serializable {

    /**
     * Fixed id keeps cache files readable; changing it makes old files fail deserialization, which
     * the reader answers by deleting them.
     */
    private static final long serialVersionUID = 12547819L;
    private int mSampleRate;
    private int mSamplesPerFrame;
    private int mFrameNumbers;
    private int [] mframeGain;

    public int getNumFrames() {
        return mFrameNumbers;
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    public int getSamplesPerFrame() {
        return mSamplesPerFrame;
    }

    public int[] getFrameGains() {
        return mframeGain;
    }

    public int getmSampleRate() {
        return mSampleRate;
    }

    public int getmSamplesPerFrame() {
        return mSamplesPerFrame;
    }

    public int getmFrameNumbers() {
        return mFrameNumbers;
    }

    public int[] getMframeGain() {
        return mframeGain;
    }
    /**
     * A null sound file yields an info with every number zero and gains null, which the reader's
     * validity check rejects.
     */
    public static PcmWaveFileInfo create(PcmSoundFile pcmSoundFile) {
        PcmWaveFileInfo pcmWaveFileInfo = new PcmWaveFileInfo();
        if (pcmSoundFile == null) return pcmWaveFileInfo;
        pcmWaveFileInfo.mframeGain = pcmSoundFile.getFrameGains();
        pcmWaveFileInfo.mSampleRate = pcmSoundFile.getSampleRate();
        pcmWaveFileInfo.mFrameNumbers = pcmSoundFile.getNumFrames();
        pcmWaveFileInfo.mSamplesPerFrame = pcmSoundFile.getSamplesPerFrame();
        return pcmWaveFileInfo;
    }

    @Override
    public String toString() {
        return ("sampleRate="+mSampleRate + ",frameNumber="+mFrameNumbers);
    }
}
