/*
 * Runs a correction pass over saved wrong answers for one track's sentence exercises, using a
 * MediaPlayer that all four exercise tabs share. onCreate prepares the player from the intent's
 * path, then initDown checks for four local subtitle files. Missing files are downloaded one at a
 * time, and each success calls initDown again, so the checks repeat until all files exist. Then
 * initData parses the files and loads the saved errors, and initFragment builds the four tabs. The
 * buttons send broadcasts tagged with the current tab index, or compute a percentage score from
 * the four question lists.
 */
package com.alvonor.yctlw.activitys;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.fragments.SentenceOverallSortFragment;
import com.alvonor.yctlw.fragments.SentenceOverallWordFragment;
import com.alvonor.yctlw.lrc.LrcBean;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.utils.MusicUtil;
import com.alvonor.yctlw.utils.SendBroadcastUtil;
import com.alvonor.yctlw.utils.SentenceOverallUtil;
import com.alvonor.yctlw.utils.SentenceQuestionUtil;
import com.alvonor.yctlw.utils.SentenceSortUtil;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.views.DragFloatActionButton;
import com.alvonor.yctlw.views.LoadingDialog;
import com.alvonor.yctlw.views.ScoreDialog;
import com.alvonor.yctlw.views.SentenceSetDialog;
import com.alvonor.yctlw.views.SortSetDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 句子总订正
 */
