package com.umeng.socialize.media;

/**
 * Stand-in for the Umeng share SDK's shared web page (written from this app's calls). Nothing is
 * sent anywhere, so nothing is kept.
 */
public class UMWeb {
    public UMWeb(String url) {
    }

    public void setTitle(String title) {
    }

    public void setDescription(String description) {
    }

    public void setThumb(UMImage thumb) {
    }
}
