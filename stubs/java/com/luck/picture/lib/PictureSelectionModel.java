/*
 * Options go onto the system picker's Intent; crop, compress, camera and preview settings are
 * ignored here, unlike PictureSelector, which applies them.
 */
package com.luck.picture.lib;

import android.content.Intent;

import com.luck.picture.lib.config.PictureConfig;

/**
 * Stand-in for PictureSelector 2.x's request builder (written from this app's calls): the options
 * the system picker can take are put on its Intent, and forResult starts it.
 */
public class PictureSelectionModel {
    private final PictureSelector selector;
    private final Intent intent;

    PictureSelectionModel(PictureSelector selector, Intent intent) {
        this.selector = selector;
        this.intent = intent;
    }

    public PictureSelectionModel selectionMode(int mode) {
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, mode != PictureConfig.SINGLE);
        return this;
    }

    public PictureSelectionModel previewImage(boolean enable) {
        return this;
    }

    public PictureSelectionModel isCamera(boolean enable) {
        return this;
    }

    public PictureSelectionModel imageFormat(String suffix) {
        return this;
    }

    public PictureSelectionModel enableCrop(boolean enable) {
        return this;
    }

    public PictureSelectionModel compress(boolean enable) {
        return this;
    }

    public PictureSelectionModel isGif(boolean enable) {
        if (!enable && Intent.ACTION_GET_CONTENT.equals(intent.getAction())) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/jpeg", "image/png", "image/webp"});
        }
        return this;
    }

    public PictureSelectionModel previewEggs(boolean enable) {
        return this;
    }

    public void forResult(int requestCode) {
        selector.startForResult(intent, requestCode);
    }
}
