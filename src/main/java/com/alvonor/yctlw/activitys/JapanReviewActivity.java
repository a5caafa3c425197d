package com.alvonor.yctlw.activitys;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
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
import com.alvonor.yctlw.adapter.JapanReviewAdapter;
import com.alvonor.yctlw.dao.MusicBean;
import com.alvonor.yctlw.entity.JapanLrcEntity;
import com.alvonor.yctlw.lrc.LrcBean;
import com.alvonor.yctlw.lrc.LrcTimeItem;
import com.alvonor.yctlw.utils.DownLoaderLrcUtil;
import com.alvonor.yctlw.utils.GsonUtils;
import com.alvonor.yctlw.utils.JapanReviewDataHelper;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.views.MessageDialog;

import java.util.List;

/**
 * 日语课文回顾：原文、注释、生词、翻译逐句对照，点击一句播放原音。
 * Returns RESULT_OK with "model" like ReviewActivity. The first visit asks whether to record
 * (JapanReviewDialogListener keeps the answer under uId + "record", pId, qId).
 */
public class JapanReviewActivity extends BaseActivity {
    /**
     * 回顾课的题型（0214）
     */
    public static String pId = "02";
    public static String qId = "14";
    public String uId;

    private MusicBean musicBean;
    private String musicPath;
    private boolean haveNext;
    private ListView listView;
    private JapanReviewAdapter adapter;
    private LrcBean japanLrcBean;
    private final LrcBean[] viceLrcBeans = new LrcBean[3];
    /**
     * Lyric types after the Japanese text (2): notes (1), new words (0) and translation (3).
     */
    private static final int[] VICE_TYPES = {1, 0, 3};
    private MediaPlayer player;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MusicApplication.the().getUserInfo() == null) {
            return;
        }
        uId = MusicApplication.the().getUserInfo().getUid();
        Intent intent = getIntent();
        musicBean = GsonUtils.stringToBean(intent.getStringExtra("musicBean"), MusicBean.class);
        musicPath = intent.getStringExtra("musicPath");
        haveNext = intent.getBooleanExtra("haveNext", false);
        initView(intent.getStringExtra("musicTitle"));
        if (SharedPreferencesUtil.getQuestionModel(getApplicationContext(), uId + "record", pId, qId) == 0) {
            MessageDialog recordDialog = new MessageDialog(this, "是否开启跟读录音", getString(R.string.tip), getString(R.string.no), getString(R.string.yes));
            recordDialog.setOnSureClickListener(new JapanReviewDialogListener(this));
            recordDialog.show();
        }
        if (musicBean == null) {
            L.t(getApplicationContext(), getString(R.string.data_error));
            return;
        }
        initBaseLoadingDialog();
        dialog.show();
        loadLrc(-1);
    }

    private void initView(String title) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleTv = new TextView(this);
        titleTv.setGravity(Gravity.CENTER);
        titleTv.setPadding(0, 30, 0, 30);
        titleTv.setText(title);
        root.addView(titleTv);
        listView = new ListView(this);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // the tapped line becomes the adapter's playing line
            adapter.initPlayPosition(position);
            adapter.notifyDataSetChanged();
            playSentence(position);
        });
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout buttons = new LinearLayout(this);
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
     * Loads the Japanese lyrics (index -1), then the three others in turn.
     */
    private void loadLrc(final int index) {
        DownLoaderLrcUtil lrcUtil = new DownLoaderLrcUtil();
        lrcUtil.setDownLoaderListener(new DownLoaderLrcUtil.DownLoaderListener() {
            @Override
            public void onComplete(LrcBean lrcBean) {
                runOnUiThread(() -> loaded(index, lrcBean));
            }

            @Override
            public void onError(String error) {
                runOnUiThread(() -> loaded(index, null));
            }
        });
        lrcUtil.downLoaderLrc(musicBean, index == -1 ? 2 : VICE_TYPES[index]);
    }

    private void loaded(int index, LrcBean lrcBean) {
        if (index == -1) {
            if (lrcBean == null || lrcBean.items.isEmpty()) {
                dialog.dismiss();
                L.t(getApplicationContext(), getString(R.string.data_error));
                return;
            }
            japanLrcBean = lrcBean;
        } else {
            // A missing lyric file shows as empty lines beside the Japanese text.
            viceLrcBeans[index] = lrcBean != null && lrcBean.items.size() >= japanLrcBean.items.size() ? lrcBean : blank(japanLrcBean);
        }
        if (index + 1 < VICE_TYPES.length) {
            loadLrc(index + 1);
            return;
        }
        dialog.dismiss();
        List<JapanLrcEntity> list = JapanReviewDataHelper.initIPADataDBHelper(getApplicationContext())
                .getJapanLrcChildEntityList(japanLrcBean, viceLrcBeans[0], viceLrcBeans[1], viceLrcBeans[2]);
        adapter = new JapanReviewAdapter(this, musicBean.getId(), 0, 0, list, 0, 1, false);
        listView.setAdapter(adapter);
    }

    private LrcBean blank(LrcBean source) {
        LrcBean bean = new LrcBean();
        for (LrcTimeItem item : source.items) {
            LrcTimeItem blankItem = new LrcTimeItem();
            blankItem.time = item.time;
            blankItem.content = "";
            bean.items.add(blankItem);
        }
        return bean;
    }

    private void playSentence(int position) {
        if (TextUtils.isEmpty(musicPath)) {
            return;
        }
        try {
            if (player == null) {
                player = new MediaPlayer();
                player.setDataSource(musicPath);
                player.prepare();
            }
            handler.removeCallbacksAndMessages(null);
            int start = japanLrcBean.items.get(position).time;
            player.seekTo(start);
            player.start();
            if (position + 1 < japanLrcBean.items.size()) {
                handler.postDelayed(() -> player.pause(), japanLrcBean.items.get(position + 1).time - start);
            }
        } catch (Exception e) {
            L.t(getApplicationContext(), getString(R.string.no_replay_file));
        }
    }

    private void finishReview(int model) {
        Intent data = new Intent();
        data.putExtra("model", model);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (player != null) {
            player.release();
        }
    }
}
