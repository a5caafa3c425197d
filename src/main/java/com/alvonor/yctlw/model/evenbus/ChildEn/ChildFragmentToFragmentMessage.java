/*
 * Event payload carrying a parent position, a child position and an int type. getInstance and the
 * constructor set only those three fields. letter stays null and playWhenReady stays false unless
 * the sender assigns them after construction.
 */
package com.alvonor.yctlw.model.evenbus.ChildEn;

/**
 * 要传入两个position ，1.父fragment的position 2.子fragment的position.
 * 传入想要播放的type (replay重新播放，pause暂停，start表示全新播放)
 */

public class ChildFragmentToFragmentMessage {

    public int parentPosition;//父类fragment
    public int childPosition;//子fragment的position
    public int type;//传入的播放状态(replay，pause，start)
    public String letter;
    public boolean playWhenReady;//暂停后的逻辑

    /**
     * Equivalent to calling the constructor, and each call returns a new object.
     */
    public static ChildFragmentToFragmentMessage getInstance(int parentPosition, int childPosition, int type) {
        return new ChildFragmentToFragmentMessage(parentPosition, childPosition, type);
    }

    public ChildFragmentToFragmentMessage(int parentPosition, int childPosition, int type) {
        this.parentPosition = parentPosition;
        this.childPosition = childPosition;
        this.type = type;
    }
}
