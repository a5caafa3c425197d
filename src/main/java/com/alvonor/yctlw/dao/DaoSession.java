/*
 * Builds one greenDAO session over a database. For each of sixteen entity DAOs, it copies the
 * shared configuration from the map, gives the copy an identity scope of the requested type,
 * creates the DAO bound to that copy and to this session, and registers it under its entity class.
 * Callers reach each DAO through its getter, and clear() empties all sixteen identity scopes at
 * once. The configs and DAOs are final and built only in the constructor, so they live exactly as
 * long as the session.
 */
package com.alvonor.yctlw.dao;

import com.alvonor.yctlw.entity.DubVideoEntity;
import com.alvonor.yctlw.entity.UserSentenceRangeEntity;
import com.alvonor.yctlw.entity.UserWordRangeEntity;
import com.alvonor.yctlw.utils.WordUtil;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session configs, one per DAO; each holds the identity scope that the DAO below caches
     * entities in and that clear() later empties.
     */
    private final DaoConfig dubVideoEntityDaoConfig;
    private final DaoConfig userEntityDaoConfig;
    private final DaoConfig catalogEntityDaoConfig;
    private final DaoConfig musicBeanDaoConfig;
    private final DaoConfig favoriteEntityDaoConfig;
    private final DaoConfig lastedEntityDaoConfig;
    private final DaoConfig downloadEntityDaoConfig;
    private final DaoConfig musicHistoryDaoConfig;
    private final DaoConfig downloadDaoConfig;
    private final DaoConfig userWordDaoConfig;
    private final DaoConfig wordUtilDaoConfig;
    private final DaoConfig newWordDaoConfig;
    private final DaoConfig scoreEntityDaoConfig;
    private final DaoConfig groupExamBeanDaoConfig;
    private final DaoConfig userWordRangeEntityDaoConfig;
    private final DaoConfig userSentenceRangeEntityDaoConfig;

    /**
     * Each DAO is built once in the constructor and returned as-is by its getter, so all callers
     * of one session share the same instance and cache.
     */
    private final UserEntityDao userEntityDao;
    private final CatalogEntityDao catalogEntityDao;
    private final MusicBeanDao musicBeanDao;
    private final FavoriteEntityDao favoriteEntityDao;
    private final LastedEntityDao lastedEntityDao;
    private final DownloadEntityDao downloadEntityDao;
    private final MusicHistoryDao musicHistoryDao;
    private final DownloadDao downloadDao;
    private final UserWordEntityDao userWordEntityDao;
    private final WordUtilDao wordUtilDao;
    private final NewWordDao newWordDao;
    private final ScoreEntityDao scoreEntityDao;
    private final GroupExamBeanDao groupExamBeanDao;
    private final UserWordRangeEntityDao userWordRangeEntityDao;
    private final UserSentenceRangeEntityDao userSentenceRangeEntityDao;
    private final DubVideoEntityDao dubVideoEntityDao;

    /**
     * type sets the cache kind passed to every initIdentityScope call. daoConfigMap must hold an
     * entry for each of the sixteen DAO classes: a missing entry gives null, and the clone call
     * then throws NullPointerException.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig> daoConfigMap) {
        super(db);

        // Cloning before initIdentityScope leaves the map's config as it was, so every session
        // built from the same map sets up its own scope on its own copy.
        dubVideoEntityDaoConfig = daoConfigMap.get(DubVideoEntityDao.class).clone();
        dubVideoEntityDaoConfig.initIdentityScope(type);

        userEntityDaoConfig = daoConfigMap.get(UserEntityDao.class).clone();
        userEntityDaoConfig.initIdentityScope(type);

        catalogEntityDaoConfig = daoConfigMap.get(CatalogEntityDao.class).clone();
        catalogEntityDaoConfig.initIdentityScope(type);

        musicBeanDaoConfig = daoConfigMap.get(MusicBeanDao.class).clone();
        musicBeanDaoConfig.initIdentityScope(type);

        favoriteEntityDaoConfig = daoConfigMap.get(FavoriteEntityDao.class).clone();
        favoriteEntityDaoConfig.initIdentityScope(type);

        lastedEntityDaoConfig = daoConfigMap.get(LastedEntityDao.class).clone();
        lastedEntityDaoConfig.initIdentityScope(type);

        downloadEntityDaoConfig = daoConfigMap.get(DownloadEntityDao.class).clone();
        downloadEntityDaoConfig.initIdentityScope(type);

        musicHistoryDaoConfig = daoConfigMap.get(MusicHistoryDao.class).clone();
        musicHistoryDaoConfig.initIdentityScope(type);

        downloadDaoConfig = daoConfigMap.get(DownloadDao.class).clone();
        downloadDaoConfig.initIdentityScope(type);

        userWordDaoConfig = daoConfigMap.get(UserWordEntityDao.class).clone();
        userWordDaoConfig.initIdentityScope(type);

        wordUtilDaoConfig = daoConfigMap.get(WordUtilDao.class).clone();
        wordUtilDaoConfig.initIdentityScope(type);

        newWordDaoConfig = daoConfigMap.get(NewWordDao.class).clone();
        newWordDaoConfig.initIdentityScope(type);

        scoreEntityDaoConfig = daoConfigMap.get(ScoreEntityDao.class).clone();
        scoreEntityDaoConfig.initIdentityScope(type);

        groupExamBeanDaoConfig = daoConfigMap.get(GroupExamBeanDao.class).clone();
        groupExamBeanDaoConfig.initIdentityScope(type);

        userWordRangeEntityDaoConfig = daoConfigMap.get(UserWordRangeEntityDao.class).clone();
        userWordRangeEntityDaoConfig.initIdentityScope(type);

        userSentenceRangeEntityDaoConfig = daoConfigMap.get(UserSentenceRangeEntityDao.class).clone();
        userSentenceRangeEntityDaoConfig.initIdentityScope(type);

        // DAOs are created only after every config has its identity scope, because each DAO takes
        // its scope from the config it is handed.
        userEntityDao = new UserEntityDao(userEntityDaoConfig, this);
        catalogEntityDao = new CatalogEntityDao(catalogEntityDaoConfig, this);
        musicBeanDao = new MusicBeanDao(musicBeanDaoConfig, this);
        favoriteEntityDao = new FavoriteEntityDao(favoriteEntityDaoConfig, this);
        lastedEntityDao = new LastedEntityDao(lastedEntityDaoConfig, this);
        downloadEntityDao = new DownloadEntityDao(downloadEntityDaoConfig, this);
        musicHistoryDao = new MusicHistoryDao(musicHistoryDaoConfig, this);
        downloadDao = new DownloadDao(downloadDaoConfig, this);
        userWordEntityDao = new UserWordEntityDao(userWordDaoConfig, this);
        wordUtilDao = new WordUtilDao(wordUtilDaoConfig, this);
        newWordDao = new NewWordDao(newWordDaoConfig, this);
        scoreEntityDao = new ScoreEntityDao(scoreEntityDaoConfig, this);
        groupExamBeanDao = new GroupExamBeanDao(groupExamBeanDaoConfig, this);
        userWordRangeEntityDao = new UserWordRangeEntityDao(userWordRangeEntityDaoConfig, this);
        userSentenceRangeEntityDao = new UserSentenceRangeEntityDao(userSentenceRangeEntityDaoConfig, this);
        dubVideoEntityDao = new DubVideoEntityDao(dubVideoEntityDaoConfig, this);

        // registerDao maps an entity class to its DAO, so the session's generic entity methods,
        // such as insert, load and delete, can find the DAO for an object's class.
        registerDao(UserEntity.class, userEntityDao);
        registerDao(CatalogEntity.class, catalogEntityDao);
        registerDao(MusicBean.class, musicBeanDao);
        registerDao(FavoriteEntity.class, favoriteEntityDao);
        registerDao(LastedEntity.class, lastedEntityDao);
        registerDao(DownloadEntity.class, downloadEntityDao);
        registerDao(MusicHistory.class, musicHistoryDao);
        registerDao(DownloadDBEntity.class, downloadDao);
        registerDao(UserWordEntity.class, userWordEntityDao);
        registerDao(WordUtil.class, wordUtilDao);
        registerDao(WordUtil.class, newWordDao);
        registerDao(ScoreEntity.class, scoreEntityDao);
        registerDao(GroupExamBean.class, groupExamBeanDao);
        registerDao(UserWordRangeEntity.class, userWordRangeEntityDao);
        registerDao(UserSentenceRangeEntity.class, userSentenceRangeEntityDao);
        registerDao(DubVideoEntity.class, dubVideoEntityDao);
    }

    /**
     * Empties every identity scope, so entities already handed out are no longer cached and the
     * next load of the same key reads the row from the database again; no table data is changed.
     */
    public void clear() {
        dubVideoEntityDaoConfig.clearIdentityScope();
        userEntityDaoConfig.clearIdentityScope();
        catalogEntityDaoConfig.clearIdentityScope();
        musicBeanDaoConfig.clearIdentityScope();
        favoriteEntityDaoConfig.clearIdentityScope();
        lastedEntityDaoConfig.clearIdentityScope();
        downloadEntityDaoConfig.clearIdentityScope();
        musicHistoryDaoConfig.clearIdentityScope();
        downloadDaoConfig.clearIdentityScope();
        userWordDaoConfig.clearIdentityScope();
        wordUtilDaoConfig.clearIdentityScope();
        newWordDaoConfig.clearIdentityScope();
        scoreEntityDaoConfig.clearIdentityScope();
        groupExamBeanDaoConfig.clearIdentityScope();
        userWordRangeEntityDaoConfig.clearIdentityScope();
        userSentenceRangeEntityDaoConfig.clearIdentityScope();
    }

    /**
     * Returns the instance made in the constructor; each getter below does the same for its own
     * DAO.
     */
    public DubVideoEntityDao getDubVideoEntityDao() {
        return dubVideoEntityDao;
    }

    public UserEntityDao getUserEntityDao() {
        return userEntityDao;
    }

    public CatalogEntityDao getCatalogEntityDao() {
        return catalogEntityDao;
    }

    public MusicBeanDao getMusicBeanDao() {
        return musicBeanDao;
    }

    public FavoriteEntityDao getFavoriteEntityDao() {
        return favoriteEntityDao;
    }

    public LastedEntityDao getLastedEntityDao() {
        return lastedEntityDao;
    }

    public DownloadEntityDao getDownloadEntityDao() {
        return downloadEntityDao;
    }

    public MusicHistoryDao getMusicHistoryDao() {
        return musicHistoryDao;
    }

    public DownloadDao getDownloadDao() {
        return downloadDao;
    }

    public UserWordEntityDao getUserWordEntityDao() {
        return userWordEntityDao;
    }

    public WordUtilDao getWordUtilDao() {
        return wordUtilDao;
    }

    public NewWordDao getNewWordDao() {
        return newWordDao;
    }

    public ScoreEntityDao getScoreEntityDao() {
        return scoreEntityDao;
    }

    public GroupExamBeanDao getGroupExamBeanDao() {
        return groupExamBeanDao;
    }

    public UserWordRangeEntityDao getUserWordRangeEntityDao() {
        return userWordRangeEntityDao;
    }

    public UserSentenceRangeEntityDao getUserSentenceRangeEntityDao() {
        return userSentenceRangeEntityDao;
    }

}