public class SentenceOverallErrorActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Broadcast actions sent by this page. Every intent built below also carries the current tab
     * index in the "position" extra.
     */
    public static final String SURE = "com.yctlw.ycwy.NewActivity.SentenceOverallActivity.SURE";
    public static final String PLAY = "com.yctlw.ycwy.NewActivity.SentenceOverallActivity.PLAY";

    private CommonTabLayout commonTabLayout;

    /**
     * The tab count comes from mTitles.length. Titles, icons and fragments line up by index, so
     * the two icon arrays must be at least as long as mTitles.
     */
    private final String[] mTitles = {"选词", "选义", "排序(英)", "排序(汉)"};
    private int[] mIconUnSelectIds = {R.drawable.again, R.drawable.again, R.drawable.again, R.drawable.again};
    private int[] mIconSelectIds = {R.drawable.again, R.drawable.again, R.drawable.again, R.drawable.again};
    /**
     * Fragment index equals tab index. Positions 0 and 1 hold the word-choice fragments and 2 and
     * 3 the sort fragments, which onClick relies on when it picks the settings dialog.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();

    private ImageView play;
    private RelativeLayout sure;
    private ImageView set;
    private DragFloatActionButton mart;
    private ImageView redo;

    private MediaPlayer mediaPlayer;
    private SentenceSetDialog sentenceSetDialog;
    /**
     * Passed unchanged to every fragment built in this class.
     */
    private int model = SendBroadcastUtil.models[1];
    private ScoreDialog scoreDialog;
    /**
     * Mirrors the selected tab. It is updated by the tab listener and after each setCurrentTab,
     * and is sent with every broadcast.
     */
    private int pagePosition;

    private String musicTitle;
    private LrcBean englishWordLrcBean;
    private LrcBean notesWordLrcBean;
    private LrcBean translateWordLrcBean;
    private LrcBean newWordLrcBean;
    private SortSetDialog sortSetDialog;
    private String mId;

    /**
     * One download URL per subtitle type. A URL is used only when checkLrcDown finds its local
     * file missing.
     */
    private String newWordUrl;
    private String cnUrl;
    private String enUrl;
    private String notesUrl;

    /**
     * Local subtitle paths, recomputed on every checkLrcDown call. initData reads them, so it is
     * only correct after checkLrcDown has run.
     */
    private String path;
    private String enPath;
    private String cnPath;
    private String notesWordPath;

    /**
     * Stays null until initData finds saved errors. initFragment, the tab listener and the marking
     * branch all dereference it.
     */
    private SentenceOverallUtil sentenceOverallUtil;
    private LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sentence_overall);
        mId = getIntent().getStringExtra("mId");
        musicTitle = getIntent().getStringExtra("musicTitle");
        String musicPath = getIntent().getStringExtra("musicPath");

        newWordUrl = getIntent().getStringExtra("newWordUrl");
        cnUrl = getIntent().getStringExtra("cnUrl");
        enUrl = getIntent().getStringExtra("enUrl");
        notesUrl = getIntent().getStringExtra("notesUrl");

        // Prepared synchronously with prepare(); if setDataSource or prepare throws, initView and
        // initDown never run and the page closes.
        mediaPlayer = new MediaPlayer();

        // initView must come before initDown, because initDown can reach initFragment
        // synchronously when all files already exist, and initFragment uses commonTabLayout.
        try {
            mediaPlayer.setDataSource(musicPath);
            mediaPlayer.prepare();
            initView();

            initDown();

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "初始化播放器失败,请重试", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Binds the controls and routes all their clicks to onClick, which tells them apart by
     * reference. The marking button starts hidden.
     */
    private void initView() {
        commonTabLayout = findViewById(R.id.sentence_over_all_common_table);
        play = findViewById(R.id.sentence_overall_play_word);
        sure = findViewById(R.id.sentence_overall_sure);
        set = findViewById(R.id.sentence_overall_set);
        mart = findViewById(R.id.sentence_overall_mart);
        redo = findViewById(R.id.sentence_overall_redo);
        play.setOnClickListener(this);
        sure.setOnClickListener(this);
        set.setOnClickListener(this);
        mart.setOnClickListener(this);
        mart.setVisibility(View.GONE);
        redo.setOnClickListener(this);
    }

    /**
     * Parses the four subtitle files. For each one it also passes whether a sibling file with
     * ".tmp" appended exists.
     */
    private void initData() {
        File lrcFilePath = new File(notesWordPath + ".tmp");
        File enLrcFile = new File(enPath + ".tmp");
        File cnLrcFile = new File(cnPath + ".tmp");
        File lrcFile = new File(path + ".tmp");
        //原词笔记
        notesWordLrcBean = LrcParser.parserLrcFromFile(notesWordPath,
                lrcFilePath.exists(), "3");
        //英文词
        englishWordLrcBean = LrcParser.parserLrcFromFile(enPath,
                enLrcFile.exists(), "3");
        //中文词
        translateWordLrcBean = LrcParser.parserLrcFromFile(cnPath,
                cnLrcFile.exists(), "3");
        //原句
        newWordLrcBean = LrcParser.parserLrcFromFile(path,
                lrcFile.exists(), "3");

        // The lookup runs twice when it succeeds. finish() only schedules the close, so on a null
        // result this method returns normally and sentenceOverallUtil keeps its earlier value.
        // Callers must check that field themselves.
        if (Utils.getSentenceOverallUtilError(getApplicationContext(), mId) != null) {
            sentenceOverallUtil = Utils.getSentenceOverallUtilError(getApplicationContext(), mId);
        } else {
            Toast.makeText(getApplicationContext(), "还没有错题哦", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * The four fragments share the single mediaPlayer. The word fragments get only their own
     * question set, while the sort fragments also get all four parsed subtitles.
     */
    private void initFragment() {
        mFragments.add(SentenceOverallWordFragment.getInstance(0, 0,
                mediaPlayer, sentenceOverallUtil.getWordSentenceOverallWordUtil(),
                musicTitle, mId, 1, null, null, null,
                -1, model));
        mFragments.add(SentenceOverallWordFragment.getInstance(1, 1,
                mediaPlayer, sentenceOverallUtil.getTranslateSentenceOverallWordUtil(),
                musicTitle, mId, 1, null, null, null,
                -1, model));
        mFragments.add(SentenceOverallSortFragment.getInstance(2, 2,
                mediaPlayer, sentenceOverallUtil.getEnSentenceOverallSortUtil(),
                musicTitle, englishWordLrcBean,
                notesWordLrcBean, translateWordLrcBean, newWordLrcBean,
                mId, 1, null, null, null, -1, model));
        mFragments.add(SentenceOverallSortFragment.getInstance(3, 3,
                mediaPlayer, sentenceOverallUtil.getCnSentenceOverallSortUtil(),
                musicTitle, englishWordLrcBean,
                notesWordLrcBean, translateWordLrcBean, newWordLrcBean,
                mId, 1, null, null, null, -1, model));
        for (int i = 0; i < mTitles.length; i++) {
            // The loop index is copied to a final local because the anonymous entry reads it
            // later, when the tab layout asks for titles and icons.
            final int finalI = i;
            mTabEntities.add(new CustomTabEntity() {
                @Override
                public String getTabTitle() {
                    return mTitles[finalI];
                }

                @Override
                public int getTabSelectedIcon() {
                    return mIconSelectIds[finalI];
                }

                @Override
                public int getTabUnselectedIcon() {
                    return mIconUnSelectIds[finalI];
                }
            });
        }

        // Attaches the fragments to the sentence_overall_fl container, with the entry list and the
        // fragment list matched by index.
        commonTabLayout.setTabData(mTabEntities, SentenceOverallErrorActivity.this, R.id.sentence_overall_fl, mFragments);

        commonTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                pagePosition = position;
                sentenceOverallUtil.setPosition(position);
                if (position != 3) {
                    sendWordPlayBroadcast(0);
                } else {//把其他的播放暂停掉
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    }
                }
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        // Restores the saved tab, then sets pagePosition explicitly from the same value rather
        // than relying on the select listener.
        commonTabLayout.setCurrentTab(sentenceOverallUtil.getPosition());
        pagePosition = sentenceOverallUtil.getPosition();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Sends a type-0 play broadcast on every resume. On the first resume after all files were
        // present, pagePosition already holds the restored tab. While downloads are still pending
        // it is still 0.
        sendWordPlayBroadcast(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is stopped if playing, then released and cleared at destroy time.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void onBack(View view) {
        finish();
    }


    //发送完成广播
    private void sendWordSureBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("position", pagePosition);
        intent.putExtra("type", 1);
        intent.setAction(SURE);
        sendBroadcast(intent);
    }

    //发送播放暂停广播
    private void sendWordPlayBroadcast(int type) {

        Intent intent = new Intent();
        intent.putExtra("position", pagePosition);
        intent.putExtra("type", type);
        intent.putExtra("checkType", 1);
        intent.setAction(PLAY);
        sendBroadcast(intent);
    }

    //发送重做广播
    private void sendWordRedoBroadcast() {

        Intent intent = new Intent();
        intent.putExtra("position", pagePosition);
        intent.putExtra("type", 0);
        intent.setAction("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.REDO");
        sendBroadcast(intent);
    }

    @Override
    public void onClick(View view) {
        if (view == play) {//播放/暂停广播
            sendWordPlayBroadcast(1);
        } else if (view == sure) {//完成广播
            sendWordSureBroadcast();
        } else if (view == set) {//设置按钮
            // Positions 2 and 3 are the sort tabs, so they get SortSetDialog. Each dialog is
            // created on first use and reused, and initData is called after show on every open.
            if (pagePosition == 2 || pagePosition == 3) {
                if (sortSetDialog == null) {
                    sortSetDialog = new SortSetDialog(SentenceOverallErrorActivity.this);
                }
                sortSetDialog.show();
                sortSetDialog.initData();
            } else {
                if (sentenceSetDialog == null) {
                    sentenceSetDialog = new SentenceSetDialog(SentenceOverallErrorActivity.this);
                }
                sentenceSetDialog.show();
                sentenceSetDialog.initData();
            }
        } else if (view == mart) {//阅卷
            // Each word-choice question adds 1.2 to the total and each meaning question adds 1.5,
            // while sort questions add their own getTotal(). For example, two word questions
            // scoring 1.2 and 0 plus one meaning question scoring 1.5 give 2.7 / 3.9 * 100 = 69.2,
            // shown as 69. If all four lists are empty the result is 0/0 = NaN, and Math.round
            // returns 0.
            double sumScore = 0;
            double totalScore = 0;
            List<SentenceQuestionUtil> sentenceQuestionUtilArrayList = sentenceOverallUtil.getWordSentenceOverallWordUtil().getSentenceQuestionUtils();
            for (SentenceQuestionUtil sentenceQuestionUtil : sentenceQuestionUtilArrayList) {
                sumScore += sentenceQuestionUtil.getScore();
                totalScore += 1.2;
            }
            List<SentenceQuestionUtil> sentenceQuestionUtilMeanArrayList = sentenceOverallUtil.getTranslateSentenceOverallWordUtil().getSentenceQuestionUtils();
            for (SentenceQuestionUtil sentenceQuestionUtil : sentenceQuestionUtilMeanArrayList) {
                sumScore += sentenceQuestionUtil.getScore();
                totalScore += 1.5;
            }

            List<SentenceSortUtil> sentenceSortUtilArrayList = sentenceOverallUtil.getEnSentenceOverallSortUtil().getSentenceSortUtils();
            for (SentenceSortUtil sentenceSortUtil : sentenceSortUtilArrayList) {
                sumScore += sentenceSortUtil.getScore();
                totalScore += sentenceSortUtil.getTotal();
            }

            List<SentenceSortUtil> sentenceSortUtilMeanArrayList = sentenceOverallUtil.getCnSentenceOverallSortUtil().getSentenceSortUtils();
            for (SentenceSortUtil sentenceSortUtil : sentenceSortUtilMeanArrayList) {
                sumScore += sentenceSortUtil.getScore();
                totalScore += sentenceSortUtil.getTotal();
            }

            // The dialog and its listener are set up only once. Later presses just push the new
            // score through initData before showing it.
            if (scoreDialog == null) {
                scoreDialog = new ScoreDialog(SentenceOverallErrorActivity.this, (int) Math.round(sumScore / totalScore * 100));
                scoreDialog.setOnButtonClickedListener(new ScoreDialog.OnButtonClickedListener() {
                    @Override
                    public void onButtonClick(int position) {
                        // Button 0 re-reads the saved errors, replaces all four fragments, and
                        // rebinds them with the existing tab entries, so no entries are added. Any
                        // other button index falls through and leaves the dialog open.
                        switch (position) {
                            case 0:
                                initData();
                                mFragments.clear();
                                mFragments.add(SentenceOverallWordFragment.getInstance(0, 0,
                                        mediaPlayer, sentenceOverallUtil.getWordSentenceOverallWordUtil(),
                                        musicTitle, mId, 1, null, null, null,
                                        -1, model));
                                mFragments.add(SentenceOverallWordFragment.getInstance(1, 1,
                                        mediaPlayer, sentenceOverallUtil.getTranslateSentenceOverallWordUtil(),
                                        musicTitle, mId, 1, null, null, null,
                                        -1, model));
                                mFragments.add(SentenceOverallSortFragment.getInstance(2, 2,
                                        mediaPlayer, sentenceOverallUtil.getEnSentenceOverallSortUtil(),
                                        musicTitle, englishWordLrcBean,
                                        notesWordLrcBean, translateWordLrcBean, newWordLrcBean,
                                        mId, 1, null, null, null, -1, model));
                                mFragments.add(SentenceOverallSortFragment.getInstance(3, 3,
                                        mediaPlayer, sentenceOverallUtil.getCnSentenceOverallSortUtil(),
                                        musicTitle, englishWordLrcBean,
                                        notesWordLrcBean, translateWordLrcBean, newWordLrcBean,
                                        mId, 1, null, null, null, -1, model));
                                commonTabLayout.setTabData(mTabEntities, SentenceOverallErrorActivity.this, R.id.sentence_overall_fl, mFragments);
                                commonTabLayout.setCurrentTab(sentenceOverallUtil.getPosition());
                                pagePosition = sentenceOverallUtil.getPosition();
                                scoreDialog.dismiss();
                                break;
                        }
                    }
                });
            } else {
                scoreDialog.initData((int) Math.round(sumScore / totalScore * 100));
            }
            scoreDialog.show();
        } else if (view == redo) {//重做
            sendWordRedoBroadcast();
        }
    }

    /**
     * The path parameter hides the field of the same name. Each call downloads one file
     * asynchronously into path + name. On success the file is passed to encodeLrc and initDown
     * runs again to find the next missing file. On failure the page shows a toast, dismisses the
     * loading dialog and closes.
     */
    public void downLrcFile(final String path, final String name, String url) {
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new FileCallBack(path, name) {
                    @Override
                    public void onResponse(File file, int i) {
                        LrcParser.encodeLrc(path + name);
                        initDown();//下载完后再次判断
                    }

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        Toast.makeText(getApplicationContext(), "下载字幕文件失败,请检查网络是否连接", Toast.LENGTH_SHORT).show();
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        finish();
                    }
                });
    }

    /**
     * 判断歌词文件结果是否下载完成
     */
    private void initDown() {
        // Example: if the original and English files exist but the Chinese one is missing, this
        // returns 3 and cnUrl is fetched. The next pass returns 1 for the notes file, and the pass
        // after that returns -1. With all four missing, this takes four sequential downloads.
        int result = checkLrcDown();
        switch (result) {
            case -1:
                if (dialog != null) {
                    dialog.dismiss();
                }
                initData();
                // 没有错题时 initData 已经结束页面
                if (sentenceOverallUtil != null) {
                    initFragment();
                }
                break;
            // The loading dialog is created on the first download only and reused for the rest of
            // the chain. It is dismissed on reaching -1 or on a download error.
            case 0:
                if (dialog == null) {
                    initLoadingDialog();
                }
                downLrcFile(MusicUtil.getUserDir() + "lrc/",
                        musicTitle + LrcParser.getLrcTypeName(0)
                                + mId + ".lrc", newWordUrl);
                break;
            case 1:
                if (dialog == null) {
                    initLoadingDialog();
                }
                downLrcFile(MusicUtil.getUserDir() + "lrc/",
                        musicTitle + LrcParser.getLrcTypeName(1)
                                + mId + ".lrc", notesUrl);
                break;
            case 2:
                if (dialog == null) {
                    initLoadingDialog();
                }
                downLrcFile(MusicUtil.getUserDir() + "lrc/",
                        musicTitle + LrcParser.getLrcTypeName(2)
                                + mId + ".lrc", enUrl);
                break;
            case 3:
                if (dialog == null) {
                    initLoadingDialog();
                }
                downLrcFile(MusicUtil.getUserDir() + "lrc/",
                        musicTitle + LrcParser.getLrcTypeName(3)
                                + mId + ".lrc", cnUrl);
                break;
        }
    }

    /**
     * 判断需要下载哪一个歌词
     *
     * @return 需要下载的歌词类型，全部已存在时为 -1
     */
    private int checkLrcDown() {
        // Returns a subtitle type index: 0 for the original sentences, 1 for notes, 2 for English
        // and 3 for Chinese. initDown maps each index to its URL. The files are checked in the
        // order 0, 2, 3, 1, so the notes file is fetched last.
        path = MusicUtil.getUserDir() + "lrc/" + musicTitle +
                LrcParser.getLrcTypeName(0) + mId + ".lrc";
        enPath = MusicUtil.getUserDir() + "lrc/" + musicTitle +
                LrcParser.getLrcTypeName(2) + mId + ".lrc";
        cnPath = MusicUtil.getUserDir() + "lrc/" + musicTitle +
                LrcParser.getLrcTypeName(3) + mId + ".lrc";
        notesWordPath = MusicUtil.getUserDir() + "lrc/" + musicTitle +
                LrcParser.getLrcTypeName(1) + mId + ".lrc";
        if (!new File(path).exists()) {
            return 0;
        }
        if (!new File(enPath).exists()) {
            return 2;
        }
        if (!new File(cnPath).exists()) {
            return 3;
        }
        if (!new File(notesWordPath).exists()) {
            return 1;
        }
        return -1;
    }

    /**
     * The dialog cannot be cancelled or dismissed by an outside tap, so it stays up across the
     * whole download chain.
     */
    private void initLoadingDialog() {
        dialog = new LoadingDialog.Builder(SentenceOverallErrorActivity.this)
                .setMessage("加载中...")
                .setCancelable(false)
                .setCancelOutside(false)
                .create();
        dialog.show();
    }

}
