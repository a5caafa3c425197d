/*
 * Maps UserEntity objects to the USER_ENTITY SQLite table through greenDAO's AbstractDao, keyed by
 * the text uid column. createTable and dropTable manage the schema. The two bindValues overloads
 * copy an entity's fields into a statement's parameters, and readKey and readEntity copy a cursor
 * row back into an entity. The Properties ordinals, the column order in createTable, the bind
 * indices and the cursor offsets all follow one order: bind index is ordinal plus one, and cursor
 * column is offset plus ordinal, so a column change must touch all four places together. The key
 * comes from the entity itself, so inserts never rewrite uid.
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
 * DAO for table "USER_ENTITY".
 */
public class UserEntityDao extends AbstractDao<UserEntity, String> {

    /**
     * Table name used by this DAO; it must equal the quoted name inside the createTable and
     * dropTable SQL.
     */
    public static final String TABLENAME = "USER_ENTITY";

    /**
     * Properties of entity UserEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property takes its ordinal, Java type, field name, primary-key flag and column
         * name. Uid is the only one flagged as primary key, matching the UID PRIMARY KEY column.
         */
        public final static Property Uid = new Property(0, String.class, "uid", true, "UID");
        /**
         * The String properties map to nullable TEXT columns, so a null field is stored as SQL
         * NULL and read back as null.
         */
        public final static Property Nickname = new Property(1, String.class, "nickname", false, "NICKNAME");
        public final static Property Face = new Property(2, String.class, "face", false, "FACE");
        public final static Property Logintype = new Property(3, String.class, "logintype", false, "LOGINTYPE");
        public final static Property Openid = new Property(4, String.class, "openid", false, "OPENID");
        public final static Property Unionid = new Property(5, String.class, "unionid", false, "UNIONID");
        public final static Property Mobile = new Property(6, String.class, "mobile", false, "MOBILE");
        public final static Property Gid = new Property(7, String.class, "gid", false, "GID");
        public final static Property Grade_id = new Property(8, String.class, "grade_id", false, "GRADE_ID");
        public final static Property Grade_name = new Property(9, String.class, "grade_name", false, "GRADE_NAME");
        public final static Property Grade_id_new = new Property(10, String.class, "grade_id_new", false, "GRADE_ID_NEW");
        public final static Property Grade_name_new = new Property(11, String.class, "grade_name_new", false, "GRADE_NAME_NEW");
        public final static Property Vipcourseid = new Property(12, String.class, "vipcourseid", false, "VIPCOURSEID");
        public final static Property Vipcoursename = new Property(13, String.class, "vipcoursename", false, "VIPCOURSENAME");
        public final static Property Freecourseid = new Property(14, String.class, "freecourseid", false, "FREECOURSEID");
        public final static Property Freecoursename = new Property(15, String.class, "freecoursename", false, "FREECOURSENAME");
        public final static Property Jp_courseid = new Property(16, String.class, "jp_courseid", false, "JP_COURSEID");
        public final static Property Zh_courseid = new Property(17, String.class, "zh_courseid", false, "ZH_COURSEID");
        public final static Property Isvip = new Property(18, String.class, "isvip", false, "ISVIP");
        public final static Property Vipend = new Property(19, String.class, "vipend", false, "VIPEND");
        public final static Property Pop = new Property(20, String.class, "pop", false, "POP");
        public final static Property Pop_mid = new Property(21, String.class, "pop_mid", false, "POP_MID");
        /**
         * Iswx is a primitive int, so its column is NOT NULL and it is always bound; Status is a
         * boxed Integer and stays nullable.
         */
        public final static Property Iswx = new Property(22, int.class, "iswx", false, "ISWX");
        public final static Property Status = new Property(23, Integer.class, "status", false, "STATUS");
        /**
         * The three capacity properties are primitive doubles mapped to REAL NOT NULL columns.
         */
        public final static Property Capacity = new Property(24, double.class, "capacity", false, "CAPACITY");
        public final static Property Capacity_jp = new Property(25, double.class, "capacity_jp", false, "CAPACITY_JP");
        public final static Property Capacity_zh = new Property(26, double.class, "capacity_zh", false, "CAPACITY_ZH");
        public final static Property Scores_all = new Property(27, String.class, "scores_all", false, "SCORES_ALL");
        public final static Property Age = new Property(28, String.class, "age", false, "AGE");
        public final static Property Sex = new Property(29, String.class, "sex", false, "SEX");
        public final static Property School = new Property(30, String.class, "school", false, "SCHOOL");
        public final static Property School_name = new Property(31, String.class, "school_name", false, "SCHOOL_NAME");
        public final static Property Qq = new Property(32, String.class, "qq", false, "QQ");
        public final static Property Weixin = new Property(33, String.class, "weixin", false, "WEIXIN");
        public final static Property Vip_price = new Property(34, String.class, "vip_price", false, "VIP_PRICE");
        /**
         * Ordinal 35 is the highest, so the table has 36 columns and bindValues uses parameters 1
         * to 36.
         */
        public final static Property Code_url = new Property(35, String.class, "code_url", false, "CODE_URL");
    }

    public UserEntityDao(DaoConfig config) {
        super(config);
    }

    /**
     * Passes the session on to AbstractDao together with the table configuration.
     */
    public UserEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match the Properties ordinals shown in each trailing comment,
        // because readEntity reads by position. UID is PRIMARY KEY NOT NULL, so inserting an
        // entity whose uid is null fails with a constraint error.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_ENTITY\" (" + //
                "\"UID\" TEXT PRIMARY KEY NOT NULL ," + // 0: uid
                "\"NICKNAME\" TEXT," + // 1: nickname
                "\"FACE\" TEXT," + // 2: face
                "\"LOGINTYPE\" TEXT," + // 3: logintype
                "\"OPENID\" TEXT," + // 4: openid
                "\"UNIONID\" TEXT," + // 5: unionid
                "\"MOBILE\" TEXT," + // 6: mobile
                "\"GID\" TEXT," + // 7: gid
                "\"GRADE_ID\" TEXT," + // 8: grade_id
                "\"GRADE_NAME\" TEXT," + // 9: grade_name
                "\"GRADE_ID_NEW\" TEXT," + // 10: grade_id_new
                "\"GRADE_NAME_NEW\" TEXT," + // 11: grade_name_new
                "\"VIPCOURSEID\" TEXT," + // 12: vipcourseid
                "\"VIPCOURSENAME\" TEXT," + // 13: vipcoursename
                "\"FREECOURSEID\" TEXT," + // 14: freecourseid
                "\"FREECOURSENAME\" TEXT," + // 15: freecoursename
                "\"JP_COURSEID\" TEXT," + // 16: jp_courseid
                "\"ZH_COURSEID\" TEXT," + // 17: zh_courseid
                "\"ISVIP\" TEXT," + // 18: isvip
                "\"VIPEND\" TEXT," + // 19: vipend
                "\"POP\" TEXT," + // 20: pop
                "\"POP_MID\" TEXT," + // 21: pop_mid
                "\"ISWX\" INTEGER NOT NULL ," + // 22: iswx
                "\"STATUS\" INTEGER," + // 23: status
                "\"CAPACITY\" REAL NOT NULL ," + // 24: capacity
                "\"CAPACITY_JP\" REAL NOT NULL ," + // 25: capacity_jp
                "\"CAPACITY_ZH\" REAL NOT NULL ," + // 26: capacity_zh
                "\"SCORES_ALL\" TEXT," + // 27: scores_all
                "\"AGE\" TEXT," + // 28: age
                "\"SEX\" TEXT," + // 29: sex
                "\"SCHOOL\" TEXT," + // 30: school
                "\"SCHOOL_NAME\" TEXT," + // 31: school_name
                "\"QQ\" TEXT," + // 32: qq
                "\"WEIXIN\" TEXT," + // 33: weixin
                "\"VIP_PRICE\" TEXT," + // 34: vip_price
                "\"CODE_URL\" TEXT);"); // 35: code_url
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist raises an error from SQLite.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_ENTITY\"";
        db.execSQL(sql);
    }

    /**
     * Fills an insert statement's 36 parameters from the entity; parameter n holds the column
     * whose ordinal is n - 1. The SQLiteStatement overload below does the same binding and must
     * stay in step with this one.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, UserEntity entity) {
        // Statements are reused from entity to entity, so old bindings are cleared first. Any
        // field skipped below because it is null is then bound as SQL NULL instead of keeping the
        // previous entity's value.
        stmt.clearBindings();
 
        // A null uid leaves parameter 1 as NULL, which the NOT NULL primary key rejects on insert.
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(1, uid);
        }
 
        // Parameters 2 to 22 carry the String fields from nickname through pop_mid in ordinal
        // order; each one is left NULL when its field is null.
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(2, nickname);
        }
 
        String face = entity.getFace();
        if (face != null) {
            stmt.bindString(3, face);
        }
 
        String logintype = entity.getLogintype();
        if (logintype != null) {
            stmt.bindString(4, logintype);
        }
 
        String openid = entity.getOpenid();
        if (openid != null) {
            stmt.bindString(5, openid);
        }
 
        String unionid = entity.getUnionid();
        if (unionid != null) {
            stmt.bindString(6, unionid);
        }
 
        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(7, mobile);
        }
 
        String gid = entity.getGid();
        if (gid != null) {
            stmt.bindString(8, gid);
        }
 
        String grade_id = entity.getGrade_id();
        if (grade_id != null) {
            stmt.bindString(9, grade_id);
        }
 
        String grade_name = entity.getGrade_name();
        if (grade_name != null) {
            stmt.bindString(10, grade_name);
        }
 
        String grade_id_new = entity.getGrade_id_new();
        if (grade_id_new != null) {
            stmt.bindString(11, grade_id_new);
        }
 
        String grade_name_new = entity.getGrade_name_new();
        if (grade_name_new != null) {
            stmt.bindString(12, grade_name_new);
        }
 
        String vipcourseid = entity.getVipcourseid();
        if (vipcourseid != null) {
            stmt.bindString(13, vipcourseid);
        }
 
        String vipcoursename = entity.getVipcoursename();
        if (vipcoursename != null) {
            stmt.bindString(14, vipcoursename);
        }
 
        String freecourseid = entity.getFreecourseid();
        if (freecourseid != null) {
            stmt.bindString(15, freecourseid);
        }
 
        String freecoursename = entity.getFreecoursename();
        if (freecoursename != null) {
            stmt.bindString(16, freecoursename);
        }
 
        String jp_courseid = entity.getJp_courseid();
        if (jp_courseid != null) {
            stmt.bindString(17, jp_courseid);
        }
 
        String zh_courseid = entity.getZh_courseid();
        if (zh_courseid != null) {
            stmt.bindString(18, zh_courseid);
        }
 
        String isvip = entity.getIsvip();
        if (isvip != null) {
            stmt.bindString(19, isvip);
        }
 
        String vipend = entity.getVipend();
        if (vipend != null) {
            stmt.bindString(20, vipend);
        }
 
        String pop = entity.getPop();
        if (pop != null) {
            stmt.bindString(21, pop);
        }
 
        String pop_mid = entity.getPop_mid();
        if (pop_mid != null) {
            stmt.bindString(22, pop_mid);
        }
        // Iswx is bound unconditionally because it is a primitive with a NOT NULL column; ordinal
        // 22 goes to parameter 23.
        stmt.bindLong(23, entity.getIswx());
 
        // A null status is left as NULL; otherwise it is widened to long for bindLong, so 0 and
        // NULL stay distinct.
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(24, status);
        }
        // The capacities go to parameters 25 to 27 with no null check, matching their REAL NOT
        // NULL columns.
        stmt.bindDouble(25, entity.getCapacity());
        stmt.bindDouble(26, entity.getCapacity_jp());
        stmt.bindDouble(27, entity.getCapacity_zh());
 
        // Parameters 28 to 36 continue the nullable String fields from scores_all to code_url.
        String scores_all = entity.getScores_all();
        if (scores_all != null) {
            stmt.bindString(28, scores_all);
        }
 
        String age = entity.getAge();
        if (age != null) {
            stmt.bindString(29, age);
        }
 
        String sex = entity.getSex();
        if (sex != null) {
            stmt.bindString(30, sex);
        }
 
        String school = entity.getSchool();
        if (school != null) {
            stmt.bindString(31, school);
        }
 
        String school_name = entity.getSchool_name();
        if (school_name != null) {
            stmt.bindString(32, school_name);
        }
 
        String qq = entity.getQq();
        if (qq != null) {
            stmt.bindString(33, qq);
        }
 
        String weixin = entity.getWeixin();
        if (weixin != null) {
            stmt.bindString(34, weixin);
        }
 
        String vip_price = entity.getVip_price();
        if (vip_price != null) {
            stmt.bindString(35, vip_price);
        }
 
        // code_url is the last column, with ordinal 35 at parameter 36; a new column would follow
        // at parameter 37.
        String code_url = entity.getCode_url();
        if (code_url != null) {
            stmt.bindString(36, code_url);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, but against Android's SQLiteStatement. Both
     * must use identical indices, or rows written through the two paths would differ.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, UserEntity entity) {
        // Cleared first for the same reason as in the other overload, so null fields become NULL
        // rather than stale values.
        stmt.clearBindings();
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(1, uid);
        }
 
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(2, nickname);
        }
 
        String face = entity.getFace();
        if (face != null) {
            stmt.bindString(3, face);
        }
 
        String logintype = entity.getLogintype();
        if (logintype != null) {
            stmt.bindString(4, logintype);
        }
 
        String openid = entity.getOpenid();
        if (openid != null) {
            stmt.bindString(5, openid);
        }
 
        String unionid = entity.getUnionid();
        if (unionid != null) {
            stmt.bindString(6, unionid);
        }
 
        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(7, mobile);
        }
 
        String gid = entity.getGid();
        if (gid != null) {
            stmt.bindString(8, gid);
        }
 
        String grade_id = entity.getGrade_id();
        if (grade_id != null) {
            stmt.bindString(9, grade_id);
        }
 
        String grade_name = entity.getGrade_name();
        if (grade_name != null) {
            stmt.bindString(10, grade_name);
        }
 
        String grade_id_new = entity.getGrade_id_new();
        if (grade_id_new != null) {
            stmt.bindString(11, grade_id_new);
        }
 
        String grade_name_new = entity.getGrade_name_new();
        if (grade_name_new != null) {
            stmt.bindString(12, grade_name_new);
        }
 
        String vipcourseid = entity.getVipcourseid();
        if (vipcourseid != null) {
            stmt.bindString(13, vipcourseid);
        }
 
        String vipcoursename = entity.getVipcoursename();
        if (vipcoursename != null) {
            stmt.bindString(14, vipcoursename);
        }
 
        String freecourseid = entity.getFreecourseid();
        if (freecourseid != null) {
            stmt.bindString(15, freecourseid);
        }
 
        String freecoursename = entity.getFreecoursename();
        if (freecoursename != null) {
            stmt.bindString(16, freecoursename);
        }
 
        String jp_courseid = entity.getJp_courseid();
        if (jp_courseid != null) {
            stmt.bindString(17, jp_courseid);
        }
 
        String zh_courseid = entity.getZh_courseid();
        if (zh_courseid != null) {
            stmt.bindString(18, zh_courseid);
        }
 
        String isvip = entity.getIsvip();
        if (isvip != null) {
            stmt.bindString(19, isvip);
        }
 
        String vipend = entity.getVipend();
        if (vipend != null) {
            stmt.bindString(20, vipend);
        }
 
        String pop = entity.getPop();
        if (pop != null) {
            stmt.bindString(21, pop);
        }
 
        String pop_mid = entity.getPop_mid();
        if (pop_mid != null) {
            stmt.bindString(22, pop_mid);
        }
        // The unconditional bindings for iswx, status handling and the three capacities match the
        // other overload index for index.
        stmt.bindLong(23, entity.getIswx());
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(24, status);
        }
        stmt.bindDouble(25, entity.getCapacity());
        stmt.bindDouble(26, entity.getCapacity_jp());
        stmt.bindDouble(27, entity.getCapacity_zh());
 
        String scores_all = entity.getScores_all();
        if (scores_all != null) {
            stmt.bindString(28, scores_all);
        }
 
        String age = entity.getAge();
        if (age != null) {
            stmt.bindString(29, age);
        }
 
        String sex = entity.getSex();
        if (sex != null) {
            stmt.bindString(30, sex);
        }
 
        String school = entity.getSchool();
        if (school != null) {
            stmt.bindString(31, school);
        }
 
        String school_name = entity.getSchool_name();
        if (school_name != null) {
            stmt.bindString(32, school_name);
        }
 
        String qq = entity.getQq();
        if (qq != null) {
            stmt.bindString(33, qq);
        }
 
        String weixin = entity.getWeixin();
        if (weixin != null) {
            stmt.bindString(34, weixin);
        }
 
        String vip_price = entity.getVip_price();
        if (vip_price != null) {
            stmt.bindString(35, vip_price);
        }
 
        String code_url = entity.getCode_url();
        if (code_url != null) {
            stmt.bindString(36, code_url);
        }
    }

    /**
     * Reads only the primary key, at column offset + 0, and returns null when the UID cell is
     * NULL. The offset shifts every read when this entity's columns do not start at column 0 of
     * the cursor.
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /**
     * Builds a fresh entity with the no-argument constructor and fills it through the setter-based
     * overload, so the column-to-field mapping lives in one place.
     */
    @Override
    public UserEntity readEntity(Cursor cursor, int offset) {
        UserEntity entity = new UserEntity();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /**
     * Overwrites every field of the given entity from the current row, reading column offset +
     * ordinal; with offset 0, status comes from column 23 and code_url from column 35. Each
     * nullable column is checked with isNull first so that SQL NULL becomes Java null.
     */
    @Override
    public void readEntity(Cursor cursor, UserEntity entity, int offset) {
        // Column offset + 0 is the UID primary key, the same value readKey returns.
        entity.setUid(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setNickname(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFace(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLogintype(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setOpenid(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUnionid(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMobile(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setGid(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setGrade_id(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setGrade_name(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setGrade_id_new(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setGrade_name_new(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setVipcourseid(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setVipcoursename(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setFreecourseid(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setFreecoursename(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setJp_courseid(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setZh_courseid(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setIsvip(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setVipend(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setPop(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setPop_mid(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        // Iswx is read without an isNull check because its column is NOT NULL.
        entity.setIswx(cursor.getInt(offset + 22));
        // Checking isNull before getInt keeps a NULL status distinct from 0; the int is boxed for
        // setStatus.
        entity.setStatus(cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23));
        // The capacity columns are NOT NULL REAL and are read straight into the primitive setters.
        entity.setCapacity(cursor.getDouble(offset + 24));
        entity.setCapacity_jp(cursor.getDouble(offset + 25));
        entity.setCapacity_zh(cursor.getDouble(offset + 26));
        entity.setScores_all(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setAge(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setSex(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setSchool(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setSchool_name(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
        entity.setQq(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
        entity.setWeixin(cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33));
        entity.setVip_price(cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34));
        entity.setCode_url(cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35));
    }

    /**
     * The key is the entity's own uid, so the SQLite rowId from the insert is ignored and the
     * entity is left unchanged.
     */
    @Override
    protected final String updateKeyAfterInsert(UserEntity entity, long rowId) {
        return entity.getUid();
    }

    /**
     * Returns null for a null entity instead of calling into it.
     */
    @Override
    public String getKey(UserEntity entity) {
        if(entity != null) {
            return entity.getUid();
        } else {
            return null;
        }
    }

    /**
     * True when the entity carries a uid; the entity itself must not be null, since getUid is
     * called on it directly.
     */
    @Override
    public boolean hasKey(UserEntity entity) {
        return entity.getUid() != null;
    }

    /**
     * Returning true tells AbstractDao it may write into existing entities, which the setter-based
     * readEntity relies on.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
