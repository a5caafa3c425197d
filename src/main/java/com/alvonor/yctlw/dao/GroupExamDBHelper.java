/*
 * Wraps GroupExamBeanDao behind a shared instance that is created on first use, plus a few queries
 * over GROUP_EXAM_BEAN. The constructor takes the DAO from the application's DaoSession and stores
 * it in a static field, which every method below depends on. The lookups by mId, pId and qId
 * together with tId or tPosition also prune duplicates: they keep the first matching row and
 * delete the rest.
 */
package com.alvonor.yctlw.dao;

import android.content.Context;

import com.alvonor.yctlw.MusicApplication;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class GroupExamDBHelper {
    private Context context;
    private static GroupExamDBHelper groupExamDBHelper = null;
    /**
     * Static, so it is shared by every instance and holds whichever DAO a constructor stored last.
     */
    private static GroupExamBeanDao groupExamBeanDao = null;


    public GroupExamDBHelper(Context context) {
        this.context = context;
        // The DAO is assigned only when MusicApplication.the() returns non-null; otherwise the
        // constructor leaves the field as it was.
        MusicApplication app = MusicApplication.the();
        if (app == null) {
            return;
        }
        groupExamBeanDao = app.getDaoSession().getGroupExamBeanDao();
    }

    public static GroupExamDBHelper getInstance(Context context) {
        // The check and the creation run while holding the caller's Context monitor. The first
        // instance created is returned to all later callers, whatever context they pass.
        synchronized (context) {
            if (groupExamDBHelper == null) {
                groupExamDBHelper = new GroupExamDBHelper(context);
            }
        }
        return groupExamDBHelper;
    }

    public void deleteAll(){
        groupExamBeanDao.deleteAll();
    }

    public List<GroupExamBean> loadAll(){
        return groupExamBeanDao.loadAll();
    }

    public void deleteByGroupExam(GroupExamBean groupExamBean){
        groupExamBeanDao.delete(groupExamBean);
    }

    public void addGroupExamBean(GroupExamBean groupExamBean){
        // A bean whose id already exists overwrites that row; a bean with a null id is inserted
        // and receives a new id.
        groupExamBeanDao.insertOrReplace(groupExamBean);
    }


    public List<GroupExamBean> getGroupExamByMidPIdQId(String mid,String pid,String qid){
        QueryBuilder<GroupExamBean> qb = groupExamBeanDao.queryBuilder();
        // All three conditions are combined with AND, and every matching row is returned,
        // duplicates included.
        return qb.where(GroupExamBeanDao.Properties.MId.eq(mid),GroupExamBeanDao.Properties.PId.eq(pid),GroupExamBeanDao.Properties.QId.eq(qid)).build().list();
    }

    public GroupExamBean getGroupExamByMidPIdQId(String mid,String pid,String qid,String tId){
        QueryBuilder<GroupExamBean> qb = groupExamBeanDao.queryBuilder();
        List<GroupExamBean> groupExamBeans = qb.where(GroupExamBeanDao.Properties.MId.eq(mid),GroupExamBeanDao.Properties.PId.eq(pid),GroupExamBeanDao.Properties.QId.eq(qid),GroupExamBeanDao.Properties.TId.eq(tId)).build().list();
        // For example, if three rows match, rows 1 and 2 are deleted and row 0 is returned. If
        // nothing matches, the result is null.
        if (groupExamBeans!=null && groupExamBeans.size()>0){
            // keep the first match, remove duplicates
            for (int i = 0; i < groupExamBeans.size();i++){
                if (i>0){
                    deleteByGroupExam(groupExamBeans.get(i));
                }
            }
            return groupExamBeans.get(0);
        }
        return null;
    }

    /**
     * Works the same as the tId overload, but matches on the T_POSITION column instead.
     */
    public GroupExamBean getGroupExamByMidPIdQId(String mid,String pid,String qid,int t_position){
        QueryBuilder<GroupExamBean> qb = groupExamBeanDao.queryBuilder();
        List<GroupExamBean> groupExamBeans = qb.where(GroupExamBeanDao.Properties.MId.eq(mid),GroupExamBeanDao.Properties.PId.eq(pid),GroupExamBeanDao.Properties.QId.eq(qid),GroupExamBeanDao.Properties.TPosition.eq(t_position)).build().list();
        if (groupExamBeans!=null && groupExamBeans.size()>0){
            // keep the first match, remove duplicates
            for (int i = 0; i < groupExamBeans.size();i++){
                if (i>0){
                    deleteByGroupExam(groupExamBeans.get(i));
                }
            }
            return groupExamBeans.get(0);
        }
        return null;
    }
}
