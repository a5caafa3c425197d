/*
 * Maps UserWordEntity objects to the USER_WORD_ENTITY table, whose integer _id key is assigned by
 * SQLite. bindValues copies the four fields into statement parameters 1 to 4, and readEntity reads
 * cursor columns offset to offset + 3 back. After an insert, updateKeyAfterInsert stores the new
 * row id on the entity. Property ordinals, column order, bind indices and cursor offsets all
 * follow the same order and must change together.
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
 * DAO for table "USER_WORD_ENTITY".
 */
public class UserWordEntityDao extends AbstractDao<UserWordEntity, Long> {

    public static final String TABLENAME = "USER_WORD_ENTITY";

    /**
     * Properties of entity UserWordEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Id maps to the column named _id rather than ID, and it is the only primary-key property.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property WordName = new Property(1, String.class, "wordName", false, "WORD_NAME");
        public final static Property MId = new Property(2, String.class, "mId", false, "M_ID");
        public final static Property UId = new Property(3, String.class, "uId", false, "U_ID");
    }

    public UserWordEntityDao(DaoConfig config) {
        super(config);
    }

    public UserWordEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY AUTOINCREMENT, so an insert with a NULL id gets a new row id,
        // and ids of deleted rows are not handed out again.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_WORD_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"WORD_NAME\" TEXT," + // 1: wordName
                "\"M_ID\" TEXT," + // 2: mId
                "\"U_ID\" TEXT);"); // 3: uId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_WORD_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserWordEntity entity) {
        // Clears earlier bindings so that null fields skipped below end up as NULL rather than the
        // previous entity's values.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 as NULL so SQLite picks the key; an id that is already set
        // is inserted as given.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String wordName = entity.getWordName();
        if (wordName != null) {
            stmt.bindString(2, wordName);
        }
 
        String mId = entity.getMId();
        if (mId != null) {
            stmt.bindString(3, mId);
        }
 
        String uId = entity.getUId();
        if (uId != null) {
            stmt.bindString(4, uId);
        }
    }

    /**
     * Mirrors the DatabaseStatement overload for Android's SQLiteStatement, so both must keep the
     * same indices.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, UserWordEntity entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String wordName = entity.getWordName();
        if (wordName != null) {
            stmt.bindString(2, wordName);
        }
 
        String mId = entity.getMId();
        if (mId != null) {
            stmt.bindString(3, mId);
        }
 
        String uId = entity.getUId();
        if (uId != null) {
            stmt.bindString(4, uId);
        }
    }

    /**
     * Reads the _id at offset + 0 and returns null when it is NULL.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Builds the entity in one constructor call, passing columns offset to offset + 3 in the
     * constructor's parameter order.
     */
    @Override
    public UserWordEntity readEntity(Cursor cursor, int offset) {
        UserWordEntity entity = new UserWordEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // wordName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // mId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // uId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, UserWordEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setWordName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    /**
     * Writes the new row id into the entity and returns it as the key. For example, an entity
     * inserted with a null id that receives rowId 12 then reports getId() == 12.
     */
    @Override
    protected final Long updateKeyAfterInsert(UserWordEntity entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(UserWordEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * A null id means the entity has not yet been inserted or given a key.
     */
    @Override
    public boolean hasKey(UserWordEntity entity) {
        return entity.getId() != null;
    }

    /**
     * Returning true lets AbstractDao write into existing entities, which updateKeyAfterInsert and
     * the setter-based readEntity need.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
