/*
 * Maps DownloadEntity onto DOWNLOAD_ENTITY, with eight columns. The primary key is MUSIC_ID, which
 * is the second column, not the first. So readKey reads offset+1, and getKey, hasKey and
 * updateKeyAfterInsert all work from music_id and ignore SQLite's row id. Nullable boxed fields
 * become NULL by leaving their parameter unbound after clearBindings.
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
 * DAO for table "DOWNLOAD_ENTITY".
 */
public class DownloadEntityDao extends AbstractDao<DownloadEntity, String> {

    public static final String TABLENAME = "DOWNLOAD_ENTITY";

    /**
     * Properties of entity DownloadEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * UID comes first but is not the key and may be NULL.
         */
        public final static Property Uid = new Property(0, String.class, "uid", false, "UID");
        /**
         * The true flag marks this text column as the key, so the table holds one row per
         * music_id.
         */
        public final static Property Music_id = new Property(1, String.class, "music_id", true, "MUSIC_ID");
        public final static Property State = new Property(2, String.class, "state", false, "STATE");
        /**
         * A boxed Long, stored as INTEGER, so a missing size can stay null.
         */
        public final static Property Size = new Property(3, Long.class, "size", false, "SIZE");
        /**
         * Stored as REAL, which SQLite keeps as a double. On reading, getFloat narrows it back to
         * a float.
         */
        public final static Property Progress = new Property(4, Float.class, "progress", false, "PROGRESS");
        public final static Property Md5_name = new Property(5, String.class, "md5_name", false, "MD5_NAME");
        public final static Property Fileurl = new Property(6, String.class, "fileurl", false, "FILEURL");
        public final static Property Lrc_update = new Property(7, String.class, "lrc_update", false, "LRC_UPDATE");
    }

    public DownloadEntityDao(DaoConfig config) {
        super(config);
    }

    public DownloadEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns must be created in ordinal order, because the binding and reading code use fixed
        // positions.
        db.execSQL("CREATE TABLE " + constraint + "\"DOWNLOAD_ENTITY\" (" + //
                "\"UID\" TEXT," + // 0: uid
                "\"MUSIC_ID\" TEXT PRIMARY KEY NOT NULL ," + // 1: music_id
                "\"STATE\" TEXT," + // 2: state
                "\"SIZE\" INTEGER," + // 3: size
                "\"PROGRESS\" REAL," + // 4: progress
                "\"MD5_NAME\" TEXT," + // 5: md5_name
                "\"FILEURL\" TEXT," + // 6: fileurl
                "\"LRC_UPDATE\" TEXT);"); // 7: lrc_update
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOWNLOAD_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DownloadEntity entity) {
        // Clearing first makes every null field below come out as NULL, not as the previous
        // entity's value.
        stmt.clearBindings();
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(1, uid);
        }
 
        String music_id = entity.getMusic_id();
        if (music_id != null) {
            // The parameter index is always ordinal + 1, so music_id, at ordinal 1, binds at index
            // 2.
            stmt.bindString(2, music_id);
        }
 
        String state = entity.getState();
        if (state != null) {
            stmt.bindString(3, state);
        }
 
        Long size = entity.getSize();
        if (size != null) {
            // bindLong unboxes size; the null check above prevents a NullPointerException.
            stmt.bindLong(4, size);
        }
 
        Float progress = entity.getProgress();
        if (progress != null) {
            // The float is widened to a double for binding. For example, 0.5f is stored as exactly
            // 0.5.
            stmt.bindDouble(5, progress);
        }
 
        String md5_name = entity.getMd5_name();
        if (md5_name != null) {
            stmt.bindString(6, md5_name);
        }
 
        String fileurl = entity.getFileurl();
        if (fileurl != null) {
            stmt.bindString(7, fileurl);
        }
 
        String lrc_update = entity.getLrc_update();
        if (lrc_update != null) {
            // Index 8 is the last column, at ordinal 7.
            stmt.bindString(8, lrc_update);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DownloadEntity entity) {
        // Mirrors the DatabaseStatement binding exactly; any column change must be made in both.
        stmt.clearBindings();
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(1, uid);
        }
 
        String music_id = entity.getMusic_id();
        if (music_id != null) {
            stmt.bindString(2, music_id);
        }
 
        String state = entity.getState();
        if (state != null) {
            stmt.bindString(3, state);
        }
 
        Long size = entity.getSize();
        if (size != null) {
            stmt.bindLong(4, size);
        }
 
        Float progress = entity.getProgress();
        if (progress != null) {
            stmt.bindDouble(5, progress);
        }
 
        String md5_name = entity.getMd5_name();
        if (md5_name != null) {
            stmt.bindString(6, md5_name);
        }
 
        String fileurl = entity.getFileurl();
        if (fileurl != null) {
            stmt.bindString(7, fileurl);
        }
 
        String lrc_update = entity.getLrc_update();
        if (lrc_update != null) {
            stmt.bindString(8, lrc_update);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the second column, so with an offset of 3 it is read from cursor column 4.
        return cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
    }

    @Override
    public DownloadEntity readEntity(Cursor cursor, int offset) {
        // Argument order must follow the column order, from uid through lrc_update.
        DownloadEntity entity = new DownloadEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // uid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // music_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // state
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // size
            cursor.isNull(offset + 4) ? null : cursor.getFloat(offset + 4), // progress
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // md5_name
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // fileurl
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // lrc_update
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DownloadEntity entity, int offset) {
        // Refills an existing entity in place, with the same offsets as the constructor path.
        entity.setUid(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setMusic_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setState(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSize(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setProgress(cursor.isNull(offset + 4) ? null : cursor.getFloat(offset + 4));
        entity.setMd5_name(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setFileurl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setLrc_update(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    }

    @Override
    protected final String updateKeyAfterInsert(DownloadEntity entity, long rowId) {
        // rowId is ignored, because the key is the music_id that the caller set before insert.
        return entity.getMusic_id();
    }

    @Override
    public String getKey(DownloadEntity entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getMusic_id();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DownloadEntity entity) {
        // Without a music_id, the entity cannot be found by key for an update or delete.
        return entity.getMusic_id() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows updates to rows found by music_id.
        return true;
    }

}
