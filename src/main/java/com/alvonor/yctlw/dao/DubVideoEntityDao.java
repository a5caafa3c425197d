/*
 * Maps DubVideoEntity objects to rows of the DUB_VIDEO_ENTITY table for greenDAO, keyed by the
 * text column K_ID. createTable and dropTable manage the schema. bindValues writes an entity's
 * nine fields into an insert or update statement, and readEntity and readKey turn cursor columns
 * back into fields in the same order. Column positions in Properties, the CREATE TABLE text, the
 * bind indices and the cursor offsets must stay aligned: column n has ordinal n, bind index n+1
 * and cursor position offset+n.
 */
package com.alvonor.yctlw.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.alvonor.yctlw.entity.DubVideoEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "DUB_VIDEO_ENTITY".
*/
public class DubVideoEntityDao extends AbstractDao<DubVideoEntity, String> {

    public static final String TABLENAME = "DUB_VIDEO_ENTITY";

    /**
     * Properties of entity DubVideoEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Property arguments are ordinal, Java type, field name, primary-key flag and column name;
         * only KId is marked as the key.
         */
        public final static Property KId = new Property(0, String.class, "kId", true, "K_ID");
        public final static Property VideoId = new Property(1, String.class, "videoId", false, "VIDEO_ID");
        public final static Property TimeBeans = new Property(2, String.class, "timeBeans", false, "TIME_BEANS");
        public final static Property VideoImage = new Property(3, String.class, "videoImage", false, "VIDEO_IMAGE");
        public final static Property VideoName = new Property(4, String.class, "videoName", false, "VIDEO_NAME");
        public final static Property UId = new Property(5, String.class, "uId", false, "U_ID");
        /**
         * A primitive int backed by a NOT NULL column, so score is never null in Java or in the
         * table.
         */
        public final static Property Score = new Property(6, int.class, "score", false, "SCORE");
        public final static Property DubPath = new Property(7, String.class, "dubPath", false, "DUB_PATH");
        public final static Property UpdateTime = new Property(8, String.class, "updateTime", false, "UPDATE_TIME");
    }

    public DubVideoEntityDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * DaoSession uses this constructor; config carries the identity scope that the session set up.
     */
    public DubVideoEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the SQL becomes CREATE TABLE IF NOT EXISTS, so a second call does
        // nothing; with false it fails when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DUB_VIDEO_ENTITY\" (" + //
                "\"K_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: kId
                "\"VIDEO_ID\" TEXT," + // 1: videoId
                "\"TIME_BEANS\" TEXT," + // 2: timeBeans
                "\"VIDEO_IMAGE\" TEXT," + // 3: videoImage
                "\"VIDEO_NAME\" TEXT," + // 4: videoName
                "\"U_ID\" TEXT," + // 5: uId
                "\"SCORE\" INTEGER NOT NULL ," + // 6: score
                "\"DUB_PATH\" TEXT," + // 7: dubPath
                "\"UPDATE_TIME\" TEXT);"); // 8: updateTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there fails.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DUB_VIDEO_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DubVideoEntity entity) {
        // Statements are reused across entities, so clearing first makes a null field below end up
        // as NULL rather than keeping the previous entity's value.
        stmt.clearBindings();
 
        String kId = entity.getKId();
        if (kId != null) {
            // Bind indices start at 1, one more than the column's ordinal in Properties; kId goes
            // to 1 and updateTime to 9.
            stmt.bindString(1, kId);
        }
 
        String videoId = entity.getVideoId();
        if (videoId != null) {
            stmt.bindString(2, videoId);
        }
 
        String timeBeans = entity.getTimeBeans();
        if (timeBeans != null) {
            stmt.bindString(3, timeBeans);
        }
 
        String videoImage = entity.getVideoImage();
        if (videoImage != null) {
            stmt.bindString(4, videoImage);
        }
 
        String videoName = entity.getVideoName();
        if (videoName != null) {
            stmt.bindString(5, videoName);
        }
 
        String uId = entity.getUId();
        if (uId != null) {
            stmt.bindString(6, uId);
        }
        // Bound with no null check, since the field is an int and the column is NOT NULL; a score
        // of 0 is stored as 0.
        stmt.bindLong(7, entity.getScore());
 
        String dubPath = entity.getDubPath();
        if (dubPath != null) {
            stmt.bindString(8, dubPath);
        }
 
        String updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindString(9, updateTime);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DubVideoEntity entity) {
        // Same binding as the overload above, but for a raw Android SQLiteStatement; the two must
        // change together.
        stmt.clearBindings();
 
        String kId = entity.getKId();
        if (kId != null) {
            stmt.bindString(1, kId);
        }
 
        String videoId = entity.getVideoId();
        if (videoId != null) {
            stmt.bindString(2, videoId);
        }
 
        String timeBeans = entity.getTimeBeans();
        if (timeBeans != null) {
            stmt.bindString(3, timeBeans);
        }
 
        String videoImage = entity.getVideoImage();
        if (videoImage != null) {
            stmt.bindString(4, videoImage);
        }
 
        String videoName = entity.getVideoName();
        if (videoName != null) {
            stmt.bindString(5, videoName);
        }
 
        String uId = entity.getUId();
        if (uId != null) {
            stmt.bindString(6, uId);
        }
        stmt.bindLong(7, entity.getScore());
 
        String dubPath = entity.getDubPath();
        if (dubPath != null) {
            stmt.bindString(8, dubPath);
        }
 
        String updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindString(9, updateTime);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is column 0 of this entity's block; offset lets that block start later in a
        // wider cursor, as in a join.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public DubVideoEntity readEntity(Cursor cursor, int offset) {
        // Argument order must match the entity constructor's parameter order and the column
        // ordinals 0 to 8.
        DubVideoEntity entity = new DubVideoEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // kId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // videoId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // timeBeans
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // videoImage
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // videoName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // uId
            cursor.getInt(offset + 6), // score
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // dubPath
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // updateTime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DubVideoEntity entity, int offset) {
        // Refreshes an existing object in place, overwriting every field including the key, rather
        // than building a new one.
        entity.setKId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setVideoId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTimeBeans(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setVideoImage(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setVideoName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // No isNull check here, because SCORE is declared NOT NULL.
        entity.setScore(cursor.getInt(offset + 6));
        entity.setDubPath(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUpdateTime(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    @Override
    protected final String updateKeyAfterInsert(DubVideoEntity entity, long rowId) {
        // rowId is ignored: the key is the text kId already set on the entity, so it has to be set
        // before insert, or the NOT NULL primary key rejects the row.
        return entity.getKId();
    }
    
    @Override
    public String getKey(DubVideoEntity entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getKId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DubVideoEntity entity) {
        // Unlike getKey, this dereferences entity, so it must not be null; an entity with a null
        // kId counts as having no key.
        return entity.getKId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update and refresh existing rows of this table.
        return true;
    }
    
}
