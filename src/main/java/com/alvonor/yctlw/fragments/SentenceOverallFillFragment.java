/*
 * Shows the sentences held by a SentenceOverallFillUtil as a ViewPager of child fragments, with a
 * ListView that mirrors the current page and can also select it. Each page plays its sentence's
 * slice of a shared MediaPlayer, and a Handler polls every 100 ms to pause playback once it passes
 * the sentence end. Commands arrive as broadcasts and are acted on only when their position and
 * type extras match this instance. Replies go out as SURE, REDO, PLAY and STOP broadcasts carrying
 * the current child page. When the view is built it requests rates for the key pId+qId+lIds[0],
 * copies each rate onto the matching sentence in onSuccess, and then broadcasts that rates
 * changed.
 */
package com.alvonor.yctlw.fragments;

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

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.SentenceActivityAdapter;
import com.alvonor.yctlw.https.GetRatesHttps;
import com.alvonor.yctlw.lrc.LrcBean;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.Rate;
import com.alvonor.yctlw.utils.SendBroadcastUtil;
import com.alvonor.yctlw.utils.SentenceOverallFill;
import com.alvonor.yctlw.utils.SentenceOverallFillUtil;

import java.util.List;

/**
 * GetRatesHttps reports back through the OnRateListener methods onError and onSuccess.
 */
public class SentenceOverallFillFragment extends Fragment implements InterfaceUtil.OnRateListener{
    private ViewPager viewPager;
    private ListView listView;
    /**
     * Actions used by the send*Broadcast methods; each of those intents carries the current child
     * page as "position", plus parentPagePosition and type.
     */
    public static final String SURE = "com.yctlw.ycwy.fragments.SentenceOverallFillFragment.SURE";
    public static final String REDO = "com.yctlw.ycwy.fragments.SentenceOverallFillFragment.REDO";
    public static final String PLAY = "com.yctlw.ycwy.fragments.SentenceOverallFillFragment.PLAY";
    public static final String STOP = "com.yctlw.ycwy.fragments.SentenceOverallFillFragment.STOP";
    private SentenceActivityAdapter adapter;
    private GetRatesHttps getRatesHttps;

    /**
     * Compared with the incoming "type" or "checkType" extras to pick which instance reacts; only
     * type 0 lets a drag past the last page submit the score.
     */
    private int type;
    private int fId;

    /**
     * Identifies this fragment among its siblings in incoming broadcasts; childPagePosition is the
     * index of the selected sentence and is used by startMusic and by the outgoing broadcasts.
     */
    private int parentPagePosition;
    private int childPagePosition;

    private String mId;
    private String pId;
    private String qId;
    private String uId;
    private String[] lIds;
    private String musicTitle;

    /**
     * Received from getInstance rather than created here, and the same player is handed to every
     * child fragment.
     */
    private MediaPlayer mediaPlayer;
    private LrcBean englishWordLrcBean;
    private LrcBean notesWordLrcBean;
    private LrcBean translateWordLrcBean;
    private LrcBean newWordLrcBean;

    private SentenceOverallFillUtil sentenceOverallFillUtil;

    /**
     * onPageScrolled combines isDragPage and isLastPage; isFirst makes one onPageSelected call
     * skip its playback branch.
     */
    private boolean isDragPage;
    private boolean isLastPage;
    private boolean isFirst;
    /**
     * Reset to 0 on each page change and each play request; the poll loop lowers it by one when a
     * sentence finishes and it is non-zero.
     */
    private int playNum;
    private int model;

    private int sType;

    /**
     * Millisecond bounds of the sentence being played, set by startMusic; the poll loop sets both
     * to -1 after it pauses.
     */
    private int startTime;
    private int endTime;

    /**
     * Cleared when the submit broadcast goes out so that it is sent once; onResume sets it again.
     */
    private boolean canJumpPage = true;

