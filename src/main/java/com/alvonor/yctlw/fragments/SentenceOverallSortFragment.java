/*
 * Runs one page of a sentence-ordering exercise: a ViewPager with one child fragment per
 * SentenceSortUtil, and a ListView index that stays in step with the pager. Each sentence's audio
 * slice plays on a shared MediaPlayer, and a Handler polls every 100 ms so it can pause at the
 * slice end. Broadcasts from the host activity, the child fragments and the sort settings dialog
 * are filtered by parentPagePosition and type. They are relayed as PLAY/STOP/SURE/REDO broadcasts
 * tagged with the current child page, and answer checks update the list adapter and the saved
 * error records. Per-item rates are fetched over HTTP, and on success they are stored on the items
 * and a rate broadcast goes out.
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
import com.alvonor.yctlw.utils.SentenceOverallSortUtil;
import com.alvonor.yctlw.utils.SentenceSortUtil;
import com.alvonor.yctlw.utils.Utils;

import java.util.List;

/**
 * Acts as its own rate listener, so the GetRatesHttps created in onCreateView reports back through
 * onSuccess or onError below.
 */
public class SentenceOverallSortFragment extends Fragment implements InterfaceUtil.OnRateListener{
    /**
     * Outgoing actions used by the send methods below; each intent carries the current child page
     * as "position", plus "parentPagePosition" and "type".
     */
    public static final String PLAY = "com.yctlw.ycwy.fragments.SentenceOverallSortFragment.PLAY";
    public static final String STOP = "com.yctlw.ycwy.fragments.SentenceOverallSortFragment.STOP";
    public static final String SURE = "com.yctlw.ycwy.fragments.SentenceOverallSortFragment.SURE";
    public static final String REDO = "com.yctlw.ycwy.fragments.SentenceOverallSortFragment.REDO";

    //是否第一次运行
    private boolean isFirst = true, isLastPage,isDragPage,canJumpPage = true;
    /**
     * childPagePosition is the pager's current page, mirrored into sentenceOverallSortUtil;
     * startTime and endTime are the millisecond bounds of the slice being played (-1 after it
     * ends); playNum counts extra replays the handler still owes.
     */
    private int id, parentPagePosition, childPagePosition, startTime, endTime, type, playNum, sType,model;
    private LrcBean englishWordLrcBean, notesWordLrcBean, translateWordLrcBean, newWordLrcBean;
    private ListView listView;
    private MediaPlayer mediaPlayer;
    private SentenceActivityAdapter adapter;
    private ViewPager viewPager;
    private String mId, pId, qId, musicTitle;
    private String[] lIds;
    private List<SentenceSortUtil> sentenceSortUtils;
    private SentenceOverallSortUtil sentenceOverallSortUtil;
    private GetRatesHttps getRatesHttps;

    /**
     * When sentenceOverallSortUtil is null, sentenceSortUtils stays null, and onCreateView then
     * builds no pager, registers no receiver and requests no rates.
     */
    public static SentenceOverallSortFragment getInstance(int id, int parentPagePosition,
                                                          MediaPlayer mediaPlayer, SentenceOverallSortUtil sentenceOverallSortUtil,
                                                          String musicTitle, LrcBean englishWordLrcBean,
                                                          LrcBean notesWordLrcBean, LrcBean translateWordLrcBean,
                                                          LrcBean newWordLrcBean, String mId, int type, String pId, String qId, String[] lIds, int sType,
                                                          int model) {
        SentenceOverallSortFragment fragment = new SentenceOverallSortFragment();
        fragment.sentenceOverallSortUtil = sentenceOverallSortUtil;
        if (sentenceOverallSortUtil != null) {
            fragment.sentenceSortUtils = sentenceOverallSortUtil.getSentenceSortUtils();
            fragment.childPagePosition = sentenceOverallSortUtil.getPosition();
        }
        fragment.model = model;
        fragment.id = id;
        fragment.parentPagePosition = parentPagePosition;
        fragment.mediaPlayer = mediaPlayer;
        fragment.englishWordLrcBean = englishWordLrcBean;
        fragment.notesWordLrcBean = notesWordLrcBean;
        fragment.translateWordLrcBean = translateWordLrcBean;
        fragment.newWordLrcBean = newWordLrcBean;
        fragment.mId = mId;
        fragment.type = type;
        fragment.pId = pId;
        fragment.qId = qId;
        fragment.lIds = lIds;
        fragment.sType = sType;
        fragment.musicTitle = musicTitle;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sentence_overall_word_fragment, container, false);
        // Every setup step below depends on the item list; without it the fragment shows only the
        // inflated layout.
        if (sentenceSortUtils != null) {
            registerMyReceiver();
            initView(view);
            // One child fragment per sentence item, indexed by pager position, so the page count
            // always equals sentenceSortUtils.size().
            viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    return SentenceOverallSortChildFragment.getInstance(id, parentPagePosition, position,
                            mediaPlayer, sentenceSortUtils.get(position),
                            musicTitle, mId, englishWordLrcBean, notesWordLrcBean, translateWordLrcBean, newWordLrcBean, type,pId,qId,lIds,sType);
                }

