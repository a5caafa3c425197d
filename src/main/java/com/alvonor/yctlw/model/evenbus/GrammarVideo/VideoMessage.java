/*
 * Event with a position and a type. The constructor is private, so getInstance is the only way to
 * create one.
 */
package com.alvonor.yctlw.model.evenbus.GrammarVideo;

public class VideoMessage {
    public int position;
    public int type;

    public static VideoMessage getInstance(int position, int type) {
        return new VideoMessage(position, type);
    }

    private VideoMessage(int position, int type) {
        this.position = position;
        this.type = type;
    }
}
