/*
 * Maps DownloadDBEntity onto DOWNLOAD_DBENTITY, keyed by an autoincrement _id column, with
 * MUSIC_ID and STATE stored as text. When id is null, an insert leaves the key to SQLite and then
 * writes the new row id back into the entity. Reads rebuild entities from three cursor columns
 * starting at the given offset.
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
 * DAO for table "DOWNLOAD_DBENTITY".
 */
public class DownloadDao extends AbstractDao<DownloadDBEntity, Long> {

    public static final String TABLENAME = "DOWNLOAD_DBENTITY";

    /**
     * Properties of entity DownloadDBEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The column is named _id, which Android's CursorAdapter requires for row ids.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Music_id = new Property(1, String.class, "music_id", false, "MUSIC_ID");
        public final static Property State = new Property(2, String.class, "state", false, "STATE");
    }

    public DownloadDao(DaoConfig config) {
        super(config);
    }

    public DownloadDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With AUTOINCREMENT, SQLite never reuses the id of a deleted row.
        db.execSQL("CREATE TABLE " + constraint + "\"DOWNLOAD_DBENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MUSIC_ID\" TEXT," + // 1: music_id
                "\"STATE\" TEXT);"); // 2: state
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOWNLOAD_DBENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DownloadDBEntity entity) {
        // An id left unbound after clearing is NULL, so SQLite assigns the next row id.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // bindLong takes a primitive long, so the Long is unboxed; the null check above keeps
            // that from throwing.
            stmt.bindLong(1, id);
        }
 
        String music_id = entity.getMusic_id();
        if (music_id != null) {
            stmt.bindString(2, music_id);
        }
 
        String state = entity.getState();
        if (state != null) {
            stmt.bindString(3, state);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DownloadDBEntity entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String music_id = entity.getMusic_id();
        if (music_id != null) {
            stmt.bindString(2, music_id);
        }
 
        String state = entity.getState();
        if (state != null) {
            stmt.bindString(3, state);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null when the key column is NULL instead of reading it as 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DownloadDBEntity readEntity(Cursor cursor, int offset) {
        // Argument order (id, music_id, state) must match the column order in createTable.
        DownloadDBEntity entity = new DownloadDBEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // music_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // state
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DownloadDBEntity entity, int offset) {
        // Refills a given entity in place, using the same column offsets as the constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMusic_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setState(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(DownloadDBEntity entity, long rowId) {
        // Writes the generated id back. The first insert into an empty table returns 1, so the
        // entity's id becomes 1 and later updates or deletes target that row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DownloadDBEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DownloadDBEntity entity) {
        // An entity with no id is treated as unsaved.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows updates to rows that already have an id.
        return true;
    }

}
