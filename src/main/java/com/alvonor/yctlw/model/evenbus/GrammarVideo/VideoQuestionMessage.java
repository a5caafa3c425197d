/*
 * Event made of a boolean isRight, an int model and a position. It can only be created through
 * getInstance because the constructor is private, yet its fields stay public and writable.
 */
package com.alvonor.yctlw.model.evenbus.GrammarVideo;

public class VideoQuestionMessage {
    public boolean isRight;
    public int model;
    public int position;

    public static VideoQuestionMessage getInstance(boolean isRight, int model, int position) {
        return new VideoQuestionMessage(isRight, model, position);
    }

    private VideoQuestionMessage(boolean isRight, int model, int position) {
        this.isRight = isRight;
        this.model = model;
        this.position = position;
    }
}
