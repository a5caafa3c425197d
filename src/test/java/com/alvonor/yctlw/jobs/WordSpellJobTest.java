package com.alvonor.yctlw.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.IPAActivity;
import com.alvonor.yctlw.activitys.NewClassActivity;
import com.alvonor.yctlw.activitys.QuestionGroupsActivity;
import com.alvonor.yctlw.fragments.SentenceEnFragment;
import com.alvonor.yctlw.fragments.WordSpellFragment;
import com.alvonor.yctlw.services.PlayMusicService;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.views.MessageDialog;
import com.alvonor.yctlw.views.NewSlidingTabLayout;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A lesson's words chosen, then spelled on the question groups' spelling page and their meanings chosen on
 * the word pages; marked and scored. An IPA lesson starts its drills (a drill's saved work kept when it is left
 * while loading), and a Japanese lesson its words, a kana
 * written on its pad.
 */
@RunWith(RobolectricTestRunner.class)
public class WordSpellJobTest {
    @BeforeClass
    public static void start() throws Exception {
        JobEnv.startServer();
    }

    @AfterClass
    public static void stop() {
        JobEnv.stopServer();
    }

    @Test
    public void wordSpelledWrongThenRightIsMarkedAndScored() {
        QuestionGroupsActivity screen = groups(R.id.new_class_list_free);
        JobEnv.tap(find(screen.findViewById(R.id.question_groups_tab), "拼写"));
        assertTrue("the spelling page", JobEnv.waitFor(() -> screen.findViewById(R.id.dictation_child_grid) != null));
        assertEquals("hello  [həˈləʊ]", ((TextView) screen.findViewById(R.id.word_prompt)).getText().toString());
        // the page's tip over it (提示: 从AEIOURWY字母中里选出适当字母补全单词, a dialog that takes every tap), answered with 确定
        JobEnv.answer("从AEIOURWY字母中里选出适当字母补全单词");

        // "hello" in the vowel mode: the learner fills the vowel cells, first wrongly ("hallo")
        GridView cells = screen.findViewById(R.id.dictation_child_grid);
        GridView letters = screen.findViewById(R.id.word_option_grid);
        ImageView mark = screen.findViewById(R.id.word_answer_bg);
        // the letters offered (two rows), the page's buttons and the word-number list's rows show whole at phone size
        ListView numbers = screen.findViewById(R.id.sentence_overall_word_fragment_list_view);
        assertTrue(JobEnv.waitFor(() -> letters.getChildCount() > 4 && numbers.getChildCount() > 0));
        for (View v : new View[]{letters.getChildAt(letters.getChildCount() - 1), screen.findViewById(R.id.word_clear), numbers.getChildAt(0)}) {
            Rect seen = new Rect();
            assertTrue("whole: " + v, v.getGlobalVisibleRect(seen) && seen.height() == v.getHeight());
        }
        spell(cells, letters, 1, "a");
        spell(cells, letters, 4, "o");
        JobEnv.tap(screen.findViewById(R.id.recommend_sure));
        assertTrue("told wrong", JobEnv.waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                && "答题错误,剩余1次机会".contentEquals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message_content)).getText())));
        Dialog wrong = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, mark.getVisibility());
        JobEnv.tap(wrong.findViewById(R.id.message_sure));

        spell(cells, letters, 1, "e");
        JobEnv.tap(screen.findViewById(R.id.recommend_sure));
        assertTrue("marked", JobEnv.waitFor(() -> mark.getVisibility() == View.VISIBLE));
        assertEquals(R.drawable.answer_true, shadowOf(mark.getBackground()).getCreatedFromResId());
        assertTrue("the server keeps the score", JobEnv.waitFor(() ->
                Served.get("/api_question/submitted?cid=10011&qid=0101").contains("\"rights\":1,\"score\":0.4")));

        // 中: a piece placed in the answer row is a cell with a width (it was 0 px), tapped to choose it, and 放入 takes it back
        JobEnv.tap(screen.findViewById(R.id.recommend_set));
        GridView pieces = screen.findViewById(R.id.word_option_grid_2);
        assertTrue(JobEnv.waitFor(() -> pieces.isShown() && pieces.getChildCount() > 0));
        JobEnv.tap(pieces.getChildAt(0));
        RecyclerView row = screen.findViewById(R.id.word_spell_user_answer);
        TextView line = screen.findViewById(R.id.word_spell_user_answer_tv);
        assertTrue(JobEnv.waitFor(() -> !"_____".contentEquals(line.getText())));
        JobEnv.tap(row.getChildAt(0));
        assertTrue("chosen", JobEnv.waitFor(() -> R.drawable.white_main_shape == shadowOf(row.getChildAt(0)
                .findViewById(R.id.sentence_sort_fragment_grid_adapter_bg).getBackground()).getCreatedFromResId()));
        JobEnv.tap(screen.findViewById(R.id.sentence_sort_fragment_move_down));
        assertTrue("taken back", JobEnv.waitFor(() -> "_____".contentEquals(line.getText())));

        // goodbye in 中, spelled "goodeby": its wrong pieces taken back, the kept ones' pieces alone shown used, then finished
        JobEnv.tap(row(numbers, 3));
        assertTrue(JobEnv.settle(screen));
        ViewPager pages = ((View) numbers.getParent()).findViewById(R.id.sentence_overall_word_fragment_view_pager);
        // goodbye starts in 难: 中 is reached through 超难, whose keyboard comes up under the word's cells, all in sight
        TextView level = screen.findViewById(R.id.recommend_set);
        for (int i = 0; i < 3 && !"中".contentEquals(level.getText()); i++) {
            JobEnv.tap(level);
            if ("超难".contentEquals(level.getText())) {
                assertTrue(JobEnv.waitFor(() -> JobEnv.keys(screen) != null && JobEnv.keys(screen).isShown()));
                View typedInto = shown(pages).findViewById(R.id.dictation_child_grid);
                Rect seen = new Rect();
                int[] cellsAt = new int[2];
                int[] keysAt = new int[2];
                typedInto.getLocationInWindow(cellsAt);
                ((View) JobEnv.keys(screen).getParent()).getLocationInWindow(keysAt);
                assertTrue("the cells typed into, whole over the keyboard: at " + cellsAt[1] + ", keyboard at " + keysAt[1],
                        typedInto.isShown() && typedInto.getGlobalVisibleRect(seen) && seen.height() == typedInto.getHeight()
                        && cellsAt[1] + typedInto.getHeight() <= keysAt[1]);
            }
        }
        assertTrue("the keyboard gone in 中", JobEnv.keys(screen) == null);
        GridView bye = shown(pages).findViewById(R.id.word_option_grid_2);
        assertTrue(JobEnv.waitFor(() -> bye.isShown() && bye.getChildCount() == 8));
        place(bye, "goodeby");
        JobEnv.tap(screen.findViewById(R.id.recommend_sure));
        assertTrue("told wrong", JobEnv.waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                && "答题错误,剩余1次机会".contentEquals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message_content)).getText())));
        JobEnv.tap(ShadowDialog.getLatestDialog().findViewById(R.id.message_sure));
        TextView byeLine = shown(pages).findViewById(R.id.word_spell_user_answer_tv);
        assertTrue("its right letters kept", JobEnv.waitFor(() -> "good___".contentEquals(byeLine.getText())));
        List<String> used = new ArrayList<>();
        for (int i = 0; i < bye.getChildCount(); i++) {
            TextView piece = bye.getChildAt(i).findViewById(R.id.word_option_adapter_bt);
            if (piece.getCurrentTextColor() == Color.WHITE) {
                used.add(piece.getText().toString());
            }
        }
        Collections.sort(used);
        assertEquals("[d, g, o, o]", used.toString());
        // the first empty cell chosen (the cursor went back to the first), then the missing letters placed
        RecyclerView byeRow = shown(pages).findViewById(R.id.word_spell_user_answer);
        JobEnv.tap(byeRow.getChildAt(4));
        assertTrue("chosen", JobEnv.waitFor(() -> R.drawable.white_main_shape == shadowOf(byeRow.getChildAt(4)
                .findViewById(R.id.sentence_sort_fragment_grid_adapter_bg).getBackground()).getCreatedFromResId()));
        place(bye, "bye");
        assertTrue(JobEnv.waitFor(() -> "goodbye".contentEquals(byeLine.getText())));
        JobEnv.tap(screen.findViewById(R.id.recommend_sure));
        ImageView byeMark = shown(pages).findViewById(R.id.word_answer_bg);
        assertTrue("marked", JobEnv.waitFor(() -> byeMark.getVisibility() == View.VISIBLE));
        assertEquals(R.drawable.answer_true, shadowOf(byeMark.getBackground()).getCreatedFromResId());
    }

    /** Taps, letter by letter, a piece of that letter not yet used (not drawn white), and waits for it drawn used. */
    private static void place(GridView pieces, String letters) {
        for (String letter : letters.split("")) {
            TextView found = null;
            for (int i = 0; i < pieces.getChildCount() && found == null; i++) {
                TextView piece = pieces.getChildAt(i).findViewById(R.id.word_option_adapter_bt);
                found = letter.contentEquals(piece.getText()) && piece.getCurrentTextColor() != Color.WHITE ? piece : null;
            }
            assertTrue("no piece " + letter, found != null);
            JobEnv.tap((View) found.getParent());
            TextView tapped = found;
            assertTrue(JobEnv.waitFor(() -> tapped.getCurrentTextColor() == Color.WHITE));
        }
    }

    @Test
    public void wordMeaningPageScoresUnderTheLesson() {
        // Lesson 3 (course and audio): its row's 预习 offers 英汉 and 汉英
        QuestionGroupsActivity screen = groups("100", "1002", "Unit 2 Colours", "10021", "Lesson 3 Colours", R.id.new_class_list_recommend);
        JobEnv.tap(find(screen.findViewById(R.id.question_groups_tab), "英汉"));
        assertTrue("the 英汉 page", JobEnv.waitFor(() -> screen.findViewById(R.id.question_a) != null
                && ((TextView) screen.findViewById(R.id.question_a)).getText().length() > 0));
        // 英汉: "red" is shown, its meaning chosen; the score is filed under the lesson's page 0102
        assertEquals("red", ((TextView) screen.findViewById(R.id.question_name)).getText().toString());
        for (int id : new int[]{R.id.question_a, R.id.question_b, R.id.question_c, R.id.question_d}) {
            if ("adj. 红色的".contentEquals(((TextView) screen.findViewById(id)).getText())) {
                JobEnv.tap(screen.findViewById(id));
            }
        }
        assertTrue("the server keeps the score", JobEnv.waitFor(() ->
                Served.get("/api_question/submitted?cid=10021&qid=0102").contains("\"rights\":1")));
        assertTrue("the 英汉 tab shows it", JobEnv.waitFor(() -> "英汉\n0.3".contentEquals(
                ((TextView) find(screen.findViewById(R.id.question_groups_tab), "英汉")).getText())));
        // 汉英: the meaning of "red" is shown, the word chosen; filed under page 0103, and its tab shows it
        JobEnv.tap(find(screen.findViewById(R.id.question_groups_tab), "汉英"));
        assertTrue("the 汉英 page", JobEnv.waitFor(() -> screen.findViewById(R.id.question_name) != null
                && "adj. 红色的".contentEquals(((TextView) screen.findViewById(R.id.question_name)).getText())));
        for (int id : new int[]{R.id.question_a, R.id.question_b, R.id.question_c, R.id.question_d}) {
            if (((TextView) screen.findViewById(id)).getText().toString().startsWith("red ")) {
                JobEnv.tap(screen.findViewById(id));
            }
        }
        assertTrue("the server keeps the score", JobEnv.waitFor(() ->
                Served.get("/api_question/submitted?cid=10021&qid=0103").contains("\"rights\":1")));
        assertTrue("the 汉英 tab shows it", JobEnv.waitFor(() -> "汉英\n0.3".contentEquals(
                ((TextView) find(screen.findViewById(R.id.question_groups_tab), "汉英")).getText())));
        // the phone turned: the 汉英 page restored hides 下一课 and shows its first word's options as before the turn
        String option = ((TextView) screen.findViewById(R.id.question_a)).getText().toString();
        ActivityController<QuestionGroupsActivity> turned = ReflectionHelpers.getField(shadowOf(screen), "controller");
        RuntimeEnvironment.setQualifiers("+land");
        turned.configurationChange();
        assertTrue(JobEnv.waitFor(() -> turned.get().findViewById(R.id.word_next_class_bt) != null));
        assertEquals(View.GONE, turned.get().findViewById(R.id.word_next_class_bt).getVisibility());
        assertTrue(JobEnv.waitFor(() -> option.contentEquals(((TextView) turned.get().findViewById(R.id.question_a)).getText())));
    }

    @Test
    public void japaneseWordPageShowsReadingsAndScores() {
        // Lesson 30011 (book 300, nav 17): its row's 预习 offers 汉日, the meaning of こんにちは shown, four readings offered
        QuestionGroupsActivity screen = groups("300", "3001", "第1课 あいさつ", "30011", "第1课 こんにちは", R.id.new_class_list_free);
        JobEnv.tap(find(screen.findViewById(R.id.question_groups_tab), "汉日"));
        assertTrue("the 汉日 page", JobEnv.waitFor(() -> screen.findViewById(R.id.question_name) != null
                && "int. 你好".contentEquals(((TextView) screen.findViewById(R.id.question_name)).getText())));
        View right = null;
        View wrong = null;
        for (int id : new int[]{R.id.question_a, R.id.question_b, R.id.question_c, R.id.question_d}) {
            TextView option = screen.findViewById(id);
            assertTrue(option.getText().toString(), option.getText().toString().matches("\\[\\S+]"));
            right = "[konnichiwa]".contentEquals(option.getText()) ? option : right;
            wrong = "[konnichiwa]".contentEquals(option.getText()) ? wrong : option;
        }
        // a wrong reading chosen, then the right one; filed under page 0103
        JobEnv.tap(wrong);
        assertTrue("told wrong", JobEnv.waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                && "答题错误,剩余1次机会".contentEquals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message_content)).getText())));
        JobEnv.tap(ShadowDialog.getLatestDialog().findViewById(R.id.message_sure));
        JobEnv.tap(right);
        assertTrue("the server keeps both scores", JobEnv.waitFor(() -> Served.get("/api_question/submitted?cid=30011&qid=0103")
                .matches(".*\"rights\":0,\"score\":0\\.0.*\"rights\":1,\"score\":0\\.3.*")));
        assertTrue("the 汉日 tab shows it", JobEnv.waitFor(() -> "汉日\n0.3".contentEquals(
                ((TextView) find(screen.findViewById(R.id.question_groups_tab), "汉日")).getText())));
    }

    @Test
    public void hearPageShowsPhoneticsAndTakesWrongThenRight() {
        QuestionGroupsActivity screen = groups(R.id.new_class_list_recommend);
        View tab = hearTab(screen);
        ViewPager pages = tab.findViewById(R.id.sentence_overall_word_fragment_view_pager);
        // the first line, "Hello, I'm Tom.": its four options, each a word with its phonetic (scrolled to, as on a
        // phone whose list shows fewer rows); a wrong word chosen, then "hello"
        ListView options = shown(pages).findViewById(R.id.sentence_fragment_list);
        assertEquals(4, options.getCount());
        int right = -1;
        List<String> rows = rows(options);
        for (int i = 0; i < 4; i++) {
            assertTrue(rows.get(i), rows.get(i).matches("\\s*[A-D]\\. \\w+ \\[\\S+] .+"));
            right = rows.get(i).contains(". hello [həˈləʊ] int. 你好") ? i : right;
        }
        JobEnv.tap(row(options, (right + 1) % 4));
        JobEnv.tap(tab.findViewById(R.id.recommend_sure));
        assertTrue("told wrong", JobEnv.waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && ((TextView) ShadowDialog
                .getLatestDialog().findViewById(R.id.message_content)).getText().toString().startsWith("答案错选")));
        JobEnv.tap(ShadowDialog.getLatestDialog().findViewById(R.id.message_sure));
        JobEnv.tap(row(options, right));
        JobEnv.tap(tab.findViewById(R.id.recommend_sure));
        ImageView mark = shown(pages).findViewById(R.id.answer_bg);
        assertTrue("marked", JobEnv.waitFor(() -> mark.getVisibility() == View.VISIBLE));
        assertEquals(R.drawable.answer_true, shadowOf(mark.getBackground()).getCreatedFromResId());
        assertTrue("the server keeps the score", JobEnv.waitFor(() ->
                Served.get("/api_question/submitted?cid=10011&qid=0201").contains("\"rights\":1")));
    }

    @Test
    public void ipaLessonStartsItsDrills() {
        Application app = RuntimeEnvironment.getApplication();
        JobEnv.login("13800000001");
        JobEnv.serve(PlayMusicService.class, new Intent(app, PlayMusicService.class).putExtra("uId", "10001"));
        shadowOf(app).clearNextStartedActivities();
        Intent toClass = new Intent(app, NewClassActivity.class).putExtra("jumpType", 1).putExtra("cId", "879");
        NewClassActivity course = Robolectric.buildActivity(NewClassActivity.class, toClass).setup().get();
        ExpandableListView units = course.findViewById(R.id.new_class_expand_list);
        assertTrue(JobEnv.waitFor(() -> units.getExpandableListAdapter() != null));
        // lesson 8791 tapped, its unit opened first
        JobEnv.tap(JobEnv.lesson(units, "元音", "单元音 /æ/ 和 /ʊ/"));
        Intent toIpa = shadowOf(app).getNextStartedActivity();
        assertEquals(IPAActivity.class.getName(), toIpa.getComponent().getClassName());
        ActivityController<IPAActivity> ipaScreen = Robolectric.buildActivity(IPAActivity.class, toIpa).setup();
        IPAActivity ipa = ipaScreen.get();
        // its 初始化数据中... closes once the first drill's words are fetched
        assertTrue(JobEnv.waitFor(() -> ipa.getSupportFragmentManager().getFragments().size() > 0
                && !ShadowDialog.getLatestDialog().isShowing()));

        // its second drill chosen and the screen left; opened again, 是否继续学习 declined: it starts from the first drill
        NewSlidingTabLayout tabs = ipa.findViewById(R.id.question_groups_tab);
        String first = tabs.getTitleView(0).getText().toString();
        JobEnv.tap(tabs.getTitleView(1));
        assertTrue("loaded", JobEnv.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
        TextView shown = ipa.findViewById(R.id.ipa_question_title);
        assertEquals(tabs.getTitleView(1).getText().toString(), shown.getText().toString());
        // its first word's 确认 tapped with no sound chosen, 选择错误's 确定, 确认 again: the word is marked wrong and said;
        // the screen left at once and given time, the drill left behind turns to no next word
        View word = ipa.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments().get(0).getView();
        JobEnv.tap(word.findViewById(R.id.ipa_child_fragment_sure));
        JobEnv.tap(ShadowDialog.getLatestDialog().findViewById(R.id.message_sure));
        JobEnv.tap(word.findViewById(R.id.ipa_child_fragment_sure));
        assertTrue(word.findViewById(R.id.ipa_child_fragment_answer_state).isShown());
        JobEnv.tap(ipa.findViewById(R.id.ipa_back));
        ipaScreen.pause().stop().destroy();
        JobEnv.waitFor(() -> false);
        ActivityController<IPAActivity> againScreen = Robolectric.buildActivity(IPAActivity.class, toIpa).setup();
        IPAActivity again = againScreen.get();
        assertTrue(JobEnv.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog && ShadowDialog.getLatestDialog().isShowing()
                && JobEnv.shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是否继续学习") != null));
        JobEnv.tap(ShadowDialog.getLatestDialog().findViewById(R.id.message_cancel));
        assertEquals(first, ((TextView) again.findViewById(R.id.ipa_question_title)).getText().toString());

        // its second drill's words shown, the phone turned: the turned screen asks 是否继续学习 again
        assertTrue(JobEnv.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
        JobEnv.tap(((NewSlidingTabLayout) again.findViewById(R.id.question_groups_tab)).getTitleView(1));
        assertTrue(JobEnv.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
        RuntimeEnvironment.setQualifiers("+land");
        againScreen.configurationChange();
        assertTrue(JobEnv.waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                && JobEnv.shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是否继续学习") != null));

        // 继续, and the screen left before the drill's phonetics come (the server held till then): the second drill's
        // saved group is kept, and the page left behind drops the late answer
        synchronized (JobEnv.server) {
            JobEnv.tap(ShadowDialog.getLatestDialog().findViewById(R.id.message_sure));
            JobEnv.waitFor(() -> true);
            againScreen.pause().stop().destroy();
        }
        assertTrue(JobEnv.waitFor(() -> OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0));
        assertTrue("kept", SharedPreferencesUtil.getQuestionGroups(app, "04", "01", toIpa.getStringExtra("mId"), "10001", 0, 0, 1)
                .contains("ipaOptions"));
    }

    @Test
    public void japaneseLessonWordsStartTheirDrills() {
        // lesson 30012 (book 300, nav 17; course and audio): its row's 预习, its words chosen, its drills start
        QuestionGroupsActivity screen = groups("300", "3001", "第1课 あいさつ", "30012", "第1课 会話", R.id.new_class_list_recommend);
        View tab = hearTab(screen);
        // the first line, "こんにちは、トムです。": its word among four Japanese words, chosen
        ListView options = shown(tab.findViewById(R.id.sentence_overall_word_fragment_view_pager)).findViewById(R.id.sentence_fragment_list);
        int right = -1;
        List<String> rows = rows(options);
        for (int i = 0; i < rows.size(); i++) {
            assertTrue(rows.get(i), rows.get(i).matches("\\s*[A-D]\\. [^A-Za-z\\s]+ \\[\\S+] .+"));
            right = rows.get(i).contains(". こんにちは [konnichiwa] int. 你好") ? i : right;
        }
        assertEquals(4, options.getCount());
        assertTrue("the line's word offered", right >= 0);
        JobEnv.tap(row(options, right));
        JobEnv.tap(tab.findViewById(R.id.recommend_sure));
        ImageView mark = shown(tab.findViewById(R.id.sentence_overall_word_fragment_view_pager)).findViewById(R.id.answer_bg);
        assertTrue("marked", JobEnv.waitFor(() -> mark.getVisibility() == View.VISIBLE));
        assertEquals(R.drawable.answer_true, shadowOf(mark.getBackground()).getCreatedFromResId());
        assertTrue("the server keeps the score", JobEnv.waitFor(() ->
                Served.get("/api_question/submitted?cid=30012&qid=0201").contains("\"rights\":1")));

        // 书写: the first kana, こ, written on the pad (read by the local server's zinnia), fills the word's first cell
        ViewPager words = tab(screen, "书写", WordSpellFragment.class).findViewById(R.id.sentence_overall_word_fragment_view_pager);
        View word = shown(words);
        write(screen, word.findViewById(R.id.word_signature), new int[]{30, 20, 50, 22, 65, 20}, new int[]{25, 65, 40, 78, 80, 75});
        TextView first = ((GridView) word.findViewById(R.id.dictation_child_grid)).getChildAt(0)
                .findViewById(R.id.dictation_child_fragment_adapter_word);
        assertTrue("こ read and filled in", JobEnv.waitForTool(() -> "こ".contentEquals(first.getText())));
    }

    /** Lesson 1's drills from the course list: its study button (词句练习 or 答题练习), the word chooser started. */
    private static QuestionGroupsActivity groups(int button) {
        return groups("100", "1001", "Unit 1 Hello!", "10011", "Lesson 1 Hello, I'm Tom", button);
    }

    /** A lesson's drills from its book's course list (its audio downloaded): its study button, the word chooser started. */
    private static QuestionGroupsActivity groups(String book, String unitId, String unit, String id, String title, int button) {
        JobEnv.server.setVip("10001", true);
        JobEnv.login("13800000001");
        try {
            JobEnv.downloaded(unitId, id, title);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(12000, 0));
        QuestionGroupsActivity screen = Robolectric.buildActivity(QuestionGroupsActivity.class,
                JobEnv.wordDrills(book, unit, title, button)).setup().get();
        JobEnv.waitFor(() -> false);
        return screen;
    }

    /** Taps a cell of the word, then a letter among those offered for it. */
    private static void spell(GridView cells, GridView letters, int cell, String letter) {
        JobEnv.tap(row(cells, cell));
        for (int i = 0; i < letters.getChildCount(); i++) {
            if (letter.contentEquals(((TextView) letters.getChildAt(i).findViewById(R.id.word_option_adapter_bt)).getText())) {
                JobEnv.tap(letters.getChildAt(i));
                return;
            }
        }
        throw new AssertionError("no letter " + letter);
    }

    /** Row (or cell) i of a list, scrolled to where the list shows fewer. */
    private static View row(AbsListView list, int i) {
        if (i < list.getFirstVisiblePosition() || i > list.getLastVisiblePosition()) {
            list.setSelection(i);
            JobEnv.waitFor(() -> true);
        }
        return list.getChildAt(i - list.getFirstVisiblePosition());
    }

    /** The page of the pager that the user sees. */
    private static View shown(ViewPager pages) {
        for (int i = 0; i < pages.getChildCount(); i++) {
            View page = pages.getChildAt(i);
            if (page.getLeft() - pages.getScrollX() == 0) {
                return page;
            }
        }
        throw new AssertionError("no page shown");
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the 辨音 tab and waits for its page of options. */
    private static View hearTab(QuestionGroupsActivity screen) {
        return tab(screen, "辨音", SentenceEnFragment.class);
    }

    /** Opens a tab of the kind given and waits for its pages. */
    private static View tab(QuestionGroupsActivity screen, String name, Class<? extends Fragment> kind) {
        JobEnv.tap(find(screen.findViewById(R.id.question_groups_tab), name));
        View[] tab = new View[1];
        assertTrue("the " + name + " page", JobEnv.waitFor(() -> {
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                tab[0] = kind.isInstance(f) && f.getUserVisibleHint() ? f.getView() : tab[0];
            }
            return tab[0] != null && ((ViewPager) tab[0].findViewById(R.id.sentence_overall_word_fragment_view_pager)).getChildCount() > 0;
        }));
        return tab[0];
    }

    /** Writes on a pad as a finger does on the screen, one stroke per array of x, y in hundredths of the pad's smaller side. */
    private static void write(Activity screen, View pad, int[]... strokes) {
        int[] at = new int[2];
        pad.getLocationInWindow(at);
        float unit = Math.min(pad.getWidth(), pad.getHeight()) / 100f;
        for (int[] stroke : strokes) {
            for (int i = 0; i < stroke.length; i += 2) {
                int action = i == 0 ? MotionEvent.ACTION_DOWN : i == stroke.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                screen.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                        at[0] + stroke[i] * unit, at[1] + stroke[i + 1] * unit, 0));
            }
        }
    }

    /** The options' texts, each row scrolled to where the list shows fewer rows. */
    private static List<String> rows(ListView options) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < options.getCount(); i++) {
            texts.add(((TextView) row(options, i).findViewById(R.id.sentence_fragment_list_adapter_tv)).getText().toString());
        }
        return texts;
    }
}
