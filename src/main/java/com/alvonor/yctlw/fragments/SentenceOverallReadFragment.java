/*
 * Runs a paged sentence-reading exercise with two views: a ViewPager holding one child page per
 * SentenceOverallRead entry, and a ListView index whose adapter shows the selected page and right
 * or wrong marks. It talks to the host activity and to the child pages through app-wide
 * broadcasts. It receives play, redo, stop, per-page score and reset actions, and sends PLAY,
 * STOP, REDO and RESULT actions tagged with child position, parent position and type. A shared
 * MediaPlayer is clipped to one sentence's time window by a Handler that checks every 100 ms. A
 * SingEngine is built on a background thread and handed to each child page, and its results are
 * rebroadcast. Rates fetched over HTTP are attached to matching sentences.
 */
package com.alvonor.yctlw.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.constraint.AudioTypeEnum;
import com.constraint.CoreProvideTypeEnum;
import com.constraint.ResultBody;
import com.xs.SingEngine;
import com.xs.impl.AudioErrorCallback;
import com.xs.impl.OnEndCallback;
import com.xs.impl.ResultListener;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.SentenceActivityAdapter;
import com.alvonor.yctlw.https.GetRatesHttps;
import com.alvonor.yctlw.lrc.LrcBean;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.Rate;
import com.alvonor.yctlw.utils.SendBroadcastUtil;
import com.alvonor.yctlw.utils.SentenceOverallRead;
import com.alvonor.yctlw.utils.SentenceOverallReadUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * Implements OnRateListener so that GetRatesHttps can hand back either the fetched rate list or an
 * error message to this fragment.
 */
public class SentenceOverallReadFragment extends Fragment implements InterfaceUtil.OnRateListener {
    private static final String TAG = "ReadSSound";

    /**
     * Action names this fragment sends. The send methods below spell out the PLAY, STOP and RESULT
     * strings as literals equal to these constants. Only REDO is set through its constant.
     */
    public static final String PLAY = "com.yctlw.ycwy.fragments.SentenceOverallReadFragment.PLAY";
    public static final String STOP = "com.yctlw.ycwy.fragments.SentenceOverallReadFragment.STOP";
    public static final String REDO = "com.yctlw.ycwy.fragments.SentenceOverallReadFragment.REDO";
    public static final String SURE = "com.yctlw.ycwy.fragments.SentenceOverallReadFragment.SURE";
    public static final String RESULT = "com.yctlw.ycwy.fragments.SentenceOverallReadFragment.RESULT";

    /**
     * Index of the page currently shown in the pager. It is updated while scrolling, tags outgoing
     * PLAY, STOP and REDO broadcasts, and picks the sentence startMusic plays. It lives on the
     * fragment, not the view, so onCreateView can move a rebuilt pager back to it.
     */
    private int childPagePosition = 0;
    private int parentPagePosition = 0;
    private MediaPlayer mediaPlayer;
    /**
     * Playback window in MediaPlayer milliseconds, set by startMusic. The handler pauses playback
     * once the position passes endTime, then sets both fields to -1.
     */
    private int startTime;
    private int endTime;
    private String mId;
    private SentenceOverallReadUtil sentenceOverallReadUtil;
    private ViewPager viewPager;
    private boolean isDragPage; //设置是否滑动viewpager
    private boolean isFirst;
    private boolean isLastPage; //如果到了最后一页
    private ListView listView;
    private SentenceActivityAdapter adapter;
    private String uId;
    private int fId;
    private int type;
    private String pId;
    private String qId;
    private String[] lIds;
    private int sType;
    private LrcBean newWordLrcBean;
    private LrcBean notesLrcBean;
    private String musicTitle;
    private int model;

    private SingEngine mEngine;
    private GetRatesHttps getRatesHttps;
    /**
     * Cleared as soon as the submit broadcast goes out, so the repeated onPageScrolled calls of
     * one drag submit only once. onResume sets it back to true.
     */
    private boolean canJumpPage = true; //是否可以跳页
    /**
     * Guards the receiver so a rebuilt view does not register it twice, and onDestroy unregisters
     * only what was registered.
     */
    private boolean isReceiverRegistered;
    /**
     * Child page captured when the engine reports onBegin. RESULT is tagged with this index
     * instead of childPagePosition, so a swipe during evaluation does not move the score to
     * another page.
     */
    private int recordPagePosition;

