/*
 * Carries one PcmWaveFileInfo object under the field name wave_pic.
 */
package com.alvonor.yctlw.gson;

import com.alvonor.yctlw.wavefile.PcmWaveFileInfo;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class WaveGson {

    public PcmWaveFileInfo wave_pic;
}
