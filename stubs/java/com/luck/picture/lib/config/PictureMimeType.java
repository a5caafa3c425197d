package com.luck.picture.lib.config;

/**
 * Stand-in for PictureSelector 2.x's PictureMimeType (only served as androidx), written from this
 * app's calls.
 */
public class PictureMimeType {
    public static int ofImage() {
        return 1;
    }
}