                @Override
                public int getCount() {
                    return sentenceSortUtils.size();
                }
            });
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // On the last page a drag that cannot move (offset pixels 0) means the user
                    // pulled past the end; only type 0 submits a score, and clearing canJumpPage
                    // keeps repeated scroll callbacks from sending it again.
                    if (isLastPage && isDragPage && positionOffsetPixels == 0 && type == 0 && canJumpPage) {
                        canJumpPage = false;
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        }
                        int index = Utils.getSortDifficultModel(getContext());
                        // The test id is pId + qId + the lIds entry chosen by the difficulty mode,
                        // the same key getRates uses; for mode 2 it appends lIds[2].
                        String tId = pId + qId + lIds[index];
                        SendBroadcastUtil.sendSubmitScoreBroadcast(getContext(),mId,tId,model,parentPagePosition);
                    }
                }

                @Override
                public void onPageSelected(int position) {
                    // The first call comes from setCurrentItem during setup, and skipping it keeps
                    // a restored position from resetting playNum or starting audio.
                    if (isFirst) {
                        isFirst = false;
                    } else {
                        childPagePosition = position;
                        playNum = 0;
                        adapter.setSelectPosition(position);
                        sentenceOverallSortUtil.setPosition(position);
                        // Scrolls the index so the selected row sits about two rows below the top;
                        // position 5 makes row 3 the first visible, and positions 0 to 2 clamp to
                        // row 0.
                        int pos = position - 2;
                        if (pos>0){
                            listView.setSelection(pos);
                        }else {
                            listView.setSelection(0);
                        }
                        // Mode id 2 autoplays the new page's slice from its start, id 3 silences
                        // the player, and any other id leaves playback alone.
                        if (id == 2) {
                            startMusic(0);
                        } else if (id == 3) {
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.pause();
                            }
                        }
                    }
                    // Updated on every selection, including the swallowed first one, so the
                    // last-page drag check stays accurate.
                    isLastPage = position == adapter.getCount() - 1;
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // True only while a finger is dragging, so programmatic page changes never
                    // count as a drag past the end.
                    isDragPage = state == ViewPager.SCROLL_STATE_DRAGGING;
                }
            });
            // The adapter must exist before setCurrentItem below, because the resulting
            // onPageSelected calls adapter.getCount().
            adapter = new SentenceActivityAdapter(sentenceSortUtils.size(), getContext());
            listView.setAdapter(adapter);
            // Loads the answer sets into the adapter, so it must run after the adapter is created.
            initAnswer();
            // At page 0 no selection event will fire, so isFirst is cleared here, otherwise the
            // user's first real page change would be swallowed.
            if (childPagePosition == 0) {
                isFirst = false;
            } else {
                viewPager.setCurrentItem(childPagePosition);
                adapter.setSelectPosition(childPagePosition);
            }
            // Covers the case where the restored page, or page 0 of a one-item list, is already
            // the last.
            isLastPage = viewPager.getCurrentItem() == adapter.getCount() - 1;
            getRatesHttps = new GetRatesHttps();
            getRatesHttps.setOnRateListener(this);
            getRates();
        }
        return view;
    }

    /**
     * Builds the same pId + qId + lIds[mode] key as the score submission, so rates are fetched for
     * the current difficulty.
     */
    private void getRates() {
        String qid = pId + qId + lIds[Utils.getSortDifficultModel(getContext())];
        if (getRatesHttps != null){
            getRatesHttps.getRates(mId, qid);
        }
    }

    /**
     * Difficulty modes 0 to 3 each have their own true and error answer lists; any other value
     * leaves the adapter's answers as they were. The SORT_SET broadcast also calls this again.
     */
    private void initAnswer() {
        int sortModel = Utils.getSortDifficultModel(getContext());
        switch (sortModel) {
            case 0:
                adapter.initAnswer(sentenceOverallSortUtil.getTrueAnswer(),
                        sentenceOverallSortUtil.getErrorAnswer());
                break;
            case 1:
                adapter.initAnswer(sentenceOverallSortUtil.getTrueAnswer2(),
                        sentenceOverallSortUtil.getErrorAnswer2());
                break;
            case 2:
                adapter.initAnswer(sentenceOverallSortUtil.getTrueAnswer3(),
                        sentenceOverallSortUtil.getErrorAnswer3());
                break;
            case 3:
                adapter.initAnswer(sentenceOverallSortUtil.getTrueAnswer4(),
                        sentenceOverallSortUtil.getErrorAnswer4());
                break;
        }

    }

    private void initView(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.sentence_overall_word_fragment_view_pager);
        listView = (ListView) view.findViewById(R.id.sentence_overall_word_fragment_list_view);
        // Tapping a row moves the pager, which fires onPageSelected, so the position bookkeeping
        // and autoplay run from there rather than here.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setSelectPosition(position);
                viewPager.setCurrentItem(position);
            }
        });
    }

    /**
     * currentRatio skips ahead in quarters of the slice: start 1000, end 5000, ratio 2 gives 1000
     * + 4000*2/4 = 3000. An endTime of -1 means play up to 300 ms before the track ends.
     */
    private void startMusic(int currentRatio) {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        startTime = sentenceSortUtils.get(childPagePosition).getStartTime();
        endTime = sentenceSortUtils.get(childPagePosition).getEndTime();

        if (endTime == -1) {
            endTime = mediaPlayer.getDuration() - 300;
        }
        if (currentRatio != 0) {
            startTime = startTime + (endTime - startTime) * currentRatio / 4;
        }
        // Playback starts before the seek, so a few milliseconds from the old position may sound
        // first.
        mediaPlayer.start();
        mediaPlayer.seekTo(startTime);
        // Starts the polling loop that pauses at endTime, then announces playback to listeners.
        handler.sendEmptyMessage(1);
        sendPlayBroadcast();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Polls every 100 ms. Once playback passes endTime it pauses, clears the bounds and
            // replays while playNum is above 0. While the player is paused or before endTime, the
            // loop keeps rescheduling itself until removeMessages(1) is called.
            if (msg.what == 1) {
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying() && mediaPlayer.getCurrentPosition() > endTime) {
                        mediaPlayer.pause();
                        startTime = -1;
                        endTime = -1;
                        if (playNum != 0) {
                            playNum--;
                            startMusic(0);
                        }
                    } else {
                        // Removing any pending poll first keeps a single loop running even when
                        // startMusic is called repeatedly.
                        handler.removeMessages(1);
                        handler.sendEmptyMessageDelayed(1, 100);
                    }
                }
            }
        }
    };

    /**
     * Listens to actions from the host activity, the child fragments and the sort settings dialog;
     * registration happens only when sentenceSortUtils is non-null.
     */
    private void registerMyReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.PLAY");
        intentFilter.addAction("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.SURE");
        intentFilter.addAction("com.yctlw.ycwy.fragments.SentenceOverallSortChildFragment.CHECK_ANSWER");
        intentFilter.addAction("com.yctlw.ycwy.fragments.SentenceOverallSortChildFragment.REMOVE_CHECK_ANSWER");
        intentFilter.addAction("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.REDO");
        intentFilter.addAction("com.yctlw.ycwy.views.SortSetDialog.SORT_SET");
        intentFilter.addAction("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.STOP");
        getActivity().registerReceiver(myReceiver, intentFilter);
    }

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A PLAY for this page and type toggles: pause with STOP, or start with playNum 0 and
            // "time" as the quarter offset. A PLAY for another page stops this page's polling and
            // sends STOP, so only one page reacts to the shared player.
            if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.PLAY")) {
                int position = intent.getIntExtra("position", 0);
                int type1 = intent.getIntExtra("checkType", 0);
                if (parentPagePosition == position && type1 == type) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        sendStopBroadcast();
                    } else {
                        if (intent.getIntExtra("type", 0) == 0) {
                            playNum = 0;
                        } else {
                            playNum = 0;
                        }
                        startMusic(intent.getIntExtra("time", 0));
                    }
                } else {
                    handler.removeMessages(1);
                    sendStopBroadcast();
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.SURE")) {
                int position = intent.getIntExtra("position", 0);
                int extraType = intent.getIntExtra("type", 0);
                if (position == parentPagePosition && extraType == type) {
                    sendSureBroadcast();
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.fragments.SentenceOverallSortChildFragment.CHECK_ANSWER")) {
                Log.d("CHECK_ANSWER","CHECK_ANSWER");
                int parentPagePosition1 = intent.getIntExtra("parentPagePosition", 0);
                int childPagePosition1 = intent.getIntExtra("pagePosition", 0);
                int extraType = intent.getIntExtra("type", 0);
                if (parentPagePosition1 == parentPagePosition && childPagePosition1 == childPagePosition && type == extraType) {
                    boolean isTrue = intent.getBooleanExtra("isTrue", false);

                    adapter.setTrueOrErrorAnswer(isTrue, childPagePosition);
                    if (type == 0) {
                        if (!isTrue) {
                            Utils.setSentenceOverallUtilError(getContext(), id, mId, sentenceSortUtils.get(childPagePosition));
                        }
                    } else if (type == 1) {
                        if (isTrue) {
                            Utils.removeSentenceOverallUtilError(getContext(), id, mId, sentenceSortUtils.get(childPagePosition));
                        }
                    }
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.REDO")) {
                int position = intent.getIntExtra("position", 0);
                int tp = intent.getIntExtra("type", 0);
                if (position == parentPagePosition && tp == type) {
                    sendRedoBroadcast();
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.fragments.SentenceOverallSortChildFragment.REMOVE_CHECK_ANSWER")) {
                int parentPagePosition1 = intent.getIntExtra("parentPagePosition", 0);
                int childPagePosition1 = intent.getIntExtra("pagePosition", 0);
                int type = intent.getIntExtra("type", 0);
                if (parentPagePosition1 == parentPagePosition && childPagePosition1 == childPagePosition &&
                        SentenceOverallSortFragment.this.type == type) {
                    adapter.removeAnswer(childPagePosition);
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.views.SortSetDialog.SORT_SET")) {
                initAnswer();
            } else if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.STOP")) {
                sendStopBroadcast();
            }
        }
    };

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
     * Uses the same null test as the registration in onCreateView, so unregistering only happens
     * when a receiver was registered.
     */
    private void unregisterMyReceiver() {
        if (sentenceSortUtils != null) {
            getActivity().unregisterReceiver(myReceiver);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterMyReceiver();
        // Stops the polling loop so it does not touch the player after the fragment is destroyed.
        if (handler != null) {
            handler.removeMessages(1);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Re-arms the last-page submit after the user returns from whatever the submit broadcast
        // opened.
        canJumpPage = true;
    }

    @Override
    public void onError(String string) {
        // The response can arrive after the fragment is detached, when there is no context to show
        // a toast.
        if (getContext() == null) {
            return;
        }
        Toast.makeText(getContext(), string, Toast.LENGTH_SHORT).show();
    }

    /**
     * Each item i gets the rate of the first entry whose qid equals Utils.getThreeDigits(i); items
     * with no match keep their old rate. Then one broadcast tells listeners that the rates for
     * this id, type and page have changed.
     */
    @Override
    public void onSuccess(List<Rate> rates) {
        if (rates != null && sentenceSortUtils != null) {
            for (int i = 0; i < sentenceSortUtils.size(); i++) {
                SentenceSortUtil sentenceSortUtil = sentenceSortUtils.get(i);
                for (Rate rate : rates) {
                    if (Utils.getThreeDigits(i).equals(rate.getQid())) {
                        sentenceSortUtil.setRate(rate.getRate());
                        break;
                    }
                }
            }
            SendBroadcastUtil.sendRateBroadcast(getContext(),id,type,parentPagePosition);
        }
    }
}
