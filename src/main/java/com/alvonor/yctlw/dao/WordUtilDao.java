/*
 * Maps WordUtil objects to the SQLite table WORD_UTIL through greenDAO, with five columns keyed by
 * the text column WORD_NAME. createTable and dropTable issue the DDL, and the two bindValues
 * overloads write an entity into statement parameters 1 to 5 for inserts and updates. readKey and
 * both readEntity methods read a row back from a cursor in the same column order. The column order
 * in Properties, in CREATE TABLE, in the bind indices and in the cursor offsets must stay
 * identical, because each of these relies on position alone.
 */
package com.alvonor.yctlw.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.alvonor.yctlw.utils.WordUtil;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "WORD_UTIL".
 * Same columns as NEW_WORD, in a table of its own.
 */
public class WordUtilDao extends AbstractDao<WordUtil, String> {

    /**
     * createTable and dropTable spell the table name out in their SQL instead of using this
     * constant, so renaming the table means changing all three places.
     */
    public static final String TABLENAME = "WORD_UTIL";

    /**
     * Properties of entity WordUtil.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal that the cursor offsets use (0 to 4), and true
         * marks WordName as the primary key.
         */
        public final static Property WordName = new Property(0, String.class, "wordName", true, "WORD_NAME");
        public final static Property WordPhonogram = new Property(1, String.class, "wordPhonogram", false, "WORD_PHONOGRAM");
        public final static Property WordTranslate = new Property(2, String.class, "wordTranslate", false, "WORD_TRANSLATE");
        public final static Property MId = new Property(3, String.class, "mId", false, "M_ID");
        /**
         * Ismp3 is a primitive int, so its column is declared NOT NULL and is always bound, unlike
         * the four text columns.
         */
        public final static Property Ismp3 = new Property(4, int.class, "ismp3", false, "ISMP3");
    }

    public WordUtilDao(DaoConfig config) {
        super(config);
    }

    public WordUtilDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true this yields CREATE TABLE IF NOT EXISTS "WORD_UTIL" (...), so
        // calling it on an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"WORD_UTIL\" (" + //
                "\"WORD_NAME\" TEXT PRIMARY KEY NOT NULL ," + // 0: wordName
                "\"WORD_PHONOGRAM\" TEXT," + // 1: wordPhonogram
                "\"WORD_TRANSLATE\" TEXT," + // 2: wordTranslate
                "\"M_ID\" TEXT," + // 3: mId
                "\"ISMP3\" INTEGER NOT NULL );"); // 4: ismp3
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WORD_UTIL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, WordUtil entity) {
        // Bindings are cleared first because a null field is skipped, not bound. Without this
        // step, a reused statement would keep the previous entity's value at that index instead of
        // writing NULL.
        stmt.clearBindings();
 
        // A null wordName leaves parameter 1 as NULL, which the NOT NULL primary key column
        // rejects.
        String wordName = entity.getWordName();
        if (wordName != null) {
            stmt.bindString(1, wordName);
        }
 
        String wordPhonogram = entity.getWordPhonogram();
        if (wordPhonogram != null) {
            stmt.bindString(2, wordPhonogram);
        }
 
        String wordTranslate = entity.getWordTranslate();
        if (wordTranslate != null) {
            stmt.bindString(3, wordTranslate);
        }
 
        String mId = entity.getMId();
        if (mId != null) {
            stmt.bindString(4, mId);
        }
        // ismp3 is bound without a null check because an int cannot be null.
        stmt.bindLong(5, entity.getIsmp3());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, WordUtil entity) {
        // Mirrors the DatabaseStatement overload for the platform SQLiteStatement, so any change
        // to the columns must be made in both.
        stmt.clearBindings();
 
        String wordName = entity.getWordName();
        if (wordName != null) {
            stmt.bindString(1, wordName);
        }
 
        String wordPhonogram = entity.getWordPhonogram();
        if (wordPhonogram != null) {
            stmt.bindString(2, wordPhonogram);
        }
 
        String wordTranslate = entity.getWordTranslate();
        if (wordTranslate != null) {
            stmt.bindString(3, wordTranslate);
        }
 
        String mId = entity.getMId();
        if (mId != null) {
            stmt.bindString(4, mId);
        }
        stmt.bindLong(5, entity.getIsmp3());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns. The offset lets the row be read when
        // these columns start partway through a wider cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public WordUtil readEntity(Cursor cursor, int offset) {
        // The constructor arguments follow column order; text columns map SQL NULL to null.
        WordUtil entity = new WordUtil( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // wordName
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // wordPhonogram
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // wordTranslate
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // mId
            cursor.getInt(offset + 4) // ismp3
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, WordUtil entity, int offset) {
        // Fills an existing instance in place from the cursor instead of creating a new object,
        // using the same offsets as the constructor path.
        entity.setWordName(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setWordPhonogram(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setWordTranslate(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // getInt is called without an isNull check because the ISMP3 column is NOT NULL.
        entity.setIsmp3(cursor.getInt(offset + 4));
    }

    @Override
    protected final String updateKeyAfterInsert(WordUtil entity, long rowId) {
        // The key is the caller-supplied wordName, so the SQLite rowId is ignored.
        return entity.getWordName();
    }

    @Override
    public String getKey(WordUtil entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getWordName();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(WordUtil entity) {
        // An entity whose wordName is null counts as having no key.
        return entity.getWordName() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells greenDAO that loaded WordUtil instances may be updated and
        // refreshed in place.
        return true;
    }

}