    /**
     * Fields are assigned directly instead of through an arguments Bundle. If the framework
     * recreates the fragment through its no-argument constructor, they stay unset, and
     * onCreateView's null check on sentenceOverallFillUtil then returns the bare layout.
     */
    public static SentenceOverallFillFragment getInstance(int fId, int parentPagePosition, MediaPlayer mediaPlayer,
                                                          SentenceOverallFillUtil sentenceOverallFillUtil, String musicTitle, LrcBean englishWordLrcBean,
                                                          LrcBean notesWordLrcBean, LrcBean translateWordLrcBean, LrcBean newWordLrcBean,
                                                          String mId, int type, String pId, String qId, String[] lIds, int sType, int model,String uId) {

        SentenceOverallFillFragment sentenceOverallFillFragment = new SentenceOverallFillFragment();
        sentenceOverallFillFragment.sentenceOverallFillUtil = sentenceOverallFillUtil;

        sentenceOverallFillFragment.fId = fId;

        sentenceOverallFillFragment.parentPagePosition = parentPagePosition;
        sentenceOverallFillFragment.mediaPlayer = mediaPlayer;

        sentenceOverallFillFragment.englishWordLrcBean = englishWordLrcBean;
        sentenceOverallFillFragment.notesWordLrcBean = notesWordLrcBean;
        sentenceOverallFillFragment.translateWordLrcBean = translateWordLrcBean;
        sentenceOverallFillFragment.newWordLrcBean = newWordLrcBean;

        sentenceOverallFillFragment.mId = mId;
        sentenceOverallFillFragment.type = type;
        sentenceOverallFillFragment.pId = pId;
        sentenceOverallFillFragment.qId = qId;
        sentenceOverallFillFragment.uId = uId;

        sentenceOverallFillFragment.lIds = lIds;
        sentenceOverallFillFragment.sType = sType;
        sentenceOverallFillFragment.musicTitle = musicTitle;

        sentenceOverallFillFragment.model = model;

        return sentenceOverallFillFragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sentence_overall_word_fragment, container, false);
        // Without the util there are no sentences, so the receiver, pager and rate request are all
        // skipped.
        if (sentenceOverallFillUtil == null){
            return view;
        }
        registerMyReceiver();
        initView(view);

