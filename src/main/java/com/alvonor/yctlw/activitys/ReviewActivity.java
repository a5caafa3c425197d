/*
 * Plays a lesson's English audio line by line and scores the user's reading of each line with a
 * cloud speech evaluation engine. onCreate builds the screen and creates the engine on a
 * background thread. The lyric download fills lrcBean, then setLrc builds evaWords, eScores,
 * isRead, the review children and the SpotReadAdapter, all indexed by lyric item. playPosition
 * picks the line for both playSentence, which seeks to that item's time and pauses after the gap
 * to the next item, and startEvaluate, which records for twice that length. initScore stores a
 * line's overall score in the entity and in the adapter's lists, and initData shows how many lines
 * have been read and their mean score.
 */
package com.alvonor.yctlw.activitys;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.SpotReadAdapter;
import com.alvonor.yctlw.dao.MusicBean;
import com.alvonor.yctlw.entity.ReviewEntity;
import com.alvonor.yctlw.lrc.LrcBean;
import com.alvonor.yctlw.lrc.LrcTimeItem;
import com.alvonor.yctlw.utils.DownLoaderLrcUtil;
import com.alvonor.yctlw.utils.GsonUtils;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.Utils;
import com.constraint.AudioTypeEnum;
import com.constraint.CoreProvideTypeEnum;
import com.xs.SingEngine;
import com.xs.impl.ResultListener;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jaygoo.widget.wlv.WaveLineView;

/**
 * 课文回顾（跟读）：逐句播放课文原音，用户跟读后由评测引擎打分，
 * 读得好的单词显示出来，没读好的遮住（SpotReadAdapter的点读评测行）。
 * Returns RESULT_OK with "model": 0 to close the lesson, 1 to go on to the next one ("haveNext").
 */
public class ReviewActivity extends BaseActivity {
    /**
     * Two wave lines, added to the layout hidden (GONE) under the list.
     */
    WaveLineView line1, line2;
    /**
     * 每句评测后的单词
     */
    List<List<String>> evaWords = new ArrayList<>();
    /**
     * One index into lrcBean.items, evaWords, eScores, isRead and the review children alike; set
     * by a row tap or by setLrc.
     */
    int playPosition;
    /**
     * Gets one child per lyric item in setLrc; initScore writes into it and initData averages it.
     */
    ReviewEntity.Review review = new ReviewEntity.Review();

