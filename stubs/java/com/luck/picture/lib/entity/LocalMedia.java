package com.luck.picture.lib.entity;

/**
 * Stand-in for PictureSelector 2.x's LocalMedia (only served as androidx), written from this
 * app's calls: one chosen image, as the picked file's path and the path of the (compressed) copy
 * the app reads. The app keeps it in JSON, so it holds plain fields.
 */
public class LocalMedia {
    private String path;
    private String compressPath;

    public LocalMedia(String path, String compressPath) {
        this.path = path;
        this.compressPath = compressPath;
    }

    public String getPath() {
        return path;
    }

    public String getCompressPath() {
        return compressPath;
    }
}
