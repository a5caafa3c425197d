/*
 * Shows one page of words as a grouped list, five words per group, and runs a read-aloud prompt
 * loop over the selected word. Broadcasts from the host activity switch the group, toggle playing
 * for the page whose id matches, or reload evaluation settings. Taps on a word come back through
 * the adapter listener. Playing state is announced with PLAY_BG broadcasts, and each step shows a
 * prompt toast. A WordPlayTask on a Timer thread posts to the handler, which repeats the prompt
 * until speakNum runs down and then advances within the group or stops at its end.
 */
package com.alvonor.yctlw.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.WordUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NewOverAllTestFragment extends Fragment implements NewOverAllReadFragmentAdapter.OnReadFragmentChildListener {
    public static final String PLAY_BG = "com.yctlw.ycwy.fragments.NewOverAllTestFragment.PLAY_BG";
    private ListView listView;
    private NewOverAllReadUtil newOverAllTestUtil;
    private NewOverAllReadFragmentAdapter newOverAllReadFragmentAdapter;
    /**
     * Page identity; the incoming "pagePosition" and "id" extras are compared with it so only the
     * matching page starts playing.
     */
    private int id;
    private int groupCount;
    /**
     * Group-finished message, built on first use and cancelled when the group is switched on this
     * page.
     */
    private Toast toast;
    /**
     * One reusable toast for prompts; setText replaces its text instead of queueing new toasts.
     */
    private Toast mToast;
    private List<WordUtil> wordUtils;
    private boolean isPlay;
    private Timer timer;
    /**
     * Starting value of speakNum, restored after each advance so every word gets the same number
     * of prompts.
     */
    private int oldSpeakNum;
    private WordPlayTask wordPlayTask;
    private int groupPosition;
    private int childPosition;
    private int speakNum = 3;
    private int speakInterval = 3;
    private boolean evaluateIsOpen = true;
    private int evaluateJump = 60;

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //组选择刷新list
            if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.NewOverAllActivity.SWITCH_GROUP")) {
                // The adapter is updated on every page, not only the active one.
                groupPosition = intent.getIntExtra("groupPosition", 0);
                newOverAllReadFragmentAdapter.initGroupSelect(groupPosition);
                // Only the matching page starts playing; any other page clears isPlay and stops
                // its timer.
                if (intent.getIntExtra("pagePosition", 0) == id) {
                    if (toast != null) {
                        toast.cancel();
                    }
                    initTimer(true);
                    // Read back from the adapter, which decides the selected child after the group
                    // switch.
                    groupPosition = newOverAllReadFragmentAdapter.getSelectGroupPosition();
                    childPosition = newOverAllReadFragmentAdapter.getChildSelect();
                    isPlay = true;
                    if (evaluateIsOpen)
                        sendPlayBgBroadcast(isPlay);
                    startEvaluating();
                } else {
                    isPlay = false;
                    initTimer(true);
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.views.WordSetDialog.WORD_SET"))
                initWordSetData();
            else if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.NewOverAllActivity.WORD_PLAY")) {
                // A stop request applies to every page regardless of id.
                if (intent.getBooleanExtra("playStop", false)) {
                    isPlay = false;
                    initTimer(true);
                    if (evaluateIsOpen)
                        sendPlayBgBroadcast(isPlay);
                } else if (intent.getIntExtra("id", 0) == id) {
                    // Repeated requests for this page toggle between stopping and starting from
                    // the adapter's current selection.
                    if (isPlay) {
                        isPlay = false;
                        initTimer(true);
                        if (evaluateIsOpen)
                            sendPlayBgBroadcast(isPlay);
                    } else {
                        groupPosition = newOverAllReadFragmentAdapter.getSelectGroupPosition();
                        childPosition = newOverAllReadFragmentAdapter.getChildSelect();
                        isPlay = true;
                        if (evaluateIsOpen)
                            sendPlayBgBroadcast(isPlay);
                        startEvaluating();
                    }
                }
            }
        }
    };


    /**
     * Fields are set directly, so a fragment recreated with the no-argument constructor has a null
     * util and onCreateView leaves the list empty.
     */
    public static NewOverAllTestFragment getInstance(int id, List<WordUtil> list, int previous
            , NewOverAllReadUtil newOverAllTestUtil) {
        NewOverAllTestFragment newOverAllTestFragment = new NewOverAllTestFragment();
        newOverAllTestFragment.wordUtils = list;
        newOverAllTestFragment.groupCount = previous;
        newOverAllTestFragment.id = id;
        newOverAllTestFragment.newOverAllTestUtil = newOverAllTestUtil;
        return newOverAllTestFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.over_all_base_list_view, null);
        // Receiver registration happens only here, so onDestroy unregisters under the same null
        // check to keep the two paired.
        if (newOverAllTestUtil != null) {
            initView(view);
            registerMyReceiver();
            initWordSetData();
            // Must exist before any broadcast or tap reaches showTip, which calls setText on it.
            mToast = Toast.makeText(getContext(), "", Toast.LENGTH_SHORT);
            newOverAllReadFragmentAdapter = new NewOverAllReadFragmentAdapter(getContext()
                    , wordUtils, groupCount, newOverAllTestUtil.getChildSelectGroupPosition());
            listView.setAdapter(newOverAllReadFragmentAdapter);
            newOverAllReadFragmentAdapter.setOnReadFragmentChildListener(this);
        }
        return view;
    }

    private void initView(View view) {
        listView = view.findViewById(R.id.new_over_all_list);
    }

    private void registerMyReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.yctlw.ycwy.NewActivity.NewOverAllActivity.SWITCH_GROUP");
        intentFilter.addAction("com.yctlw.ycwy.views.WordSetDialog.WORD_SET");
        intentFilter.addAction("com.yctlw.ycwy.NewActivity.NewOverAllActivity.WORD_PLAY");
        getActivity().registerReceiver(myReceiver, intentFilter);
    }

    private void unregisterMyReceiver() {
        getActivity().unregisterReceiver(myReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (newOverAllTestUtil != null)
            unregisterMyReceiver();
    }

    /**
     * Tells the activity which page's word was picked, via the RECORD action and this page's id.
     */
    private void sendWordSelectBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("id", id);
        intent.setAction("com.yctlw.ycwy.NewActivity.NewOverAllActivity.RECORD");
        getContext().sendBroadcast(intent);
    }

    /**
     * Called by the adapter when a word is tapped; the tap also starts playing if stopped and
     * automatic evaluation is on.
     */
    @Override
    public void onChildListener(int group, int child) {
        groupPosition = group;
        childPosition = child;
        if (!isPlay && evaluateIsOpen) {
            isPlay = true;
            sendPlayBgBroadcast(isPlay);
        }
        sendWordSelectBroadcast();
        startEvaluating();
    }

    private void sendPlayBgBroadcast(boolean isPlay) {
        Intent intent = new Intent();
        intent.putExtra("isPlay", isPlay);
        intent.setAction(PLAY_BG);
        getContext().sendBroadcast(intent);
    }

    private void initWordSetData() {
        evaluateIsOpen = Utils.getAutomaticEvaluation(getContext());
        // Stored settings are zero-based, so one is added; a stored count of 2 gives speakNum 3.
        speakNum = Utils.getEvaluationNum(getContext()) + 1;
        oldSpeakNum = speakNum;
        speakInterval = Utils.getEvaluationInterval(getContext()) + 1;
        // A stored skip of 1 gives 50 + 10 = 60.
        evaluateJump = 50 + Utils.getEvaluationSkip(getContext()) * 10;
        // Stops any running timer when automatic evaluation is off; when on, the timer is left as
        // it is.
        initTimer(!evaluateIsOpen);
    }

    /**
     * Runs on the thread that created the fragment, so messages from the Timer thread do their UI
     * work there; what 0 advances, what 1 repeats the prompt.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    //下一个
                    if (childPosition != 4 && groupPosition * 5 + childPosition < wordUtils.size() - 1) {
                        childPosition++;
                        newOverAllReadFragmentAdapter.initChildSelect(childPosition);
                        startEvaluating();
                        break;
                    } else {
                        isPlay = false;
                        sendPlayBgBroadcast(isPlay);
                        // Child 4 is the fifth word, so (4 + 1) % 5 == 0 marks the group end; the
                        // second test covers a last group shorter than five.
                        if ((childPosition + 1) % 5 == 0 || groupPosition * 5 + childPosition == wordUtils.size() - 1) {
                            if (toast == null) {
                                toast = Toast.makeText(getContext(), "当前组已学习完成,请选择下一步骤或下一组", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                            }
                            toast.show();
                            return;
                        }
                    }
                    break;
                // Repeats the prompt for the same word and counts down the remaining repetitions.
                case 1:
                    startEvaluating();
                    speakNum -= 1;
                    break;
            }
        }
    };


    /**
     * Does nothing when isTrue is false or no timer exists; otherwise cancels the task and timer
     * and drops the reference.
     */
    private void initTimer(boolean isTrue) {
        if (isTrue && timer != null) {//停止主/预播放单词的线程
            if (wordPlayTask != null)
                wordPlayTask.cancel();
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    private void startEvaluating() {
        showTip("请读所选择的单词");
    }

    private void showTip(String str) {
        mToast.setText(str);
        mToast.show();
    }


    /**
     * Runs on the Timer thread and only posts messages, leaving list and toast changes to the
     * handler.
     */
    class WordPlayTask extends TimerTask {
        @Override
        public void run() {
            // With a count of 3, two runs post repeats while the handler counts down, and the
            // third posts an advance and resets the count.
            if (speakNum == 1) {
                handler.sendEmptyMessage(0);
                speakNum = oldSpeakNum;
            } else
                handler.sendEmptyMessage(1);
        }
    }


}
