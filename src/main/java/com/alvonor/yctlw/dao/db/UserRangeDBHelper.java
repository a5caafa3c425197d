/*
 * Stores per-user word entries with a frequency and decides whether a word may be added, using two
 * generated DAOs from the application's DaoSession held in static fields. Callers set the sentence
 * and word counters with setSentenceNum and setWordNum before calling canWordAdd. Both counters
 * start at zero, which blocks every addition until they reach 10 and 20. addUserWordRangeEntity
 * stores a word and filters improved words by how they shift the average frequency. getWordOverF
 * reduces the stored frequencies to a single number.
 */
package com.alvonor.yctlw.dao.db;

import android.content.Context;
import android.text.TextUtils;

import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.dao.DaoSession;
import com.alvonor.yctlw.dao.UserSentenceRangeEntityDao;
import com.alvonor.yctlw.dao.UserWordRangeEntityDao;
import com.alvonor.yctlw.entity.UserWordRangeEntity;

import java.util.List;

public class UserRangeDBHelper {
    private static UserRangeDBHelper userRangeDBHelper;
    private static UserSentenceRangeEntityDao userSentenceRangeEntityDao;
    private static UserWordRangeEntityDao userWordRangeEntityDao;
    private Context context;

    private int sentenceNum;
    private int wordNum;

    public void setSentenceNum(int sentenceNum) {
        this.sentenceNum = sentenceNum;
    }

    public void setWordNum(int wordNum) {
        this.wordNum = wordNum;
    }

    public UserRangeDBHelper(Context context) {
        this.context = context;
        MusicApplication application = MusicApplication.the();
        if (application == null) {
            return;
        }
        DaoSession daoSession = application.getDaoSession();
        if (daoSession == null) {
            return;
        }
        userSentenceRangeEntityDao = daoSession.getUserSentenceRangeEntityDao();
        userWordRangeEntityDao = daoSession.getUserWordRangeEntityDao();
    }

    /**
     * Locks on the given Context and creates the helper only once, so the Context from the first
     * call is the one kept.
     */
    public static UserRangeDBHelper getInstance(Context context) {
        synchronized (context) {
            if (userRangeDBHelper == null) {
                userRangeDBHelper = new UserRangeDBHelper(context);
            }
            return userRangeDBHelper;
        }
    }

    /**
     * 是否能添加,三个条件
     * 1. 居后单词
     * 2. 朗读10篇以上居后句子
     * 3. 朗读20篇居后单词
     */
    public boolean canWordAdd(String mId, String uId, String word) {
        if (userWordRangeEntityDao == null) {
            return false;
        }
        // This gate runs before any query: for example, sentenceNum 12 with wordNum 19 still
        // returns false.
        if (sentenceNum < 10 || wordNum < 20) {
            return false;
        }
        // Fetches every row for this mId and uId pair. An empty or null result means nothing is
        // stored yet, so the word may be added.
        List<UserWordRangeEntity> list = userWordRangeEntityDao.queryBuilder()
                .where(UserWordRangeEntityDao.Properties.MId.eq(mId),
                        UserWordRangeEntityDao.Properties.UId.eq(uId)).build().list();
        if (list == null || list.size() <= 0) {
            return true;
        } else {
            // Only the first row's isStudy decides the branch. If it is false the method falls
            // through to false. If it is true, the word is rejected only when some row already has
            // the same word name, compared case-sensitively with equals.
            if (list.get(0).getIsStudy()) {
                for (UserWordRangeEntity wordRangeEntity : list) {
                    if (wordRangeEntity.getWordName().equals(word)) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    private void addUserWordRangeEntity(UserWordRangeEntity userWordRangeEntity) {
        if (userWordRangeEntityDao != null) {
            userWordRangeEntityDao.insert(userWordRangeEntity);
        }
    }

    public void deleteUserWordRangeEntity(UserWordRangeEntity wordRangeEntity) {
        if (userWordRangeEntityDao != null) {
            userWordRangeEntityDao.delete(wordRangeEntity);
        }
    }

    public void addUserWordRangeEntity(String word, String mId, String uId, String frequency, boolean isImprove) {
        if (userWordRangeEntityDao != null) {
            if (isImprove) {
                // Loads every stored row across all users and mIds, not just this user's, to build
                // the average.
                List<UserWordRangeEntity> lisRangeEntities = userWordRangeEntityDao.loadAll();
                //居后的单词频率一定大于居先的
                int avg = 0;
                int frequencies = 0;
                // An empty frequency counts as 0, and a non-numeric one makes Integer.valueOf
                // throw NumberFormatException.
                if (!TextUtils.isEmpty(frequency)) {
                    frequencies = Integer.valueOf(frequency);
                }
                // avg actually accumulates a sum, and size counts all rows, including those whose
                // frequency is empty.
                int size = 0;
                if (lisRangeEntities != null) {
                    size = lisRangeEntities.size();
                    for (UserWordRangeEntity wordRangeEntity : lisRangeEntities) {
                        String s = wordRangeEntity.getFrequency();
                        if (!TextUtils.isEmpty(s)) {
                            avg += Integer.valueOf(s);
                        }
                    }
                }
                int oldWordAvg = 0;
                int newWordAvg = 0;
                // With no rows or a zero sum, both averages stay 0 and the word is always stored.
                // Example: stored 10, 20 and 30 give a sum of 60 and an old average of 20. A new
                // 14 gives 74/4 = 18 and is dropped, while a new 26 gives 86/4 = 21 and is stored.
                // Integer division floors both averages.
                if (avg != 0 && size != 0) {
                    oldWordAvg = avg / size;
                    newWordAvg = (avg + frequencies) / (size + 1);
                }
                if (newWordAvg >= oldWordAvg) {
                    UserWordRangeEntity wordRangeEntity = new UserWordRangeEntity();
                    wordRangeEntity.setFrequency(frequency);
                    wordRangeEntity.setIsRight(isImprove);
                    wordRangeEntity.setMId(mId);
                    wordRangeEntity.setWordName(word);
                    wordRangeEntity.setUId(uId);
                    addUserWordRangeEntity(wordRangeEntity);
                }
            } else {
                // Words not marked as improved are stored unconditionally, with isRight false.
                UserWordRangeEntity wordRangeEntity = new UserWordRangeEntity();
                wordRangeEntity.setFrequency(frequency);
                wordRangeEntity.setIsRight(isImprove);
                wordRangeEntity.setMId(mId);
                wordRangeEntity.setWordName(word);
                wordRangeEntity.setUId(uId);
                addUserWordRangeEntity(wordRangeEntity);
            }
        }
    }

    //isRight 单词的频率之和除以单词总数，不足 20 个或结果为 0 时返回 25
    public int getWordOverF() {
        List<UserWordRangeEntity> list = userWordRangeEntityDao.loadAll();
        if (list == null || list.size() < 20) {
            return 25;
        }
        // The divisor is all rows, not just the isRight ones: 20 rows with 5 isRight at frequency
        // 40 give 200 / 20 = 10.
        int allCount = list.size();
        int N = 0;
        for (UserWordRangeEntity entity : list) {
            if (entity.getIsRight()) {
                String frequency = entity.getFrequency();
                if (!TextUtils.isEmpty(frequency)) {
                    N += Integer.valueOf(frequency);
                }
            }
        }
        if (N == 0 || allCount == 0) {
            return 25;
        } else {
            // Only a zero sum yields 25 here. A positive sum smaller than the row count, such as
            // 10 over 20 rows, floors to 0 and is returned as 0.
            return N / allCount;
        }
    }
}
