/*
 * Maps ScoreEntity objects to rows of the SQLite table SCORE_ENTITY for greenDAO. Properties fixes
 * each field's ordinal and column name, createTable lays the columns out in that order, bindValues
 * writes a field to parameter ordinal plus 1, and readEntity reads it from cursor column offset
 * plus ordinal. Any column change has to be made in all four places, and in both bindValues
 * overloads, or reads and writes go out of step. After an insert, updateKeyAfterInsert copies the
 * row id into the entity, so getKey and hasKey then see it.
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
 * DAO for table "SCORE_ENTITY".
*/
public class ScoreEntityDao extends AbstractDao<ScoreEntity, Long> {

    public static final String TABLENAME = "SCORE_ENTITY";

    /**
     * Properties of entity ScoreEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag set; the ordinals 0 to 11 double as column positions
         * in createTable and readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property CId = new Property(1, String.class, "cId", false, "C_ID");
        public final static Property MId = new Property(2, String.class, "mId", false, "M_ID");
        public final static Property PId = new Property(3, String.class, "pId", false, "P_ID");
        public final static Property QId = new Property(4, String.class, "qId", false, "Q_ID");
        public final static Property LId = new Property(5, String.class, "lId", false, "L_ID");
        public final static Property TId = new Property(6, String.class, "tId", false, "T_ID");
        public final static Property SType = new Property(7, int.class, "sType", false, "S_TYPE");
        public final static Property TitleOrder = new Property(8, int.class, "titleOrder", false, "TITLE_ORDER");
        public final static Property Score = new Property(9, double.class, "score", false, "SCORE");
        public final static Property UserId = new Property(10, String.class, "userId", false, "USER_ID");
        /**
         * ScoreDaoHelper filters on this column to tell the two kinds of score row apart.
         */
        public final static Property AddType = new Property(11, int.class, "addType", false, "ADD_TYPE");
    }


    public ScoreEntityDao(DaoConfig config) {
        super(config);
    }
    
    public ScoreEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement succeeds even when the table already exists; with
        // false it fails in that case.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"SCORE_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"C_ID\" TEXT," + // 1: cId
                "\"M_ID\" TEXT," + // 2: mId
                "\"P_ID\" TEXT," + // 3: pId
                "\"Q_ID\" TEXT," + // 4: qId
                "\"L_ID\" TEXT," + // 5: lId
                "\"T_ID\" TEXT," + // 6: tId
                "\"S_TYPE\" INTEGER NOT NULL ," + // 7: sType
                "\"TITLE_ORDER\" INTEGER NOT NULL ," + // 8: titleOrder
                "\"SCORE\" REAL NOT NULL ," + // 9: score
                "\"USER_ID\" TEXT," + // 10: userId
                "\"ADD_TYPE\" INTEGER NOT NULL );"); // 11: addType
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SCORE_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ScoreEntity entity) {
        // Resets every parameter to NULL, so a field skipped below because it is null is written
        // as NULL instead of keeping a value bound earlier on the same statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so SQLite assigns the next autoincrement key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String cId = entity.getCId();
        if (cId != null) {
            stmt.bindString(2, cId);
        }
 
        String mId = entity.getMId();
        if (mId != null) {
            stmt.bindString(3, mId);
        }
 
        String pId = entity.getPId();
        if (pId != null) {
            stmt.bindString(4, pId);
        }
 
        String qId = entity.getQId();
        if (qId != null) {
            stmt.bindString(5, qId);
        }
 
        String lId = entity.getLId();
        if (lId != null) {
            stmt.bindString(6, lId);
        }
 
        String tId = entity.getTId();
        if (tId != null) {
            stmt.bindString(7, tId);
        }
        // Primitive fields are bound with no null check, matching their NOT NULL columns.
        stmt.bindLong(8, entity.getSType());
        stmt.bindLong(9, entity.getTitleOrder());
        stmt.bindDouble(10, entity.getScore());
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(11, userId);
        }
        stmt.bindLong(12, entity.getAddType());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ScoreEntity entity) {
        // Same binding as the DatabaseStatement overload, written against the Android
        // SQLiteStatement type.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String cId = entity.getCId();
        if (cId != null) {
            stmt.bindString(2, cId);
        }
 
        String mId = entity.getMId();
        if (mId != null) {
            stmt.bindString(3, mId);
        }
 
        String pId = entity.getPId();
        if (pId != null) {
            stmt.bindString(4, pId);
        }
 
        String qId = entity.getQId();
        if (qId != null) {
            stmt.bindString(5, qId);
        }
 
        String lId = entity.getLId();
        if (lId != null) {
            stmt.bindString(6, lId);
        }
 
        String tId = entity.getTId();
        if (tId != null) {
            stmt.bindString(7, tId);
        }
        stmt.bindLong(8, entity.getSType());
        stmt.bindLong(9, entity.getTitleOrder());
        stmt.bindDouble(10, entity.getScore());
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(11, userId);
        }
        stmt.bindLong(12, entity.getAddType());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column offset plus 0, the _id column.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ScoreEntity readEntity(Cursor cursor, int offset) {
        // Only the nullable columns are checked with isNull; the NOT NULL int and double columns
        // are read directly.
        ScoreEntity entity = new ScoreEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // cId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // mId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // pId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // qId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // lId
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // tId
            cursor.getInt(offset + 7), // sType
            cursor.getInt(offset + 8), // titleOrder
            cursor.getDouble(offset + 9), // score
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // userId
            cursor.getInt(offset + 11) // addType
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ScoreEntity entity, int offset) {
        // Refills an existing entity in place with the same column order as the constructor-based
        // readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setQId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSType(cursor.getInt(offset + 7));
        entity.setTitleOrder(cursor.getInt(offset + 8));
        entity.setScore(cursor.getDouble(offset + 9));
        entity.setUserId(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setAddType(cursor.getInt(offset + 11));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(ScoreEntity entity, long rowId) {
        // Stores the SQLite row id in the entity; an insert that gets row id 42 leaves getId()
        // returning 42, so hasKey becomes true.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ScoreEntity entity) {
        // Returns null for a null entity as well as for one that has not been inserted yet.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ScoreEntity entity) {
        // True once the entity has been inserted or loaded from the table.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells greenDAO it may update and refresh instances of this entity in
        // place.
        return true;
    }
    
}
