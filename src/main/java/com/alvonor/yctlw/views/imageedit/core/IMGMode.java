package com.alvonor.yctlw.views.imageedit.core;

/**
 * The tools of the image editor: none (only looking), free drawing, rectangle and arrow.
 */
public enum IMGMode {
    NONE,
    DOODLE,
    RECT,
    ARROW
}
