/*
 * Event wrapping a single int type, created through getInstance or the public constructor.
 */
package com.alvonor.yctlw.model.evenbus.activity;

public class ActivityToFragmentMessage {
    public int type;

    public ActivityToFragmentMessage(int type) {
        this.type = type;
    }

    public static ActivityToFragmentMessage getInstance(int type) {
        return new ActivityToFragmentMessage(type);
    }
}
