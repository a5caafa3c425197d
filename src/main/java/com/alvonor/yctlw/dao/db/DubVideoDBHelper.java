/*
 * Wraps the generated DubVideoEntityDao behind a lazily built singleton so callers can save dub
 * video records and read them back by user. The constructor takes the DAO from the application's
 * DaoSession and stores it in a static field. Every data method checks that field first and
 * returns null or does nothing when it was never set.
 */
package com.alvonor.yctlw.dao.db;

import android.content.Context;

import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.dao.DaoSession;
import com.alvonor.yctlw.dao.DubVideoEntityDao;
import com.alvonor.yctlw.entity.DubVideoEntity;

import java.util.List;

public class DubVideoDBHelper {

    private static DubVideoDBHelper dubVideoDBHelper;
    private Context context;

    private static DubVideoEntityDao dubVideoEntityDao;

    /**
     * If the application or its DaoSession is missing, the static DAO stays null. getInstance
     * builds only once, so the helper then stays inert unless this public constructor runs again
     * and refreshes the shared field.
     */
    public DubVideoDBHelper(Context context) {
        this.context = context;
        MusicApplication application = MusicApplication.the();
        if (application == null) {
            return;
        }
        DaoSession daoSession = application.getDaoSession();
        if (daoSession == null) {
            return;
        }
        dubVideoEntityDao = daoSession.getDubVideoEntityDao();
    }

    /**
     * Locks on the Context object passed in and builds the instance only on the first call, so
     * later calls ignore their context argument.
     */
    public static DubVideoDBHelper getInstance(Context context) {
        synchronized (context) {
            if (dubVideoDBHelper == null) {
                dubVideoDBHelper = new DubVideoDBHelper(context);
            }
        }
        return dubVideoDBHelper;
    }

    public DubVideoEntity getDubVideoEntity(String uId, String videoId) {
        if (dubVideoEntityDao != null) {
            // The key is uId, an underscore, then videoId (u1 and v9 give u1_v9), so a row is
            // found only if it was saved with a key in that form.
            return dubVideoEntityDao.load(uId + "_" + videoId);
        }
        return null;
    }

    public void addDubVideoEntity(DubVideoEntity dubVideoEntity) {
        if (dubVideoEntityDao != null) {
            // insertOrReplace overwrites any existing row that has the same key instead of adding
            // a second one.
            dubVideoEntityDao.insertOrReplace(dubVideoEntity);
        }
    }

    public List<DubVideoEntity> getDubVideoEntities(String uId) {
        if (dubVideoEntityDao != null) {
            // Returns every row whose UId equals uId, or null only when the DAO is unavailable.
            return dubVideoEntityDao.queryBuilder().where(DubVideoEntityDao.Properties.UId.eq(uId)).build().list();
        }
        return null;
    }
}
