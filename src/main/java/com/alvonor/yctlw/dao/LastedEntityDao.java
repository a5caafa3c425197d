/*
 * Stores LastedEntity objects in a two-column SQLite table through greenDAO, keyed by a Long that
 * SQLite generates. When an entity with a null id is inserted, bindValues leaves the _id parameter
 * unbound, SQLite assigns the next autoincrement value, and updateKeyAfterInsert copies that row
 * id back onto the entity. Later updates and deletes through getKey then find the same row.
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
 * DAO for table "LASTED_ENTITY".
 */
public class LastedEntityDao extends AbstractDao<LastedEntity, Long> {

    public static final String TABLENAME = "LASTED_ENTITY";

    /**
     * Properties of entity LastedEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Mapped to the column "_id" rather than "ID"; its ordinal 0 matches bind position 1 and
         * cursor offset 0.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Mid = new Property(1, String.class, "mid", false, "MID");
    }

    public LastedEntityDao(DaoConfig config) {
        super(config);
    }

    public LastedEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite hand out ids larger than any used before, even after rows are
        // deleted, so ids rise in insert order.
        db.execSQL("CREATE TABLE " + constraint + "\"LASTED_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MID\" TEXT);"); // 1: mid
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LASTED_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LastedEntity entity) {
        // Clearing first matters here: with a null id nothing is bound at position 1, which leaves
        // it NULL so SQLite generates the key. A stale id from the previous entity would instead
        // reuse that row's key.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String mid = entity.getMid();
        if (mid != null) {
            stmt.bindString(2, mid);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LastedEntity entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String mid = entity.getMid();
        if (mid != null) {
            stmt.bindString(2, mid);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public LastedEntity readEntity(Cursor cursor, int offset) {
        LastedEntity entity = new LastedEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // mid
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, LastedEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected final Long updateKeyAfterInsert(LastedEntity entity, long rowId) {
        // Example: inserting new LastedEntity(null, "m") into an empty table yields rowId 1, which
        // is stored as the entity's id and returned as its key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(LastedEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LastedEntity entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
