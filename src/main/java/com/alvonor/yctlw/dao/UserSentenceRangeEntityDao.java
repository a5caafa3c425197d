/*
 * Maps UserSentenceRangeEntity objects to rows of the SQLite table USER_SENTENCE_RANGE_ENTITY for
 * greenDAO, using the same ordinal layout for Properties, createTable, bindValues and readEntity.
 * The two boolean fields are stored as INTEGER 0 or 1 and turned back into booleans when rows are
 * read. The generated row id is written back to the entity after each insert.
 */
package com.alvonor.yctlw.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.alvonor.yctlw.entity.UserSentenceRangeEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "USER_SENTENCE_RANGE_ENTITY".
*/
public class UserSentenceRangeEntityDao extends AbstractDao<UserSentenceRangeEntity, Long> {

    public static final String TABLENAME = "USER_SENTENCE_RANGE_ENTITY";

    /**
     * Properties of entity UserSentenceRangeEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 6 give the column order used by createTable, the bind parameters (ordinal
         * plus 1) and the cursor reads (offset plus ordinal).
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MId = new Property(1, String.class, "mId", false, "M_ID");
        public final static Property TId = new Property(2, String.class, "tId", false, "T_ID");
        public final static Property WordNum = new Property(3, int.class, "wordNum", false, "WORD_NUM");
        /**
         * A boolean field that createTable stores in an INTEGER NOT NULL column.
         */
        public final static Property IsRight = new Property(4, boolean.class, "isRight", false, "IS_RIGHT");
        public final static Property IsStudy = new Property(5, boolean.class, "isStudy", false, "IS_STUDY");
        public final static Property UId = new Property(6, String.class, "uId", false, "U_ID");
    }


    public UserSentenceRangeEntityDao(DaoConfig config) {
        super(config);
    }
    
    public UserSentenceRangeEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // SQLite has no boolean type, so IS_RIGHT and IS_STUDY are INTEGER NOT NULL; U_ID is the
        // only nullable column after the two id strings.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_SENTENCE_RANGE_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"M_ID\" TEXT," + // 1: mId
                "\"T_ID\" TEXT," + // 2: tId
                "\"WORD_NUM\" INTEGER NOT NULL ," + // 3: wordNum
                "\"IS_RIGHT\" INTEGER NOT NULL ," + // 4: isRight
                "\"IS_STUDY\" INTEGER NOT NULL ," + // 5: isStudy
                "\"U_ID\" TEXT);"); // 6: uId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_SENTENCE_RANGE_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserSentenceRangeEntity entity) {
        // Clearing first means any skipped null string field is written as NULL, not a value left
        // from an earlier bind.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String mId = entity.getMId();
        if (mId != null) {
            stmt.bindString(2, mId);
        }
 
        String tId = entity.getTId();
        if (tId != null) {
            stmt.bindString(3, tId);
        }
        stmt.bindLong(4, entity.getWordNum());
        // true is written as 1 and false as 0.
        stmt.bindLong(5, entity.getIsRight() ? 1L: 0L);
        stmt.bindLong(6, entity.getIsStudy() ? 1L: 0L);
 
        String uId = entity.getUId();
        if (uId != null) {
            stmt.bindString(7, uId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserSentenceRangeEntity entity) {
        // Same binding as the DatabaseStatement overload, for the Android SQLiteStatement type; a
        // change to one must be repeated here.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String mId = entity.getMId();
        if (mId != null) {
            stmt.bindString(2, mId);
        }
 
        String tId = entity.getTId();
        if (tId != null) {
            stmt.bindString(3, tId);
        }
        stmt.bindLong(4, entity.getWordNum());
        stmt.bindLong(5, entity.getIsRight() ? 1L: 0L);
        stmt.bindLong(6, entity.getIsStudy() ? 1L: 0L);
 
        String uId = entity.getUId();
        if (uId != null) {
            stmt.bindString(7, uId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the _id column at offset plus 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UserSentenceRangeEntity readEntity(Cursor cursor, int offset) {
        // Any nonzero value in the boolean columns reads as true, so only 0 reads as false.
        UserSentenceRangeEntity entity = new UserSentenceRangeEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // mId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // tId
            cursor.getInt(offset + 3), // wordNum
            cursor.getShort(offset + 4) != 0, // isRight
            cursor.getShort(offset + 5) != 0, // isStudy
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // uId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserSentenceRangeEntity entity, int offset) {
        // Refills an existing entity in place with the same column mapping as the
        // constructor-based readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setWordNum(cursor.getInt(offset + 3));
        entity.setIsRight(cursor.getShort(offset + 4) != 0);
        entity.setIsStudy(cursor.getShort(offset + 5) != 0);
        entity.setUId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(UserSentenceRangeEntity entity, long rowId) {
        // Copies the new row id into the entity so later getKey and hasKey calls see it.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(UserSentenceRangeEntity entity) {
        // Returns null for a null entity and for one not yet inserted.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(UserSentenceRangeEntity entity) {
        // True once the entity has an id, from an insert or from a load.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update and refresh instances of this entity in place.
        return true;
    }
    
}
