package com.alvonor.yctlw.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.ChildEnglishActivity;
import com.alvonor.yctlw.activitys.JapanChildActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Job 13: the kids' English lesson (book 1097) and the Japanese kana lesson (book 1243) load their letters. */
@RunWith(RobolectricTestRunner.class)
public class KidsJobTest {
    @BeforeClass
    public static void startServer() throws Exception {
        JobEnv.startServer();
    }

    @AfterClass
    public static void stopServer() {
        JobEnv.stopServer();
    }

    @Test
    public void kidsLessonsShowTheirLetters() {
        JobEnv.login("13800000001");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // as HomeFragment.checkJumpActivity opens a lesson of book 1097, then of book 1243
        Intent toChild = new Intent().putExtra("cId", "10971").putExtra("uId", "10001").putExtra("addType", 3);
        ChildEnglishActivity child = Robolectric.buildActivity(ChildEnglishActivity.class, toChild).setup().get();
        ViewPager videos = child.findViewById(R.id.view_pager);
        assertTrue(JobEnv.waitFor(() -> videos.getAdapter() != null));
        assertEquals(3, videos.getAdapter().getCount());

        Intent toKana = new Intent().putExtra("cId", "12431").putExtra("uId", "10001").putExtra("addType", 3).putExtra("unitName", "清音");
        JapanChildActivity kana = Robolectric.buildActivity(JapanChildActivity.class, toKana).setup().get();
        RecyclerView tiles = kana.findViewById(R.id.recycler_view);
        assertTrue(JobEnv.waitFor(() -> tiles.getAdapter() != null));
        assertEquals(30, tiles.getAdapter().getItemCount());
        assertEquals("平假名：あ い \n片假名：ア イ ", ((TextView) kana.findViewById(R.id.show_name_tv)).getText().toString());
    }
}