        // One child fragment per SentenceOverallFill, each told its own index;
        // getChildFragmentManager keeps the children nested under this fragment.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return SentenceOverallFillChildFragment.getInstance(fId,parentPagePosition, position, mediaPlayer, sentenceOverallFillUtil.getSentenceOverallFills().get(position),musicTitle,
                        mId, englishWordLrcBean, notesWordLrcBean, translateWordLrcBean, newWordLrcBean, type, pId, qId, lIds, sType,uId);
            }

            @Override
            public int getCount() {
                return sentenceOverallFillUtil.getSentenceOverallFills().size();
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // Dragging past the last page submits the score
                if (isLastPage && isDragPage && positionOffsetPixels == 0 && type == 0 && canJumpPage) {
                    // Cleared first because onPageScrolled keeps firing while the user holds the
                    // overscroll at the last page; without it, each callback would submit again.
                    canJumpPage = false;
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    }
                    // Uses the same key as getRates, so lIds must have at least one element.
                    SendBroadcastUtil.sendSubmitScoreBroadcast(getContext(), mId, pId + qId + lIds[0], model, parentPagePosition);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (isFirst) {
                    isFirst = false;
                } else {
                    childPagePosition = position;
                    playNum = 0;
                    adapter.setSelectPosition(position);
                    sentenceOverallFillUtil.setPosition(position);

                    // Keeps the selected row two rows below the top of the list: position 5 puts
                    // row 3 at the top, and positions 0 to 2 all scroll to row 0.
                    int l = position - 2;
                    if (l > 0) {
                        listView.setSelection(l);
                    } else {
                        listView.setSelection(0);
                    }
                    // Time 0 plays the newly selected sentence from its start.
                    startMusic(0);
                }

                // Runs even on the skipped first selection, so the submit check stays correct
                // after a restored position.
                isLastPage = position == adapter.getCount() - 1;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Only an active drag counts; settling and idle states clear the flag.
                isDragPage = state == ViewPager.SCROLL_STATE_DRAGGING;
            }
        });
        // The adapter must exist before setCurrentItem below, because the onPageSelected it
        // triggers reads adapter.getCount().
        adapter = new SentenceActivityAdapter(sentenceOverallFillUtil.getSentenceOverallFills().size(), getContext());
        listView.setAdapter(adapter);
        // Marks rows as correct or wrong from the answers the util already holds.
        initAnswer();
        // childPagePosition survives on the fragment instance when only the view is rebuilt, so a
        // non-zero value restores the pager and list selection. isFirst makes the onPageSelected
        // that setCurrentItem fires skip playback.
        if (childPagePosition == 0) {
            isFirst = false;
        } else {
            isFirst = true;
            viewPager.setCurrentItem(childPagePosition);
            adapter.setSelectPosition(childPagePosition);
        }
        // Set here because onPageSelected does not fire when the pager starts on page 0, for
        // example when there is a single sentence.
        isLastPage = viewPager.getCurrentItem() == adapter.getCount() - 1;

        getRatesHttps = new GetRatesHttps();
        getRatesHttps.setOnRateListener(this);
        getRates();
        return view;
    }

    private void initAnswer() {
        adapter.initAnswer(sentenceOverallFillUtil.getTrueAnswer(), sentenceOverallFillUtil.getErrorAnswer());
    }

    private void getRates() {
        String s = pId + qId + lIds[0];
        if (getRatesHttps != null) {
            getRatesHttps.getRates(mId, s);
        }
    }

    private void initView(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.sentence_overall_word_fragment_view_pager);
        listView = (ListView) view.findViewById(R.id.sentence_overall_word_fragment_list_view);
        // Moving the pager makes onPageSelected update the selection and start playback for the
        // tapped row.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setSelectPosition(position);
                viewPager.setCurrentItem(position);
            }
        });
    }

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // PLAY works as a toggle on the matching instance; every other instance stops its poll
            // loop and reports STOP.
            if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.PLAY")) {
                int p = intent.getIntExtra("position", 0);
                int c = intent.getIntExtra("checkType", 0);

                if (parentPagePosition == p && c == type) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        sendStopBroadcast();
                    } else {
                        // Both branches reset playNum to 0, so the "type" extra has no effect
                        // here.
                        if (intent.getIntExtra("type", 0) == 0) {
                            playNum = 0;
                        } else {
                            playNum = 0;
                        }
                        // The "time" extra is passed on as the quarter of the sentence to start
                        // from.
                        startMusic(intent.getIntExtra("time", 0));
                    }
                } else {
                    // Removing the pending poll message ends the loop but does not pause the
                    // player itself.
                    handler.removeMessages(1);
                    sendStopBroadcast();
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.SURE")) {
                int p = intent.getIntExtra("position", 0);
                int t = intent.getIntExtra("type", 0);
                // SURE and REDO are relayed with childPagePosition added, so listeners learn which
                // page they apply to.
                if (p == parentPagePosition && t == type) {
                    sendSureBroadcast();
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.REDO")) {
                int p = intent.getIntExtra("position", 0);
                int t = intent.getIntExtra("type", 0);
                if (p == parentPagePosition && t == type) {
                    sendRedoBroadcast();
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.STOP")) {
                // STOP is relayed without checking position or type.
                sendStopBroadcast();
            }else if (intent.getAction().equals("com.yctlw.ycwy.fragments.SentenceOverallFillChildFragment.CHECK_ANSWER")){
                Log.d("CHECK_ANSWER","CHECK_ANSWER");
                int p = intent.getIntExtra("parentPagePosition", 0);
                int pp = intent.getIntExtra("pagePosition", 0);
                int t = intent.getIntExtra("type", 0);
                // A result from a child counts only when it comes from the currently selected page
                // of this instance.
                if (p == parentPagePosition && pp == childPagePosition&&type==t) {
                    boolean trueOrError = intent.getBooleanExtra("isTrue",false);
                    adapter.setTrueOrErrorAnswer(trueOrError,childPagePosition);
                }
            }else if (intent.getAction().equals("com.yctlw.ycwy.fragments.SentenceOverallFillChildFragment.REMOVE_CHECK_ANSWER")){
                int p = intent.getIntExtra("parentPagePosition", 0);
                int pp = intent.getIntExtra("pagePosition", 0);
                int t = intent.getIntExtra("type", 0);
                if (p == parentPagePosition && pp == childPagePosition&&type==t) {
                    adapter.removeAnswer(childPagePosition);
                }
            }
        }
    };

    /**
     * Polling loop on message 1: while the player exists it checks again every 100 ms, whether or
     * not audio is playing, until it pauses past endTime or the message is removed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        // Stop once playback passes the end of the current sentence
                        if (mediaPlayer.getCurrentPosition() > endTime) {
                            mediaPlayer.pause();
                            // -1 marks that no sentence is active.
                            startTime = -1;
                            endTime = -1;
                            if (playNum != 0) {
                                playNum--;
                            }
                            return;
                        }
                    }
                    // Removing first keeps at most one poll pending, even when startMusic posts
                    // another message.
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, 100);
                }
            }
        }
    };

    private void startMusic(int time) {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        // Reads the bounds of the currently selected sentence, so childPagePosition must be
        // updated before this is called.
        startTime = sentenceOverallFillUtil.getSentenceOverallFills().get(childPagePosition).getStartTime();
        endTime = sentenceOverallFillUtil.getSentenceOverallFills().get(childPagePosition).getEndTime();
        // A sentence end of -1 means it runs to the end of the track, so the stop point becomes
        // 300 ms before the duration.
        if (endTime == -1) {
            endTime = mediaPlayer.getDuration() - 300;
        }
        // With start 10000, end 18000 and time 2, the new start is 10000 + 8000*2/4 = 14000;
        // multiplying before dividing keeps the integer result exact.
        if (time != 0) {
            // Start at the given quarter of the sentence
            startTime = startTime + (endTime-startTime)*time/4;
        }
        // Playback starts and then jumps to startTime; the poll loop starts immediately, and
        // listeners get PLAY with the current page.
        mediaPlayer.start();
        mediaPlayer.seekTo(startTime);
        handler.sendEmptyMessage(1);
        sendPlayBroadcast();
    }


    /**
     * All four senders build the same three extras and differ only in their action.
     */
    private void sendSureBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("position", childPagePosition);
        intent.putExtra("parentPagePosition", parentPagePosition);
        intent.putExtra("type", type);
        intent.setAction(SURE);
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

    private void sendPlayBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("position", childPagePosition);
        intent.putExtra("parentPagePosition", parentPagePosition);
        intent.putExtra("type", type);
        intent.setAction(PLAY);
        getContext().sendBroadcast(intent);
    }

    private void sendStopBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("position", childPagePosition);
        intent.putExtra("parentPagePosition", parentPagePosition);
        intent.putExtra("type", type);
        intent.setAction(STOP);
        getContext().sendBroadcast(intent);
    }

    /**
     * Listens for the activity's PLAY, SURE, REDO and STOP commands and for the child fragments'
     * answer-check results.
     */
    private void registerMyReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.PLAY");
        filter.addAction("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.SURE");
        filter.addAction("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.REDO");
        filter.addAction("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.STOP");
        filter.addAction("com.yctlw.ycwy.fragments.SentenceOverallFillChildFragment.CHECK_ANSWER");
        filter.addAction("com.yctlw.ycwy.fragments.SentenceOverallFillChildFragment.REMOVE_CHECK_ANSWER");
        getActivity().registerReceiver(myReceiver, filter);
    }

    private void unregisterMyReceiver() {
        // Matches registerMyReceiver, which runs only after the null guard in onCreateView has
        // passed.
        if (sentenceOverallFillUtil != null) {
            getActivity().unregisterReceiver(myReceiver);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the poll loop so it does not keep touching the player after the fragment is
        // destroyed.
        if (handler != null) {
            handler.removeMessages(1);
        }
        unregisterMyReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets the next overscroll past the last page submit again after the fragment returns to
        // the foreground.
        canJumpPage = true;
    }

    @Override
    public void onError(String error) {
        // The rate request can finish after the fragment has been detached, when there is no
        // context for a Toast.
        if (getContext() == null) {
            return;
        }
        Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(List<Rate> ratesListBean) {
        // Each sentence takes the rate of the first Rate whose qid equals its tId; sentences with
        // no match keep their previous rate.
        for (SentenceOverallFill sentenceOverallFill : sentenceOverallFillUtil.getSentenceOverallFills()) {
            for (Rate rate : ratesListBean) {
                if (sentenceOverallFill.gettId().equals(rate.getQid())) {
                    sentenceOverallFill.setRate(rate.getRate());
                    break;
                }
            }
        }
        // Tells listeners that the rates for this fId, type and parent page have been refreshed.
        SendBroadcastUtil.sendRateBroadcast(getContext(), fId, type, parentPagePosition);
    }
}
