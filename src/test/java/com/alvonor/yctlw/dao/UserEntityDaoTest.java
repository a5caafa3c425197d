/*
 * Checks under Robolectric that a user row written through the application's greenDAO session
 * keeps its update once the session cache is cleared, and is gone after a delete. It also checks
 * that the word-range helper blocks a word only for the lesson and user that recorded it.
 */
package com.alvonor.yctlw.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.dao.db.UserRangeDBHelper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The greenDAO tables the application opens: a stored user and the word-range records. */
@RunWith(RobolectricTestRunner.class)
public class UserEntityDaoTest {

    @Test
    public void storedUserIsFoundByUidAfterTheCacheIsCleared() {
        DaoSession session = MusicApplication.the().getDaoSession();
        UserEntity user = new UserEntity();
        user.setUid("u42");
        user.setNickname("Ann");
        user.setGrade_id(7);
        user.setStatus(2);
        user.capacity_jp = 1.5;
        // The uid serves as the row's key, which is why load("u42") below finds it by that string
        // alone.
        session.getUserEntityDao().insertOrReplace(user);

        user.setNickname("Anna");
        session.getUserEntityDao().update(user);
        // Clearing the session empties greenDAO's identity scope. The query below therefore builds
        // a fresh entity from the stored row instead of returning this cached object, which would
        // show "Anna" even if the update had never been written.
        session.clear();

        List<UserEntity> found = session.getUserEntityDao().queryBuilder()
                .where(UserEntityDao.Properties.Uid.eq("u42")).build().list();
        assertEquals(1, found.size());
        UserEntity loaded = found.get(0);
        assertEquals("Anna", loaded.getNickname());
        // The grade was set as the number 7 and comes back as the string "7".
        assertEquals("7", loaded.getGrade_id());
        assertEquals(Integer.valueOf(2), loaded.getStatus());
        assertEquals(1.5, loaded.capacity_jp, 0);
        // The mobile was never set, so it stays null through storage.
        assertNull(loaded.getMobile());

        session.getUserEntityDao().deleteAll();
        assertNull(session.getUserEntityDao().load("u42"));
    }

    @Test
    public void wordRangeOfOneLessonAndUserBlocksTheSameWordOnly() {
        UserRangeDBHelper helper = new UserRangeDBHelper(RuntimeEnvironment.getApplication());
        helper.setSentenceNum(10);
        helper.setWordNum(20);
        helper.addUserWordRangeEntity("apple", "m1", "u1", "3", false);

        assertFalse(helper.canWordAdd("m1", "u1", "apple"));
        // The same word and lesson with user u2 is still allowed, so the block is tied to the user
        // as well as the lesson.
        assertTrue(helper.canWordAdd("m1", "u2", "apple"));
    }
}
