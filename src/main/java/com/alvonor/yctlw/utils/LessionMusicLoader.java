/*
 * Lists the mp3 files under the user's down/ folder together with their album and duration.
 * getMusicList gathers the files recursively through collect, sorts them by file name ignoring
 * case, and reads each file's metadata with its own MediaMetadataRetriever. A file whose metadata
 * cannot be read is still listed, with an empty album and a duration of 0. One shared instance is
 * handed out by instance().
 */
package com.alvonor.yctlw.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 类描述：已下载课文的音频(用户目录down/下的mp3)
 */
public class LessionMusicLoader {
    /**
     * Created on the first call to instance(), which keeps that call's resolver and context;
     * arguments passed on later calls are ignored.
     */
    private static LessionMusicLoader lessionMusicLoader;
    private final ContentResolver contentResolver;
    private final Context context;

    private LessionMusicLoader(ContentResolver contentResolver, Context context) {
        this.contentResolver = contentResolver;
        this.context = context;
    }

    public static LessionMusicLoader instance(ContentResolver contentResolver, Context context) {
        if (lessionMusicLoader == null) {
            lessionMusicLoader = new LessionMusicLoader(contentResolver, context);
        }
        return lessionMusicLoader;
    }

    /**
     * Every mp3 under the download folder of the lessons, by file name.
     */
    public List<MusicInfo> getMusicList() {
        List<File> files = new ArrayList<>();
        collect(new File(MusicUtil.getUserDir() + "down/"), files);
        // Sorted by bare file name rather than path, so files from different subfolders are
        // interleaved: a/B.mp3 comes after z/a.mp3.
        Collections.sort(files, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        List<MusicInfo> list = new ArrayList<>();
        for (File file : files) {
            String album = "";
            long duration = 0;
            // A new retriever for each file, released in finally whether or not reading succeeded.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(file.getAbsolutePath());
                String a = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
                String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                album = a == null ? "" : a;
                // A duration that is not a number throws NumberFormatException, which is caught
                // below; the album read on the line before is kept, and the duration stays 0.
                duration = d == null ? 0 : Long.parseLong(d);
            } catch (RuntimeException ignored) {
                // A file the retriever cannot read is listed without album and duration.
            } finally {
                // A failing release is ignored, so one file cannot stop the listing.
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
            list.add(new MusicInfo(file.getName(), album, duration, file.length(), file.getAbsolutePath()));
        }
        return list;
    }

    private static void collect(File dir, List<File> out) {
        // listFiles returns null when the folder is missing or is not a directory, so a missing
        // down/ folder gives an empty list.
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, out);
            } else if (child.getName().toLowerCase().endsWith(".mp3")) {
                out.add(child);
            }
        }
    }
}
