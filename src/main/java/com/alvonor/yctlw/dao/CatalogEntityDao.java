/*
 * Maps CatalogEntity onto CATALOG_ENTITY for greenDAO, with a caller-chosen text ID as the primary
 * key and a NAME column. The entity's child list is not stored. Statement parameters run from 1 to
 * 2, while cursor columns run from offset+0 to offset+1. So a new column needs matching changes in
 * Properties, createTable, both bindValues and both readEntity methods.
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
 * DAO for table "CATALOG_ENTITY".
 */
public class CatalogEntityDao extends AbstractDao<CatalogEntity, String> {

    public static final String TABLENAME = "CATALOG_ENTITY";

    /**
     * Properties of entity CatalogEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal must match the column's position in createTable. The true flag marks the
         * primary key.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
    }

    public CatalogEntityDao(DaoConfig config) {
        super(config);
    }

    public CatalogEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists, running this on an existing table does nothing instead of throwing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CATALOG_ENTITY\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"NAME\" TEXT);"); // 1: name
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CATALOG_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CatalogEntity entity) {
        // Clears the values of the previous entity, so a null field here becomes NULL instead of
        // the last entity's value.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            // Statement parameters start at 1, while cursor columns start at 0.
            stmt.bindString(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CatalogEntity entity) {
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // ID is the first column, so the key is read at the offset itself.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public CatalogEntity readEntity(Cursor cursor, int offset) {
        // Argument order (id, name) must follow the column order.
        CatalogEntity entity = new CatalogEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // name
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CatalogEntity entity, int offset) {
        // Refills an existing object instead of creating one, for example when refreshing a cached
        // entity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected final String updateKeyAfterInsert(CatalogEntity entity, long rowId) {
        // rowId is ignored because the key is the entity's own string id.
        return entity.getId();
    }

    @Override
    public String getKey(CatalogEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CatalogEntity entity) {
        // An entity with a null id has no key. Inserting it would break the NOT NULL constraint on
        // ID.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows existing rows to be updated by key.
        return true;
    }

}
