package com.alvonor.yctlw.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvonor.yctlw.MainActivity;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.HorizontalScreenSentenceActivity;
import com.alvonor.yctlw.activitys.QuestionGroupsActivity;
import com.alvonor.yctlw.activitys.SentenceOverallActivity;
import com.alvonor.yctlw.activitys.SentenceReciteActivity;
import com.alvonor.yctlw.dao.MusicBean;
import com.alvonor.yctlw.fragments.HorizontalScreenSentenceSortFragment;
import com.alvonor.yctlw.fragments.HorizontalScreenSentenceWordFragment;
import com.alvonor.yctlw.utils.DictateUtil;
import com.alvonor.yctlw.utils.MusicUtil;
import com.alvonor.yctlw.utils.SentenceOverallUtil;
import com.alvonor.yctlw.utils.StartIntentConfig;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.views.MessageDialog;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A lesson line put back in order on the sentence-sorting page, marked right and scored. */
@RunWith(RobolectricTestRunner.class)
public class SentenceSortJobTest {
    @BeforeClass
    public static void start() throws Exception {
        JobEnv.startServer();
    }

    @AfterClass
    public static void stop() {
        JobEnv.stopServer();
    }

    @Test
    public void sentenceSortedRightIsMarkedRightAndScored() throws Exception {
        JobEnv.server.setVip("10001", true);
        JobEnv.login("13800000001");
        JobEnv.downloaded("1001", "10011", "Lesson 1 Hello, I'm Tom");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(12000, 0));
        // Lesson 1's 词句练习 in the course list: the word chooser, then the drills, on their 排序 tab
        QuestionGroupsActivity screen = Robolectric.buildActivity(QuestionGroupsActivity.class,
                JobEnv.wordDrills("100", "Unit 1 Hello!", "Lesson 1 Hello, I'm Tom", R.id.new_class_list_free)).setup().get();
        // the first tab's page has its answer (it is filled in once that comes), then 排序
        assertTrue(JobEnv.waitFor(() -> screen.getSupportFragmentManager().getFragments().stream().anyMatch(f ->
                f.getUserVisibleHint() && f.isAdded() && !f.getChildFragmentManager().getFragments().isEmpty())));
        ArrayList<View> tab = new ArrayList<>();
        screen.findViewById(R.id.question_groups_tab).findViewsWithText(tab, "排序", View.FIND_VIEWS_WITH_TEXT);
        JobEnv.tap(tab.get(0));
        assertTrue(JobEnv.waitFor(() -> screen.findViewById(R.id.sentence_sort_fragment_tag_flow_layout) != null));
        ViewGroup options = screen.findViewById(R.id.sentence_sort_fragment_tag_flow_layout);
        assertTrue(JobEnv.waitFor(() -> options.getChildCount() > 0));
        for (String word : "Hello, I'm Tom.".split(" ")) {
            for (int i = 0; i < options.getChildCount(); i++) {
                TextView tag = options.getChildAt(i).findViewById(R.id.sentence_sort_fragment_grid_adapter_tv);
                if (word.contentEquals(tag.getText())) {
                    JobEnv.tap(options.getChildAt(i));
                }
            }
        }
        JobEnv.tap(screen.findViewById(R.id.recommend_sure));

