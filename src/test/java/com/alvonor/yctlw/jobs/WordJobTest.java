package com.alvonor.yctlw.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.NewClassActivity;
import com.alvonor.yctlw.activitys.ReviewActivity;
import com.alvonor.yctlw.activitys.WordChoiceActivity;
import com.alvonor.yctlw.services.PlayMusicService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 4: a VIP learner opens a lesson's word study; the lesson's words are offered and chosen. */
@RunWith(RobolectricTestRunner.class)
public class WordJobTest {
    @BeforeClass
    public static void startServer() throws Exception {
        JobEnv.startServer();
    }

    @AfterClass
    public static void stopServer() {
        JobEnv.stopServer();
    }

    @Test
    public void lessonWordStudyOffersTheLessonsWords() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JobEnv.server.setVip("10001", true);
        JobEnv.login("13800000001");
        JobEnv.serve(PlayMusicService.class, new Intent(app, PlayMusicService.class).putExtra("uId", "10001"));
        JobEnv.downloaded("1001", "10011", "Lesson 1 Hello, I'm Tom");
        shadowOf(app).clearNextStartedActivities();

        Intent toClass = new Intent(app, NewClassActivity.class).putExtra("jumpType", 1).putExtra("cId", "100");
        NewClassActivity course = Robolectric.buildActivity(NewClassActivity.class, toClass).setup().get();
        ExpandableListView units = course.findViewById(R.id.new_class_expand_list);
        assertTrue(JobEnv.waitFor(() -> units.getExpandableListAdapter() != null));
        // Lesson 1's word button opens the word chooser.
        units.getExpandableListAdapter().getChildView(0, 0, false, null, units)
                .findViewById(R.id.new_class_list_play).performClick();
        assertTrue(JobEnv.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent toWords = shadowOf(app).getNextStartedActivity();
        assertEquals(WordChoiceActivity.class.getName(), toWords.getComponent().getClassName());

        WordChoiceActivity words = Robolectric.buildActivity(WordChoiceActivity.class, toWords).setup().get();
        TextView chosen = words.findViewById(R.id.word_choice_num);
        assertTrue(JobEnv.waitFor(() -> chosen.getText().length() > 0));
        int offered = 0;
        for (int id : new int[]{R.id.word_type_1, R.id.word_type_2, R.id.word_type_3, R.id.word_type_4}) {
            String count = ((TextView) words.findViewById(id)).getText().toString();
            offered += Integer.parseInt(count.substring(count.indexOf('(') + 1, count.indexOf(')')));
        }
        // hello, hi, name, goodbye: all four chosen at first, then studied in the lesson review.
        assertEquals(4, offered);
        assertEquals("已选4个", chosen.getText().toString());
        words.findViewById(R.id.word_choice_start1_bg).performClick();
        Intent review = shadowOf(app).getNextStartedActivity();
        assertEquals(ReviewActivity.class.getName(), review.getComponent().getClassName());
        assertEquals("10011", review.getStringExtra("mId"));
    }
}
