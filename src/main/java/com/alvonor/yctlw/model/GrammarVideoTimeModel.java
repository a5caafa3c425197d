/*
 * Plain record of four public, non-final fields, all set by the single constructor, which callers
 * may read or overwrite directly afterwards.
 */
package com.alvonor.yctlw.model;

/**
 * time:当前播放的时长，isOpen:当前是否开启了该model，model:外部播放的model
 */

public class GrammarVideoTimeModel {

    public long time;
    public int position;
    public boolean isOpen;
    public int model;

    public GrammarVideoTimeModel(long time, int position, boolean isOpen, int model) {
        this.time = time;
        this.position = position;
        this.isOpen = isOpen;
        this.model = model;
    }
}