    /**
     * Stores every argument directly in fields rather than in a Bundle. A fragment instance built
     * any other way keeps sentenceOverallReadUtil null, and then onCreateView only inflates the
     * layout.
     */
    public static SentenceOverallReadFragment getInstance(int fId, int parentPagePosition, MediaPlayer mediaPlayer, SentenceOverallReadUtil sentenceOverallReadUtil,
                                                          String musicTitle, String mId,
                                                          int type, String pId, String qId,String[] lIds, int sType, LrcBean newWordLrcBean,LrcBean notesLrcBean,
                                                          int model,String uId) {
        SentenceOverallReadFragment sentenceOverallWordFragment = new SentenceOverallReadFragment();
        sentenceOverallWordFragment.fId = fId;
        sentenceOverallWordFragment.parentPagePosition = parentPagePosition;
        sentenceOverallWordFragment.mediaPlayer = mediaPlayer;
        sentenceOverallWordFragment.mId = mId;
        sentenceOverallWordFragment.type = type;
        sentenceOverallWordFragment.qId = qId;
        sentenceOverallWordFragment.pId = pId;
        sentenceOverallWordFragment.lIds = lIds;
        sentenceOverallWordFragment.uId = uId;
        sentenceOverallWordFragment.sType = sType;
        sentenceOverallWordFragment.sentenceOverallReadUtil = sentenceOverallReadUtil;
        sentenceOverallWordFragment.newWordLrcBean = newWordLrcBean;
        sentenceOverallWordFragment.notesLrcBean = notesLrcBean;
        sentenceOverallWordFragment.musicTitle = musicTitle;
        sentenceOverallWordFragment.model = model;
        return sentenceOverallWordFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sentence_overall_word_fragment, container, false);
        // With no sentence data, the receiver, engine, pager, list and rate request are all
        // skipped and the bare layout is returned.
        if (sentenceOverallReadUtil != null) {
            if (!isReceiverRegistered) {
                registerMyReceiver();
            }

            // The engine is kept across view rebuilds; initEngine fills mEngine from a background
            // thread.
            if (mEngine == null) {
                initEngine();
            }
            initView(view);
            // Each page is a child fragment built from the sentence at its position, and every
            // page gets the same mEngine reference. FragmentPagerAdapter keeps pages it has
            // already created in the child FragmentManager, so getItem runs only for pages not
            // created yet.
            viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    return SentenceOverallReadChildFragment.getInstance(fId, parentPagePosition, position, mId,
                            sentenceOverallReadUtil.getSentenceOverallReads().get(position), musicTitle, type, pId, qId, lIds,
                            sType, mEngine, newWordLrcBean, notesLrcBean,uId);
                }

