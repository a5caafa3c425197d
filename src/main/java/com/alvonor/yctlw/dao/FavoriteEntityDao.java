/*
 * Maps FavoriteEntity objects to rows of a three-column SQLite table through greenDAO, whose
 * AbstractDao calls these overrides. bindValues fills insert and update statements, readKey and
 * readEntity turn cursor rows back into objects, and getKey, hasKey and updateKeyAfterInsert tell
 * it which text id identifies each row. The column order in createTable, the Property ordinals,
 * the 1-based bind positions and the 0-based cursor offsets all follow the same id, title, fileurl
 * sequence, so a new column has to be added at the same place in each of them.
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
 * DAO for table "FAVORITE_ENTITY".
 */
public class FavoriteEntityDao extends AbstractDao<FavoriteEntity, String> {

    public static final String TABLENAME = "FAVORITE_ENTITY";

    /**
     * Properties of entity FavoriteEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal and the fourth marks Id as the primary key;
         * queries built from these properties use the quoted column names given last.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Fileurl = new Property(2, String.class, "fileurl", false, "FILEURL");
    }

    public FavoriteEntityDao(DaoConfig config) {
        super(config);
    }

    public FavoriteEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "FAVORITE_ENTITY"
        // (...), so calling it on a database that already has the table does nothing instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"FAVORITE_ENTITY\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"FILEURL\" TEXT);"); // 2: fileurl
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FAVORITE_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FavoriteEntity entity) {
        // The statement is reused across entities, so bindings are cleared first; a null field is
        // then skipped and stays SQL NULL instead of keeping the previous entity's value. A null
        // id therefore reaches the NOT NULL key column as NULL and that insert fails.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String fileurl = entity.getFileurl();
        if (fileurl != null) {
            stmt.bindString(3, fileurl);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FavoriteEntity entity) {
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String fileurl = entity.getFileurl();
        if (fileurl != null) {
            stmt.bindString(3, fileurl);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public FavoriteEntity readEntity(Cursor cursor, int offset) {
        FavoriteEntity entity = new FavoriteEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // fileurl
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, FavoriteEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFileurl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected final String updateKeyAfterInsert(FavoriteEntity entity, long rowId) {
        // The key is the entity's own text id, not the SQLite row id, so nothing is written back
        // to the entity after an insert.
        return entity.getId();
    }

    @Override
    public String getKey(FavoriteEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(FavoriteEntity entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
