/*
 * Registers sixteen DAO classes and creates or drops their tables in one fixed order. newSession
 * passes the shared config map to DaoSession. OpenHelper builds all tables the first time a
 * database is opened. DevOpenHelper, on any schema version change, drops every table and builds
 * them again, so all stored rows are lost.
 */
package com.alvonor.yctlw.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs, creates their tables and builds sessions.
 * Every DAO that DaoSession reads from the config map is registered here.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * The open helpers pass this number on; opening a database stored with a lower number runs
     * onUpgrade.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // A new DAO must be added here, in dropAllTables and in the constructor. If it is left out
        // of dropAllTables, its table keeps its old columns through DevOpenHelper's upgrade.
        DubVideoEntityDao.createTable(db, ifNotExists);
        UserEntityDao.createTable(db, ifNotExists);
        CatalogEntityDao.createTable(db, ifNotExists);
        MusicBeanDao.createTable(db, ifNotExists);
        FavoriteEntityDao.createTable(db, ifNotExists);
        LastedEntityDao.createTable(db, ifNotExists);
        DownloadEntityDao.createTable(db, ifNotExists);
        MusicHistoryDao.createTable(db, ifNotExists);
        DownloadDao.createTable(db, ifNotExists);
        UserWordEntityDao.createTable(db, ifNotExists);
        WordUtilDao.createTable(db, ifNotExists);
        NewWordDao.createTable(db, ifNotExists);
        ScoreEntityDao.createTable(db, ifNotExists);
        GroupExamBeanDao.createTable(db, ifNotExists);
        UserWordRangeEntityDao.createTable(db, ifNotExists);
        UserSentenceRangeEntityDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        // ifExists lets the drop run on a database where some of these tables were never created.
        DubVideoEntityDao.dropTable(db, ifExists);
        UserEntityDao.dropTable(db, ifExists);
        CatalogEntityDao.dropTable(db, ifExists);
        MusicBeanDao.dropTable(db, ifExists);
        FavoriteEntityDao.dropTable(db, ifExists);
        LastedEntityDao.dropTable(db, ifExists);
        DownloadEntityDao.dropTable(db, ifExists);
        MusicHistoryDao.dropTable(db, ifExists);
        DownloadDao.dropTable(db, ifExists);
        UserWordEntityDao.dropTable(db, ifExists);
        WordUtilDao.dropTable(db, ifExists);
        NewWordDao.dropTable(db, ifExists);
        ScoreEntityDao.dropTable(db, ifExists);
        GroupExamBeanDao.dropTable(db, ifExists);
        UserWordRangeEntityDao.dropTable(db, ifExists);
        UserSentenceRangeEntityDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the Android database in greenDAO's Database interface.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        // The superclass keeps the database and version. Each registerDaoClass call adds one entry
        // to daoConfigMap, which later sessions use.
        super(db, SCHEMA_VERSION);
        registerDaoClass(DubVideoEntityDao.class);
        registerDaoClass(UserEntityDao.class);
        registerDaoClass(CatalogEntityDao.class);
        registerDaoClass(MusicBeanDao.class);
        registerDaoClass(FavoriteEntityDao.class);
        registerDaoClass(LastedEntityDao.class);
        registerDaoClass(DownloadEntityDao.class);
        registerDaoClass(MusicHistoryDao.class);
        registerDaoClass(DownloadDao.class);
        registerDaoClass(UserWordEntityDao.class);
        registerDaoClass(WordUtilDao.class);
        registerDaoClass(NewWordDao.class);
        registerDaoClass(ScoreEntityDao.class);
        registerDaoClass(GroupExamBeanDao.class);
        registerDaoClass(UserWordRangeEntityDao.class);
        registerDaoClass(UserSentenceRangeEntityDao.class);
    }

    public DaoSession newSession() {
        // With a Session identity scope, loading the same key twice in one session gives back the
        // same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        // Lets callers pick another scope. IdentityScopeType.None, for example, gives a fresh
        // object on every load.
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)}.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            // The helper's version is always SCHEMA_VERSION, so only changing that constant
            // triggers an upgrade.
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // onCreate runs only for a fresh database, so no table exists yet and IF NOT EXISTS is
            // not needed.
            createAllTables(db, false);
        }
    }

    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Going from version 1 to 2, for example, drops all sixteen tables and then rebuilds
            // them empty through onCreate.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
