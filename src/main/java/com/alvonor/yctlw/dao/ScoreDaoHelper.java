/*
 * Reads, writes, deletes and totals score rows in the SCORE_ENTITY table through the greenDAO
 * ScoreEntityDao. Each constructor run fetches the DAO from the application's DaoSession and
 * stores it in a static field that every method uses, and getInstance builds one shared helper on
 * first call. Most queries filter on a user id and an add type. The deprecated overloads read the
 * user id from the application's current user info and fix the add type at 1, while the newer
 * overloads take both as arguments. Both load methods also delete duplicate rows, keeping one.
 */
package com.alvonor.yctlw.dao;

import android.content.Context;

import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.utils.Utils;

import java.util.List;

/**
 * 分数Dao操作帮助类
 */
public class ScoreDaoHelper {

    /**
     * Static, so every instance shares the DAO set by the most recent constructor run that found
     * the application object.
     */
    private static ScoreEntityDao scoreEntityDao;

    /**
     * Lazily created by getInstance and then returned to every later caller whatever context they
     * pass.
     */
    private static ScoreDaoHelper scoreDaoHelper;

    private Context context;

    public ScoreDaoHelper(Context context) {
        this.context = context;
        MusicApplication app = MusicApplication.the();
        // With no application object the DAO field keeps whatever value it had before, which is
        // null if no earlier constructor set it.
        if(app == null){
            return;
        }
        scoreEntityDao = app.getDaoSession().getScoreEntityDao();
    }

    public static ScoreDaoHelper getInstance(Context context) {
        // The lock object is the context passed by the caller, so the null check and the creation
        // run under that object's monitor.
        synchronized (context) {
            if (scoreDaoHelper == null) {
                scoreDaoHelper = new ScoreDaoHelper(context);
            }
        }
        return scoreDaoHelper;
    }

    //根据cId获取实体
    @Deprecated
    public ScoreEntity load(String cid) {
        // Returns null before querying when the application object is missing, because the user id
        // is read from it.
        MusicApplication app = MusicApplication.the();
        if(app == null){
            return null;
        }
        List<ScoreEntity> list = scoreEntityDao.queryBuilder().where(
                ScoreEntityDao.Properties.CId.eq(cid),
                ScoreEntityDao.Properties.AddType.eq(1),
                ScoreEntityDao.Properties.UserId.eq(app.getUserInfo().getUid())
        ).build().list();
        // Keeps the last row in the list and deletes the others; with 3 matches it deletes indices
        // 0 and 1 and returns index 2. The query sets no ordering, so which row counts as last is
        // whatever order the database returns.
        if(list != null && list.size() > 0) {
            //去除重复数据
            if(list.size() > 1) {
                // Deleting through the DAO does not shrink the in-memory list, so size() stays
                // fixed while the loop runs.
                for (int i = 0; i < list.size() - 1; i++) {
                    scoreEntityDao.delete(list.get(i));
                }
            }
            return list.get(list.size() - 1);
        }
        return null;
    }
    //根据cId获取实体
    public ScoreEntity load(String cid, String userId, int addType) {
        // Same lookup and duplicate cleanup as the deprecated load, but the user id and add type
        // come from the caller.
        List<ScoreEntity> list = scoreEntityDao.queryBuilder().where(
                ScoreEntityDao.Properties.CId.eq(cid),
                ScoreEntityDao.Properties.AddType.eq(addType),
                ScoreEntityDao.Properties.UserId.eq(userId)
        ).build().list();
        if(list != null && list.size() > 0) {
            //去除重复数据
            if(list.size() > 1) {
                for (int i = 0; i < list.size() - 1; i++) {
                    scoreEntityDao.delete(list.get(i));
                }
            }
            return list.get(list.size() - 1);
        }
        return null;
    }

    //添加或者修改数据库中的对象
    public void insertOrReplace(ScoreEntity scoreEntity) {
        // The returned entity is discarded; the call only removes duplicate rows for this cId, for
        // the current user with add type 1, before the write.
        load(scoreEntity.getCId());
        // Matches on the _id primary key, so an entity whose id is null is inserted as a new row
        // and one with an existing id overwrites that row.
        scoreEntityDao.insertOrReplace(scoreEntity);
    }