                @Override
                public int getCount() {
                    return sentenceOverallReadUtil.getSentenceOverallReads().size();
                }
            });
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // Keeps the index list highlight in step with the pager. These listeners read
                    // the adapter field only when they fire, which is after its assignment further
                    // down.
                    childPagePosition = position;
                    adapter.setSelectPosition(position);

                    //提交评测数据
                    if (isLastPage && isDragPage && positionOffsetPixels == 0 && type == 0 && canJumpPage) {
                        canJumpPage = false;

                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        }

                        // 发送提交数据的广播
                        SendBroadcastUtil.sendSubmitScoreBroadcast(getContext(), mId, pId + qId+lIds[0], model, parentPagePosition);
                    }
                }

                @Override
                public void onPageSelected(int position) {
                    // Example: with 5 sentences only position 4 sets isLastPage to true.
                    if (position == adapter.getCount() - 1) {
                        isLastPage = true;
                    } else {
                        isLastPage = false;
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // Settling and idle both clear the flag.
                    if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                        isDragPage = true;
                    } else {
                        isDragPage = false;
                    }
                }
            });
            // The adapter is sized by the sentence count and gets its true and error marks right
            // away from initAnswer.
            adapter = new SentenceActivityAdapter(sentenceOverallReadUtil.getSentenceOverallReads().size(), getContext());
            listView.setAdapter(adapter);
            initAnswer();
            // A saved non-zero child position is restored to both the pager and the list
            // highlight. Position 0 needs no call because a new pager already starts there.
            if (childPagePosition == 0) {
                isFirst = false;
            } else {
                viewPager.setCurrentItem(childPagePosition);
                adapter.setSelectPosition(childPagePosition);
            }
            // onPageSelected does not fire for the starting page, so isLastPage is computed here.
            // With a single sentence, page 0 is already the last page.
            isLastPage = viewPager.getCurrentItem() == adapter.getCount() - 1;

            getRatesHttps = new GetRatesHttps();
            getRatesHttps.setOnRateListener(this);

            getRates();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-enables the last-page submit each time the fragment returns to the foreground.
        canJumpPage = true;
    }

    private void getRates() {
        // Same composite question id that is sent with the submit broadcast. The request is
        // skipped until onCreateView has created getRatesHttps.
        String qid = pId + qId +lIds[0];
        if (getRatesHttps != null) {
            getRatesHttps.getRates(mId, qid);
        }
    }


    private void initAnswer() {
        // Pushes the util's lists of answered-correct and answered-wrong page indexes into the
        // index adapter.
        adapter.initAnswer(sentenceOverallReadUtil.getTrueAnswer(), sentenceOverallReadUtil.getErrorAnswer());
    }

    private void initView(View view) {
        viewPager = view.findViewById(R.id.sentence_overall_word_fragment_view_pager);
        listView = view.findViewById(R.id.sentence_overall_word_fragment_list_view);

        // Tapping an index row selects it and moves the pager there, which in turn fires the
        // page-change listeners.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setSelectPosition(position);
                viewPager.setCurrentItem(position);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the activity, stops the polling message chain and cancels the engine.
        // The receiver is tied to the activity rather than the view, so it keeps working until
        // this point.
        if (isReceiverRegistered) {
            getActivity().unregisterReceiver(myReceiver);
            isReceiverRegistered = false;
        }
        if (handler != null) {
            handler.removeMessages(1);
        }
        if (mEngine != null) {
            mEngine.cancel();
        }
    }

    /**
     * Every branch filters on parentPagePosition and type, so that only the fragment for the
     * matching parent page and check type acts. The PLAY action reads its type from the
     * "checkType" extra, while the other actions use "type" or "word_type".
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.PLAY")) {

                int parentPosition = intent.getIntExtra("position", 0);
                int checkType = intent.getIntExtra("checkType", 0);
                if (parentPagePosition == parentPosition && checkType == type) {
                    //判断是否做完
                    if (sentenceOverallReadUtil.getTrueAnswer().contains(childPagePosition) ||
                            sentenceOverallReadUtil.getErrorAnswer().contains(childPagePosition)) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                            sendStopBroadcast();
                        } else {
                            startMusic();
                        }
                    } else {
                        L.t(getContext(), "评测完毕后才能播放");
                    }
                } else {
                    // A PLAY meant for another parent page or type stops this fragment's polling
                    // and broadcasts STOP with this fragment's positions.
                    handler.removeMessages(1);
                    sendStopBroadcast();
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.SURE")) {

            } else if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.REDO")) {
                int parentPosition = intent.getIntExtra("position", 0);
                int checkType = intent.getIntExtra("type", 0);

                // REDO from the activity is re-sent as this fragment's REDO, carrying the current
                // child position so the matching child page can react.
                if (parentPosition == parentPagePosition && checkType == type) {
                    sendRedoBroadcast();
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.STOP")) {
                sendStopBroadcast();
            } else if (intent.getAction().equals("com.yctlw.ycwy.fragments.SentenceOverallReadChildFragment.START")) {
                int pagePosition = intent.getIntExtra("position", 0);
                int checkType = intent.getIntExtra("type", 0);
                int currentParentPagePosition = intent.getIntExtra("parentPagePosition", 0);

                if (pagePosition == childPagePosition && checkType == type) {
                    currentParentPagePosition = parentPagePosition;
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.fragments.SentenceOverallReadChildFragment")) {
                int pagePosition = intent.getIntExtra("position", 0);
                int checkType = intent.getIntExtra("word_type", 0);
                boolean wordScore = intent.getBooleanExtra("wordScore", false);

                // A per-page score updates the index mark only when it is for the page currently
                // shown and the same type; wordScore true marks that page correct.
                if (pagePosition == childPagePosition && checkType == type) {
                    adapter.setTrueOrErrorAnswer(wordScore, pagePosition);
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.utils.BroadcastActionUtil.SENTENCE_EVALUATE")) {
                // Reset is not filtered by position, so every registered instance clears both
                // answer lists and redraws its index.
                sentenceOverallReadUtil.getErrorAnswer().clear();
                sentenceOverallReadUtil.getTrueAnswer().clear();

                initAnswer();
            }
        }
    };

    private void registerMyReceiver() {
        // Registered on the activity with plain registerReceiver, so these actions are received
        // from any sender.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.PLAY");
        intentFilter.addAction("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.SURE");
        intentFilter.addAction("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.REDO");
        intentFilter.addAction("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.STOP");
        intentFilter.addAction("com.yctlw.ycwy.fragments.SentenceOverallReadChildFragment.START");
        intentFilter.addAction("com.yctlw.ycwy.fragments.SentenceOverallReadChildFragment");
        intentFilter.addAction("com.yctlw.ycwy.utils.BroadcastActionUtil.SENTENCE_EVALUATE");
        getActivity().registerReceiver(myReceiver, intentFilter);
        isReceiverRegistered = true;
    }


    /**
     * Polls the shared player every 100 ms. Once the position passes endTime it pauses and
     * schedules nothing more, which ends the chain. While the player is paused it keeps polling.
     * Each step removes pending messages before posting, so only one poll is ever queued. Example:
     * endTime 5300 and position 5350 cause a pause.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1) {

                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        if (mediaPlayer.getCurrentPosition() > endTime) {
                            mediaPlayer.pause();
                            startTime = -1;
                            endTime = -1;
                        } else {
                            handler.removeMessages(1);
                            handler.sendEmptyMessageDelayed(1, 100);
                        }
                    } else {
                        handler.removeMessages(1);
                        handler.sendEmptyMessageDelayed(1, 100);
                    }
                }
            }
        }
    };

    private void startMusic() {
        // Both times come from the sentence on the current page. An endTime of -1 means play to
        // the end of the track, minus 300 ms. Example: duration 60000 gives endTime 59700.
        int startTime = sentenceOverallReadUtil.getSentenceOverallReads().get(childPagePosition).getStartTime();
        int endTime = sentenceOverallReadUtil.getSentenceOverallReads().get(childPagePosition).getEndTime();
        if (endTime == -1) {
            endTime = mediaPlayer.getDuration() - 300;
        }
        // Pausing and dropping any pending poll first keeps a single polling chain when switching
        // sentences mid-playback.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            handler.removeMessages(1);
        }
        this.startTime = startTime;
        this.endTime = endTime;
        // The player is started first and then moved to startTime. The first poll runs right away,
        // and PLAY is broadcast so other listeners know which page is playing.
        mediaPlayer.start();
        mediaPlayer.seekTo(this.startTime);
        handler.sendEmptyMessage(1);
        sendPlayBroadcast();
    }

    /**
     * PLAY and STOP carry the same extras: the shown child position, parentPagePosition and type.
     */
    private void sendPlayBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("position", childPagePosition);
        intent.putExtra("parentPagePosition", parentPagePosition);
        intent.putExtra("type", type);
        intent.setAction("com.yctlw.ycwy.fragments.SentenceOverallReadFragment.PLAY");
        getContext().sendBroadcast(intent);
    }

    private void sendStopBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("position", childPagePosition);
        intent.putExtra("parentPagePosition", parentPagePosition);
        intent.putExtra("type", type);
        intent.setAction("com.yctlw.ycwy.fragments.SentenceOverallReadFragment.STOP");
        getContext().sendBroadcast(intent);
    }

    /**
     * Carries recordPagePosition rather than the shown page, plus fId and the engine's raw JSON
     * result as a string.
     */
    private void sendResultBroadcast(String result) {
        Intent intent = new Intent();
        intent.putExtra("position", recordPagePosition);
        intent.putExtra("parentPagePosition", parentPagePosition);
        intent.putExtra("type", type);
        intent.putExtra("fId", fId);
        intent.putExtra("result", result);
        intent.setAction("com.yctlw.ycwy.fragments.SentenceOverallReadFragment.RESULT");
        getContext().sendBroadcast(intent);
    }

    private void sendRedoBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("position", childPagePosition);
        intent.putExtra("parentPagePosition", parentPagePosition);
        intent.putExtra("type", type);
        intent.setAction(REDO);
        getContext().sendBroadcast(intent);
    }


    /**
     * Builds and configures the engine off the main thread. It attaches the three callbacks, sets
     * WAV audio, the cloud server type, log level 4, volume reporting disabled and VAD off, then
     * applies the built config before createEngine. Any exception is only printed, so mEngine may
     * be assigned but not fully set up.
     */
    private void initEngine() {
        new Thread() {
            @Override
            public void run() {
                try {
                    mEngine = SingEngine.newInstance(getContext());
                    mEngine.setListener(mResultListener);
                    mEngine.setOnEndCallback(mOnEndCallback);
                    mEngine.setAudioErrorCallback(mAudioErrorCallback);
                    mEngine.setAudioType(AudioTypeEnum.WAV);
                    mEngine.setServerType(CoreProvideTypeEnum.CLOUD);
                    mEngine.setLogLevel(4L);
                    mEngine.disableVolume();
                    // 关闭静音检测
                    mEngine.setOpenVad(false, null);
                    JSONObject config = mEngine.buildInitJson("YOUR_APP_KEY", "YOUR_SECRET_KEY");
                    mEngine.setNewCfg(config);
                    mEngine.createEngine();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    OnEndCallback mOnEndCallback = new OnEndCallback() {
        @Override
        public void onEnd(ResultBody resultBody) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    };

    AudioErrorCallback mAudioErrorCallback = new AudioErrorCallback() {
        @Override
        public void onAudioError(int code) {
            // Audio errors are only logged with their code.
            Log.d("SSound", "错误码：" + code);
        }
    };

    ResultListener mResultListener = new ResultListener() {
        @Override
        public void onBegin() {
            // Engine callbacks can arrive off the main thread, so page capture and pausing are
            // posted to the UI thread. Pausing here stops the shared player when evaluation
            // begins.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recordPagePosition = childPagePosition;
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    }
                }
            });
        }

        @Override
        public void onPlayCompeleted() {
        }

        @Override
        public void onResult(final JSONObject result) {
            Log.d(TAG, result.toString());
            // The result is sent with the child position taken when recording began.
            Activity activity = SentenceOverallReadFragment.this.getActivity();
            // The result can arrive after the fragment has detached. A null activity drops it
            // instead of broadcasting.
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sendResultBroadcast(result.toString());
                }
            });
        }

        @Override
        public void onEnd(int err_no, String err_msg) {
            // The remaining engine callbacks only log, each tagged with the calling thread id.
            Log.w(TAG, "threadId: " + Thread.currentThread().getId() + "  onEnd: " + err_no);
        }

        @Override
        public void onFrontVadTimeOut() {
            Log.w(TAG, "threadId: " + Thread.currentThread().getId() + "  onFrontVadTimeOut: 前置超时");
        }

        @Override
        public void onBackVadTimeOut() {
            Log.w(TAG, "threadId: " + Thread.currentThread().getId() + "  onBackVadTimeOut: 后置超时");
        }

        @Override
        public void onRecordLengthOut() {
            Log.w(TAG, "threadId: " + Thread.currentThread().getId() + "  onRecordLengthOut: 录音超时");
        }

        @Override
        public void onReady() {
            Log.w(TAG, "threadId: " + Thread.currentThread().getId() + "  onReady");
        }

        @Override
        public void onUpdateVolume(int volume) {
            Log.w(TAG, "threadId: " + Thread.currentThread().getId() + "  onUpdateVolume: " + volume);
        }

        @Override
        public void onRecordingBuffer(byte[] data, int size) {
        }

        @Override
        public void onRecordStop() {
        }
    };

    @Override
    public void onError(String msg) {
        // Rate errors can arrive after detach; without a context, no toast is shown.
        if (getContext() == null) {
            return;
        }
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Matches each sentence to the first rate whose qid equals its tId and copies that rate; a
     * sentence with no match keeps its previous rate. Example: sentences with ids a and b and
     * rates for b and c set only b's rate. The loop costs sentences times rates comparisons.
     */
    @Override
    public void onSuccess(List<Rate> rates) {
        //拿到rate之后返回给fragment
        for (SentenceOverallRead sentenceOverallRead : sentenceOverallReadUtil.getSentenceOverallReads()) {
            for (Rate rate : rates) {
                if (sentenceOverallRead.gettId().equals(rate.getQid())) {
                    sentenceOverallRead.setRate(rate.getRate());
                    break;
                }
            }
        }

        // After the rates are set, a broadcast with fId, type and parentPagePosition tells
        // listeners that new rates are available.
        SendBroadcastUtil.sendRateBroadcast(getContext(), fId, type, parentPagePosition);
    }
}
