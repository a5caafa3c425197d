/*
 * Persists MusicBean objects in a sixteen-column SQLite table through greenDAO, keyed by a text id
 * the caller supplies. bindValues writes each non-null field to its 1-based statement position.
 * The readEntity methods rebuild a bean from a cursor starting at a given offset, either as a new
 * object or into an existing one. Strings go to TEXT columns, while Integer duration, Long size
 * and the two Boolean flags go to INTEGER columns, with the booleans stored as 1 or 0. Only the id
 * column is declared NOT NULL; any other field round-trips from null to SQL NULL and back to null.
 */
package com.alvonor.yctlw.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MUSIC_BEAN".
 */
public class MusicBeanDao extends AbstractDao<MusicBean, String> {

    public static final String TABLENAME = "MUSIC_BEAN";

    /**
     * Properties of entity MusicBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 15 must match the column order in createTable and the readEntity offsets;
         * bind positions are these ordinals plus one.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Album = new Property(2, String.class, "album", false, "ALBUM");
        public final static Property Artist = new Property(3, String.class, "artist", false, "ARTIST");
        public final static Property Url = new Property(4, String.class, "url", false, "URL");
        public final static Property Fileurl = new Property(5, String.class, "fileurl", false, "FILEURL");
        public final static Property Songurl = new Property(6, String.class, "songurl", false, "SONGURL");
        /**
         * Ispush and Isfav are strings, not booleans, so they are stored as text exactly as given;
         * Selected and Islocal are the Boolean flags.
         */
        public final static Property Ispush = new Property(7, String.class, "ispush", false, "ISPUSH");
        /**
         * Duration and Size are wrapper types, so an unset value stays null and is stored as SQL
         * NULL rather than 0.
         */
        public final static Property Duration = new Property(8, Integer.class, "duration", false, "DURATION");
        public final static Property Size = new Property(9, Long.class, "size", false, "SIZE");
        public final static Property Selected = new Property(10, Boolean.class, "selected", false, "SELECTED");
        public final static Property Isfav = new Property(11, String.class, "isfav", false, "ISFAV");
        public final static Property Islocal = new Property(12, Boolean.class, "islocal", false, "ISLOCAL");
        public final static Property Ensongurl = new Property(13, String.class, "ensongurl", false, "ENSONGURL");
        public final static Property Make_songurl = new Property(14, String.class, "make_songurl", false, "MAKE_SONGURL");
        public final static Property Tran_songurl = new Property(15, String.class, "tran_songurl", false, "TRAN_SONGURL");
    }

    public MusicBeanDao(DaoConfig config) {
        super(config);
    }

    public MusicBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists adds IF NOT EXISTS so a repeated call does not fail; ifExists in dropTable
        // does the same for dropping a table that is not there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only ID carries NOT NULL; inserting a bean whose id is null leaves position 1 unbound
        // and SQLite rejects the row.
        db.execSQL("CREATE TABLE " + constraint + "\"MUSIC_BEAN\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"ALBUM\" TEXT," + // 2: album
                "\"ARTIST\" TEXT," + // 3: artist
                "\"URL\" TEXT," + // 4: url
                "\"FILEURL\" TEXT," + // 5: fileurl
                "\"SONGURL\" TEXT," + // 6: songurl
                "\"ISPUSH\" TEXT," + // 7: ispush
                "\"DURATION\" INTEGER," + // 8: duration
                "\"SIZE\" INTEGER," + // 9: size
                "\"SELECTED\" INTEGER," + // 10: selected
                "\"ISFAV\" TEXT," + // 11: isfav
                "\"ISLOCAL\" INTEGER," + // 12: islocal
                "\"ENSONGURL\" TEXT," + // 13: ensongurl
                "\"MAKE_SONGURL\" TEXT," + // 14: make_songurl
                "\"TRAN_SONGURL\" TEXT);"); // 15: tran_songurl
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MUSIC_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MusicBean entity) {
        // Clearing matters because the prepared statement is reused: a null field is skipped, so
        // without this an earlier bean's value at that position would be written for this one.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String album = entity.getAlbum();
        if (album != null) {
            stmt.bindString(3, album);
        }
 
        String artist = entity.getArtist();
        if (artist != null) {
            stmt.bindString(4, artist);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(5, url);
        }
 
        String fileurl = entity.getFileurl();
        if (fileurl != null) {
            stmt.bindString(6, fileurl);
        }
 
        String songurl = entity.getSongurl();
        if (songurl != null) {
            stmt.bindString(7, songurl);
        }
 
        String ispush = entity.getIspush();
        if (ispush != null) {
            stmt.bindString(8, ispush);
        }
 
        // The Integer is widened to long for bindLong; a duration of 215 is bound as 215L.
        Integer duration = entity.getDuration();
        if (duration != null) {
            stmt.bindLong(9, duration);
        }
 
        Long size = entity.getSize();
        if (size != null) {
            stmt.bindLong(10, size);
        }
 
        Boolean selected = entity.getSelected();
        if (selected != null) {
            // Booleans become 1 or 0, e.g. selected true binds 1L; readEntity reverses this with
            // getShort(...) != 0, so any non-zero stored value reads back as true.
            stmt.bindLong(11, selected ? 1L: 0L);
        }
 
        String isfav = entity.getIsfav();
        if (isfav != null) {
            stmt.bindString(12, isfav);
        }
 
        Boolean islocal = entity.getIslocal();
        if (islocal != null) {
            stmt.bindLong(13, islocal ? 1L: 0L);
        }
 
        String ensongurl = entity.getEnsongurl();
        if (ensongurl != null) {
            stmt.bindString(14, ensongurl);
        }
 
        String make_songurl = entity.getMake_songurl();
        if (make_songurl != null) {
            stmt.bindString(15, make_songurl);
        }
 
        String tran_songurl = entity.getTran_songurl();
        if (tran_songurl != null) {
            // Position 16 is the last column; a new column would take position 17 here and ordinal
            // 16 in Properties.
            stmt.bindString(16, tran_songurl);
        }
    }

    /**
     * The same bindings for the Android SQLiteStatement type; greenDAO calls this variant or the
     * DatabaseStatement one depending on the database it wraps, so a change to one must be made to
     * both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MusicBean entity) {
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String album = entity.getAlbum();
        if (album != null) {
            stmt.bindString(3, album);
        }
 
        String artist = entity.getArtist();
        if (artist != null) {
            stmt.bindString(4, artist);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(5, url);
        }
 
        String fileurl = entity.getFileurl();
        if (fileurl != null) {
            stmt.bindString(6, fileurl);
        }
 
        String songurl = entity.getSongurl();
        if (songurl != null) {
            stmt.bindString(7, songurl);
        }
 
        String ispush = entity.getIspush();
        if (ispush != null) {
            stmt.bindString(8, ispush);
        }
 
        Integer duration = entity.getDuration();
        if (duration != null) {
            stmt.bindLong(9, duration);
        }
 
        Long size = entity.getSize();
        if (size != null) {
            stmt.bindLong(10, size);
        }
 
        Boolean selected = entity.getSelected();
        if (selected != null) {
            stmt.bindLong(11, selected ? 1L: 0L);
        }
 
        String isfav = entity.getIsfav();
        if (isfav != null) {
            stmt.bindString(12, isfav);
        }
 
        Boolean islocal = entity.getIslocal();
        if (islocal != null) {
            stmt.bindLong(13, islocal ? 1L: 0L);
        }
 
        String ensongurl = entity.getEnsongurl();
        if (ensongurl != null) {
            stmt.bindString(14, ensongurl);
        }
 
        String make_songurl = entity.getMake_songurl();
        if (make_songurl != null) {
            stmt.bindString(15, make_songurl);
        }
 
        String tran_songurl = entity.getTran_songurl();
        if (tran_songurl != null) {
            stmt.bindString(16, tran_songurl);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Only the id column is read, for looking up the key without building a bean; offset
        // shifts the read when this table's columns do not start at index 0 of the cursor row.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public MusicBean readEntity(Cursor cursor, int offset) {
        // Every column is checked with isNull first, so SQL NULL becomes a Java null instead of
        // whatever getInt, getLong or getShort would return for it; a row with NULL DURATION gives
        // a bean whose duration is null.
        MusicBean entity = new MusicBean( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // album
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // artist
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // url
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // fileurl
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // songurl
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // ispush
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // duration
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // size
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0, // selected
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // isfav
            cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0, // islocal
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // ensongurl
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // make_songurl
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15) // tran_songurl
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MusicBean entity, int offset) {
        // Fills an existing bean in place with the same mapping as the constructor call above,
        // including the id, so every field is overwritten, with null for NULL columns.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAlbum(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setArtist(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFileurl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSongurl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setIspush(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDuration(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setSize(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setSelected(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setIsfav(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setIslocal(cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0);
        entity.setEnsongurl(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setMake_songurl(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setTran_songurl(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
    }

    @Override
    protected final String updateKeyAfterInsert(MusicBean entity, long rowId) {
        // The key is the bean's own id, so the SQLite row id from the insert is ignored and
        // nothing on the bean changes.
        return entity.getId();
    }

    @Override
    public String getKey(MusicBean entity) {
        // Returns null for a null bean, and otherwise the id, which may itself be null for a bean
        // not yet given one.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MusicBean entity) {
        // Reads the id of the given bean directly, so the bean must not be null; a bean with a
        // null id reports no key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows greenDAO to update existing MusicBean rows by key.
        return true;
    }

}
