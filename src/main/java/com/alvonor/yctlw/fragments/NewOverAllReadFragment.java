/*
 * Reads a list of words aloud with a speech synthesizer, showing them in a list five to a group,
 * and can auto-advance through the selected group. A tap on a list item or a broadcast from
 * another screen picks a word by the index groupPosition * 5 + childPosition and starts speaking
 * it. The completion listener then schedules a WordPlayTask on a Timer, which posts to the handler
 * either to repeat the word or to move to the next one. isPlay, speakNum and the timer are shared
 * across these paths, and initTimer(true) is the common way to stop a cycle. Play-state changes go
 * out as the PLAY_BG broadcast.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.NewOverAllReadFragmentAdapter;
import com.alvonor.yctlw.utils.NewOverAllReadUtil;
import com.alvonor.yctlw.utils.SyntheticAudio;
import com.alvonor.yctlw.utils.SyntheticAudioListener;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.WordUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NewOverAllReadFragment extends Fragment implements NewOverAllReadFragmentAdapter.OnReadFragmentChildListener {
    private ListView listView;
    private List<WordUtil> wordUtils;
    private int groupCount;
    private int groupPosition;
    private int childPosition;
    private NewOverAllReadFragmentAdapter newOverAllReadFragmentAdapter;
    private NewOverAllReadUtil newOverAllReadUtil;
    /**
     * Page id compared against the "pagePosition" and "id" extras, so only the matching fragment
     * reacts to the shared broadcasts.
     */
    private int id;
    public static final String PLAY_BG = "com.yctlw.ycwy.fragments.NewOverAllReadFragment.PLAY_BG";
    // 点读播放
    private SyntheticAudio syntheticAudio;
    private WordPlayTask wordPlayTask;
    private boolean isPlay;
    private Timer timer;
    // 是否自动进行下一个点读
    private boolean speakIsOpen = true;
    /**
     * Repeat count restored into speakNum whenever a tap selects a new word or a cycle is stopped.
     */
    private int oldSpeakNum;
    /**
     * Counts down once per repeat, and the task moves on when it reaches 1. With a stored setting
     * of 2 this is 3, so a tapped word is spoken three times: once from startSpeaking, then two
     * repeats while speakNum is 3 and 2.
     */
    private int speakNum = 3;
    /**
     * Pause in seconds between the end of one utterance and the next step.
     */
    private int speakInterval = 3;
    private Toast toast;
    private Toast mToast;
    /**
     * Listens for group switches, setting changes and play/stop commands sent by other screens.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.NewOverAllActivity.SWITCH_GROUP")) {
                groupPosition = intent.getIntExtra("groupPosition", 0);
                // Every registered fragment updates its group highlight, but only the page whose
                // id matches starts speaking below.
                newOverAllReadFragmentAdapter.initGroupSelect(groupPosition);
                if (intent.getIntExtra("pagePosition", 0) == id) {
                    if (toast != null)
                        toast.cancel();
                    // Drops any pending repeat from the previous group before reading the newly
                    // selected word.
                    initTimer(true);
                    groupPosition = newOverAllReadFragmentAdapter.getSelectGroupPosition();
                    childPosition = newOverAllReadFragmentAdapter.getChildSelect();
                    // When auto-reading is off the word is still spoken once, but isPlay stays
                    // false, so onCompleted schedules nothing further.
                    isPlay = speakIsOpen;
                    if (speakIsOpen)
                        sendPlayBgBroadcast(isPlay);
                    syntheticAudio.startSpeaking(
                            wordUtils.get(groupPosition * 5 + childPosition).getWordName(),
                            syntheticAudioListener);
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.views.WordSetDialog.WORD_SET")) {
                initWordSetData();
            } else if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.NewOverAllActivity.WORD_PLAY")) {
                // A stop request applies to every fragment, whatever its id.
                if (intent.getBooleanExtra("playStop", false)) {
                    isPlay = false;
                    initTimer(true);
                    if (speakIsOpen)
                        sendPlayBgBroadcast(isPlay);
                } else {
                    if (intent.getIntExtra("id", 0) == id) {
                        // For the matching page the command toggles: stop if playing, otherwise
                        // read the adapter's current selection.
                        if (isPlay) {
                            isPlay = false;
                            initTimer(true);
                            if (speakIsOpen)
                                sendPlayBgBroadcast(isPlay);
                        } else {
                            groupPosition = newOverAllReadFragmentAdapter.getSelectGroupPosition();
                            childPosition = newOverAllReadFragmentAdapter.getChildSelect();
                            isPlay = speakIsOpen;
                            if (speakIsOpen)
                                sendPlayBgBroadcast(isPlay);
                            syntheticAudio.startSpeaking(
                                    wordUtils.get(groupPosition * 5 + childPosition).getWordName(),
                                    syntheticAudioListener);
                        }
                    }
                }
            }
        }
    };

    private SyntheticAudioListener syntheticAudioListener = new SyntheticAudioListener() {
        @Override
        public void onStart() {

        }

        @Override
        public void onCompleted(MediaPlayer mediaPlayer) {
            // The next step is scheduled only while auto-reading is enabled and playback has not
            // been stopped.
            if (speakIsOpen && isPlay) {
                // initTimer nulls the timer after cancelling it, and a cancelled Timer cannot be
                // scheduled again, so a fresh one is created here.
                if (timer == null)
                    timer = new Timer();
                // Cancelling the previous task keeps at most one step pending.
                if (wordPlayTask != null)
                    wordPlayTask.cancel();
                wordPlayTask = new WordPlayTask();
                timer.schedule(wordPlayTask, speakInterval * 1000);
            }
        }

        @Override
        public void onError(String s) {
            showTip(s);
        }
    };

    /**
     * Handles, on the main thread, messages posted from the Timer thread: 0 moves to the next word
     * and 1 repeats the current word.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Advances only inside the current group of five and before the last word.
                    // Example: with 13 words, group 2 child 2 is index 12, the last word, so
                    // playback stops instead.
                    if (childPosition != 4 && groupPosition * 5 + childPosition < wordUtils.size() - 1) {
                        childPosition += 1;
                        newOverAllReadFragmentAdapter.initChildSelect(childPosition);
                        syntheticAudio.startSpeaking(wordUtils.get(groupPosition * 5 + childPosition).getWordName(), syntheticAudioListener);
                    } else {
                        isPlay = false;
                        sendPlayBgBroadcast(isPlay);
                        // The toast appears when the group's fifth word or the list's last word
                        // has just finished.
                        if ((childPosition + 1) % 5 == 0 || groupPosition * 5 + childPosition == wordUtils.size() - 1) {
                            if (toast == null) {
                                toast = Toast.makeText(getContext(), "当前组已学习完成,请选择下一步骤或下一组", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                            }
                            toast.show();
                        }
                    }
                    break;
                case 1:
                    syntheticAudio.startSpeaking(wordUtils.get(groupPosition * 5 + childPosition).getWordName(), syntheticAudioListener);
                    // Decremented after the repeat is started, so the task sees the lowered count
                    // when this utterance completes.
                    speakNum--;
                    break;
            }
        }
    };

    /**
     * Fields are set directly on the new instance rather than through a Bundle of fragment
     * arguments.
     */
    public static NewOverAllReadFragment getInstance(int id, List<WordUtil> wordUtils, int groupCount, NewOverAllReadUtil newOverAllReadUtil) {
        NewOverAllReadFragment newOverAllReadFragment = new NewOverAllReadFragment();
        newOverAllReadFragment.wordUtils = wordUtils;
        newOverAllReadFragment.newOverAllReadUtil = newOverAllReadUtil;
        newOverAllReadFragment.id = id;
        newOverAllReadFragment.groupCount = groupCount;
        return newOverAllReadFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.over_all_base_list_view, null);
        initView(view);
        // Without a NewOverAllReadUtil the fragment shows an empty list: no receiver, synthesizer
        // or adapter is set up, and onDestroy skips unregistering to match.
        if (newOverAllReadUtil != null) {
            registerMyReceiver();
            initWordSetData();
            mToast = Toast.makeText(getContext(), "", Toast.LENGTH_SHORT);
            syntheticAudio = SyntheticAudio.createSynthesizer(getContext());
            newOverAllReadFragmentAdapter = new NewOverAllReadFragmentAdapter(getContext(), wordUtils, groupCount, newOverAllReadUtil.getChildSelectGroupPosition());
            listView.setAdapter(newOverAllReadFragmentAdapter);
            newOverAllReadFragmentAdapter.setOnReadFragmentChildListener(this);
        }
        return view;
    }

    private void initView(View view) {
        listView = (ListView) view.findViewById(R.id.new_over_all_list);
    }

    private void initWordSetData() {
        speakIsOpen = Utils.getAutomaticReading(getContext());
        // Stored settings are offset by one. A stored interval of 2 gives 3 seconds, which
        // onCompleted schedules as 3000 ms.
        speakInterval = Utils.getSpeakInterval(getContext()) + 1;
        speakNum = Utils.getSpeakNum(getContext()) + 1;
        oldSpeakNum = speakNum;
        // Turning auto-reading off cancels any pending step, while turning it on leaves a running
        // cycle alone.
        initTimer(!speakIsOpen);
    }

    private void registerMyReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.yctlw.ycwy.NewActivity.NewOverAllActivity.SWITCH_GROUP");
        intentFilter.addAction("com.yctlw.ycwy.views.WordSetDialog.WORD_SET");
        intentFilter.addAction("com.yctlw.ycwy.NewActivity.NewOverAllActivity.WORD_PLAY");
        getActivity().registerReceiver(myReceiver, intentFilter);
    }

    /**
     * Tells listeners whether auto-reading is now active.
     */
    private void sendPlayBgBroadcast(boolean isPlay) {
        Intent intent = new Intent();
        intent.putExtra("isPlay", isPlay);
        intent.setAction(PLAY_BG);
        getContext().sendBroadcast(intent);
    }

    /**
     * Announces that this page's selection changed.
     */
    private void sendWordSelectBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("id", id);
        intent.setAction("com.yctlw.ycwy.NewActivity.NewOverAllActivity.RECORD");
        getContext().sendBroadcast(intent);
    }

    private void unregisterMyReceiver() {
        getActivity().unregisterReceiver(myReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (newOverAllReadUtil != null) {
            unregisterMyReceiver();
        }
        // Clears the play state and stops the timer, so no queued step speaks after destruction.
        isPlay = false;
        initTimer(true);
    }

    @Override
    public void onChildListener(int groupPosition, int childPosition) {
        this.groupPosition = groupPosition;
        this.childPosition = childPosition;
        // A tap restarts the repeat count for the newly chosen word.
        speakNum = oldSpeakNum;
        // Only the switch from idle to playing is broadcast. Tapping while already playing just
        // changes the word.
        if (!isPlay && speakIsOpen) {
            isPlay = true;
            sendPlayBgBroadcast(isPlay);
        }
        sendWordSelectBroadcast();
        syntheticAudio.startSpeaking(wordUtils.get(groupPosition * 5 + childPosition).getWordName(), syntheticAudioListener);
    }

    //任务 --- 单词合成播放
    private class WordPlayTask extends TimerTask {
        @Override
        public void run() {
            // At 1 the current word has been spoken its full number of times, so the task moves on
            // and resets the count for the next word.
            if (speakNum == 1) {
                handler.sendEmptyMessage(0);
                speakNum = oldSpeakNum;
            } else {
                handler.sendEmptyMessage(1);
            }
        }
    }

    private void initTimer(boolean isCancel) {
        // Does nothing when isCancel is false or no timer exists. When it does cancel, it also
        // resets speakNum so the next word starts with full repeats.
        if (isCancel && timer != null) {
            if (wordPlayTask != null) {
                wordPlayTask.cancel();
            }
            timer.cancel();
            // purge removes the cancelled tasks from the timer's queue.
            timer.purge();
            timer = null;
            speakNum = oldSpeakNum;
        }
    }

    /**
     * Shows synthesis errors in the reusable mToast.
     */
    private void showTip(final String str) {
        mToast.setText(str);
        mToast.show();
    }
}
