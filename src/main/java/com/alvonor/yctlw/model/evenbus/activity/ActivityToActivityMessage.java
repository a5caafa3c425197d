/*
 * Event wrapping a single int type. getInstance and the public constructor produce the same
 * result.
 */
package com.alvonor.yctlw.model.evenbus.activity;

public class ActivityToActivityMessage {

    public int type;

    public ActivityToActivityMessage(int type) {
        this.type = type;
    }

    public static ActivityToActivityMessage getInstance(int type) {
        return new ActivityToActivityMessage(type);
    }
}