    public void deleteAllByMidAndSType(String pId, String mId, int sType) {
        // Deletes every row of the current user with these pId, mId and sType values, whatever
        // their qId, lId and add type. The delete runs as SQL and leaves already-loaded entity
        // objects in the session cache.
        scoreEntityDao.queryBuilder().where(
                ScoreEntityDao.Properties.UserId.eq(MusicApplication.the().getUserInfo().getUid()),
                ScoreEntityDao.Properties.PId.eq(pId),
                ScoreEntityDao.Properties.MId.eq(mId),
                ScoreEntityDao.Properties.SType.eq(sType)
        ).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Narrows the delete to one qId and add type 1 for the current user.
     */
    @Deprecated
    public void deleteAllByMidAndSType(String pId, String mId, int sType, String qId) {
        scoreEntityDao.queryBuilder().where(
                ScoreEntityDao.Properties.UserId.eq(MusicApplication.the().getUserInfo().getUid()),
                ScoreEntityDao.Properties.PId.eq(pId),
                ScoreEntityDao.Properties.MId.eq(mId),
                ScoreEntityDao.Properties.SType.eq(sType),
                ScoreEntityDao.Properties.QId.eq(qId),
                ScoreEntityDao.Properties.AddType.eq(1)
        ).buildDelete().executeDeleteWithoutDetachingEntities();
    }
    //删除所有的一级题分数
    public void deleteAllByMidAndSType(String pId, String mId, int sType, String qId, String userId, int addType) {
        // Same delete as the deprecated qId variant, with the user id and add type supplied by the
        // caller.
        scoreEntityDao.queryBuilder().where(
                ScoreEntityDao.Properties.UserId.eq(userId),
                ScoreEntityDao.Properties.PId.eq(pId),
                ScoreEntityDao.Properties.MId.eq(mId),
                ScoreEntityDao.Properties.SType.eq(sType),
                ScoreEntityDao.Properties.QId.eq(qId),
                ScoreEntityDao.Properties.AddType.eq(addType)
        ).buildDelete().executeDeleteWithoutDetachingEntities();
    }
    /**
     * Adds an lId match, so only rows of that one sub-title are removed.
     */
    @Deprecated
    public void deleteAllByMidAndSType(String pId, String mId, String lId, int sType, String qId) {
        scoreEntityDao.queryBuilder().where(
                ScoreEntityDao.Properties.UserId.eq(MusicApplication.the().getUserInfo().getUid()),
                ScoreEntityDao.Properties.PId.eq(pId),
                ScoreEntityDao.Properties.MId.eq(mId),
                ScoreEntityDao.Properties.SType.eq(sType),
                ScoreEntityDao.Properties.LId.eq(lId),
                ScoreEntityDao.Properties.QId.eq(qId),
                ScoreEntityDao.Properties.AddType.eq(1)
        ).buildDelete().executeDeleteWithoutDetachingEntities();
    }
    //删除所有的子级题分数
    public void deleteAllByMidAndSType(String pId, String mId, String lId, int sType, String qId, String userId, int addType) {
        // Caller-supplied user and add type; all seven columns must match for a row to be deleted.
        scoreEntityDao.queryBuilder().where(
                ScoreEntityDao.Properties.UserId.eq(userId),
                        ScoreEntityDao.Properties.PId.eq(pId),
                        ScoreEntityDao.Properties.MId.eq(mId),
                        ScoreEntityDao.Properties.SType.eq(sType),
                        ScoreEntityDao.Properties.LId.eq(lId),
                        ScoreEntityDao.Properties.QId.eq(qId),
                        ScoreEntityDao.Properties.AddType.eq(addType)
        ).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    @Deprecated
    public ScoreEntity getScoreEntity(String cId, String pId, String mId, String lId, String qId, String tId, int sType, int title, double score) {

        // Builds an unsaved entity with a null id, so a later insert gets a new autoincrement key;
        // the title argument fills titleOrder.
        return new ScoreEntity(null, cId, pId,mId, lId, qId, tId, sType, title, score,
                MusicApplication.the().getUserInfo().getUid(), 1);
    }

    public ScoreEntity getScoreEntity(String cId, String pId, String mId, String lId, String qId, String tId, int sType, int title, double score, int addType, String userId) {

        return new ScoreEntity(null, cId, pId,mId, lId, qId, tId, sType, title, score,
                userId, addType);
    }

    @Deprecated
    public List<ScoreEntity> getScoreEntitys(String mId, String tId, String lId, String qId, int sType) {
        // The tId argument is compared with the P_ID column, and the user id comes from the
        // current application user.
        List<ScoreEntity> list = scoreEntityDao.queryBuilder().where(
                ScoreEntityDao.Properties.MId.eq(mId),
                ScoreEntityDao.Properties.PId.eq(tId),
                ScoreEntityDao.Properties.LId.eq(lId),
                ScoreEntityDao.Properties.QId.eq(qId),
                ScoreEntityDao.Properties.SType.eq(sType),
                ScoreEntityDao.Properties.UserId.eq(MusicApplication.the().getUserInfo().getUid()),
                ScoreEntityDao.Properties.AddType.eq(1)
        ).build().list();
        return list;
    }
    //获取所有的分数
    public List<ScoreEntity> getScoreEntities(String mId, String tId, String lId, String qId, int sType, String userId, int addType) {
        // Returns the query's list directly; with no matches it is empty, and the tId argument is
        // matched against P_ID.
        List<ScoreEntity> list = scoreEntityDao.queryBuilder().where(
                ScoreEntityDao.Properties.MId.eq(mId),
                ScoreEntityDao.Properties.PId.eq(tId),
                ScoreEntityDao.Properties.LId.eq(lId),
                ScoreEntityDao.Properties.QId.eq(qId),
                ScoreEntityDao.Properties.SType.eq(sType),
                ScoreEntityDao.Properties.UserId.eq(userId),
                ScoreEntityDao.Properties.AddType.eq(addType)
        ).build().list();
        return list;
    }

    //获取一级题的分数
    public double getScoreEntities(String mId, String tId, String qId, String userId, int addType) {
        // Adds up every matching row across all lId and sType values; with no matches the result
        // stays 0.
        double sum = 0;
        List<ScoreEntity> list = scoreEntityDao.queryBuilder().where(
                ScoreEntityDao.Properties.PId.eq(tId),
                ScoreEntityDao.Properties.MId.eq(mId),
                ScoreEntityDao.Properties.QId.eq(qId),
                ScoreEntityDao.Properties.UserId.eq(userId),
                ScoreEntityDao.Properties.AddType.eq(addType)
        ).build().list();
        // Each score is added to the running total through Utils.doubleSum, starting from 0.
        if(list != null){
            for (ScoreEntity entity : list) {
                sum = Utils.doubleSum(sum,entity.getScore());
            }
        }
        return sum;
    }
}
