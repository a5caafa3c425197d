/*
 * Runs a landscape sentence-practice screen for one audio track, with four question kinds selected
 * by fragmentType 0 to 3 and shown one item per page in a ViewPager. onCreate prepares a
 * MediaPlayer and reads wave data. initDown then downloads four lrc files one after another,
 * stepping through checkLrcDown's counter, and initData parses them and restores or builds the
 * SentenceOverallUtil that holds each kind's items, last page and right and wrong sets. Fragments
 * talk back through broadcasts: PLAY sets a clip window that startMusic plays and the handler
 * polls every 100 ms, while CHECK_ANSWER stores a score and updates the answer sets or the
 * collection. The type field switches between the normal set (0), which is saved on destroy, and
 * the stored collection set (1).
 */
package com.alvonor.yctlw.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArraySet;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.PopupWindowCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.dao.ScoreDaoHelper;
import com.alvonor.yctlw.dao.ScoreEntity;
import com.alvonor.yctlw.fragments.HorizontalScreenSentenceSortFragment;
import com.alvonor.yctlw.fragments.HorizontalScreenSentenceWordFragment;
import com.alvonor.yctlw.https.GetNewWordHttps;
import com.alvonor.yctlw.lrc.LrcBean;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.utils.DictateUtil;
import com.alvonor.yctlw.utils.Log;
import com.alvonor.yctlw.utils.MusicUtil;
import com.alvonor.yctlw.utils.PcmWaveFileHelper;
import com.alvonor.yctlw.utils.SentenceDataHelperUtil;
import com.alvonor.yctlw.utils.SentenceOverallSortUtil;
import com.alvonor.yctlw.utils.SentenceOverallUtil;
import com.alvonor.yctlw.utils.SentenceOverallWordUtil;
import com.alvonor.yctlw.utils.SentenceQuestionUtil;
import com.alvonor.yctlw.utils.SentenceSortUtil;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.WordUtil;
import com.alvonor.yctlw.views.DictateSetDialog;
import com.alvonor.yctlw.views.GradeDialog;
import com.alvonor.yctlw.views.LoadingDialog;
import com.alvonor.yctlw.views.PositionPopMenu;
import com.alvonor.yctlw.views.QuestionPopMenu;
import com.alvonor.yctlw.views.QuestionProgress;
import com.alvonor.yctlw.views.SentenceSetDialog;
import com.alvonor.yctlw.views.SortSetDialog;
import com.alvonor.yctlw.wavefile.IPcmWaveFileReader;
import com.alvonor.yctlw.wavefile.PcmWaveFileInfo;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.List;

import okhttp3.Call;

public class HorizontalScreenSentenceActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Module code segment that follows musicId in every compositeScoreId; also passed to
     * ScoreDaoHelper and GradeDialog.
     */
    private static final String sentenceModuleCode = "02";
    /**
     * Last segment of compositeScoreId, appended as decimal text, so it adds the single character
     * "1".
     */
    private static final int sType = 1;
    /**
     * Level id segments. The sentence kinds use index 0 or 1 according to the difficult flag, and
     * the sort kinds index by getSortDifficultModel, so that setting must stay within 0 to 3 or
     * the lookup throws.
     */
    private static final String[] lIds = {"1", "2", "3", "4"};
    /**
     * Question id segment for each fragmentType, so kinds 0 to 3 pick "01" to "04"; the whole
     * array is also handed to GradeDialog.
     */
    public static final String[] qIds = {"01", "02", "03", "04"};
    /**
     * Action of the progress broadcast sent on each poll tick while a clip plays; it carries the
     * page, the player position in milliseconds and the kind.
     */
    public static final String MUSIC_PROGROSS = "com.yctlw.ycwy.NewActivity.HorizontalScreenSentenceActivity.MUSIC_PROGROSS";
    /**
     * Action of the broadcast asking fragments to reset the question at the given kind and page.
     */
    public static final String REDO = "com.yctlw.ycwy.NewActivity.HorizontalScreenSentenceActivity.REDO";
    private String musicPath;
    private String musicTitle;
    private MediaPlayer mediaPlayer;
    private ViewPager viewPager;
    private TextView positionMenuTv;
    private TextView sentenceTypeTv;
    private QuestionProgress questionProgress;
    private ImageButton close;
    private ImageButton redo;
    private ImageButton setting;
    private ImageButton collection;
    private ImageButton openCollection;
    private TextView sentenceId;
    private ImageButton error;
    private ImageButton score;
    /**
     * Extra replays left for the current clip; the handler decrements it each time endTime is
     * passed in playType 0.
     */
    private int playNum;
    /**
     * 0 while working the normal question set, 1 while showing the collection set; it decides
     * saving, scoring and how answers change the collection.
     */
    private int type = 0;
    /**
     * Replay mode from the PLAY broadcast; only 0 lets the handler replay the clip while playNum
     * is above zero.
     */
    private int playType;
    /**
     * Clip window in player milliseconds, set by PLAY broadcasts; startMusic seeks to startTime
     * and the handler pauses once the position passes endTime.
     */
    private int startTime;
    private int endTime;
    /**
     * Set by the error button so that the next startMusic call returns without playing; startMusic
     * clears it again.
     */
    private boolean isErrorBack;
    private LrcBean newWordLrcBean;
    private LrcBean englishWordLrcBean;
    private LrcBean notesWordLrcBean;
    private LrcBean translateWordLrcBean;
    /**
     * Wave data read in onCreate and handed to every fragment; views are only bound after this
     * read succeeds.
     */
    private PcmWaveFileInfo mSoundFile;
    /**
     * Active question kind, 0 to 3, taken from sentenceOverallUtil.getPosition() in initFragment.
     * It indexes qIds and menus and selects which sub-util every switch below uses.
     */
    private int fragmentType;
    /**
     * Index of the page on screen, kept by initProgress; used in score ids, answer sets and
     * getObject.
     */
    private int pagerPosition;
    private String musicId;
    /**
     * Whole practice state for the track: the four kind utils, a dictation util and the chosen
     * kind. It is replaced by the collection state while type is 1.
     */
    private SentenceOverallUtil sentenceOverallUtil;
    private String newWordUrl;
    private String notesUrl;
    private String enUrl;
    private String cnUrl;
    /**
     * Local lrc paths filled in by checkLrcDown: path holds the getLrcTypeName(0) file,
     * notesWordPath type 1, enPath type 2 and cnPath type 3.
     */
    private String path;
    private String enPath;
    private String cnPath;
    private String notesWordPath;
    /**
     * Polls playback on message 1. While the position is at or before endTime it broadcasts
     * progress and reposts itself 100 ms later. Past endTime it pauses and, in playType 0 with
     * replays left, restarts the clip. Example: playNum 2 gives three plays in all before the clip
     * stays paused. If the player is not playing, polling simply stops.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    Log.d("mediaPlayer", mediaPlayer.getCurrentPosition() + "---" + endTime);
                    if (mediaPlayer.getCurrentPosition() <= endTime) {
                        sendMusicProgross();
                        // Removing any queued 1 before reposting keeps a single polling chain even
                        // when startMusic has also sent one.
                        handler.removeMessages(1);
                        handler.sendEmptyMessageDelayed(1, 100);
                    } else {
                        mediaPlayer.pause();
                        if (playNum != 0 && playType == 0) {
                            playNum--;
                            startMusic();
                        }
                    }
                }
            }
        }
    };
    private SortSetDialog sortSetDialog;
    private GetNewWordHttps getNewWordHttps;
    /**
     * Segments of the score id last built by initCid or initSortCid; initScoreEntity reads them
     * straight after, so one of those calls must come first.
     */
    private String compositeScoreId;
    private String levelId;
    private String positionId;
    private String questionId;
    /**
     * Labels for the four kinds in kind order; each index must match fragmentType and qIds.
     */
    private final String[] menus = {"选词", "选义", "排序", "翻译"};
    /**
     * Word list fetched by GetNewWordHttps and used to build the word question lists. When the
     * fetch reports a code other than "200", the lists are still built while this stays null.
     */
    private List<WordUtil> allWordUtils;
    private LoadingDialog dialog;
    private SentenceSetDialog sentenceSetDialog;
    private DictateSetDialog dictateSetDialog;
    private PositionPopMenu positionPopMenu;
    private QuestionPopMenu questionPopMenu;
    /**
     * Handles the fragment broadcasts registered in registerMyReceiver. PLAY sets the clip window
     * and the replay count, then plays. CHECK_ANSWER stores a score and adds the page to the
     * kind's right or wrong set. In type 0 a wrong item is added to the collection; in type 1 a
     * right item is removed from it.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The word-kind play request always pauses and restarts, so a second tap replays from
            // startTime.
            if (intent.getAction().equals("com.yctlw.ycwy.fragments.HorizontalScreenSentenceWordFragment.PLAY")) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                // The replay count comes from the sentence setting; endTime defaults to 1 ms when
                // the extra is missing.
                playNum = Utils.getPlaySentenceNum(getApplicationContext());
                startTime = intent.getIntExtra("startTime", 0);
                endTime = intent.getIntExtra("endTime", 1);
                playType = intent.getIntExtra("playType", 0);
                startMusic();
            } else if (intent.getAction().equals("com.yctlw.ycwy.fragments.HorizontalScreenSentenceWordFragment.CHECK_ANSWER")) {
                boolean isTrue = intent.getBooleanExtra("isTrue", false);
                // The score is stored before the sets change. It is written only in type 0 and
                // only when no entry exists yet, so the first attempt decides the score.
                initScoreEntity(isTrue);
                if (isTrue) {
                    // Only kinds 0 and 1 are updated here; the sort broadcast below covers 2 and
                    // 3. Adding a page that is already present leaves the ArraySet unchanged.
                    if (fragmentType == 0) {
                        sentenceOverallUtil.getWordSentenceOverallWordUtil().getTrueAnswer().add(pagerPosition);
                    } else if (fragmentType == 1) {
                        sentenceOverallUtil.getTranslateSentenceOverallWordUtil().getTrueAnswer().add(pagerPosition);
                    }
                    // In collection mode a right answer takes the item off the collection;
                    // getObject reads the current page of the active kind.
                    if (type == 1) {
                        Utils.removeSentenceOverallUtilError(getApplicationContext(), fragmentType, musicId, getObject());
                    }
                } else {
                    if (fragmentType == 0) {
                        sentenceOverallUtil.getWordSentenceOverallWordUtil().getErrorAnswer().add(pagerPosition);
                    } else if (fragmentType == 1) {
                        sentenceOverallUtil.getTranslateSentenceOverallWordUtil().getErrorAnswer().add(pagerPosition);
                    }
                    // In normal mode a wrong answer adds the current item to the collection.
                    if (type == 0) {
                        Utils.setSentenceOverallUtilError(getApplicationContext(), fragmentType, musicId, getObject());
                    }
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.fragments.HorizontalScreenSentenceSortFragment.CHECK_ANSWER")) {
                boolean isTrue = intent.getBooleanExtra("isTrue", false);
                initScoreEntity(isTrue);
                if (isTrue) {
                    if (fragmentType == 2) {
                        sentenceOverallUtil.getEnSentenceOverallSortUtil().getTrueAnswer().add(pagerPosition);
                    } else if (fragmentType == 3) {
                        sentenceOverallUtil.getCnSentenceOverallSortUtil().getTrueAnswer().add(pagerPosition);
                    }
                    if (type == 1) {
                        Utils.removeSentenceOverallUtilError(getApplicationContext(), fragmentType, musicId, getObject());
                    }
                } else {
                    if (fragmentType == 2) {
                        sentenceOverallUtil.getEnSentenceOverallSortUtil().getErrorAnswer().add(pagerPosition);
                    } else if (fragmentType == 3) {
                        sentenceOverallUtil.getCnSentenceOverallSortUtil().getErrorAnswer().add(pagerPosition);
                    }
                    if (type == 0) {
                        Utils.setSentenceOverallUtilError(getApplicationContext(), fragmentType, musicId, getObject());
                    }
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.fragments.HorizontalScreenSentenceSortFragment.PLAY")) {
                // Unlike the word play action, this one toggles: a request that arrives during
                // playback only pauses.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                } else {
                    // The sort kinds take their replay count from the sort setting instead.
                    playNum = Utils.getPlaySortNum(getApplicationContext());
                    startTime = intent.getIntExtra("startTime", 0);
                    endTime = intent.getIntExtra("endTime", 1);
                    playType = intent.getIntExtra("playType", 0);
                    startMusic();
                }
            }
        }
    };
    /**
     * Builds the score id for kinds 0 and 1 and returns the points a right answer earns. The id
     * joins musicId, module code, question id, level id, three-digit page and sType. For example,
     * musicId "m", kind 1, difficult off and page 5 give "m" + "02" + "02" + "1" +
     * getThreeDigits(5) + "1", worth 1.2 points.
     */
    private double initCid() {
        double score;
        boolean difficultModel = Utils.getSentenceDifficultModel(getApplicationContext());
        if (difficultModel) {
            levelId = lIds[1];
            // Difficult mode: kind 0 earns 1.2 and the other kinds 1.5.
            score = fragmentType == 0 ? 1.2 : 1.5;
        } else {
            levelId = lIds[0];
            // Normal mode: kind 0 earns 1.0 and the other kinds 1.2.
            score = fragmentType == 0 ? 1.0 : 1.2;
        }
        positionId = Utils.getThreeDigits(pagerPosition);
        questionId = qIds[fragmentType];
        compositeScoreId = musicId + sentenceModuleCode + questionId + levelId + positionId + sType;
        return score;
    }
    /**
     * Same id layout for the sort kinds, with the level used directly as an index into lIds.
     * Points rise by 0.5 per level, so level 2 gives level id "3" and 1.5 points.
     */
    private double initSortCid() {
        double score;
        int sortDifficultModel = Utils.getSortDifficultModel(getApplicationContext());
        levelId = lIds[sortDifficultModel];
        positionId = Utils.getThreeDigits(pagerPosition);
        questionId = qIds[fragmentType];
        compositeScoreId = musicId + sentenceModuleCode + questionId + levelId + positionId + sType;
        switch (sortDifficultModel) {
            case 0:
                score = 0.5;
                break;
            case 1:
                score = 1.0;
                break;
            case 2:
                score = 1.5;
                break;
            case 3:
                score = 2.0;
                break;
            // A level outside 0 to 3 would already have thrown at the lIds lookup above.
            default:
                score = 0;
                break;
        }
        return score;
    }
    /**
     * In normal mode, refreshes the id fields for the current page before the redo broadcast;
     * stored scores are left as they are.
     */
    private void initRedo() {
        if (type == 0) {
            initCid();
        }
    }
    private void initSortRedo() {
        if (type == 0) {
            initSortCid();
        }
    }
    /**
     * Writes a score only in type 0 and only if no entry exists for this id. An existing entry,
     * right or wrong, is kept, so a redo does not change the stored score. A new entry gets the
     * full points on a right answer and 0 otherwise.
     */
    private void initScoreEntity(boolean isTrue) {
        if (type == 0) {
            double score = 0;
            if (fragmentType == 0 || fragmentType == 1) {
                score = initCid();
            } else {
                score = initSortCid();
            }
            // load yields null when no row has this id, and that is the only case that writes.
            ScoreEntity scoreEntity = ScoreDaoHelper.getInstance(getApplicationContext()).load(compositeScoreId);
            if (scoreEntity == null) {
                scoreEntity = ScoreDaoHelper.getInstance(getApplicationContext()).getScoreEntity(compositeScoreId, musicId, sentenceModuleCode, questionId, levelId, positionId, sType, pagerPosition, 0d);
                if (isTrue) {
                    scoreEntity.setScore(score);
                } else {
                    scoreEntity.setScore(0d);
                }
                ScoreDaoHelper.getInstance(getApplicationContext()).insertOrReplace(scoreEntity);
            }
        }
    }
    /**
     * Creates a fresh sort state with all eight answer sets empty and its items parsed from the
     * English lrc for the given kind. qType 2 and 3 are the en and cn sort kinds, and dictation
     * also uses 2.
     */
    private SentenceOverallSortUtil getSentenceSortUtil(int qType) {
        SentenceOverallSortUtil sortUtil = new SentenceOverallSortUtil();
        sortUtil.setTrueAnswer(new ArraySet<Integer>());
        sortUtil.setErrorAnswer(new ArraySet<Integer>());
        sortUtil.setTrueAnswer2(new ArraySet<Integer>());
        sortUtil.setErrorAnswer2(new ArraySet<Integer>());
        sortUtil.setTrueAnswer3(new ArraySet<Integer>());
        sortUtil.setErrorAnswer3(new ArraySet<Integer>());
        sortUtil.setTrueAnswer4(new ArraySet<Integer>());
        sortUtil.setErrorAnswer4(new ArraySet<Integer>());
        // Reads englishWordLrcBean, so initData must have parsed the files first.
        List<SentenceSortUtil> sentenceSortUtils = LrcParser.getSentenceSoreUtils(englishWordLrcBean, qType, musicId);
        sortUtil.setSentenceSortUtils(sentenceSortUtils);
        return sortUtil;
    }
    /**
     * Creates a fresh word-question state with empty answer sets and items built from the
     * new-word, English and translation lrc data plus allWordUtils. Kinds 0 and 1 each get a
     * separate list built the same way.
     */
    private SentenceOverallWordUtil getWordSentenceOverallWordUtil() {
        SentenceOverallWordUtil overallWordUtil = new SentenceOverallWordUtil();
        overallWordUtil.setTrueAnswer(new ArraySet<Integer>());
        overallWordUtil.setErrorAnswer(new ArraySet<Integer>());
        overallWordUtil.setTrueAnswer2(new ArraySet<Integer>());
        overallWordUtil.setErrorAnswer2(new ArraySet<Integer>());
        List<SentenceQuestionUtil> sentenceQuestionUtions = LrcParser.getSentenceQuestionUtils(newWordLrcBean, englishWordLrcBean, translateWordLrcBean, musicId, allWordUtils);
        overallWordUtil.setSentenceQuestionUtils(sentenceQuestionUtions);
        return overallWordUtil;
    }
    /**
     * Filled icon when the current item is in the collection, plain icon otherwise.
     */
    private void initCollectionBg(boolean isTrue) {
        if (isTrue) {
            collection.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.horizontal_screen_collection_1));
        } else {
            collection.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.horizontal_screen_collection));
        }
    }
    /**
     * Collection state last loaded by checkCollection; it is reloaded from Utils on every check.
     */
    private SentenceOverallUtil collectionSentenceOverallUtil;
    /**
     * Tells whether the item on the current page is in the stored collection for this track. Word
     * kinds match on equal English content. Sort kinds match when the answer lists have the same
     * length and equal words at every index. Returns false when there is no collection, no
     * sub-util for the kind, or no current item.
     */
    private boolean checkCollection() {
        boolean isTrue = false;
        collectionSentenceOverallUtil = Utils.getSentenceOverallUtilError(getApplicationContext(), musicId);
        if (collectionSentenceOverallUtil != null) {
            Object object = getObject();
            switch (fragmentType) {
                case 0:
                    SentenceOverallWordUtil wordSentenceOverallWordUtil = collectionSentenceOverallUtil.getWordSentenceOverallWordUtil();
                    if (wordSentenceOverallWordUtil != null && object != null) {
                        List<SentenceQuestionUtil> sentenceQuestionUtils = wordSentenceOverallWordUtil.getSentenceQuestionUtils();
                        SentenceQuestionUtil sentenceQuestionUtil = (SentenceQuestionUtil) object;
                        // The first match ends the search, so duplicates in the collection make no
                        // difference.
                        for (SentenceQuestionUtil questionUtil : sentenceQuestionUtils) {
                            if (questionUtil.getEnContent().equals(sentenceQuestionUtil.getEnContent())) {
                                isTrue = true;
                                break;
                            }
                        }
                    }
                    break;
                case 1:
                    SentenceOverallWordUtil translateSentenceOverallWordUtil = collectionSentenceOverallUtil.getTranslateSentenceOverallWordUtil();
                    if (translateSentenceOverallWordUtil != null && object != null) {
                        List<SentenceQuestionUtil> sentenceQuestionUtils = translateSentenceOverallWordUtil.getSentenceQuestionUtils();
                        SentenceQuestionUtil sentenceQuestionUtil = (SentenceQuestionUtil) object;
                        for (SentenceQuestionUtil questionUtil : sentenceQuestionUtils) {
                            if (questionUtil.getEnContent().equals(sentenceQuestionUtil.getEnContent())) {
                                isTrue = true;
                                break;
                            }
                        }
                    }
                    break;
                case 2:
                    SentenceOverallSortUtil enSentenceOverallSortUtil = collectionSentenceOverallUtil.getEnSentenceOverallSortUtil();
                    if (enSentenceOverallSortUtil != null && object != null) {
                        List<SentenceSortUtil> sentenceSortUtils = enSentenceOverallSortUtil.getSentenceSortUtils();
                        SentenceSortUtil sentenceSortUtil = (SentenceSortUtil) object;
                        for (SentenceSortUtil sortUtil : sentenceSortUtils) {
                            List<String> checkContent = sortUtil.getAnswers();
                            List<String> answers = sentenceSortUtil.getAnswers();
                            // Lists of different lengths cannot match, so they are skipped before
                            // the element walk.
                            if (checkContent.size() == answers.size()) {
                                int checkCount = 0;
                                for (int i = 0; i < checkContent.size(); i++) {
                                    String word1 = checkContent.get(i);
                                    String word2 = answers.get(i);
                                    if (word1.equals(word2)) {
                                        checkCount++;
                                    }
                                }
                                // Equal words at every index means the same ordered answer: [a, b]
                                // matches [a, b] but not [b, a].
                                if (checkCount == checkContent.size()) {
                                    isTrue = true;
                                    break;
                                }
                            }
                        }
                    }
                    break;
                case 3:
                    SentenceOverallSortUtil cnSentenceOverallSortUtil = collectionSentenceOverallUtil.getCnSentenceOverallSortUtil();
                    if (cnSentenceOverallSortUtil != null && object != null) {
                        List<SentenceSortUtil> sentenceSortUtils = cnSentenceOverallSortUtil.getSentenceSortUtils();
                        SentenceSortUtil sentenceSortUtil = (SentenceSortUtil) object;
                        for (SentenceSortUtil sortUtil : sentenceSortUtils) {
                            List<String> checkContent = sortUtil.getAnswers();
                            List<String> answers = sentenceSortUtil.getAnswers();
                            if (checkContent.size() == answers.size()) {
                                int checkCount = 0;
                                for (int i = 0; i < checkContent.size(); i++) {
                                    String word1 = checkContent.get(i);
                                    String word2 = answers.get(i);
                                    if (word1.equals(word2)) {
                                        checkCount++;
                                    }
                                }
                                if (checkCount == checkContent.size()) {
                                    isTrue = true;
                                    break;
                                }
                            }
                        }
                    }
                    break;
            }
        }
        return isTrue;
    }
    /**
     * Parses the four lrc files, passing whether a .tmp companion exists for each, then sets up
     * the state. A saved normal state is restored if one exists. Otherwise a new state is built,
     * and the word list is fetched first if it is not already held. Each path ends with
     * inspectSentenceOverallUtil and then initFragment, and both read the lrc beans parsed here.
     */
    private void initData() {
        // These paths are set by checkLrcDown, so it must have run at least once.
        File file1 = new File(notesWordPath + ".tmp");
        File file2 = new File(enPath + ".tmp");
        File file3 = new File(cnPath + ".tmp");
        File file4 = new File(path + ".tmp");

        notesWordLrcBean = LrcParser.parserLrcFromFile(notesWordPath, file1.exists(), "3");
        englishWordLrcBean = LrcParser.parserLrcFromFile(enPath, file2.exists(), "3");
        translateWordLrcBean = LrcParser.parserLrcFromFile(cnPath, file3.exists(), "3");
        newWordLrcBean = LrcParser.parserLrcFromFile(path, file4.exists(), "3");

        // Slot 0 holds the saved normal state for this track.
        SentenceOverallUtil savedSentenceOverallUtil = Utils.getSentenceOverallUtil(getApplicationContext(), musicId, 0);
        if (savedSentenceOverallUtil != null) {
            if (dialog != null) {
                dialog.dismiss();
            }
            sentenceOverallUtil = Utils.getSentenceOverallUtil(getApplicationContext(), musicId, 0);
            inspectSentenceOverallUtil();
            initFragment();
        } else {
            // No saved state: start empty and let inspectSentenceOverallUtil fill in every part.
            sentenceOverallUtil = new SentenceOverallUtil();
            if (allWordUtils != null) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                inspectSentenceOverallUtil();
                initFragment();
            } else {
                // The fetcher and its listener are created once and reused when initData runs
                // again after leaving collection mode.
                if (getNewWordHttps == null) {
                    getNewWordHttps = new GetNewWordHttps();
                    getNewWordHttps.setDownLoaderListener(new GetNewWordHttps.DownLoaderListener() {
                        @Override
                        public void onComplete(List<WordUtil> data) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            allWordUtils = data;
                            inspectSentenceOverallUtil();
                            initFragment();
                        }

                        @Override
                        public void onError(String code, String msg) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            // Code "200" from onError leads to repeatLogin with no fragment setup;
                            // any other code shows the message and builds the questions without
                            // the word list.
                            if ("200".equals(code)) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                repeatLogin();
                            } else {
                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                                inspectSentenceOverallUtil();
                                initFragment();
                            }
                        }
                    });
                }
                // The fetch runs asynchronously; the listener above finishes setup, and the
                // loading dialog stays up until then.
                getNewWordHttps.getNewWord(getApplicationContext(), musicId);
            }
        }
    }
    /**
     * Fills in whichever of the four kind utils and the dictation util is null, leaving existing
     * ones and their progress untouched. The dictation ids are then rebuilt through
     * SentenceDataHelperUtil on every call.
     */
    private void inspectSentenceOverallUtil() {
        if (sentenceOverallUtil.getWordSentenceOverallWordUtil() == null) {
            SentenceOverallWordUtil wordSentenceOverallWordUtil = getWordSentenceOverallWordUtil();
            sentenceOverallUtil.setWordSentenceOverallWordUtil(wordSentenceOverallWordUtil);
        }
        if (sentenceOverallUtil.getTranslateSentenceOverallWordUtil() == null) {
            SentenceOverallWordUtil translateSentenceOverallWordUtil = getWordSentenceOverallWordUtil();
            sentenceOverallUtil.setTranslateSentenceOverallWordUtil(translateSentenceOverallWordUtil);
        }
        if (sentenceOverallUtil.getEnSentenceOverallSortUtil() == null) {
            SentenceOverallSortUtil enSentenceOverallSortUtil = getSentenceSortUtil(2);
            sentenceOverallUtil.setEnSentenceOverallSortUtil(enSentenceOverallSortUtil);
        }
        if (sentenceOverallUtil.getCnSentenceOverallSortUtil() == null) {
            SentenceOverallSortUtil cnSentenceOverallSortUtil = getSentenceSortUtil(3);
            sentenceOverallUtil.setCnSentenceOverallSortUtil(cnSentenceOverallSortUtil);
        }
        // 获取听写模式
        if (sentenceOverallUtil.getDictationUtil() == null) {
            // Ordered and random dictation each get their own sort state built from the English
            // lrc, as kind 2 does.
            DictateUtil dictateUtil = new DictateUtil();
            SentenceOverallSortUtil dictateOrder = getSentenceSortUtil(2);
            dictateUtil.setOrderDictate(dictateOrder);
            SentenceOverallSortUtil dictateRandom = getSentenceSortUtil(2);
            dictateUtil.setRandomDictate(dictateRandom);
            sentenceOverallUtil.setDictationUtil(dictateUtil);
        }
        SentenceDataHelperUtil.initDictateUtilTid(sentenceOverallUtil.getDictationUtil());
    }
    /**
     * Rebinds the pager to the kind stored in the state. The adapter reads fragmentType and
     * sentenceOverallUtil each time it is asked, and POSITION_NONE makes the pager recreate pages
     * on a data change. Switching the kind or the state therefore only needs another call here.
     */
    private void initFragment() {
        fragmentType = sentenceOverallUtil.getPosition();
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return getPositionCount();
            }

            @Override
            public Fragment getItem(int position) {
                switch (fragmentType) {
                    case 0:
                        // Kinds 0 and 1 share the word fragment but get different sub-utils.
                        return HorizontalScreenSentenceWordFragment.getInstance(fragmentType, position, sentenceOverallUtil.getWordSentenceOverallWordUtil(), musicId, englishWordLrcBean, notesWordLrcBean, translateWordLrcBean, newWordLrcBean, mediaPlayer, mSoundFile);
                    case 1:
                        return HorizontalScreenSentenceWordFragment.getInstance(fragmentType, position, sentenceOverallUtil.getTranslateSentenceOverallWordUtil(), musicId, englishWordLrcBean, notesWordLrcBean, translateWordLrcBean, newWordLrcBean, mediaPlayer, mSoundFile);
                    case 2:
                        return HorizontalScreenSentenceSortFragment.getInstance(fragmentType, position, mediaPlayer, sentenceOverallUtil.getEnSentenceOverallSortUtil(), musicId, englishWordLrcBean, notesWordLrcBean, translateWordLrcBean, newWordLrcBean, mSoundFile);
                    case 3:
                        return HorizontalScreenSentenceSortFragment.getInstance(fragmentType, position, mediaPlayer, sentenceOverallUtil.getCnSentenceOverallSortUtil(), musicId, englishWordLrcBean, notesWordLrcBean, translateWordLrcBean, newWordLrcBean, mSoundFile);
                }
                // Reached only for a kind outside 0 to 3.
                return null;
            }

            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }
        });
        // The progress bar maximum is the item count of the current kind.
        questionProgress.setMaxWidth(getPositionCount());
        if (questionPopMenu != null) {
            questionPopMenu.initSeletePosition(sentenceOverallUtil.getPosition());
        }
        // initProgress restores the last page reached in this kind and sets pagerPosition, which
        // setCurrentItem below relies on.
        initProgress(getSelectPosition());
        sentenceTypeTv.setText(menus[fragmentType]);
        viewPager.setCurrentItem(pagerPosition);
    }
    /**
     * Modal loading dialog that cannot be cancelled; it is dismissed in initData or in the
     * word-list listener.
     */
    private void initLoadingDialog() {
        dialog = new LoadingDialog.Builder(this).setMessage("加载中...").setCancelable(false).setCancelOutside(false).create();
        dialog.show();
    }
    /**
     * Makes position the current page. It shows the page 1-based in the menu text and the progress
     * bar, refreshes the collection icon, and stores the page in the active kind's util so
     * reopening resumes there. Page 0 shows "1", and the id label uses getFourDigits of position
     * plus 2.
     */
    private void initProgress(int position) {
        pagerPosition = position;
        int currentPosition = position + 1;
        positionMenuTv.setText(String.valueOf(currentPosition));
        sentenceId.setText(musicId + Utils.getFourDigits(currentPosition + 1));
        if (positionPopMenu != null) {
            positionPopMenu.initselectPosition(position);
        }
        questionProgress.setNowWidth(currentPosition);
        // checkCollection reads pagerPosition through getObject, so it must follow the assignment
        // at the top.
        initCollectionBg(checkCollection());
        switch (fragmentType) {
            case 0:
                if (!checkDataIsNull()) {
                    // Writes only when the stored page differs.
                    if (sentenceOverallUtil.getWordSentenceOverallWordUtil().getPosition() != position) {
                        sentenceOverallUtil.getWordSentenceOverallWordUtil().setPosition(position);
                    }
                }
                break;
            case 1:
                if (!checkDataIsNull()) {
                    if (sentenceOverallUtil.getTranslateSentenceOverallWordUtil().getPosition() != position) {
                        sentenceOverallUtil.getTranslateSentenceOverallWordUtil().setPosition(position);
                    }
                }
                break;
            case 2:
                if (!checkDataIsNull()) {
                    if (sentenceOverallUtil.getEnSentenceOverallSortUtil().getPosition() != position) {
                        sentenceOverallUtil.getEnSentenceOverallSortUtil().setPosition(position);
                    }
                }
                break;
            case 3:
                if (!checkDataIsNull()) {
                    if (sentenceOverallUtil.getCnSentenceOverallSortUtil().getPosition() != position) {
                        sentenceOverallUtil.getCnSentenceOverallSortUtil().setPosition(position);
                    }
                }
                break;
        }
    }
    /**
     * Opens the settings dialog for the kind: sort settings for 2 and 3, dictation settings for 4,
     * sentence settings otherwise. Each dialog is created once, then shown and refreshed with
     * initData on every tap.
     */
    private void initSetting() {
        if (fragmentType == 2 || fragmentType == 3) {
            if (sortSetDialog == null) {
                sortSetDialog = new SortSetDialog(HorizontalScreenSentenceActivity.this);
            }
            sortSetDialog.show();
            sortSetDialog.initData();
        } else if (fragmentType == 4) {
            if (dictateSetDialog == null) {
                dictateSetDialog = new DictateSetDialog(HorizontalScreenSentenceActivity.this);
            }
            dictateSetDialog.show();
            dictateSetDialog.initData();
        } else {
            if (sentenceSetDialog == null) {
                sentenceSetDialog = new SentenceSetDialog(HorizontalScreenSentenceActivity.this);
            }
            sentenceSetDialog.show();
            sentenceSetDialog.initData();
        }
    }
    /**
     * Binds views and click handlers. It runs only after the wave read succeeds, so every view
     * field is still null before then.
     */
    private void initView() {
        viewPager = (ViewPager) findViewById(R.id.horizontal_screen_sentence_view_pager);
        positionMenuTv = (TextView) findViewById(R.id.horizontal_screen_sentence_position);
        sentenceTypeTv = (TextView) findViewById(R.id.horizontal_screen_sentence_type);
        questionProgress = (QuestionProgress) findViewById(R.id.horizontal_screen_sentence_progress);
        close = (ImageButton) findViewById(R.id.horizontal_screen_sentence_close);
        redo = (ImageButton) findViewById(R.id.horizontal_screen_sentence_redo);
        setting = (ImageButton) findViewById(R.id.horizontal_screen_sentence_setting);
        collection = (ImageButton) findViewById(R.id.horizontal_screen_sentence_collection);
        openCollection = (ImageButton) findViewById(R.id.horizontal_screen_sentence_open_collection);
        sentenceId = (TextView) findViewById(R.id.horizontal_screen_sentence_id);
        error = (ImageButton) findViewById(R.id.horizontal_screen_sentence_error);
        score = (ImageButton) findViewById(R.id.horizontal_screen_sentence_score);
        positionMenuTv.setOnClickListener(this);
        close.setOnClickListener(this);
        redo.setOnClickListener(this);
        setting.setOnClickListener(this);
        sentenceTypeTv.setOnClickListener(this);
        collection.setOnClickListener(this);
        openCollection.setOnClickListener(this);
        error.setOnClickListener(this);
        score.setOnClickListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                pauseMusic();
                initProgress(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
    /**
     * Registered in onCreate before any other setup and unregistered in onDestroy.
     */
    private void registerMyReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.yctlw.ycwy.views.SentenceSetDialog.SENTENCE_SET");
        intentFilter.addAction("com.yctlw.ycwy.fragments.HorizontalScreenSentenceWordFragment.PLAY");
        intentFilter.addAction("com.yctlw.ycwy.fragments.HorizontalScreenSentenceWordFragment.CHECK_ANSWER");
        intentFilter.addAction("com.yctlw.ycwy.fragments.HorizontalScreenSentenceSortFragment.CHECK_ANSWER");
        intentFilter.addAction("com.yctlw.ycwy.fragments.HorizontalScreenSentenceSortFragment.PLAY");
        registerReceiver(myReceiver, intentFilter);
    }
    /**
     * Saved page of the active kind, or 0 when its util is missing.
     */
    private int getSelectPosition() {
        int position = 0;
        switch (fragmentType) {
            case 0:
                if (!checkDataIsNull()) {
                    position = sentenceOverallUtil.getWordSentenceOverallWordUtil().getPosition();
                }
                break;
            case 1:
                if (!checkDataIsNull()) {
                    position = sentenceOverallUtil.getTranslateSentenceOverallWordUtil().getPosition();
                }
                break;
            case 2:
                if (!checkDataIsNull()) {
                    position = sentenceOverallUtil.getEnSentenceOverallSortUtil().getPosition();
                }
                break;
            case 3:
                if (!checkDataIsNull()) {
                    position = sentenceOverallUtil.getCnSentenceOverallSortUtil().getPosition();
                }
                break;
        }
        return position;
    }
    /**
     * Restarts the clip from startTime and begins polling. Any running poll is removed first so
     * only one chain runs, and the player is started before seekTo moves it.
     */
    private void startMusic() {
        // One-shot skip set by the error button.
        if (isErrorBack) {
            isErrorBack = false;
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            handler.removeMessages(1);
        }
        mediaPlayer.start();
        mediaPlayer.seekTo(startTime);
        handler.sendEmptyMessage(1);
    }
    private void pauseMusic() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }
    /**
     * Item count of the active kind's list, or 0 when its util is null; used for the pager count,
     * the progress maximum and the page menu.
     */
    private int getPositionCount() {
        int position = 0;
        switch (fragmentType) {
            case 0:
                if (!checkDataIsNull()) {
                    position = sentenceOverallUtil.getWordSentenceOverallWordUtil().getSentenceQuestionUtils().size();
                }
                break;
            case 1:
                if (!checkDataIsNull()) {
                    position = sentenceOverallUtil.getTranslateSentenceOverallWordUtil().getSentenceQuestionUtils().size();
                }
                break;
            case 2:
                if (!checkDataIsNull()) {
                    position = sentenceOverallUtil.getEnSentenceOverallSortUtil().getSentenceSortUtils().size();
                }
                break;
            case 3:
                if (!checkDataIsNull()) {
                    position = sentenceOverallUtil.getCnSentenceOverallSortUtil().getSentenceSortUtils().size();
                }
                break;
        }
        return position;
    }
    /**
     * Item on the current page of the active kind: a SentenceQuestionUtil for kinds 0 and 1, a
     * SentenceSortUtil for 2 and 3. Returns null when the util is missing or pagerPosition is past
     * the end of the list, for example page 5 of a five-item list.
     */
    private Object getObject() {
        Object object = null;
        switch (fragmentType) {
            case 0:
                if (!checkDataIsNull()) {
                    SentenceOverallWordUtil wordSentenceOverallWordUtil = sentenceOverallUtil.getWordSentenceOverallWordUtil();
                    if (wordSentenceOverallWordUtil.getSentenceQuestionUtils().size() > pagerPosition) {
                        object = wordSentenceOverallWordUtil.getSentenceQuestionUtils().get(pagerPosition);
                    }
                }
                break;
            case 1:
                if (!checkDataIsNull()) {
                    SentenceOverallWordUtil translateSentenceOverallWordUtil = sentenceOverallUtil.getTranslateSentenceOverallWordUtil();
                    if (translateSentenceOverallWordUtil.getSentenceQuestionUtils().size() > pagerPosition) {
                        object = translateSentenceOverallWordUtil.getSentenceQuestionUtils().get(pagerPosition);
                    }
                }
                break;
            case 2:
                if (!checkDataIsNull()) {
                    SentenceOverallSortUtil enSentenceOverallSortUtil = sentenceOverallUtil.getEnSentenceOverallSortUtil();
                    if (enSentenceOverallSortUtil.getSentenceSortUtils().size() > pagerPosition) {
                        object = enSentenceOverallSortUtil.getSentenceSortUtils().get(pagerPosition);
                    }
                }
                break;
            case 3:
                if (!checkDataIsNull()) {
                    SentenceOverallSortUtil cnSentenceOverallSortUtil = sentenceOverallUtil.getCnSentenceOverallSortUtil();
                    if (cnSentenceOverallSortUtil.getSentenceSortUtils().size() > pagerPosition) {
                        object = cnSentenceOverallSortUtil.getSentenceSortUtils().get(pagerPosition);
                    }
                }
                break;
        }
        return object;
    }
    /**
     * Carries the kind and the page so fragments know which question to reset.
     */
    private void sendRedoBroadcast() {
        Intent intent = new Intent();
        intent.setAction(REDO);
        intent.putExtra("fragmentType", fragmentType);
        intent.putExtra("position", pagerPosition);
        sendBroadcast(intent);
    }
    /**
     * True when the active kind's util is null, and also for any kind outside 0 to 3.
     */
    private boolean checkDataIsNull() {
        boolean isNull = true;
        switch (fragmentType) {
            case 0:
                isNull = sentenceOverallUtil.getWordSentenceOverallWordUtil() == null;
                break;
            case 1:
                isNull = sentenceOverallUtil.getTranslateSentenceOverallWordUtil() == null;
                break;
            case 2:
                isNull = sentenceOverallUtil.getEnSentenceOverallSortUtil() == null;
                break;
            case 3:
                isNull = sentenceOverallUtil.getCnSentenceOverallSortUtil() == null;
                break;
        }
        return isNull;
    }
    @Override
    public void onClick(View v) {
        // The page menu is built once with the current count; the kind menu updates that count
        // when the kind changes.
        if (v == positionMenuTv) {
            if (positionPopMenu == null) {
                positionPopMenu = new PositionPopMenu(this, getPositionCount());
                positionPopMenu.setMenuCallBack(new PositionPopMenu.MenuCallBack() {
                    @Override
                    public void sureListener(int position) {
                        initProgress(position);
                        viewPager.setCurrentItem(position);
                    }
                });
                positionPopMenu.getContentView().measure(Utils.makeDropDownMeasureSpec(positionPopMenu.getWidth()), Utils.makeDropDownMeasureSpec(positionPopMenu.getHeight()));
                positionPopMenu.initselectPosition(pagerPosition);
            }
            // Shifts the drop-down left by half its measured width, and by 10 more pixels in the
            // call below.
            int xoff = -positionPopMenu.getContentView().getMeasuredWidth() / 2;
            PopupWindowCompat.showAsDropDown(positionPopMenu, positionMenuTv, xoff - 10, 0, 8388615);
        } else if (v == sentenceTypeTv) {
            if (questionPopMenu == null) {
                questionPopMenu = new QuestionPopMenu(getApplicationContext(), menus);
                questionPopMenu.setMenuCallBack(new QuestionPopMenu.MenuCallBack() {
                    @Override
                    public void sureListener(int position) {
                        // Choosing the kind already shown does nothing.
                        if (fragmentType != position) {
                            // The kind is kept in the state, so initFragment and later restores
                            // pick it up.
                            sentenceOverallUtil.setPosition(position);
                            initFragment();
                            sentenceTypeTv.setText(menus[position]);
                            if (positionPopMenu != null) {
                                positionPopMenu.initPositionCount(getPositionCount());
                            }
                        }
                    }
                });
                questionPopMenu.initSeletePosition(sentenceOverallUtil.getPosition());
                questionPopMenu.getContentView().measure(Utils.makeDropDownMeasureSpec(questionPopMenu.getWidth()), Utils.makeDropDownMeasureSpec(questionPopMenu.getHeight()));
            }
            int myWidth = v.getWidth();
            int xoff = myWidth - questionPopMenu.getContentView().getMeasuredWidth();
            PopupWindowCompat.showAsDropDown(questionPopMenu, v, xoff + 5, 5, 8388615);
        } else if (v == close) {
            finish();
        } else if (v == redo) {
            // Redo refreshes the id fields and then tells fragments to reset the page.
            if (fragmentType == 0 || fragmentType == 1) {
                initRedo();
            } else {
                initSortRedo();
            }
            sendRedoBroadcast();
        } else if (v == setting) {
            initSetting();
        } else if (v == collection) {
            // Toggles the current item: the icon flips to the new state and the item is added to
            // or removed from the stored collection.
            boolean isTrue = checkCollection();
            initCollectionBg(!isTrue);
            if (isTrue) {
                Utils.removeSentenceOverallUtilError(getApplicationContext(), fragmentType, musicId, getObject());
            } else {
                Utils.setSentenceOverallUtilError(getApplicationContext(), fragmentType, musicId, getObject());
            }
        } else if (v == openCollection) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            // Entering collection mode first saves the normal state, then shows the stored
            // collection in its place; an empty collection leaves the mode unchanged.
            if (type == 0) {
                SentenceOverallUtil errorOverallUtil = Utils.getSentenceOverallUtilError(getApplicationContext(), musicId);
                if (errorOverallUtil == null) {
                    Toast.makeText(getApplicationContext(), "暂无收藏", Toast.LENGTH_SHORT).show();
                    return;
                }
                Utils.setSentenceOverallUtil(getApplicationContext(), sentenceOverallUtil, musicId, 0);
                type = 1;
                sentenceOverallUtil = errorOverallUtil;
                openCollection.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.horizontal_screen_collection_true));
                initFragment();
            } else {
                // Leaving collection mode reloads from the lrc files and the saved normal state.
                type = 0;
                initData();
                openCollection.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.horizontal_screen_collection_default));
            }
        } else if (v == error) {
            // Makes the next startMusic call skip playback while the editor is open.
            isErrorBack = true;
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            }
            // Start time of the current item, or 0 when there is none; passed to the editor as its
            // time.
            int startTime = 0;
            Object object = getObject();
            if (object != null) {
                if (fragmentType == 0 || fragmentType == 1) {
                    SentenceQuestionUtil questionUtil = (SentenceQuestionUtil) object;
                    startTime = questionUtil.getStartTime();
                } else if (fragmentType == 2 || fragmentType == 3) {
                    SentenceSortUtil sortUtil = (SentenceSortUtil) object;
                    startTime = sortUtil.getStartTime();
                }
            }
            Intent temp = new Intent(getApplicationContext(), ImageEditorActivity.class);
            temp.putExtra("mId", musicId);
            temp.putExtra("lrcType", LrcParser.getLrcType(5));
            temp.putExtra("time", Utils.playTime(startTime, 0));
            temp.putExtra("screenType", 0);
            // The screenshot is inserted into the media store and its URI is passed as data; if
            // the insert returns null, the editor is not opened.
            Bitmap bm = Utils.getWindowBitmap(this);
            String path = MediaStore.Images.Media.insertImage(getContentResolver(), bm, null, null);
            if (path == null) {
                return;
            }
            temp.setData(Uri.parse(path));
            startActivity(temp);
        } else if (v == score) {
            // In collection mode no dialog is built and a short message is shown instead.
            GradeDialog gradeDialog = initGradeDialog();
            if (gradeDialog == null) {
                Toast.makeText(getApplicationContext(), "收藏模式无法评分", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * In type 0, builds and shows a GradeDialog with the four kind labels and each kind's level id
     * and item count; in type 1 it returns null. Level ids follow the same rules as initCid and
     * initSortCid, so the dialog works with the same score ids. All four utils are read, so they
     * must be non-null.
     */
    private GradeDialog initGradeDialog() {
        if (type == 0) {
            String[] questionId = new String[4];
            questionId[0] = menus[0];
            questionId[1] = menus[1];
            questionId[2] = menus[2];
            questionId[3] = menus[3];
            // Kinds 0 and 1 share the level from the difficult flag; kinds 2 and 3 use the sort
            // level.
            String sentenceLevelId = Utils.getSentenceDifficultModel(getApplicationContext()) ? lIds[1] : lIds[0];
            int position = Utils.getSortDifficultModel(getApplicationContext());
            String[] levelId = new String[4];
            levelId[0] = sentenceLevelId;
            levelId[1] = sentenceLevelId;
            levelId[2] = lIds[position];
            levelId[3] = lIds[position];

            int[] questionCounts = new int[4];
            questionCounts[0] = sentenceOverallUtil.getWordSentenceOverallWordUtil().getSentenceQuestionUtils().size();
            questionCounts[1] = sentenceOverallUtil.getTranslateSentenceOverallWordUtil().getSentenceQuestionUtils().size();
            questionCounts[2] = sentenceOverallUtil.getEnSentenceOverallSortUtil().getSentenceSortUtils().size();
            questionCounts[3] = sentenceOverallUtil.getCnSentenceOverallSortUtil().getSentenceSortUtils().size();
            GradeDialog gradeDialog = new GradeDialog(this, questionId, musicId, sentenceModuleCode, qIds, levelId, questionCounts, sType);
            gradeDialog.show();
            return gradeDialog;
        } else {
            return null;
        }
    }
    /**
     * Reads the track data from the intent, prepares the player synchronously and reads the wave
     * data. Views are bound and downloads started only when the read succeeds. Any failure shows a
     * message and closes the screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_horizontal_screen_sentence);
        registerMyReceiver();

        musicId = getIntent().getStringExtra("mId");
        musicTitle = getIntent().getStringExtra("musicTitle");
        musicPath = getIntent().getStringExtra("musicPath");
        newWordUrl = getIntent().getStringExtra("newWordUrl");
        cnUrl = getIntent().getStringExtra("cnUrl");
        enUrl = getIntent().getStringExtra("enUrl");
        notesUrl = getIntent().getStringExtra("notesUrl");
        mediaPlayer = new MediaPlayer();
        try {
            // The loading dialog covers the wave read, the downloads and the parsing; initDown
            // reuses it.
            if (dialog == null) {
                initLoadingDialog();
            }
            mediaPlayer.setDataSource(musicPath);
            mediaPlayer.prepare();
            if (PcmWaveFileHelper.canPlay(musicPath, musicId)) {
                PcmWaveFileHelper.read(musicPath, musicId, new IPcmWaveFileReader.ReaderCallBack() {
                    @Override
                    public void onCompelet(PcmWaveFileInfo info) {
                        mSoundFile = info;
                        initView();
                        initDown();
                    }

                    @Override
                    public void onFaild() {
                        Toast.makeText(getApplicationContext(), "读取波形文件出错,请重试", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            } else {
                Toast.makeText(getApplicationContext(), "读取波形文件出错,请重试", Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "初始化播放器失败", Toast.LENGTH_SHORT).show();
            finish();
        }
    }
    /**
     * Step counter for initDown: 0 to 3 pick the file to fetch and -1 means all are done.
     */
    private int lrcDownType = -1;
    /**
     * Refreshes the four local paths and advances the counter. Starting from -1, successive calls
     * return 0, 1, 2, 3 and then -1, so five calls take the chain through all four files and on to
     * parsing.
     */
    private int checkLrcDown() {
        path = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(0) + musicId + ".lrc";
        enPath = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(2) + musicId + ".lrc";
        cnPath = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(3) + musicId + ".lrc";
        notesWordPath = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(1) + musicId + ".lrc";

        if (lrcDownType == 3) {
            lrcDownType = -1;
        } else {
            lrcDownType++;
        }
        return lrcDownType;
    }
    /**
     * One step of the download chain. Each successful download calls back here to take the next
     * step, and step -1 parses.
     */
    private void initDown() {
        if (dialog == null) {
            initLoadingDialog();
        }
        int i = checkLrcDown();
        switch (i) {
            case -1:
                initData();
                break;
            case 0:
                // getLrcTypeName index 0 matches path, and 1, 2 and 3 match notesWordPath, enPath
                // and cnPath, so each download writes the file initData later reads.
                downLrcFile(MusicUtil.getUserDir() + "lrc/", musicTitle + LrcParser.getLrcTypeName(0) + musicId + ".lrc", newWordUrl);
                break;
            case 1:
                downLrcFile(MusicUtil.getUserDir() + "lrc/", musicTitle + LrcParser.getLrcTypeName(1) + musicId + ".lrc", notesUrl);
                break;
            case 2:
                downLrcFile(MusicUtil.getUserDir() + "lrc/", musicTitle + LrcParser.getLrcTypeName(2) + musicId + ".lrc", enUrl);
                break;
            case 3:
                downLrcFile(MusicUtil.getUserDir() + "lrc/", musicTitle + LrcParser.getLrcTypeName(3) + musicId + ".lrc", cnUrl);
                break;
        }
    }
    /**
     * Downloads url into dirPath plus fileName, runs LrcParser.encodeLrc on the result, then
     * continues the chain. An error shows a message and closes the screen, so the chain never
     * moves past a failed file.
     */
    public void downLrcFile(final String dirPath, final String fileName, String url) {
        OkHttpUtils.get().url(url).build().execute(new FileCallBack(dirPath, fileName) {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onResponse(File file, int id) {
                LrcParser.encodeLrc(dirPath + fileName);
                initDown();
            }
        });
    }
    /**
     * Unregisters the receiver, then stops and frees the player. In type 0 it saves the normal
     * state and builds a grade dialog, which it dismisses before submitting the scores.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(myReceiver);
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            // Nulling the field lets the handler's null check skip the released player.
            mediaPlayer = null;
        }
        // Only the normal state, with type 0, is written back to its slot.
        if (sentenceOverallUtil != null && type == 0) {
            Utils.setSentenceOverallUtil(getApplicationContext(), sentenceOverallUtil, musicId, 0);
        }
        GradeDialog gradeDialog = sentenceOverallUtil != null ? initGradeDialog() : null;
        if (gradeDialog != null) {
            gradeDialog.dismiss();
            gradeDialog.submitScore(true);
        }
        super.onDestroy();
    }
    /**
     * Sent on each poll tick with the player's current position in milliseconds, along with the
     * page and the kind.
     */
    private void sendMusicProgross() {
        Intent intent = new Intent();
        intent.setAction(MUSIC_PROGROSS);
        intent.putExtra("position", pagerPosition);
        intent.putExtra("progress", mediaPlayer.getCurrentPosition());
        intent.putExtra("fragmentType", fragmentType);
        sendBroadcast(intent);
    }
}
