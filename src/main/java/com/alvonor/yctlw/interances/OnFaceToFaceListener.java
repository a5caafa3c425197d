/*
 * Callback that hands a clicked MusicBean to its listener.
 */
package com.alvonor.yctlw.interances;

import com.alvonor.yctlw.dao.MusicBean;

public interface OnFaceToFaceListener {
    void onClicked(MusicBean music);
}