    /**
     * Decoded from the "musicBean" JSON extra, or built from the single extras when that yields
     * null.
     */
    private MusicBean musicBean;
    /**
     * Path of the audio file; playSentence does nothing while it is empty.
     */
    private String musicPath;
    /**
     * When true, a fourth button that finishes with model 1 is added.
     */
    private boolean haveNext;
    private LrcBean lrcBean;
    private SingEngine mEngine;
    /**
     * Created on the first play and reused for every line; released in onDestroy.
     */
    private MediaPlayer player;
    /**
     * Holds the pending pause of the line being played; cleared before each new play and on
     * destroy.
     */
    private final Handler handler = new Handler();
    private ListView listView;
    private TextView scoreTv;
    /**
     * 每句的评测分数和是否已读（SpotReadAdapter按它们标色）
     */
    private final List<Integer> eScores = new ArrayList<>();
    /**
     * One false per item to start; initScore sets the current line's entry to true.
     */
    private final List<Boolean> isRead = new ArrayList<>();
    private SpotReadAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no loaded user, nothing is set up.
        if (MusicApplication.the().getUserInfo() == null) {
            return;
        }
        Intent intent = getIntent();
        musicBean = GsonUtils.stringToBean(intent.getStringExtra("musicBean"), MusicBean.class);
        if (musicBean == null) {
            // Started without the bean (startToSpotReadActivity): the lesson is named by its urls.
            musicBean = new MusicBean();
            musicBean.setId(intent.getStringExtra("mId"));
            musicBean.setTitle(intent.getStringExtra("musicTitle"));
            musicBean.setEnsongurl(intent.getStringExtra("enUrl"));
        }
        musicPath = intent.getStringExtra("musicPath");
        haveNext = intent.getBooleanExtra("haveNext", false);
        // The heading uses the "musicTitle" extra even when the bean itself was passed.
        initView(intent.getStringExtra("musicTitle"));
        initBaseLoadingDialog();
        dialog.show();
        initEngine();
    }

    private void initView(String title) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleTv = new TextView(this);
        titleTv.setGravity(Gravity.CENTER);
        titleTv.setPadding(0, 30, 0, 30);
        // Reads "课文回顾: <title>", or just "课文回顾" when the title is empty.
        titleTv.setText(screenTitle() + (TextUtils.isEmpty(title) ? "" : ": " + title));
        root.addView(titleTv);
        listView = new ListView(this);
        // A tap moves playPosition, lets the adapter mark the new line and redraw, then plays that
        // line.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            playPosition = position;
            adapter.initPlayPosition(position, eScores, isRead);
            adapter.notifyDataSetChanged();
            playSentence();
        });
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        line1 = new WaveLineView(this);
        line2 = new WaveLineView(this);
        line1.setVisibility(View.GONE);
        line2.setVisibility(View.GONE);
        // Both wave lines are 80 px high.
        root.addView(line1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 80));
        root.addView(line2, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 80));
        scoreTv = new TextView(this);
        scoreTv.setGravity(Gravity.CENTER);
        root.addView(scoreTv);
        LinearLayout buttons = new LinearLayout(this);
        addButton(buttons, getString(R.string.play), v -> playSentence());
        addButton(buttons, "跟读", v -> startEvaluate());
        addButton(buttons, getString(R.string.exit), v -> finishReview(0));
        if (haveNext) {
            addButton(buttons, getString(R.string.next_class), v -> finishReview(1));
        }
        root.addView(buttons);
        setContentView(root);
    }

    private void addButton(LinearLayout parent, String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        parent.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }

    /**
     * Protected so a subclass can change the heading prefix.
     */
    protected String screenTitle() {
        return "课文回顾";
    }

    /**
     * The evaluation callbacks of this screen.
     */
    protected ResultListener createResultListener() {
        return new ReviewResultListener(this);
    }

    /**
     * 初始化评测引擎，引擎就绪后（onReady）加载数据
     */
    private void initEngine() {
        // The engine is built off the main thread; an exception there is only printed, and
        // startEvaluate returns while mEngine is still null.
        new Thread(() -> {
            try {
                mEngine = SingEngine.newInstance(ReviewActivity.this);
                mEngine.setListener(createResultListener());
                mEngine.setAudioType(AudioTypeEnum.WAV);
                mEngine.setServerType(CoreProvideTypeEnum.CLOUD);
                mEngine.disableVolume();
                mEngine.setOpenVad(false, null);
                mEngine.setNewCfg(mEngine.buildInitJson("YOUR_APP_KEY", "YOUR_SECRET_KEY"));
                mEngine.createEngine();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * 下载并解析课文英文字幕
     */
    void initSetData() {
        // When the download completes, the work is moved to the UI thread because setLrc and
        // initData touch views.
        DownLoaderLrcUtil lrcUtil = new DownLoaderLrcUtil();
        lrcUtil.setDownLoaderListener(new DownLoaderLrcUtil.DownLoaderListener() {
            @Override
            public void onComplete(LrcBean bean) {
                runOnUiThread(() -> {
                    setLrc(bean);
                    initData();
                });
            }

            @Override
            public void onError(String error) {
                // On error only a toast is shown; the list stays empty.
                runOnUiThread(() -> L.t(getApplicationContext(), error));
            }
        });
        lrcUtil.downLoaderLrc(musicBean, 2);
    }

    /**
     * The lists are cleared first so that, if this runs again, they stay the same length as the
     * new items.
     */
    private void setLrc(LrcBean bean) {
        lrcBean = bean;
        List<ReviewEntity.ReviewChild> children = new ArrayList<>();
        evaWords.clear();
        eScores.clear();
        isRead.clear();
        for (LrcTimeItem item : bean.items) {
            ReviewEntity.ReviewChild child = new ReviewEntity.ReviewChild();
            // words start masked ("*"); ReviewResultListener shows those read above 60
            List<String> words = new ArrayList<>(Arrays.asList(Utils.getAsterisk(item.content.trim()).split("\\s+")));
            // The same words list object goes into both the child and evaWords, so a change made
            // through one shows in the other.
            child.setEvaWords(words);
            children.add(child);
            evaWords.add(words);
            eScores.add(0);
            isRead.add(false);
        }
        review.setReviewChild(children);
        // the lines are the items between the lyric's first and last (the lesson's title and its end),
        // whose rows SpotReadAdapter hides
        playPosition = Math.min(1, bean.items.size() - 1);
        // 点读评测 (spotType 4): a line shows masked until read, then as read (the words read well, under 60);
        // it needs the English lines only, which stand for its other three lyrics
        adapter = new SpotReadAdapter(this, bean, bean, bean, bean, Utils.getSpotReadTypefaceSize(this), eScores, isRead,
                musicBean.getId(), Utils.getSpotReadSentenceId(this), playPosition, 4, evaWords);
        // Rows can be tapped only once this adapter is set.
        listView.setAdapter(adapter);
    }

    /**
     * Averages only the children marked read: scores 80 and 55 give "已读 2，平均分 67", since 135 / 2 =
     * 67.5 is truncated to 67.
     */
    void initData() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        int read = 0;
        double total = 0;
        if (review.getReviewChild() != null) {
            for (ReviewEntity.ReviewChild child : review.getReviewChild()) {
                if (child.isRead()) {
                    read++;
                    total += child.getScore();
                }
            }
        }
        // Stays blank until the first line is scored, which also avoids dividing by zero.
        scoreTv.setText(read == 0 ? "" : "已读 " + read + "，平均分 " + (int) (total / read));
    }

    /**
     * 显示当前句的评测总分
     */
    void initScore(int overall) {
        // The review children share playPosition's index, so this is the line just read.
        ReviewEntity.ReviewChild child = review.getReviewChild().get(playPosition);
        child.setRead(true);
        child.setScore(overall);
        child.seteScore(overall);
        // Below 60 counts as an error; exactly 60 shows the correct toast.
        child.setError(overall < 60);
        eScores.set(playPosition, overall);
        isRead.set(playPosition, true);
        initData();
        L.t(getApplicationContext(), overall >= 60 ? getString(R.string.correct) + " " + overall : getString(R.string.unfortunately) + " " + overall);
    }

    private int sentenceStart() {
        // The item's time is used directly as the millisecond offset for seekTo.
        return lrcBean.items.get(playPosition).time;
    }

    /**
     * Length is the gap to the next item's time: items at 4000 and 6500 give 2500 ms. The last
     * item runs to the end of the audio but for at least 1000 ms, or for 3000 ms before any player
     * exists.
     */
    private int sentenceLength() {
        if (playPosition + 1 < lrcBean.items.size()) {
            return lrcBean.items.get(playPosition + 1).time - sentenceStart();
        }
        return player != null ? Math.max(player.getDuration() - sentenceStart(), 1000) : 3000;
    }

    /**
     * 播放当前句
     */
    private void playSentence() {
        // Nothing plays until the lyric has loaded and an audio path is known.
        if (lrcBean == null || lrcBean.items.isEmpty() || TextUtils.isEmpty(musicPath)) {
            return;
        }
        try {
            // The file is prepared once; on failure the new player is released and the exception
            // rethrown, so player stays null and the next tap tries again.
            if (player == null) {
                MediaPlayer mp = new MediaPlayer();
                try {
                    mp.setDataSource(musicPath);
                    mp.prepare();
                } catch (Exception e) {
                    mp.release();
                    throw e;
                }
                player = mp;
            }
            // Drops an earlier line's pending pause so it cannot cut this line short.
            handler.removeCallbacksAndMessages(null);
            player.seekTo(sentenceStart());
            player.start();
            // Pauses rather than stops, so the next seekTo and start can reuse the prepared
            // player.
            handler.postDelayed(() -> player.pause(), sentenceLength());
        } catch (Exception e) {
            L.t(getApplicationContext(), getString(R.string.no_replay_file));
        }
    }

    /**
     * 跟读当前句，时间为原句的两倍（至少一秒）
     */
    private void startEvaluate() {
        // Does nothing until both the engine and the lyric are ready.
        if (mEngine == null || lrcBean == null || lrcBean.items.isEmpty()) {
            return;
        }
        try {
            JSONObject input = new JSONObject();
            input.put("coreType", "en.sent.score");
            // The reference text is the item's full content, not the masked words.
            input.put("refText", lrcBean.items.get(playPosition).content);
            input.put("rank", 100);
            mEngine.setStartCfg(mEngine.buildStartJson("guest", input));
            mEngine.start();
            // A 2500 ms line gives a 5000 ms recording, after which onFinish stops the engine; the
            // ticks do nothing.
            new CountDownTimer(Math.max(sentenceLength() * 2, 1000), 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    mEngine.stop();
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * setResult must come before finish for the caller to receive the model.
     */
    private void finishReview(int model) {
        Intent data = new Intent();
        data.putExtra("model", model);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pending pause is removed before the player is released, so it cannot run on a
        // released player.
        handler.removeCallbacksAndMessages(null);
        if (player != null) {
            player.release();
        }
        if (mEngine != null) {
            // Cancels any evaluation still in progress.
            mEngine.cancel();
        }
    }
}
