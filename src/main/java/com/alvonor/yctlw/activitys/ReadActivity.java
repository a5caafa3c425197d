/*
 * Shows one reading unit: it fetches the unit's details, downloads two subtitle files, pairs their
 * lines into sentence rows and plays them one sentence at a time. getUnitDetail either prepares a
 * MediaPlayer through a caching proxy, whose prepared callback calls initDown, or releases the
 * player and calls initDown directly. The two downloads together trigger initData, which rebuilds
 * lrcModels and calls initAdapter. Playback seeks to a row's start time, and the handler polls
 * every 200 ms until the next row's time is reached, pausing there and advancing when read mode is
 * on. With no player, speech synthesis plays the row and its listener advances. A countdown timer
 * records each unit kept open long enough into cIds, and onDestroy submits that list.
 */
package com.alvonor.yctlw.activitys;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.danikula.videocache.HttpProxyCacheServer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xs.utils.LogUtil;
import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.ReadLrcAdapter;
import com.alvonor.yctlw.adapter.ReadRecommendAdapter;
import com.alvonor.yctlw.adapter.ReadUnitAdapter;
import com.alvonor.yctlw.dao.MusicBean;
import com.alvonor.yctlw.entity.ReadEntity;
import com.alvonor.yctlw.gson.OnlineListGson;
import com.alvonor.yctlw.gson.OnlineWordGson;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.lrc.LrcBean;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.model.ReadLrcModel;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.MusicUtil;
import com.alvonor.yctlw.utils.OkhttpUtil;
import com.alvonor.yctlw.utils.OnlineUtils;
import com.alvonor.yctlw.utils.SyntheticAudio;
import com.alvonor.yctlw.utils.SyntheticAudioListener;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.VideoCacheUtil;
import com.alvonor.yctlw.utils.YcGetBuild;
import com.alvonor.yctlw.views.ReadBookListDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 课文详情
 */

public class ReadActivity extends BaseActivity {

    /**
     * Message code for the handler's playback poll; pause() and release() remove pending messages
     * with this code.
     */
    private static final int WHAT = 1;

