package com.alvonor.yctlw;

public class SoundTouch {

    // Loads the 'native-lib' library when the class is loaded.
    static {
        System.loadLibrary("native-lib");
    }

    public  native int pcmToSoundTouchPcm(String PcmPath,String SoundTouchPath,double rate);


}
