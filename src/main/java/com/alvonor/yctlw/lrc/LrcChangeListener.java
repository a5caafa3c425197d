/*
 * Callback that LrcPlayManager fires after a lyric reload, saying whether lyrics exist.
 */
package com.alvonor.yctlw.lrc;

public interface LrcChangeListener {
    void lrcChange(boolean isLrcExist, boolean isNoLrcViewShow);
}
