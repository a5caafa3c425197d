/*
 * Callbacks for spliced audio playback: start, completion with the MediaPlayer, or error text.
 */
package com.alvonor.yctlw.utils;

import android.media.MediaPlayer;

/**
 * 文件描述:拼接音频监听
 */

public interface SyntheticAudioListener {
    void onStart();

    void onCompleted(MediaPlayer mediaPlayer);

    void onError(String text);
}
