/*
 * Builds a scrollable page of words to listen to and spell, and speaks the selected word through a
 * speech synthesizer. getInstance hands in shared state, and onCreateView registers a broadcast
 * receiver, copies list references from the NewOverAllListenUtil and builds the RecyclerView
 * adapter over them. Broadcasts from the host activity and a settings dialog switch groups, start
 * or stop speech, show prompts, reset the mode and update the group count, while list scrolling
 * calls back into onScrolled. When a word finishes, playNum decides whether it is spoken once more
 * after one second, through Timer, WordPlayTask and the handler. A word's index is groupPosition *
 * 5 + childPosition.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.NewOverAllListenRecycleAdapter;
import com.alvonor.yctlw.dao.NewWordDao;
import com.alvonor.yctlw.interances.InterfaceUtils;
import com.alvonor.yctlw.utils.NewOverAllListenUtil;
import com.alvonor.yctlw.utils.SyntheticAudio;
import com.alvonor.yctlw.utils.SyntheticAudioListener;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.WordUtil;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ErrorWordAllListenFragment extends Fragment implements InterfaceUtils.OnListenRecycleScrollListen {
    private RecyclerView recyclerView;
    private int type;
    /**
     * Set only after registration succeeds, so onDestroy unregisters only a receiver that was
     * actually registered.
     */
    private boolean myReceiverTag;
    private List<List<String>> wordChips;
    private List<List<String>> copyWordChips;
    private List<List<List<String>>> wordOptionLists2;
    private List<Boolean> isShowPrompts;
    private List<Boolean> isSure;
    private boolean isRapidlyListen;
    private List<WordUtil> wordUtils;
    /**
     * Compared with the "id" or "position" extra of incoming broadcasts to decide whether this
     * page is the one being addressed.
     */
    private int id;
    private List<Integer> clipPositions;
    private Timer timer;
    private WordPlayTask wordPlayTask;
    /**
     * Remaining repeats of the current word: FLIP and onScrolled set it to 1 and WORD_PLAY sets it
     * to 0.
     */
    private int playNum;
    private int groupCount;
    private SyntheticAudio syntheticAudio;
    private NewOverAllListenRecycleAdapter adapter;
    private List<Double> scores;
    private int groupPosition;
    private int childPosition;
    private NewWordDao newWordDao;
    private NewOverAllListenUtil newOverAllListenUtil;
    private int visibilityPosition;
    private SyntheticAudioListener syntheticAudioListener = new SyntheticAudioListener() {
        @Override
        public void onError(String s) {

        }

        @Override
        public void onCompleted(MediaPlayer mediaPlayer) {
            // With playNum 1, the first playback completes, playNum drops to 0 and a replay is
            // scheduled; that replay completes with 0, so the word is heard twice in total.
            if (playNum != 0) {
                playNum--;
                if (timer == null) {
                    timer = new Timer();
                }
                // Cancelling any earlier task keeps at most one replay queued on the timer.
                if (wordPlayTask != null) {
                    wordPlayTask.cancel();
                }
                wordPlayTask = new WordPlayTask();
                timer.schedule(wordPlayTask, 1000);
            }
        }

        @Override
        public void onStart() {

        }
    };
    private Map<Integer, Integer> selectPosition;

    /**
     * The fragment keeps the references it is given, so later changes to these lists by initModel
     * or the adapter are shared with the caller.
     */
    public static ErrorWordAllListenFragment getInstance(int id, NewWordDao newWordDao, List<WordUtil> wordUtils,
                                                         int groupCount, int type, NewOverAllListenUtil newOverAllListenUtil, int visibilityPosition) {
        ErrorWordAllListenFragment fragment = new ErrorWordAllListenFragment();
        fragment.wordUtils = wordUtils;
        fragment.groupCount = groupCount;
        fragment.id = id;
        fragment.newWordDao = newWordDao;
        fragment.type = type;
        fragment.newOverAllListenUtil = newOverAllListenUtil;
        fragment.visibilityPosition = visibilityPosition;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_over_all_listen_fragment, null);
        // A page the system recreates has none of getInstance's fields, so it builds no content.
        if (newOverAllListenUtil == null)
            return view;
        // The receiver exists before the adapter, but its callbacks run on the main thread after
        // onCreateView returns, so adapter is set by then.
        registerMyReceiver();
        syntheticAudio = SyntheticAudio.createSynthesizer(getContext());
        initView(view);
        // Must run before the adapter is constructed, since it fills the list fields passed to it.
        initData();
        adapter = new NewOverAllListenRecycleAdapter(getContext(), newWordDao, type, groupCount,
                wordUtils, wordChips, copyWordChips, wordOptionLists2, getChildFragmentManager(),
                isSure, isShowPrompts, clipPositions, isRapidlyListen, selectPosition, scores, visibilityPosition);
        adapter.setOnListenRecycleScrollListen(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        return view;
    }

    private void initView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.new_over_all_recycle_view);
    }

    /**
     * Each list is taken by reference from the util object, so the in-place clear and add in
     * initModel change the util's lists as well.
     */
    private void initData() {
        wordChips = newOverAllListenUtil.getWordChips();
        copyWordChips = newOverAllListenUtil.getCopyWordChips();
        wordOptionLists2 = newOverAllListenUtil.getWordOptionLists2();
        isShowPrompts = newOverAllListenUtil.getIsShowPrompts();
        isSure = newOverAllListenUtil.getIsSure();
        clipPositions = newOverAllListenUtil.getClipPositions();
        selectPosition = newOverAllListenUtil.getChildSelectGroupPosition();
        isRapidlyListen = Utils.getRapidlyListen(getContext());
        scores = newOverAllListenUtil.getScores();
    }

    // Words are grouped five per group; replays the current word when the timer fires.
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Guards against a stale position past the end, for example 12 words with group 2 and
            // child 2 gives index 12, which is skipped.
            if (groupPosition * 5 + childPosition >= wordUtils.size()) {
                return;
            }
            syntheticAudio.startSpeaking(wordUtils.get(groupPosition * 5 + childPosition).getWordName(), syntheticAudioListener);
        }
    };

    /**
     * A cancelled Timer cannot schedule again, so it is nulled and onCompleted creates a fresh one
     * when needed.
     */
    private void cancelTimer() {
        if (timer != null) {
            if (wordPlayTask != null) {
                wordPlayTask.cancel();
            }
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }


    /**
     * Runs on the timer's thread and only posts message 0, so the speech call happens on the
     * handler's thread.
     */
    class WordPlayTask extends TimerTask {

        @Override
        public void run() {
            handler.sendEmptyMessage(0);
        }
    }

    private void registerMyReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.yctlw.ycwy.NewActivity.ErrorWordAllActivity.SWITCH_GROUP");
        intentFilter.addAction("com.yctlw.ycwy.NewActivity.ErrorWordAllActivity.WORD_PLAY");
        intentFilter.addAction("com.yctlw.ycwy.NewActivity.ErrorWordAllActivity.SHOW_PROMPTS");
        intentFilter.addAction("com.yctlw.ycwy.NewActivity.ErrorWordAllActivity.FLIP");
        intentFilter.addAction("com.yctlw.ycwy.views.WordSetDialog.WORD_SET");
        intentFilter.addAction("com.yctlw.ycwy.NewActivity.ErrorWordAllActivity.STOP_[LAY");
        intentFilter.addAction("com.yctlw.ycwy.NewActivity.ErrorWordAllActivity.FINISH_FRAGMENT");
        // Registered on the host activity, so unregisterMyReceiver must use the same activity.
        getActivity().registerReceiver(myReceiver, intentFilter);
        myReceiverTag = true;
    }

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras default to group 0.
            if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.ErrorWordAllActivity.SWITCH_GROUP")) {
                groupPosition = intent.getIntExtra("groupPosition", 0);
                adapter.initSelectGroupPosition(groupPosition);
            } else if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.ErrorWordAllActivity.WORD_PLAY")) {
                // A broadcast with playStop true is ignored entirely.
                boolean tag = intent.getBooleanExtra("playStop", false);
                if (!tag) {
                    int i = intent.getIntExtra("id", 0);
                    // Only the page whose id matches speaks, once with no repeat; every other page
                    // drops its pending replay.
                    if (i == id) {
                        playNum = 0;
                        groupPosition = adapter.getGroupPosition();
                        childPosition = adapter.getChildPosition();
                        syntheticAudio.startSpeaking(wordUtils.get(groupPosition * 5 + childPosition).getWordName(), syntheticAudioListener);
                    } else {
                        cancelTimer();
                    }
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.ErrorWordAllActivity.SHOW_PROMPTS")) {
                boolean tag = intent.getBooleanExtra("isSure", false);
                adapter.initShowPrompt(tag);
                if (tag) {
                    sendCheckAllAnswerBroadcast();
                }
                // Uses the positions stored by the last play or scroll: child 4 ends a group of
                // five, and with 12 words group 2 child 1 gives index 11, the last word.
                if ((childPosition + 1) % 5 == 0 || groupPosition * 5 + childPosition == wordUtils.size() - 1) {
                    Toast toast = Toast.makeText(getContext(), "当前组已学习完成,请选择下一步骤或下一组", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    Utils.showMyToast(toast, 500);
                }

            } else if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.ErrorWordAllActivity.FLIP")) {
                // With no groups there is no word to speak.
                if (groupCount == 0) {
                    return;
                }
                int i = intent.getIntExtra("position", 0);
                if (i == id) {
                    // playNum 1 makes the flipped-to word play twice.
                    playNum = 1;
                    groupPosition = adapter.getGroupPosition();
                    childPosition = adapter.getChildPosition();
                    syntheticAudio.startSpeaking(wordUtils.get(groupPosition * 5 + childPosition).getWordName(), syntheticAudioListener);
                } else {
                    cancelTimer();
                    playNum = 0;
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.views.WordSetDialog.WORD_SET")) {
                // The mode is rebuilt only when the stored setting differs from the cached
                // isRapidlyListen.
                boolean tag = Utils.getRapidlyListen(getContext());
                if (tag) {
                    if (!isRapidlyListen) {
                        initModel();
                    }
                } else {
                    if (isRapidlyListen) {
                        initModel();
                    }
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.ErrorWordAllActivity.STOP_[LAY")) {
                // Removing message 0 also stops a replay whose timer task has already fired but
                // has not yet reached the handler.
                cancelTimer();
                handler.removeMessages(0);
            } else if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.ErrorWordAllActivity.FINISH_FRAGMENT")) {
                // Both values default to 0 when the extra is missing.
                groupCount = intent.getIntExtra("groupCount", 0);
                visibilityPosition = intent.getIntExtra("visibilityPosition", 0);
                adapter.initGroupCount(groupCount, visibilityPosition);
            }
        }
    };

    /**
     * Rebuilds per-word state in place and hands the same lists back to the adapter.
     */
    private void initModel() {
        isRapidlyListen = Utils.getRapidlyListen(getContext());
        isSure.clear();
        clipPositions.clear();
        for (int i = 0; i < wordUtils.size(); i++) {
            isSure.add(false);
            if (isRapidlyListen) {
                // In rapid mode the clip position is the first chip index where checkVowel returns
                // true; if that happens first at index 1, clipPositions gets 1 for this word.
                for (int j = 0; j < wordChips.get(i).size(); j++) {
                    if (Utils.checkVowel(wordChips.get(i).get(j), j)) {
                        clipPositions.add(j);
                        break;
                    }
                }
                // When no chip matched, the list still has i entries, so 0 is added to keep
                // exactly one entry per word.
                if (clipPositions.size() == i) {
                    clipPositions.add(0);
                }
            } else {
                clipPositions.add(0);
            }
            // Blanks every entry but keeps each word's chip count, so the adapter's chip slots
            // stay aligned.
            for (int j = 0; j < copyWordChips.get(i).size(); j++) {
                copyWordChips.get(i).set(j, "");
            }
        }
        adapter.initModel(isSure, isRapidlyListen, clipPositions, copyWordChips);
    }

    private void unregisterMyReceiver() {
        getActivity().unregisterReceiver(myReceiver);
    }

    @Override
    public void onDestroy() {
        Log.d("AAA", "AAAonDestroy");
        if (myReceiverTag) {
            unregisterMyReceiver();
        }
        cancelTimer();
        handler.removeMessages(0);
        // A recreated page never creates the synthesizer, so it may still be null here.
        if (syntheticAudio != null) {
            syntheticAudio.stopSpeaking();
        }
        super.onDestroy();
    }

    /**
     * Carries this page's id so the receiver of the RECORD action can tell which page's word was
     * selected.
     */
    private void sendWordSelectBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("id", id);
        intent.setAction("com.yctlw.ycwy.NewActivity.ErrorWordAllActivity.RECORD");
        getContext().sendBroadcast(intent);
    }

    private void sendCheckAllAnswerBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.yctlw.ycwy.NewActivity.ErrorWordAllActivity.CHECK_ALL_ANSWER");
        getContext().sendBroadcast(intent);
    }

    @Override
    public void onScrolled() {
        cancelTimer();
        playNum = 1;
        groupPosition = adapter.getGroupPosition();
        childPosition = adapter.getChildPosition();
        sendWordSelectBroadcast();
        syntheticAudio.startSpeaking(wordUtils.get(groupPosition * 5 + childPosition).getWordName(), syntheticAudioListener);
    }
}
