/*
 * Maps UserWordRangeEntity objects from the entity package to the USER_WORD_RANGE_ENTITY table,
 * keyed by an autoincrement integer _id. Besides its string fields, the table stores two booleans,
 * isRight and isStudy, as NOT NULL INTEGER columns holding 1 or 0. bindValues writes the eight
 * fields to parameters 1 to 8, both readEntity methods read columns offset to offset + 7, and
 * updateKeyAfterInsert copies the new row id back into the entity. The Properties ordinals, column
 * order, bind indices and cursor offsets must change together.
 */
package com.alvonor.yctlw.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.alvonor.yctlw.entity.UserWordRangeEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "USER_WORD_RANGE_ENTITY".
 */
public class UserWordRangeEntityDao extends AbstractDao<UserWordRangeEntity, Long> {

    public static final String TABLENAME = "USER_WORD_RANGE_ENTITY";

    /**
     * Properties of entity UserWordRangeEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Id maps to the _id column and is the only primary-key property.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property WordName = new Property(1, String.class, "wordName", false, "WORD_NAME");
        public final static Property MId = new Property(2, String.class, "mId", false, "M_ID");
        /**
         * IsRight and IsStudy are primitive booleans, so their columns are NOT NULL and they are
         * always written.
         */
        public final static Property IsRight = new Property(3, boolean.class, "isRight", false, "IS_RIGHT");
        public final static Property Frequency = new Property(4, String.class, "frequency", false, "FREQUENCY");
        public final static Property IsStudy = new Property(5, boolean.class, "isStudy", false, "IS_STUDY");
        public final static Property UId = new Property(6, String.class, "uId", false, "U_ID");
        public final static Property WordEn = new Property(7, String.class, "wordEn", false, "WORD_EN");
    }

    public UserWordRangeEntityDao(DaoConfig config) {
        super(config);
    }

    public UserWordRangeEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The boolean fields are stored as INTEGER, and _id AUTOINCREMENT assigns a new key
        // whenever an insert leaves it NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_WORD_RANGE_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"WORD_NAME\" TEXT," + // 1: wordName
                "\"M_ID\" TEXT," + // 2: mId
                "\"IS_RIGHT\" INTEGER NOT NULL ," + // 3: isRight
                "\"FREQUENCY\" TEXT," + // 4: frequency
                "\"IS_STUDY\" INTEGER NOT NULL ," + // 5: isStudy
                "\"U_ID\" TEXT," + // 6: uId
                "\"WORD_EN\" TEXT);"); // 7: wordEn
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_WORD_RANGE_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserWordRangeEntity entity) {
        // Cleared first so that null fields skipped below are bound as NULL instead of stale
        // values from the previous entity.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 as NULL so SQLite assigns the key; an id that is set is
        // inserted as given.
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
        // true is stored as 1 and false as 0, and it is always bound because the column is NOT
        // NULL; isStudy at parameter 6 follows the same rule.
        stmt.bindLong(4, entity.getIsRight() ? 1L: 0L);
 
        String frequency = entity.getFrequency();
        if (frequency != null) {
            stmt.bindString(5, frequency);
        }
        stmt.bindLong(6, entity.getIsStudy() ? 1L: 0L);
 
        String uId = entity.getUId();
        if (uId != null) {
            stmt.bindString(7, uId);
        }
 
        String wordEn = entity.getWordEn();
        if (wordEn != null) {
            stmt.bindString(8, wordEn);
        }
    }

    /**
     * Mirrors the DatabaseStatement overload for Android's SQLiteStatement; both must bind the
     * same indices and the same 1/0 encoding.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, UserWordRangeEntity entity) {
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
        stmt.bindLong(4, entity.getIsRight() ? 1L: 0L);
 
        String frequency = entity.getFrequency();
        if (frequency != null) {
            stmt.bindString(5, frequency);
        }
        stmt.bindLong(6, entity.getIsStudy() ? 1L: 0L);
 
        String uId = entity.getUId();
        if (uId != null) {
            stmt.bindString(7, uId);
        }
 
        String wordEn = entity.getWordEn();
        if (wordEn != null) {
            stmt.bindString(8, wordEn);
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
     * Passes the eight columns to the all-argument constructor in column order. The booleans come
     * back true for any nonzero stored value, so a 2 written to IS_RIGHT by other SQL would also
     * read as true.
     */
    @Override
    public UserWordRangeEntity readEntity(Cursor cursor, int offset) {
        UserWordRangeEntity entity = new UserWordRangeEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // wordName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // mId
            cursor.getShort(offset + 3) != 0, // isRight
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // frequency
            cursor.getShort(offset + 5) != 0, // isStudy
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // uId
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // wordEn
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, UserWordRangeEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setWordName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // Uses the same boolean decoding as the constructor path, where any nonzero value is true,
        // so both readEntity methods agree.
        entity.setIsRight(cursor.getShort(offset + 3) != 0);
        entity.setFrequency(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIsStudy(cursor.getShort(offset + 5) != 0);
        entity.setUId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setWordEn(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    }

    /**
     * Stores the row id assigned by SQLite on the entity so later updates and deletes can find the
     * row. For example, inserting with a null id and getting rowId 5 leaves getId() at 5.
     */
    @Override
    protected final Long updateKeyAfterInsert(UserWordRangeEntity entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(UserWordRangeEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * True once an id is set, either by the caller or after an insert; the entity itself must not
     * be null.
     */
    @Override
    public boolean hasKey(UserWordRangeEntity entity) {
        return entity.getId() != null;
    }

    /**
     * Returning true lets updateKeyAfterInsert and the setter-based readEntity write into existing
     * entities.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
