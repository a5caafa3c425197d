/*
 * Maps GroupExamBean objects to rows of the GROUP_EXAM_BEAN table through greenDAO's AbstractDao,
 * keyed by an autoincrement Long id. The column order 0 to 6 in Properties is shared by
 * createTable, both bindValues methods and both readEntity methods. Binding uses position index+1
 * because SQL statement parameters start at 1, while cursor reads use offset+index. After an
 * insert, updateKeyAfterInsert writes the row id SQLite assigned back into the entity, so hasKey
 * then reports true and later updates or deletes can find the row.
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
 * DAO for table "GROUP_EXAM_BEAN".
 */
public class GroupExamBeanDao extends AbstractDao<GroupExamBean, Long> {

    /**
     * Must match the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "GROUP_EXAM_BEAN";

    /**
     * Properties of entity GroupExamBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The only property marked as primary key (fourth argument true), stored in the "_id"
         * column. Its ordinal 0 matches cursor offset+0 and bind position 1 below.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PId = new Property(1, String.class, "pId", false, "P_ID");
        public final static Property QId = new Property(2, String.class, "qId", false, "Q_ID");
        public final static Property LId = new Property(3, String.class, "lId", false, "L_ID");
        public final static Property MId = new Property(4, String.class, "mId", false, "M_ID");
        public final static Property TId = new Property(5, String.class, "tId", false, "T_ID");
        /**
         * A primitive int, so unlike the String columns it can never be null; its column is
         * declared NOT NULL to match.
         */
        public final static Property TPosition = new Property(6, int.class, "tPosition", false, "T_POSITION");
    }


    public GroupExamBeanDao(DaoConfig config) {
        super(config);
    }
    
    public GroupExamBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, creating a table that already exists does nothing instead of
        // failing with an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must stay in step with the Properties ordinals and with the bind
        // positions and cursor offsets used below.
        db.execSQL("CREATE TABLE " + constraint + "\"GROUP_EXAM_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"P_ID\" TEXT," + // 1: pId
                "\"Q_ID\" TEXT," + // 2: qId
                "\"L_ID\" TEXT," + // 3: lId
                "\"M_ID\" TEXT," + // 4: mId
                "\"T_ID\" TEXT," + // 5: tId
                "\"T_POSITION\" INTEGER NOT NULL );"); // 6: tPosition
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping a table that is not there succeeds quietly.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GROUP_EXAM_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GroupExamBean entity) {
        // Bindings are cleared first because null fields are skipped below rather than bound.
        // Clearing makes each skipped parameter NULL instead of keeping a value left over from the
        // previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id stays unbound, so the INTEGER PRIMARY KEY AUTOINCREMENT column receives NULL
        // and SQLite picks the next id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String pId = entity.getPId();
        if (pId != null) {
            stmt.bindString(2, pId);
        }
 
        String qId = entity.getQId();
        if (qId != null) {
            stmt.bindString(3, qId);
        }
 
        String lId = entity.getLId();
        if (lId != null) {
            stmt.bindString(4, lId);
        }
 
        String mId = entity.getMId();
        if (mId != null) {
            stmt.bindString(5, mId);
        }
 
        String tId = entity.getTId();
        if (tId != null) {
            stmt.bindString(6, tId);
        }
        // Always bound, with no null check, because tPosition is a primitive int.
        stmt.bindLong(7, entity.getTPosition());
    }

    /**
     * Mirrors the DatabaseStatement overload for Android's own SQLiteStatement; when a column
     * changes, both overloads need the same edit.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, GroupExamBean entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String pId = entity.getPId();
        if (pId != null) {
            stmt.bindString(2, pId);
        }
 
        String qId = entity.getQId();
        if (qId != null) {
            stmt.bindString(3, qId);
        }
 
        String lId = entity.getLId();
        if (lId != null) {
            stmt.bindString(4, lId);
        }
 
        String mId = entity.getMId();
        if (mId != null) {
            stmt.bindString(5, mId);
        }
 
        String tId = entity.getTId();
        if (tId != null) {
            stmt.bindString(6, tId);
        }
        stmt.bindLong(7, entity.getTPosition());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor. For example, with offset 3
        // the id is read from column 3. A NULL id comes back as null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GroupExamBean readEntity(Cursor cursor, int offset) {
        // Arguments follow column order 0 to 6. Each nullable column is checked with isNull first,
        // so a NULL value becomes null instead of the 0 that getLong returns.
        GroupExamBean entity = new GroupExamBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // pId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // qId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // lId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // mId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // tId
            cursor.getInt(offset + 6) // tPosition
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GroupExamBean entity, int offset) {
        // Refreshes an existing instance in place using the same column mapping as the
        // two-argument readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setQId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // Read without a null check because T_POSITION is NOT NULL.
        entity.setTPosition(cursor.getInt(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(GroupExamBean entity, long rowId) {
        // Because _id is an INTEGER PRIMARY KEY, it holds the same value as SQLite's rowid, so the
        // insert's rowId is exactly the new key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GroupExamBean entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(GroupExamBean entity) {
        // Needs a non-null entity. An entity counts as keyed only once it has an id, for example
        // after an insert has written one back.
        return entity.getId() != null;
    }


    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // The entity has a setter for every column, which updateKeyAfterInsert and the
        // three-argument readEntity rely on.
        return true;
    }
    
}