        ImageView mark = screen.findViewById(R.id.sentence_sort_fragment_check_user_answer);
        assertTrue("checked", JobEnv.waitFor(() -> mark.getBackground() != null));
        assertEquals(R.drawable.answer_true, shadowOf(mark.getBackground()).getCreatedFromResId());
        // three words in the free mode: 0.1 each
        assertTrue("the server keeps the score", JobEnv.waitFor(() ->
                Served.get("/api_question/submitted?cid=10011&qid=0203").contains("\"score\":0.3")));
    }

    @Test
    public void sentenceDrillsOpenAfterAStoredResult() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JobEnv.login("13800000001");
        // one result stored: the first drill sentence dictated right (lesson 10011, 02 05 level 2, sentence 001)
        Served.get("/api_question/addresult?add_type=1&data=1001102052001-0.3");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(12000, 0));
        // lesson 1 played from the course list: the player's 句子, then 竖屏, starts the portrait drills
        MainActivity main = JobEnv.tipAnswered(JobEnv.player("100", "1001", "Unit 1 Hello!", "10011", "Lesson 1 Hello, I'm Tom", 12000));
        Intent toDrills = JobEnv.fromPlayer(main, R.id.main_sentence, 1);
        assertEquals(SentenceOverallActivity.class.getName(), toDrills.getComponent().getClassName());
        ActivityController<SentenceOverallActivity> portrait = drills(toDrills);
        SentenceOverallActivity screen = portrait.get();
        ViewGroup tabs = tabs(screen);
        // 听写 and 填空 focus line 1's box half a second and a second after they first open; each left at once, the last
        // for 朗读: two seconds on, 朗读 stands with no keyboard over it
        for (int i = 3; i < 6; i++) {
            JobEnv.tap(tabs.getChildAt(i));
            JobEnv.settle(screen);
        }
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2000));
        assertTrue("no keyboard over 朗读", JobEnv.keys(screen) == null);
        // so do they focus line 3's box once it is first tapped in their lists; line 2 tapped before then: two seconds on,
        // the screen stands with line 2's box focused and the keyboard open
        for (int[] kind : new int[][]{{4, R.id.silent_fill_fragment_tag_fill}, {3, R.id.sentence_dictation_child_fragment_user_answer_edit}}) {
            JobEnv.tap(tabs.getChildAt(kind[0]));
            JobEnv.settle(screen);
            ListView lines = screen.getSupportFragmentManager().getFragments().get(kind[0]).getView()
                    .findViewById(R.id.sentence_overall_word_fragment_list_view);
            JobEnv.tap(lines.getChildAt(2 - lines.getFirstVisiblePosition()));
            JobEnv.tap(lines.getChildAt(1 - lines.getFirstVisiblePosition()));
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2000));
            JobEnv.settle(screen);
            View page = screen.getWindow().getDecorView().findFocus();
            assertEquals("line 2's box", kind[1], page.getId());
            while (!(page.getParent() instanceof ViewPager)) {
                page = (View) page.getParent();
            }
            assertEquals("line 2's page", page.getWidth(), page.getLeft());
            assertTrue("keyboard", JobEnv.keys(screen) != null);
        }
        for (int i = 0; i < 6; i++) {
            JobEnv.tap(tabs.getChildAt(i));
        }
        // every tab opened; the dictation tab takes the rate of the stored result for its sentence
        java.lang.reflect.Field util = SentenceOverallActivity.class.getDeclaredField("sentenceOverallUtil");
        util.setAccessible(true);
        DictateUtil dictation = ((SentenceOverallUtil) util.get(screen)).getDictationUtil();
        assertTrue("dictation rate", JobEnv.waitFor(() ->
                dictation.getOrderDictate().getSentenceSortUtils().get(0).getRate() == 100
                        || dictation.getRandomDictate().getSentenceSortUtils().get(0).getRate() == 100));
        // each tab lists the lesson's three lines and takes one right answer on the line tapped in
        // its list (then 提交), marking it right
        java.util.function.BiFunction<Integer, Integer, View> drill = (tab, line) -> {
            JobEnv.tap(tabs.getChildAt(tab));
            JobEnv.settle(screen);
            Fragment kind = screen.getSupportFragmentManager().getFragments().get(tab);
            ListView lines = kind.getView().findViewById(R.id.sentence_overall_word_fragment_list_view);
            assertEquals(3, lines.getAdapter().getCount());
            JobEnv.tap(lines.getChildAt(line - lines.getFirstVisiblePosition()));
            JobEnv.settle(screen);
            // the page the pager lays out in that line's place
            for (Fragment f : kind.getChildFragmentManager().getFragments()) {
                if (f.getView() != null && f.getView().getLeft() == line * f.getView().getWidth()) {
                    return f.getView();
                }
            }
            return null;
        };
        java.util.function.Consumer<View> markedRight = mark -> {
            assertTrue("marked", JobEnv.waitFor(() -> mark.getBackground() != null));
            assertEquals(R.drawable.answer_true, shadowOf(mark.getBackground()).getCreatedFromResId());
        };
        // word choice: the word heard in "Hello, I'm Tom." chosen (shown as its word line)
        ListView wordChoices = drill.apply(0, 0).findViewById(R.id.sentence_fragment_list);
        for (int i = 0; i < wordChoices.getChildCount(); i++) {
            if (wordChoices.getAdapter().getItem(wordChoices.getFirstVisiblePosition() + i).toString()
                    .matches("\\s*.\\. hello \\[.*")) {
                JobEnv.tap(wordChoices.getChildAt(i));
            }
        }
        JobEnv.tap(screen.findViewById(R.id.sentence_overall_sure));
        markedRight.accept(drill.apply(0, 0).findViewById(R.id.answer_bg));
        // 重做 takes line 0's mark off the list: with line 1 chosen, line 0's number is not in the colour of a right answer
        JobEnv.tap(screen.findViewById(R.id.sentence_overall_redo));
        drill.apply(0, 1);
        ListView wordLines = screen.getSupportFragmentManager().getFragments().get(0).getView()
                .findViewById(R.id.sentence_overall_word_fragment_list_view);
        TextView number = wordLines.getChildAt(-wordLines.getFirstVisiblePosition()).findViewById(R.id.new_over_all_activity_adapter_bt);
        assertEquals("line 0 unmarked", ContextCompat.getColor(app, R.color.status_text), number.getCurrentTextColor());
        // sort: the first line, "Hello, I'm Tom.", put in order
        ViewGroup pieces = drill.apply(2, 0).findViewById(R.id.sentence_sort_fragment_tag_flow_layout);
        for (String word : "Hello, I'm Tom.".split(" ")) {
            for (int i = 0; i < pieces.getChildCount(); i++) {
                if (word.contentEquals(((TextView) pieces.getChildAt(i).findViewById(R.id.sentence_sort_fragment_grid_adapter_tv)).getText())) {
                    JobEnv.tap(pieces.getChildAt(i));
                }
            }
        }
        JobEnv.tap(screen.findViewById(R.id.sentence_overall_sure));
        markedRight.accept(drill.apply(2, 0).findViewById(R.id.sentence_sort_fragment_check_user_answer));
        // dictation: 提交 on the last line left blank, its page built anew by the pager after line 0 is shown, takes one of three tries
        drill.apply(3, 0);
        drill.apply(3, 2);
        JobEnv.tap(screen.findViewById(R.id.sentence_overall_sure));
        assertTrue(JobEnv.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("剩余答题次数")));
        assertEquals("剩余答题次数2次", ShadowToast.getTextOfLatestToast());
        // dictation: the last line, "Goodbye, Lily!": its first word tapped, the line dictated on the
        // app's keyboard, a space after each word
        View dictate = drill.apply(3, 2);
        ViewGroup dictated = dictate.findViewById(R.id.sentence_dictation_child_fragment_user_answer);
        View box = dictate.findViewById(R.id.sentence_dictation_child_fragment_user_answer_edit);
        // the page takes a word's tap 200 ms later, on a thread of its own, and then draws its words anew
        View first = dictated.getChildAt(0);
        JobEnv.tap(first);
        assertTrue("first word chosen", JobEnv.waitFor(() -> box.hasFocus() && dictated.getChildAt(0) != first));
        assertTrue("keyboard", JobEnv.waitFor(() -> JobEnv.keys(screen) != null));
        JobEnv.type(screen, "Goodbye Lily ");
        JobEnv.tap(screen.findViewById(R.id.sentence_overall_sure));
        markedRight.accept(dictate.findViewById(R.id.sentence_dictation_child_fragment_check_user_answer));
        // fill: the blank of the last line, "___, Lily!", tapped and typed with shift for its capital
        View fill = drill.apply(4, 2);
        ViewGroup blanks = fill.findViewById(R.id.sentence_overall_fill_child_fragment_user_answer);
        for (int i = 0; i < blanks.getChildCount(); i++) {
            View blank = blanks.getChildAt(i).findViewById(R.id.silent_fill_fragment_tag_fill);
            if (blank.getVisibility() == View.VISIBLE) {
                blank.requestFocus();
            }
        }
        assertTrue("keyboard", JobEnv.waitFor(() -> JobEnv.keys(screen) != null));
        JobEnv.type(screen, "Goodbye");
        JobEnv.tap(screen.findViewById(R.id.sentence_overall_sure));
        markedRight.accept(fill.findViewById(R.id.sentence_overall_fill_child_fragment_check_user_answer));
        // read: the evaluate text held while the sentence is spoken (a voice on the microphone): the score in the colour of 80 and up
        JobEnv.tone(16000);
        View read = drill.apply(5, 0);
        View hold = read.findViewById(R.id.sentence_read_child_fragment_sentence_read_evaluate);
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        long spoken = System.currentTimeMillis() + 3000;
        JobEnv.waitFor(() -> System.currentTimeMillis() > spoken);
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        TextView overall = read.findViewById(R.id.sentence_read_child_fragment_allover);
        assertTrue("read scored", JobEnv.waitFor(() -> overall.getText().toString().matches("\\d+")));
        assertEquals(ContextCompat.getColor(app, R.color.title_bar_bg_color), overall.getCurrentTextColor());
        // the screen left by its 返回, then 竖屏 again (是否继续学习: 确定): 填空 opened and left at once by 返回, before its
        // line's box is focused (a second on): two seconds on, the app stands
        JobEnv.tap(JobEnv.shown(screen.getWindow().getDecorView(), "返回"));
        portrait.pause().stop().destroy();
        JobEnv.fromPlayer(main, R.id.main_sentence, 1);
        JobEnv.answer("是否继续学习");
        ActivityController<SentenceOverallActivity> again = drills(shadowOf(app).getNextStartedActivity());
        JobEnv.tap(tabs(again.get()).getChildAt(4));
        JobEnv.tap(JobEnv.shown(again.get().getWindow().getDecorView(), "返回"));
        assertTrue("left", again.get().isFinishing());
        again.pause().stop().destroy();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2000));

        // the landscape drills: the player's 句子 again, then 横屏 (the lesson's wave made before, as the player needs it)
        Intent toLandscape = JobEnv.fromPlayer(main, R.id.main_sentence, 0);
        assertEquals(HorizontalScreenSentenceActivity.class.getName(), toLandscape.getComponent().getClassName());
        ActivityController<HorizontalScreenSentenceActivity> landscape = Robolectric.buildActivity(
                HorizontalScreenSentenceActivity.class, toLandscape).setup();
        FragmentManager pages = landscape.get().getSupportFragmentManager();
        assertTrue("landscape pages", JobEnv.waitFor(() -> !pages.getFragments().isEmpty()));
        // its first word question is the first line, "Hello, I'm Tom.": "hello" chosen and submitted is marked right
        answerWord(pages.getFragments().get(0).getView(), "^.、hello .*");
        // the other kinds as a user switches them on the type menu: 选义 (the meaning of "hello"),
        // then 排序 and 翻译 (the same line's words put in order), each marked right
        kind(landscape.get(), 1);
        answerWord(page(pages, HorizontalScreenSentenceWordFragment.class), "^.、int\\. 你好$");
        for (int sortKind = 2; sortKind <= 3; sortKind++) {
            kind(landscape.get(), sortKind);
            View sort = page(pages, HorizontalScreenSentenceSortFragment.class);
            ViewGroup words = sort.findViewById(R.id.horizontal_screen_sentence_sort_fragment_answer);
            for (String word : "Hello, I'm Tom.".split(" ")) {
                for (int i = 0; i < words.getChildCount(); i++) {
                    TextView tag = words.getChildAt(i).findViewById(R.id.sentence_sort_fragment_grid_adapter_tv);
                    if (word.contentEquals(tag.getText())) {
                        JobEnv.tap(words.getChildAt(i));
                    }
                }
            }
            View sortSubmit = sort.findViewById(sortKind == 2 ? R.id.horizontal_screen_sentence_sort_fragment_submit
                    : R.id.horizontal_screen_sentence_sort_fragment_submit1);
            JobEnv.tap(sortSubmit);
            assertTrue("submitted", JobEnv.waitFor(() -> sortSubmit.getVisibility() == View.GONE));
            View sortMark = sort.findViewById(R.id.horizontal_screen_sentence_sort_fragment_check_answer_bg);
            assertEquals(R.drawable.answer_true, shadowOf(sortMark.getBackground()).getCreatedFromResId());
        }
        // closed, the screen hands its score card to the server: 1.0 for the word question, 1.2 for
        // the meaning, 0.5 for each sort (the easy mode)
        JobEnv.tap(landscape.get().findViewById(R.id.horizontal_screen_sentence_close));
        landscape.pause().stop().destroy();
        String[][] scores = {{"0201", "1.0"}, {"0202", "1.2"}, {"0203", "0.5"}, {"0204", "0.5"}};
        for (String[] score : scores) {
            assertTrue("the server keeps the landscape score " + score[0], JobEnv.waitFor(() ->
                    Served.get("/api_question/submitted?cid=10011&qid=" + score[0]).contains("\"score\":" + score[1])));
        }
    }

    @Test
    public void sentenceWordsOfTheChoiceDrillShareARow() {
        JobEnv.server.setVip("10001", true);
        JobEnv.login("13800000001");
        // Lesson 4 (no text audio): its row's 学习, the word chooser, then the 选词 tab
        QuestionGroupsActivity screen = Robolectric.buildActivity(QuestionGroupsActivity.class,
                JobEnv.wordDrills("100", "Unit 2 Colours", "Lesson 4 Red and blue", R.id.new_class_list_play)).setup().get();
        // the first tab's words have come, as a user sees them before choosing another tab
        assertTrue(JobEnv.waitFor(() -> screen.findViewById(R.id.readerViewPager) != null
                && ((ViewPager) screen.findViewById(R.id.readerViewPager)).getAdapter() != null));
        ArrayList<View> tab = new ArrayList<>();
        screen.findViewById(R.id.question_groups_tab).findViewsWithText(tab, "选词", View.FIND_VIEWS_WITH_TEXT);
        JobEnv.tap(tab.get(0));
        assertTrue(JobEnv.waitFor(() -> screen.findViewById(R.id.spot_read_sentence_word_child_fragment_grid) != null));
        ViewGroup words = screen.findViewById(R.id.spot_read_sentence_word_child_fragment_grid);
        assertTrue(JobEnv.waitFor(() -> words.getChildCount() > 1 && JobEnv.settle(screen)));
        // the sentence's words ("I have a ___ book.") stand side by side in one row
        for (int i = 1; i < words.getChildCount(); i++) {
            assertEquals("word " + i, words.getChildAt(0).getTop(), words.getChildAt(i).getTop());
        }
    }

    @Test
    public void landscapeDrillsOfABookOfTwoWordsOpenWithTheirQuestions() throws Exception {
        JobEnv.login("13800000001");
        // book 101 (its words only cat and dog), lesson 1 played from the course list
        MainActivity main = JobEnv.tipAnswered(JobEnv.player("101", "1011", "Unit 1 Animals", "10111", "Lesson 1 Cats and dogs", 6000));
        // the player's own fetch of the word lyric (in a run's first app only: FileDownloader) has ended, as it has for a
        // user by then: it encrypts the file, which the drills fetch again
        String lyric = MusicUtil.getUserDir() + "lrc/Lesson 1 Cats and dogs10111.lrc";
        assertTrue(JobEnv.waitFor(() -> new File(lyric + ".tmp").exists() || FileDownloader.getImpl().getStatus(
                JobEnv.server.url() + "/files/lrc/10111/make.lrc", lyric) == FileDownloadStatus.toFileDownloadService));
        // the player's 句子, then 横屏: its first word question, "I have a cat.", offers six words, cat marked right
        Intent toLandscape = JobEnv.fromPlayer(main, R.id.main_sentence, 0);
        FragmentManager pages = Robolectric.buildActivity(HorizontalScreenSentenceActivity.class, toLandscape).setup().get()
                .getSupportFragmentManager();
        assertTrue("landscape pages", JobEnv.waitFor(() -> !pages.getFragments().isEmpty()));
        View first = pages.getFragments().get(0).getView();
        assertEquals(6, ((GridView) first.findViewById(R.id.horizontal_screen_sentence_word_fragment_grid)).getAdapter().getCount());
        answerWord(first, "^.、cat .*");
        // its 收藏 list opened with nothing collected in this lesson: the screen stays on its drills
        HorizontalScreenSentenceActivity screen = (HorizontalScreenSentenceActivity) pages.getFragments().get(0).getActivity();
        JobEnv.tap(screen.findViewById(R.id.horizontal_screen_sentence_open_collection));
        assertFalse(screen.isFinishing());
        assertEquals(first, pages.getFragments().get(0).getView());
    }

    @Test
    public void sentenceReciteListsTheTitleAndLinesAndRecitesFromTheTitle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JobEnv.login("13800000001");
        // lesson 3 played from the course list: the player's 背诵 starts the recite screen
        MainActivity main = JobEnv.tipAnswered(JobEnv.player("100", "1002", "Unit 2 Colours", "10021", "Lesson 3 Colours", 6000));
        Intent toRecite = JobEnv.fromPlayer(main, R.id.recite, -1);
        assertEquals(SentenceReciteActivity.class.getName(), toRecite.getComponent().getClassName());
        ActivityController<SentenceReciteActivity> recite = Robolectric.buildActivity(SentenceReciteActivity.class, toRecite).setup();
        SentenceReciteActivity screen = recite.get();
        ListView rows = screen.findViewById(R.id.sentence_recite_list_view);
        assertTrue("rows", JobEnv.waitFor(() -> rows.getAdapter() != null
                && ReflectionHelpers.getField(screen, "mEngine") != null));
        // the rows shown: the lesson's title, then its two lines (the end item's row is hidden)
        layout(screen);
        assertEquals(Arrays.asList("1.Lesson 3 Colours", "2.I see red and yellow.", "3.Green and blue, too."), shown(rows));
        // the first recite is the first row's, the title, spoken (a voice on the microphone): right, then the first line is
        // next; frames come as the clock goes on, as on a phone (so the spinning record mark takes no time of its own)
        ShadowChoreographer.setPaused(true);
        JobEnv.tone(16000);
        JobEnv.tap(screen.findViewById(R.id.sentence_recite_bg));
        assertTrue("recited", JobEnv.waitFor(() -> "背诵正确".equals(ShadowToast.getTextOfLatestToast())));
        layout(screen);
        TextView title = rows.getChildAt(0).findViewById(R.id.sentence_recite_list_item_tv);
        assertEquals(ContextCompat.getColor(app, R.color.title_bar_bg_color), title.getCurrentTextColor());
        TextView next = rows.getChildAt(1).findViewById(R.id.sentence_recite_list_item_tv);
        assertEquals(ContextCompat.getColor(app, R.color.DEDEDE), ((ColorDrawable) next.getBackground()).getColor());

        // the 生词 hint shows the line's new word (the lesson's word lyric) on the line being recited
        JobEnv.tap(screen.findViewById(R.id.sentence_recite_new_word));
        layout(screen);
        assertEquals("2.red [red] adj. 红色的",
                ((TextView) rows.getChildAt(1).findViewById(R.id.sentence_recite_list_item_tv)).getText().toString());

        // the screen left and opened again for the lesson: the title is still recited right, the first line next
        recite.pause().stop().destroy();
        SentenceReciteActivity again = Robolectric.buildActivity(SentenceReciteActivity.class, toRecite).setup().get();
        ListView rowsAgain = again.findViewById(R.id.sentence_recite_list_view);
        assertTrue("rows again", JobEnv.waitFor(() -> rowsAgain.getAdapter() != null));
        layout(again);
        TextView titleAgain = rowsAgain.getChildAt(0).findViewById(R.id.sentence_recite_list_item_tv);
        assertEquals(ContextCompat.getColor(app, R.color.title_bar_bg_color), titleAgain.getCurrentTextColor());
        TextView nextAgain = rowsAgain.getChildAt(1).findViewById(R.id.sentence_recite_list_item_tv);
        assertEquals(ContextCompat.getColor(app, R.color.DEDEDE), ((ColorDrawable) nextAgain.getBackground()).getColor());
    }

    /** The portrait drills 竖屏 started: their six tabs come, and the screen's tip over them is answered with its 确认. */
    private static ActivityController<SentenceOverallActivity> drills(Intent toDrills) {
        ActivityController<SentenceOverallActivity> drills = Robolectric.buildActivity(SentenceOverallActivity.class, toDrills).setup();
        assertTrue("tabs", JobEnv.waitFor(() -> tabs(drills.get()).getChildCount() == 6));
        // the screen's tip over it (温馨提示: 请依次选择所听到的单词原形，如无合适选项，可以直接提交), answered with its 确认
        assertTrue("the tip", JobEnv.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog && ShadowDialog.getLatestDialog()
                .isShowing() && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message_content)).getText().toString()
                .startsWith("请依次选择所听到的单词原形")));
        JobEnv.tap(ShadowDialog.getLatestDialog().findViewById(R.id.message_cancel));
        return drills;
    }

    /** The portrait drills' tabs: 选词, 选义, 排序, 听写, 填空, 读句. */
    private static ViewGroup tabs(SentenceOverallActivity screen) {
        return (ViewGroup) ((ViewGroup) screen.findViewById(R.id.sentence_over_all_common_table)).getChildAt(0);
    }

    /** Measures and lays the screen out as a phone of 1080 x 1920 does. */
    private static void layout(android.app.Activity screen) {
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** The texts of a list's rows that are shown. */
    private static List<String> shown(ListView rows) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView row = rows.getChildAt(i).findViewById(R.id.sentence_recite_list_item_tv);
            if (row.isShown() && row.getHeight() > 0) {
                out.add(row.getText().toString());
            }
        }
        return out;
    }

    /** On a landscape word page (选词 or 选义): the option matching {@code option} chosen and submitted is marked right. */
    private static void answerWord(View page, String option) {
        GridView choices = page.findViewById(R.id.horizontal_screen_sentence_word_fragment_grid);
        for (int i = 0; i < choices.getChildCount(); i++) {
            if (((TextView) choices.getChildAt(i).findViewById(R.id.option_title)).getText().toString().matches(option)) {
                JobEnv.tap(choices.getChildAt(i));
            }
        }
        View submit = page.findViewById(R.id.horizontal_screen_sentence_word_fragment_submit);
        JobEnv.tap(submit);
        assertTrue("submitted", JobEnv.waitFor(() -> submit.getVisibility() == View.GONE));
        View chosen = page.findViewById(R.id.horizontal_screen_sentence_word_fragment_answer_bg);
        assertEquals(R.drawable.answer_true, shadowOf(chosen.getBackground()).getCreatedFromResId());
    }

    /** Taps the landscape screen's type menu and its row {@code kind} (选词, 选义, 排序, 翻译). */
    private static void kind(HorizontalScreenSentenceActivity screen, int kind) {
        JobEnv.tap(screen.findViewById(R.id.horizontal_screen_sentence_type));
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.question_pop_menu_list);
        assertTrue("menu", JobEnv.waitFor(() -> menu.getChildCount() > kind));
        JobEnv.tap(menu.getChildAt(kind - menu.getFirstVisiblePosition()));
    }

    /** The view of the page the landscape screen shows, once it is of that kind. */
    private static View page(FragmentManager pages, Class<?> kind) {
        Fragment[] shown = new Fragment[1];
        assertTrue(kind.getSimpleName(), JobEnv.waitFor(() -> {
            for (Fragment f : pages.getFragments()) {
                if (kind.isInstance(f) && f.getUserVisibleHint() && f.getView() != null) {
                    shown[0] = f;
                }
            }
            return shown[0] != null;
        }));
        return shown[0].getView();
    }
}
