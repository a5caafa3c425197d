package com.alvonor.yctlw.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvonor.yctlw.MainActivity;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.ErrorWordAllActivity;
import com.alvonor.yctlw.activitys.HorizontalScreenOverAllActivity;
import com.alvonor.yctlw.activitys.NewClassActivity;
import com.alvonor.yctlw.activitys.NewOverAllActivity;
import com.alvonor.yctlw.activitys.ReciteWordsActivity;
import com.alvonor.yctlw.activitys.ReviewActivity;
import com.alvonor.yctlw.activitys.SentenceActivity;
import com.alvonor.yctlw.activitys.WordChoiceActivity;
import com.alvonor.yctlw.fragments.HorizontalScreenOverAllReadFragment;
import com.alvonor.yctlw.services.PlayMusicService;
import com.alvonor.yctlw.utils.MusicUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * A VIP learner opens a lesson's word study; the lesson's words are offered and chosen, read aloud in the
 * lesson review, recited in six tabs and drilled in the overall screens; a word answered wrong goes to the book.
 */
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
        // Lesson 1's 读背 button opens the word chooser.
        JobEnv.study(units, "Unit 1 Hello!", "Lesson 1 Hello, I'm Tom", R.id.new_class_list_play);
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
        JobEnv.tap(words.findViewById(R.id.word_choice_start1_bg));
        Intent review = shadowOf(app).getNextStartedActivity();
        assertEquals(ReviewActivity.class.getName(), review.getComponent().getClassName());
        assertEquals("10011", review.getStringExtra("mId"));

        // The first line read in silence (the microphone gives nothing) scores low, its words stay masked.
        ReviewActivity reading = Robolectric.buildActivity(ReviewActivity.class, review).setup().get();
        View screen = reading.getWindow().getDecorView();
        assertTrue("the lines", JobEnv.waitFor(() -> text(screen, "xxxxx, x'x xxx.") != null));
        TextView first = text(screen, "xxxxx, x'x xxx.");
        // row 0 is the lyric's title, which the list hides
        assertEquals(1, ((ListView) listOf(first)).getPositionForView(first));
        JobEnv.tap(text(screen, "跟读"));
        // the reading lasts twice the line (2.5 s), then it is scored
        JobEnv.waitFor(() -> text(screen, "已读") != null);
        assertTrue("scored", JobEnv.waitFor(() -> text(screen, "已读") != null));
        assertEquals("已读 1，平均分 0", text(screen, "已读").getText().toString());

        // Read again, "Hello" said and the rest swallowed (16 kHz: a voice for 0.3 s, a pause, a short sound at
        // 0.9 s): the line stays under 60 and shows the word read well in the read-word colour.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            int at;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i + 1 < size; i += 2, at += 2) {
                    boolean voiced = at < 9600 || (at >= 28800 && at < 32000);
                    short s = voiced ? (short) (8000 * Math.sin(at / 2 * 2 * Math.PI * 440 / 16000)) : 0;
                    data[offset + i] = (byte) s;
                    data[offset + i + 1] = (byte) (s >> 8);
                }
                return size;
            }
        });
        JobEnv.tap(text(screen, "跟读"));
        assertTrue("scored again", JobEnv.waitFor(() -> text(screen, "Hello x'x xxx.") != null));
        Spanned line = (Spanned) text(screen, "Hello x'x xxx.").getText();
        ForegroundColorSpan[] readWell = line.getSpans(0, "Hello".length(), ForegroundColorSpan.class);
        assertEquals(1, readWell.length);
        assertEquals(0xFF7D5FFF, readWell[0].getForegroundColor());
    }

    @Test
    public void recitedWordsTakeAnswersInEveryTab() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JobEnv.server.setVip("10001", true);
        JobEnv.login("13800000001");
        // Lesson 1 played from the course list: the player's 单词, then 竖屏, opens the word chooser
        Intent toChoice = JobEnv.fromPlayer(JobEnv.tipAnswered(JobEnv.player("100", "1001", "Unit 1 Hello!", "10011", "Lesson 1 Hello, I'm Tom", 9000)),
                R.id.main_word, 1);
        assertEquals(WordChoiceActivity.class.getName(), toChoice.getComponent().getClassName());
        WordChoiceActivity words = Robolectric.buildActivity(WordChoiceActivity.class, toChoice).setup().get();
        TextView chosen = words.findViewById(R.id.word_choice_num);
        assertTrue(JobEnv.waitFor(() -> "已选4个".contentEquals(chosen.getText())));
        JobEnv.tap(words.findViewById(R.id.word_choice_start1_bg));
        Intent toRecite = shadowOf(app).getNextStartedActivity();
        assertEquals(ReciteWordsActivity.class.getName(), toRecite.getComponent().getClassName());

        ReciteWordsActivity recite = Robolectric.buildActivity(ReciteWordsActivity.class, toRecite).setup().get();
        FragmentManager tabs = recite.getSupportFragmentManager();
        assertTrue("six tabs", JobEnv.waitFor(() -> tabs.getFragments().size() == 6));
        for (Fragment tab : tabs.getFragments()) {
            assertNotNull(tab.getClass().getSimpleName(), tab.getView());
        }
        // 英汉: the first word's meaning chosen right, the second word's wrong
        Fragment enCh = tabs.getFragments().get(2);
        tab(recite.findViewById(R.id.listen_for_word_stl), 2);
        JobEnv.waitFor(() -> enCh.getChildFragmentManager().getFragments().size() > 1);
        assertEquals(R.drawable.answer_true, choose(enCh.getChildFragmentManager().getFragments().get(0).getView(), true));
        // the second word, its number tapped in the list below the page
        ListView numbers = enCh.getView().findViewById(R.id.recite_word_fragment_list_view);
        JobEnv.tap(numbers.getChildAt(1 - numbers.getFirstVisiblePosition()));
        View second = enCh.getChildFragmentManager().getFragments().get(1).getView();
        ViewPager pages = enCh.getView().findViewById(R.id.readerViewPager);
        assertTrue("turned to it", JobEnv.settle(recite) && second.getLeft() == pages.getScrollX());
        assertEquals(R.drawable.answer_error, choose(second, false));

        // No word is in the book yet (wrong meanings are kept apart): it says so and closes.
        tab(recite.findViewById(R.id.listen_for_word_stl), 0);
        JobEnv.tap(tabs.getFragments().get(0).getView().findViewById(R.id.add_new_word));
        Intent toBook = shadowOf(app).getNextStartedActivity();
        assertEquals(ErrorWordAllActivity.class.getName(), toBook.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(ErrorWordAllActivity.class, toBook).setup().get().isFinishing());
    }

    @Test
    public void overallWordAnsweredWrongIsInTheBook() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JobEnv.server.setVip("10001", true);
        JobEnv.login("13800000001");
        // the lesson's word lyric, as MainActivity finds it downloaded
        File lrc = new File(MusicUtil.getUserDir() + "lrc/" + "Lesson 1 Hello, I'm Tom" + "10011" + ".lrc");
        lrc.getParentFile().mkdirs();
        Files.write(lrc.toPath(), Served.get("/files/lrc/10011/make.lrc").getBytes(StandardCharsets.UTF_8));
        // as MainActivity.jumpNewOverAllActivity builds it (no shown button leads there: the player's 单词 menu lists
        // 横屏, 竖屏 and 取消, so its third choice, this overall screen, is never picked)
        Intent toAll = new Intent(app, NewOverAllActivity.class).putExtra("path", lrc.getPath()).putExtra("mId", "10011")
                .putExtra("type", 0);
        ActivityController<NewOverAllActivity> allScreen = Robolectric.buildActivity(NewOverAllActivity.class, toAll).setup();
        NewOverAllActivity all = allScreen.get();
        FragmentManager tabs = all.getSupportFragmentManager();
        assertTrue("five tabs", JobEnv.waitFor(() -> tabs.getFragments().size() == 5));
        // 听写: a letter offered for the first word, tapped, fills the cell being spelled
        View listen = tabs.getFragments().get(2).getView();
        tab(all.findViewById(R.id.new_over_all_common_table), 2);
        assertTrue("the 听写 page", JobEnv.waitFor(() -> listen.findViewById(R.id.word_option_grid) != null
                && ((GridView) listen.findViewById(R.id.word_option_grid)).getChildCount() > 0));
        // the word to be written is not shown before its prompt is asked for
        assertTrue("the word hidden", !listen.findViewById(R.id.word_prompt).isShown());
        GridView cells = listen.findViewById(R.id.dictation_child_grid);
        View letter = ((GridView) listen.findViewById(R.id.word_option_grid)).getChildAt(0);
        String given = ((TextView) letter.findViewById(R.id.word_option_adapter_bt)).getText().toString();
        int before = count(cells, given);
        JobEnv.tap(letter);
        assertTrue("filled in", JobEnv.waitFor(() -> count(cells, given) == before + 1));

        View enCh = tabs.getFragments().get(3).getView();
        tab(all.findViewById(R.id.new_over_all_common_table), 3);
        JobEnv.waitFor(() -> enCh.findViewById(R.id.question_name) != null);
        String word = ((TextView) enCh.findViewById(R.id.question_name)).getText().toString();
        assertEquals(R.drawable.answer_error, choose(enCh, false));

        JobEnv.tap(all.findViewById(R.id.new_over_all_error));
        Intent toBook = shadowOf(app).getNextStartedActivity();
        assertEquals(ErrorWordAllActivity.class.getName(), toBook.getComponent().getClassName());
        ActivityController<ErrorWordAllActivity> bookScreen = Robolectric.buildActivity(ErrorWordAllActivity.class, toBook).setup();
        ErrorWordAllActivity book = bookScreen.get();
        JobEnv.waitFor(() -> text(book.getWindow().getDecorView(), word) != null);
        assertNotNull("the wrong word is in the book", text(book.getWindow().getDecorView(), word));
        // closed and opened again, the overall screen comes back on the tab it was left on
        allScreen.pause().stop().destroy();
        NewOverAllActivity again = Robolectric.buildActivity(NewOverAllActivity.class, toAll).setup().get();
        assertTrue(JobEnv.waitFor(() -> again.getSupportFragmentManager().getFragments().size() == 5));
        assertTrue("the 英汉 tab shown", !again.getSupportFragmentManager().getFragments().get(3).isHidden());

        // the horizontal overall screen builds its drills from the same words: lesson 1 played from the course list,
        // the player's 单词, then 横屏, opens the word chooser for it
        Intent toChoice = JobEnv.fromPlayer(JobEnv.tipAnswered(JobEnv.player("100", "1001", "Unit 1 Hello!", "10011", "Lesson 1 Hello, I'm Tom", 9000)),
                R.id.main_word, 0);
        assertEquals(WordChoiceActivity.class.getName(), toChoice.getComponent().getClassName());
        WordChoiceActivity words = Robolectric.buildActivity(WordChoiceActivity.class, toChoice).setup().get();
        TextView chosen = words.findViewById(R.id.word_choice_num);
        assertTrue(JobEnv.waitFor(() -> "已选4个".contentEquals(chosen.getText())));
        JobEnv.tap(words.findViewById(R.id.word_choice_start1_bg));
        Intent toHorizontal = shadowOf(app).getNextStartedActivity();
        assertEquals(HorizontalScreenOverAllActivity.class.getName(), toHorizontal.getComponent().getClassName());
        ActivityController<HorizontalScreenOverAllActivity> horizontalScreen = Robolectric.buildActivity(HorizontalScreenOverAllActivity.class,
                toHorizontal).setup();
        HorizontalScreenOverAllActivity horizontal = horizontalScreen.get();
        assertTrue(JobEnv.waitFor(() -> horizontal.getSupportFragmentManager().getFragments().size() > 0));
        // its word-deleting receiver takes this app's broadcasts only
        assertTrue("not exported", shadowOf(app).getRegisteredReceivers().stream().anyMatch(r ->
                r.intentFilter.hasAction(HorizontalScreenOverAllReadFragment.DELETE_WORD) && (r.flags & Context.RECEIVER_NOT_EXPORTED) != 0));

        // 英汉 chosen from its type menu, then the phone turned: the turned screen opens on 英汉
        TextView kind = horizontal.findViewById(R.id.horizontal_screen_overall_type);
        JobEnv.tap(kind);
        JobEnv.tap(JobEnv.row(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.question_pop_menu_list), 3));
        assertTrue(JobEnv.waitFor(() -> "英汉".contentEquals(kind.getText())));
        RuntimeEnvironment.setQualifiers("+land");
        horizontalScreen.configurationChange();
        assertTrue(JobEnv.waitFor(() -> "英汉".contentEquals(((TextView) horizontalScreen.get().findViewById(R.id.horizontal_screen_overall_type)).getText())));
        // the phone turned on the book too: the turned book builds its 听写 page again
        bookScreen.configurationChange();
        assertTrue(JobEnv.waitFor(() -> bookScreen.get().getSupportFragmentManager().getFragments().stream().anyMatch(f -> f.getView()
                .findViewById(R.id.new_over_all_recycle_view) instanceof RecyclerView && ((RecyclerView) f.getView()
                .findViewById(R.id.new_over_all_recycle_view)).getAdapter() != null)));
    }

    @Test
    public void sentenceChoiceOpensOnTheLessonsSentences() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JobEnv.login("13800000001");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(12000, 0));
        String title = "Lesson 1 Hello, I'm Tom";
        // the lesson's word, English and Chinese lyrics, as downloaded
        for (String[] kind : new String[][]{{"", "make"}, {"_en", "en"}, {"_ch", "cn"}}) {
            File lrc = new File(MusicUtil.getUserDir() + "lrc/" + title + kind[0] + "10011.lrc");
            lrc.getParentFile().mkdirs();
            Files.write(lrc.toPath(), Served.get("/files/lrc/10011/" + kind[1] + ".lrc").getBytes(StandardCharsets.UTF_8));
        }
        // as WordActivity's 听句选词 builds it
        Intent toSentence = new Intent(app, SentenceActivity.class).putExtra("mId", "10011").putExtra("musicTitle", title)
                .putExtra("musicPath", MusicUtil.getUserDir() + "down/1001/10011/" + title + ".mp3").putExtra("id", 0)
                .putExtra("title", "听句选词");
        ActivityController<SentenceActivity> screen = Robolectric.buildActivity(SentenceActivity.class, toSentence).setup();
        SentenceActivity sentence = screen.get();
        assertFalse("the screen stays open", sentence.isFinishing());
        assertTrue(((ViewPager) sentence.findViewById(R.id.sentence_view_pager)).getAdapter().getCount() > 0);
        // the phone turned: the turned screen stays open with its sentences
        RuntimeEnvironment.setQualifiers("+land");
        screen.configurationChange();
        assertFalse(screen.get().isFinishing());
        assertTrue(((ViewPager) screen.get().findViewById(R.id.sentence_view_pager)).getAdapter().getCount() > 0);
    }

    private static final Map<String, String> MEANINGS = new HashMap<>();

    static {
        MEANINGS.put("hello", "int. 你好");
        MEANINGS.put("hi", "int. 嗨");
        MEANINGS.put("name", "n. 名字");
        MEANINGS.put("goodbye", "int. 再见");
    }

    /** On a page asking a word's meaning, taps the right (or a wrong) option; gives the mark shown. */
    private static int choose(View page, boolean right) {
        String meaning = MEANINGS.get(((TextView) page.findViewById(R.id.question_name)).getText().toString());
        for (int id : new int[]{R.id.question_a, R.id.question_b, R.id.question_c, R.id.question_d}) {
            TextView option = page.findViewById(id);
            if (option.getText().toString().endsWith(meaning) == right) {
                JobEnv.tap(option);
                break;
            }
        }
        JobEnv.waitFor(() -> true);
        return shadowOf(((ImageView) page.findViewById(R.id.answer_bg)).getBackground()).getCreatedFromResId();
    }

    /** Taps tab i of a CommonTabLayout. */
    private static void tab(View tabLayout, int i) {
        JobEnv.tap(((ViewGroup) ((ViewGroup) tabLayout).getChildAt(0)).getChildAt(i));
    }

    /** How many cells of a word show the letter. */
    private static int count(GridView cells, String letter) {
        int n = 0;
        for (int i = 0; i < cells.getChildCount(); i++) {
            n += letter.contentEquals(((TextView) cells.getChildAt(i).findViewById(R.id.dictation_child_fragment_adapter_word))
                    .getText()) ? 1 : 0;
        }
        return n;
    }

    private static View listOf(View v) {
        return v instanceof ListView ? v : listOf((View) v.getParent());
    }

    private static TextView text(View v, String start) {
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(start)) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = text(((ViewGroup) v).getChildAt(i), start);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