    @BindView(R.id.base_title)
    TextView baseTitle;
    @BindView(R.id.drag_button)
    TextView dragButton;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.read_class_bt)
    Button readClassBt;

    /**
     * Audio URLs go through this proxy, which caches into the app's external "mp3" directory.
     */
    private HttpProxyCacheServer cacheServer;
    /**
     * Null when the unit has no audio URL or after release(); play() uses this to pick between the
     * player and speech synthesis.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Index into lrcModels of the current sentence. It goes back to 0 when another unit is loaded.
     */
    private int playPosition = 0;
    private ReadLrcAdapter lrcAdapter;
    private List<ReadLrcModel> lrcModels = new ArrayList<>();
    private SyntheticAudio syntheticAudio;
    private View footerView;
    private FooterViewHolder footerViewHolder;
    private ReadUnitAdapter unitAdapter;
    private ReadRecommendAdapter recommendAdapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Read mode, toggled by read_class_bt; when true, the end of a sentence moves on to the next
     * one.
     */
    private boolean isRead;
    /**
     * Used only on the synthesis path of play(); when a synthesized sentence completes, it
     * advances only in read mode.
     */
    private final SyntheticAudioListener syntheticAudioListener =
            new SyntheticAudioListener() {
                @Override
                public void onCompleted(MediaPlayer player) {
                    if (isRead)
                        nextPlay();
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onError(String error) {
                    L.t(getApplicationContext(), error);
                }
            };
    private boolean openLrc;
    private ReadEntity readEntity;
    /**
     * Counts finished subtitle downloads for the current unit; initData runs when it reaches 2.
     */
    private int downloadNum;
    /**
     * 0 gives the footer with unit navigation and recommendations and allows the submit in
     * onDestroy; other values hide the drag button and add no footer.
     */
    private int readType;
    private ReadBookListDialog readBookListDialog;
    private boolean loadOver;
    /**
     * Polls the player while a sentence plays. Example with rows at 0, 3000 and 7000 ms and
     * playPosition 0: at 2800 ms it polls again 200 ms later; at 3000 ms or more it pauses and, in
     * read mode, nextPlay() moves to row 1 and plays from 3000.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WHAT)
                if (playPosition + 1 == lrcModels.size() || mediaPlayer.getCurrentPosition() < lrcModels.get(playPosition + 1).getTime()) {
                    sendEmptyMessageDelayed(WHAT, 200);
                } else {
                    pause();
                    if (isRead)
                        nextPlay();
                }
        }
    };
    private CountDownTimer countDownTimer;
    /**
     * Comma-terminated unit ids recorded by the countdown timer, for example "12,15,".
     */
    private String cIds = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read);
        ButterKnife.bind(this);
        String cId = getIntent().getStringExtra("cId");
        readType = getIntent().getIntExtra("readType", 0);
        // Uses external storage; getExternalFilesDir must return a directory here for the cache to
        // be set up.
        cacheServer = VideoCacheUtil.getInstance(getApplicationContext(), new File(getExternalFilesDir("mp3").getAbsolutePath()));
        syntheticAudio = new SyntheticAudio(getApplicationContext());
        if (readType == 0) {
            footerView = View.inflate(getApplicationContext(), R.layout.read_adapter_footer_view, null);
            footerViewHolder = new FooterViewHolder();
            // Fills the holder's bound views; initUnitView must run after this because it reads
            // prevView and nextView.
            ButterKnife.bind(footerViewHolder, footerView);
            footerViewHolder.initUnitView();
            if (MusicApplication.isJapan) {
                dragButton.setVisibility(View.GONE);
            }
        } else {
            dragButton.setVisibility(View.GONE);
        }
        initBaseLoadingDialog();
        // The first load; navigation in the footer, the unit list, recommendations and the book
        // list dialog all reload the whole screen through getUnitDetail too.
        getUnitDetail(cId);
    }

    /**
     * Loads one unit by id and decides whether the audio comes from the server file or from speech
     * synthesis.
     */
    private void getUnitDetail(String id) {
        dialog.show();
        YcGetBuild.get().url("https://api.readapp.example/api_product/unitDetail").addParams("id", id).execute(new InterfaceUtil.GetBuildListener() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dialog.dismiss();
                L.t(getApplicationContext(), getString(R.string.intent_error));
            }

            @Override
            public void onResponse(String response, int id) {
                dialog.dismiss();
                RequestResult<ReadEntity> requestResult = new Gson().fromJson(response, new TypeToken<RequestResult<ReadEntity>>() {
                }.getType());
                // A missing result or data ends the load; ret "2000" asks for a new login,
                // anything else shows a network error.
                if (requestResult == null || requestResult.data == null) {
                    if (requestResult != null && "2000".equals(requestResult.ret))
                        repeatLogin();
                    else
                        L.t(getApplicationContext(), getString(R.string.intent_error));
                    return;
                }
                readEntity = requestResult.data;
                // Without an audio URL, any player left from a previous unit is released so that
                // play() falls back to synthesis; with one, the prepared listener starts the
                // subtitle downloads.
                if (TextUtils.isEmpty(readEntity.getAudio_url())) {
                    release();
                    initDown();
                } else
                    initMediaPlayer();
            }
        }).Build();
    }

    /**
     * Starts both subtitle downloads into the user's lrc directory, naming each file course name +
     * type name + cid + ".lrc", the same names initData reads back.
     */
    private void initDown() {
        if (!dialog.isShowing())
            dialog.show();
        // Reset so the two downloads of this unit count from 0 to 2.
        downloadNum = 0;
        downLrcFile(MusicUtil.getUserDir() + "lrc/", readEntity.getCourse_name() + LrcParser.getLrcTypeName(0) + readEntity.getCid() + ".lrc", readEntity.getMake_url());
        downLrcFile(MusicUtil.getUserDir() + "lrc/", readEntity.getCourse_name() + LrcParser.getLrcTypeName(2) + readEntity.getCid() + ".lrc", readEntity.getEn_url());
        baseTitle.setText(readEntity.getCourse_name() + "(" + readEntity.getCid() + ")");
    }

    /**
     * Downloads one file to dir + filename; only a successful download counts towards initData.
     */
    public void downLrcFile(final String dir, final String filename, String down_url) {
        OkHttpUtils.get().url(down_url).build().execute(new FileCallBack(dir, filename) {
            @Override
            public void onResponse(File response, int id) {
                // The saved file is passed through LrcParser.encodeLrc before it is counted as
                // done.
                LrcParser.encodeLrc(dir + filename);
                downloadNum++;
                // Runs initData once both files are saved, whichever finishes first, since
                // initData reads both from disk.
                if (downloadNum == 2) {
                    downloadNum = 0;
                    initData();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // The download count is not reset here; initDown resets it for the next unit.
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), "下载字幕文件失败,请检查网络是否连接", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds lrcModels from the two subtitle files, then starts the completion timer and refreshes
     * the lists.
     */
    private void initData() {
        File lrcFile = new File(MusicUtil.getUserDir() + "lrc", readEntity.getCourse_name() + LrcParser.getLrcTypeName(0) + readEntity.getCid() + ".lrc");
        File lrcEnFile = new File(MusicUtil.getUserDir() + "lrc", readEntity.getCourse_name() + LrcParser.getLrcTypeName(2) + readEntity.getCid() + ".lrc");
        LrcBean mandarinBean = LrcParser.parserLrcFromFile(lrcFile.getAbsolutePath(), lrcFile.exists(), "read");
        LrcBean japaneseBean = LrcParser.parserLrcFromFile(lrcEnFile.getAbsolutePath(), lrcEnFile.exists(), "read");
        lrcModels.clear();
        if (japaneseBean != null && japaneseBean.items != null)
            for (int i = 1; i < japaneseBean.items.size() - 1; i++) {
                String enContent;
                if (MusicApplication.isJapan) {
                    // In the isJapan build, spaces are removed from the sentence text.
                    enContent = japaneseBean.items.get(i).content.replaceAll(" ", "");
                } else {
                    enContent = japaneseBean.items.get(i).content;
                }
                String chContent = i < mandarinBean.items.size() ? mandarinBean.items.get(i).content : "";
                int time = japaneseBean.items.get(i).time;
                // Rows with empty text are skipped, so a row's index in lrcModels can be lower
                // than its index i in the file.
                if (!TextUtils.isEmpty(enContent)) {
                    ReadLrcModel model = new ReadLrcModel(enContent, chContent, time, readEntity.getCid() + Utils.getFourDigits(i + 1));
                    lrcModels.add(model);
                }
            }
        // The timer runs for the start time of the last sentence; for example, a last row at 95000
        // ms records this unit after 95 seconds. With no rows, an old timer is cancelled so a
        // previous unit is not recorded.
        if (lrcModels.size() > 0)
            startCountDownTimer(lrcModels.get(lrcModels.size() - 1).getTime());
        else {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        }
        initAdapter();
    }

    /**
     * Builds the sentence list and footer adapters on the first load and only swaps their data on
     * later loads.
     */
    private void initAdapter() {
        if (dialog.isShowing())
            dialog.dismiss();
        if (lrcAdapter == null) {
            linearLayoutManager = new LinearLayoutManager(getApplicationContext());
            // The adapter gets lrcModels itself, which initData clears and refills for each unit.
            lrcAdapter = new ReadLrcAdapter(R.layout.read_lrc_adapter, lrcModels, playPosition, readType);
            // Tapping a row stops the current audio, marks the row as open and plays from its
            // start time.
            lrcAdapter.setOnItemClickListener((adapter, view, position) -> {
                pause();
                playPosition = position;
                lrcAdapter.setPosition(playPosition);
                lrcAdapter.setOpenLrc(true);
                adapter.notifyDataSetChanged();
                play(lrcModels.get(playPosition).getTime());
            });
            // A word tag speaks the word and looks it up online; any other tap behaves like a row
            // tap.
            lrcAdapter.setOnWordTagClick((isTag, position, content) -> {
                pause();
                if (isTag) {
                    syntheticAudio.startSpeaking(Utils.getTureAnswerString(content, true), null);
                    getOnlineWord(Utils.getTureAnswerString(content, true));
                } else {
                    playPosition = position;
                    lrcAdapter.setPosition(playPosition);
                    lrcAdapter.setOpenLrc(true);
                    lrcAdapter.notifyDataSetChanged();
                    play(lrcModels.get(playPosition).getTime());
                }
            });
            // Added only once, since this branch runs only when the adapter is first created.
            if (footerView != null)
                lrcAdapter.addFooterView(footerView);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(lrcAdapter);
        } else {
            // A newly loaded unit starts again at its first sentence.
            playPosition = 0;
            lrcAdapter.setPosition(playPosition);
            lrcAdapter.setNewData(lrcModels);
        }
        // The footer exists only for readType 0, so the unit and recommendation lists are skipped
        // otherwise.
        if (footerView != null) {
            if (unitAdapter == null) {
                LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), OrientationHelper.HORIZONTAL, false);
                TextView emptyView = new TextView(getApplicationContext());
                emptyView.setText("暂无相关课文");
                unitAdapter = new ReadUnitAdapter(R.layout.read_unit_adapter, readEntity.getSame(), readEntity.getCid());
                // Each item of this adapter is passed straight to getUnitDetail as the unit id.
                unitAdapter.setOnItemClickListener((adapter, view, position) -> getUnitDetail(unitAdapter.getItem(position)));
                unitAdapter.setEmptyView(emptyView);
                footerViewHolder.unitRecyclerView.setLayoutManager(layoutManager);
                footerViewHolder.unitRecyclerView.setAdapter(unitAdapter);
            } else {
                // Passes the new unit's id to the adapter along with its new list.
                unitAdapter.setrId(readEntity.getCid());
                unitAdapter.setNewData(readEntity.getSame());
            }
            // These views are set only when initUnitView found prevView or nextView, hence the
            // null checks.
            if (footerViewHolder.unitPrevNameTv != null) {
                ReadEntity.SimpleRead prev_unit = readEntity.getPrev_unit();
                footerViewHolder.unitPrevNameTv.setText(prev_unit == null || TextUtils.isEmpty(prev_unit.getCourse_name()) ? "暂无课文" : prev_unit.getCourse_name());
            }
            if (footerViewHolder.unitNextNameTv != null) {
                ReadEntity.SimpleRead next_unit = readEntity.getNext_unit();
                footerViewHolder.unitNextNameTv.setText(next_unit == null || TextUtils.isEmpty(next_unit.getCourse_name()) ? "暂无课文" : next_unit.getCourse_name());
            }

            if (recommendAdapter == null) {
                recommendAdapter = new ReadRecommendAdapter(R.layout.read_other_adapter_item, readEntity.getRecommend());
                recommendAdapter.setOnItemClickListener((adapter, view, position) -> getUnitDetail(recommendAdapter.getItem(position).getCid()));
                TextView emptyView = new TextView(getApplicationContext());
                emptyView.setText("暂无推荐");
                recommendAdapter.setEmptyView(emptyView);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
                footerViewHolder.recommendRecyclerView.setLayoutManager(layoutManager);
                footerViewHolder.recommendRecyclerView.setAdapter(recommendAdapter);
            } else {
                recommendAdapter.setNewData(readEntity.getRecommend());
            }
        }

    }

    /**
     * Fetches a word's online entry and hands it to the sentence adapter; an empty word sends no
     * request.
     */
    private void getOnlineWord(String word) {
        if (TextUtils.isEmpty(word))
            return;
        YcGetBuild.get().url("https://api.readapp.example/api_word/get").addParams("word", word).execute(new InterfaceUtil.GetBuildListener() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(getApplicationContext(), "获取在线单词失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                RequestResult<OnlineWordGson> requestResult = new Gson().fromJson(response, new TypeToken<RequestResult<OnlineWordGson>>() {
                }.getType());
                if (requestResult.ret.equals("0")) {
                    lrcAdapter.setOnlineWordUtil(requestResult.data.word);
                } else if ("2000".equals(requestResult.ret)) {
                    repeatLogin();
                } else {
                    Toast.makeText(getApplicationContext(), "获取在线单词失败", Toast.LENGTH_SHORT).show();
                }
            }
        }).Build();
    }

    /**
     * Prepares the player for the unit's audio; subtitles are downloaded only after it reports
     * prepared.
     */
    private void initMediaPlayer() {
        if (!dialog.isShowing())
            dialog.show();
        // An existing player is reset so setDataSource can be called on it again for the new unit.
        if (mediaPlayer != null)
            mediaPlayer.reset();
        // Creates the player and its listeners once; later units reuse it.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                L.t(getApplicationContext(), "初始化播放器出错");
                // On error the player is released, so later play() calls use speech synthesis.
                release();
                dialog.dismiss();
                return false;
            });
            mediaPlayer.setOnPreparedListener(mp -> {
                initDown();
            });
        }
        try {
            // The URL is routed through the caching proxy rather than played directly.
            mediaPlayer.setDataSource(cacheServer.getProxyUrl(readEntity.getAudio_url()));
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops playback and the poll, then frees the player; the null it leaves makes play() use
     * synthesis.
     */
    private void release() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            removeMessages(WHAT);
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * 暂停播放
     */
    private void pause() {
        // Acts only while playing, and also stops the handler poll so it cannot advance
        // afterwards.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            handler.removeMessages(WHAT);
        }
    }

    /**
     * 开始播放
     *
     * @param time 播放起始位置
     */
    private void play(int time) {
        // Seeks and starts only when the player is idle; a call while it is already playing does
        // nothing.
        if (mediaPlayer != null) {
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.seekTo(time);
                mediaPlayer.start();
                handler.sendEmptyMessageDelayed(WHAT, 200);
            }
        } else {
            // Without a player, the row's sentence id from the adapter is handed to speech
            // synthesis.
            syntheticAudio.startSynthesisAudio(lrcAdapter.getItem(playPosition).getsId(), syntheticAudioListener);
        }
    }

    private void removeMessages(int what) {
        handler.removeMessages(what);
    }

    /**
     * 下一句播放
     */
    private void nextPlay() {
        // Stops at the last row, so read mode ends there.
        if (playPosition == lrcModels.size() - 1)
            return;
        playPosition++;
        if (lrcAdapter != null) {
            lrcAdapter.setPosition(playPosition);
            lrcAdapter.setOpenLrc(false);
            lrcAdapter.notifyDataSetChanged();
            int lastItem = linearLayoutManager.findLastVisibleItemPosition();
            LogUtil.d("最后显示的索引=" + lastItem);
            // Scrolls only when the new row is at or past the last visible one; with lastItem 6
            // and playPosition 6 it scrolls.
            if (playPosition >= lastItem)
                recyclerView.smoothScrollToPosition(playPosition);
        }
        play(lrcModels.get(playPosition).getTime());
    }

    @OnClick({R.id.base_back_bg, R.id.read_class_bt, R.id.read_more_bt})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.base_back_bg:
                finish();
                break;
            // Toggling read mode closes any opened row before updating the button.
            case R.id.read_class_bt:
                isRead = !isRead;
                if (lrcAdapter != null) {
                    lrcAdapter.setOpenLrc(false);
                    lrcAdapter.notifyDataSetChanged();
                }
                initReadClass();
                break;
            case R.id.read_more_bt:
                // The dialog is created once and reused; choosing a book pauses playback and loads
                // that book's first playable unit.
                if (readBookListDialog == null) {
                    readBookListDialog = new ReadBookListDialog(this);
                    readBookListDialog.setOnReadClick((classId, className) -> {
                        pause();
                        getNewClassData(classId);
                    });
                }
                readBookListDialog.show();
                break;
        }
    }

    /**
     * Requests the chosen book's course list and loads its first unit that has a song URL.
     */
    private void getNewClassData(String classId) {
        dialog.show();
        YcGetBuild ycGetBuild = YcGetBuild.get().url("https://api.readapp.example/api_product/course");
        ycGetBuild.addParams("id", classId);
        ycGetBuild.addParams("type", String.valueOf(1));
        ycGetBuild.execute(new InterfaceUtil.GetBuildListener() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                RequestResult<OnlineListGson> requestResult = new Gson().fromJson(response, new TypeToken<RequestResult<OnlineListGson>>() {
                }.getType());
                if ("0".equals(requestResult.ret)) {
                    List<OnlineUtils> listUtils = requestResult.data.list;
                    if (listUtils != null && listUtils.size() > 0) {
                        // The first course with a song URL, in the first group that has one, is
                        // loaded. The break exits both loops, so only one unit request is issued.
                        groups:
                        for (int i = 0; i < listUtils.size(); i++) {
                            List<MusicBean> musicBeans = listUtils.get(i).course;
                            if (musicBeans != null) {
                                for (int j = 0; j < musicBeans.size(); j++) {
                                    MusicBean musicBean = musicBeans.get(j);
                                    if (!TextUtils.isEmpty(musicBean.getSongurl())) {
                                        getUnitDetail(musicBean.getId());
                                        break groups;
                                    }
                                }
                            }
                        }
                    } else {
                        // An empty course list ends the load with nothing opened.
                        dialog.dismiss();
                    }
                } else if ("2000".equals(requestResult.ret)) {
                    dialog.dismiss();
                    repeatLogin();
                } else {
                    dialog.dismiss();
                    // Other result codes show the server's own message.
                    Toast.makeText(getApplicationContext(), requestResult.msg, Toast.LENGTH_SHORT).show();
                }
            }
        }).Build();
    }

    /**
     * 点击朗读班
     */
    private void initReadClass() {
        // Turning read mode off only changes the button; the current sentence still stops at its
        // end but no longer advances.
        if (isRead) {
            readClassBt.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.mainColor));
            readClassBt.setText("暂停朗读");
            // Starts at the current sentence, if there is one.
            if (playPosition < lrcModels.size())
                play(lrcModels.get(playPosition).getTime());
        } else {
            readClassBt.setText("开始朗读");
            readClassBt.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        release();
        // A comma means at least one id was recorded; the substring drops the trailing comma, so
        // "12,15," is submitted as "12,15".
        if (cIds.contains(",") && readType == 0) {
            OkhttpUtil.submitReadClass(cIds.substring(0, cIds.length() - 1));
        }

    }

    /**
     * 读朗读
     *
     * @param millisInFuture 倒计时的时间，同时作为间隔时间
     */
    private void startCountDownTimer(int millisInFuture) {
        // Cancels any earlier timer so only the current unit's timer can record an id.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // Duration and interval are the same value, so onTick does nothing useful and only
        // onFinish matters.
        countDownTimer = new CountDownTimer(millisInFuture, millisInFuture) {
            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                // Records the unit held in readEntity once the timer runs out, counted from when
                // its subtitles loaded, whether or not anything was played.
                cIds = cIds + readEntity.getCid() + ",";
            }
        };
        countDownTimer.start();
    }

    /**
     * Holds the footer's views; the four annotated fields are set by the generated binding, and
     * the two name views are found by initUnitView.
     */
    class FooterViewHolder {

        @BindView(R.id.unit_recycler_view)
        RecyclerView unitRecyclerView;
        @BindView(R.id.recommend_recycler_view)
        RecyclerView recommendRecyclerView;
        @BindView(R.id.prev_unit_view)
        View prevView;
        @BindView(R.id.next_unit_view)
        View nextView;
        TextView unitNextNameTv;
        TextView unitPrevNameTv;

        /**
         * Looks up name_tv and title_tv inside each of the two included views and makes the name
         * open that neighbouring unit.
         */
        void initUnitView() {
            if (prevView != null) {
                unitPrevNameTv = prevView.findViewById(R.id.name_tv);
                TextView mTitleTv = prevView.findViewById(R.id.title_tv);
                mTitleTv.setText("上一单元：");
                unitPrevNameTv.setOnClickListener(v -> {
                    // readEntity is read at click time, so the link follows whichever unit is
                    // currently loaded.
                    ReadEntity.SimpleRead prevUnit = readEntity.getPrev_unit();
                    if (prevUnit != null) {
                        getUnitDetail(prevUnit.getCid());
                    }

                });
            }
            if (nextView != null) {
                unitNextNameTv = nextView.findViewById(R.id.name_tv);
                TextView mTitleTv = nextView.findViewById(R.id.title_tv);
                mTitleTv.setText("下一单元：");
                unitNextNameTv.setOnClickListener(v -> {
                    // No request is made when the current unit has no next unit.
                    ReadEntity.SimpleRead nextUnit = readEntity.getNext_unit();
                    if (nextUnit != null) {
                        getUnitDetail(nextUnit.getCid());
                    }

                });
            }
        }
    }
}
