/*
 * Maps MusicHistory objects to the MUSIC_HISTORY table through AbstractDao, keyed by the mid
 * string rather than by a row id. Because the key comes from the entity itself, mid must be
 * non-null before binding, updateKeyAfterInsert simply returns it, and hasKey is not supported.
 * Binding and reading share the column order mid then seek.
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
 * DAO for table "MUSIC_HISTORY".
 */
public class MusicHistoryDao extends AbstractDao<MusicHistory, String> {

    public static final String TABLENAME = "MUSIC_HISTORY";

    /**
     * Properties of entity MusicHistory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The primary-key property, at ordinal 0; its value comes from the entity, not from
         * SQLite.
         */
        public final static Property Mid = new Property(0, String.class, "mid", true, "MID");
        public final static Property Seek = new Property(1, Integer.class, "seek", false, "SEEK");
    }


    public MusicHistoryDao(DaoConfig config) {
        super(config);
    }
    
    public MusicHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // MID is TEXT PRIMARY KEY NOT NULL, so a second row with the same mid conflicts with the
        // first one.
        db.execSQL("CREATE TABLE " + constraint + "\"MUSIC_HISTORY\" (" + //
                "\"MID\" TEXT PRIMARY KEY NOT NULL ," + // 0: mid
                "\"SEEK\" INTEGER);"); // 1: seek
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MUSIC_HISTORY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MusicHistory entity) {
        stmt.clearBindings();
 
        // Bound without a null check. Android's bindString rejects null with an
        // IllegalArgumentException, so mid must be set before any insert or update.
        stmt.bindString(1, entity.getMid());
 
        Integer seek = entity.getSeek();
        // A null seek is left unbound and, after clearBindings, is stored as NULL.
        if (seek != null) {
            stmt.bindLong(2, seek);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MusicHistory entity) {
        stmt.clearBindings();
 
        stmt.bindString(1, entity.getMid());
 
        Integer seek = entity.getSeek();
        if (seek != null) {
            stmt.bindLong(2, seek);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Read without a null check because the key column is NOT NULL.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MusicHistory readEntity(Cursor cursor, int offset) {
        // seek is checked with isNull, so a NULL column comes back as null rather than 0.
        MusicHistory entity = new MusicHistory( //
            cursor.getString(offset + 0), // mid
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1) // seek
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MusicHistory entity, int offset) {
        entity.setMid(cursor.getString(offset + 0));
        entity.setSeek(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(MusicHistory entity, long rowId) {
        // The rowId is ignored because the key is the entity's own mid string.
        return entity.getMid();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(MusicHistory entity) {
        if(entity != null) {
            return entity.getMid();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(MusicHistory entity) {
        // Throws for every entity, so code that needs the key must use getKey instead.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
