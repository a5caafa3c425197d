/*
 * Stores WordUtil objects in the NEW_WORD table, keyed by the word text itself. The column order
 * is wordName, wordPhonogram, wordTranslate, mId, ismp3. createTable, both bindValues methods
 * (positions 1 to 5) and both readEntity methods (offset+0 to offset+4) all follow it. Because the
 * word is the primary key, the table holds one row per word, with one mId, even if the word
 * appears under several values of mId.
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
 * DAO for table "NEW_WORD".
 */
public class NewWordDao extends AbstractDao<WordUtil, String> {

    /**
     * Must match the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "NEW_WORD";

    /**
     * Properties of entity WordUtil.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The primary key at ordinal 0, so the word text must be unique and non-null.
         */
        public final static Property WordName = new Property(0, String.class, "wordName", true, "WORD_NAME");
        public final static Property WordPhonogram = new Property(1, String.class, "wordPhonogram", false, "WORD_PHONOGRAM");
        public final static Property WordTranslate = new Property(2, String.class, "wordTranslate", false, "WORD_TRANSLATE");
        public final static Property MId = new Property(3, String.class, "mId", false, "M_ID");
        /**
         * Ismp3 is a boxed Integer, so unlike a primitive column it can be null in both the entity
         * and the table.
         */
        public final static Property Ismp3 = new Property(4, Integer.class, "ismp3", false, "ISMP3");
    }


    public NewWordDao(DaoConfig config) {
        super(config);
    }
    
    public NewWordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only WORD_NAME is NOT NULL; the other four columns accept NULL, which is why they are
        // null-checked when bound and when read.
        db.execSQL("CREATE TABLE " + constraint + "\"NEW_WORD\" (" + //
                "\"WORD_NAME\" TEXT PRIMARY KEY NOT NULL ," + // 0: wordName
                "\"WORD_PHONOGRAM\" TEXT," + // 1: wordPhonogram
                "\"WORD_TRANSLATE\" TEXT," + // 2: wordTranslate
                "\"M_ID\" TEXT," + // 3: mId
                "\"ISMP3\" INTEGER);"); // 4: ismp3
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NEW_WORD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, WordUtil entity) {
        // Bindings are cleared first so that the nullable fields skipped below become NULL,
        // instead of keeping values left over from the previous word.
        stmt.clearBindings();
 
        // Bound without a null check. Android's bindString throws an IllegalArgumentException on
        // null, so wordName must be set before saving.
        stmt.bindString(1, entity.getWordName());
 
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
 
        Integer ismp3 = entity.getIsmp3();
        // A null ismp3 is left unbound and stored as NULL, keeping it distinct from 0.
        if (ismp3 != null) {
            stmt.bindLong(5, ismp3);
        }
    }

    /**
     * Mirrors the DatabaseStatement overload for Android's SQLiteStatement; both overloads need
     * the same edit when a column changes.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, WordUtil entity) {
        stmt.clearBindings();
 
        stmt.bindString(1, entity.getWordName());
 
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
 
        Integer ismp3 = entity.getIsmp3();
        if (ismp3 != null) {
            stmt.bindLong(5, ismp3);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key column is NOT NULL, so it is read directly. offset marks where this entity's
        // columns start in the cursor.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public WordUtil readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow column order. Every column except wordName is checked with
        // isNull, so NULL values come back as null rather than as 0 or an empty value.
        WordUtil entity = new WordUtil( //
            cursor.getString(offset + 0), // wordName
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // wordPhonogram
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // wordTranslate
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // mId
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4) // ismp3
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, WordUtil entity, int offset) {
        // Refreshes an existing WordUtil in place with the same mapping as the two-argument
        // readEntity.
        entity.setWordName(cursor.getString(offset + 0));
        entity.setWordPhonogram(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setWordTranslate(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIsmp3(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(WordUtil entity, long rowId) {
        // The rowId is ignored because the key is the word text the entity already carries.
        return entity.getWordName();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(WordUtil entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getWordName();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(WordUtil entity) {
        // Throws for every entity, so callers must use getKey to obtain the word key.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // WordUtil has setters for every column, which the three-argument readEntity relies on.
        return true;
    }
    
}
