/*
 * Names each song's cache file under the user directory's wav folder and looks up a frame size by
 * file type.
 */
package com.alvonor.yctlw.wavefile;

import com.alvonor.yctlw.utils.MusicUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class Utils {
    private static Map<String,Integer> mSupportFormats;
    private static final String SUFFIX = ".wavf";
    static {
        mSupportFormats = new HashMap<>();
        mSupportFormats.put("mp3",1152);
        mSupportFormats.put("aac",1024);
        mSupportFormats.put("m4a",1024);
        mSupportFormats.put("3gp",40);
        mSupportFormats.put("3gpp",40);
        mSupportFormats.put("amr",40);
        mSupportFormats.put("wav",1024);
    }
    public static String convertSoundFileNameToWaveFileName(final String fileName) {
        String name =  fileName.substring(fileName.lastIndexOf(File.separator)+1);
        // Cuts at the first dot, so "a.b.mp3" gives "a"; a name starting with a dot is kept whole
        // because the index is 0.
        int index = name.indexOf(".");
        if (index > 0) {
            name = name.substring(0, index);
        }
        String path = getWavfDir();
        if (null != path) {
            File fileRoot = new File(path);
            if (!fileRoot.exists()) {
                // mkdir creates only the last level, so the user directory itself must already
                // exist.
                fileRoot.mkdir();
            }
        }
        return path + name  + SUFFIX;
    }

    public static String getWavfDir() {
        return MusicUtil.getUserDir()+"wav/";
    }

    //mp3 1152
    //aac m4a 1024
    //3gp 3gpp amr 40
    //wav 1024
    public static int getSamplesPerFrame(String fileType) {
        // An unlisted type returns null from the map and the unboxing throws NullPointerException.
        return mSupportFormats.get(fileType);
    }
}
