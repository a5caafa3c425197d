/*
 * Deletes one cached wave file for a song: the path is the wavf directory plus the song title, no
 * and ".wavf", with the MD5-based file name of compareSound appended directly to that string;
 * nothing happens if the file is missing.
 */
package com.alvonor.yctlw.utils;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.alvonor.yctlw.dao.MusicBean;

import java.io.File;

public class WaveUtil {
    public static void deleteWave(MusicBean mMusicBean, String no, String compareSound) {
        Md5FileNameGenerator mMd5FileNameGenerator = new Md5FileNameGenerator();
        final String waveDir = com.alvonor.yctlw.wavefile.Utils.getWavfDir() + mMusicBean.getTitle() + no + ".wavf";
        String savePath = waveDir + mMd5FileNameGenerator.generate(compareSound);
        File file = new File(savePath);
        if (file.exists()) {
            file.delete();
        }
    }
}
