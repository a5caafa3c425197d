package com.alvonor.yctlw.views.imageedit.core;

/**
 * A text sticker put on the edited image: its words and colour.
 */
public class IMGText {

    private String text;

    private int color;

    public IMGText(String text, int color) {
        this.text = text;
        this.color = color;
    }

    public String getText() {
        return text;
    }

    public int getColor() {
        return color;
    }
}
