package com.alvonor.yctlw.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：手机中的音乐(媒体库)
 */
public class MusicLoader {
    private static MusicLoader musicLoader;
    private final ContentResolver contentResolver;

    private MusicLoader(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    public static MusicLoader instance(ContentResolver contentResolver) {
        if (musicLoader == null) {
            musicLoader = new MusicLoader(contentResolver);
        }
        return musicLoader;
    }

    /**
     * The music files of the media store, by title.
     */
    public List<MusicInfo> getMusicList() {
        List<MusicInfo> list = new ArrayList<>();
        String[] projection = {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DATA};
        Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Audio.Media.IS_MUSIC + "=1", null, MediaStore.Audio.Media.TITLE);
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                list.add(new MusicInfo(cursor.getString(0), cursor.getString(1), cursor.getLong(2), cursor.getLong(3), cursor.getString(4)));
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
