package com.luck.picture.lib.config;

/**
 * Stand-in for PictureSelector 2.x's PictureConfig (only served as androidx), written from this
 * app's calls.
 */
public class PictureConfig {
    public static final int SINGLE = 1;
}
