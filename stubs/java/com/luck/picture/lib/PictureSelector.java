package com.luck.picture.lib;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for PictureSelector 2.x (served only as androidx, which takes no support Fragment),
 * written from this app's calls. The picker screens are the system's: openGallery asks for an
 * image (ACTION_GET_CONTENT) and openCamera for a photo (ACTION_IMAGE_CAPTURE), started for
 * result from the app's Activity or Fragment, so the choice comes back through the app's own
 * onActivityResult. obtainMultipleResult turns that result into LocalMedia: the picked image is
 * copied into the app's cache (a camera thumbnail is saved there) and re-encoded as a JPEG, the
 * copy that the app reads. openExternalPreview shows the chosen image in a plain dialog.
 */
public class PictureSelector {
    private static Context appContext;

    private final Activity activity;
    private final Fragment fragment;

    private PictureSelector(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
        Context c = activity != null ? activity : fragment.getContext();
        if (c != null) appContext = c.getApplicationContext();
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity, null);
    }

    public static PictureSelector create(Fragment fragment) {
        return new PictureSelector(null, fragment);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(this, new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"));
    }

    public PictureSelectionModel openCamera(int mimeType) {
        return new PictureSelectionModel(this, new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE));
    }

    public PictureSelector themeStyle(int styleId) {
        return this;
    }

    /** Shows medias[position] full size; a tap closes it. */
    public void openExternalPreview(int position, List<LocalMedia> medias) {
        Activity a = activity != null ? activity : fragment.getActivity();
        if (a == null || medias == null || position < 0 || position >= medias.size()) return;
        LocalMedia media = medias.get(position);
        String path = media.getCompressPath() != null ? media.getCompressPath() : media.getPath();
        Dialog dialog = new Dialog(a, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView image = new ImageView(a);
        image.setImageBitmap(BitmapFactory.decodeFile(path));
        image.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(image);
        dialog.show();
    }

    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        if (data == null || appContext == null) return result;
        File dir = new File(appContext.getCacheDir(), "picture_selector");
        dir.mkdirs();
        File picked = new File(dir, "picked_" + System.currentTimeMillis());
        try {
            Object thumbnail = data.getExtras() != null ? data.getExtras().get("data") : null;
            if (thumbnail instanceof Bitmap) {
                try (OutputStream out = new FileOutputStream(picked)) {
                    ((Bitmap) thumbnail).compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            } else if (data.getData() != null) {
                copy(data.getData(), picked);
            } else {
                return result;
            }
        } catch (IOException | RuntimeException e) {
            return result;
        }
        File compressed = new File(dir, picked.getName() + ".jpg");
        Bitmap bitmap = BitmapFactory.decodeFile(picked.getPath());
        String compressPath = picked.getPath();
        if (bitmap != null) {
            try (OutputStream out = new FileOutputStream(compressed)) {
                if (bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out)) compressPath = compressed.getPath();
            } catch (IOException ignored) {
                // the uncompressed copy is used
            }
        }
        result.add(new LocalMedia(picked.getPath(), compressPath));
        return result;
    }

    private static void copy(Uri uri, File to) throws IOException {
        try (InputStream in = appContext.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(to)) {
            if (in == null) throw new IOException("cannot open " + uri);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        }
    }

    void startForResult(Intent intent, int requestCode) {
        try {
            if (fragment != null) fragment.startActivityForResult(intent, requestCode);
            else activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // no picker on this device
        }
    }
}
