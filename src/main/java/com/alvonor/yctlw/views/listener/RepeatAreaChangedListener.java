package com.alvonor.yctlw.views.listener;

/**
 * Told when the user sets or clears the repeat area of a progress or wave view.
 */
public interface RepeatAreaChangedListener {

    void onChanged(boolean setRepeat, float startTime, float endTime);
}
