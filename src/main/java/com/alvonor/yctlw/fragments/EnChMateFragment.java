/*
 * Shows one English–Chinese matching quiz page as a RecyclerView list, built from the options,
 * answers, answer-visibility flags, selections and scores held by an EnChMateUtil. getInstance
 * sets the inputs, and onCreateView then registers a broadcast receiver, creates the speech
 * synthesizer and builds the adapter over those lists. Broadcasts from the hosting screen switch
 * the question group, speak the current word on play or page flip, or redraw the list. When the
 * adapter reports a click, the fragment broadcasts a RECORD event and speaks the word at the
 * adapter's current group and child position, counting five words per group.
 */
package com.alvonor.yctlw.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.EnChMateRecycleAdapter;
import com.alvonor.yctlw.dao.NewWordDao;
import com.alvonor.yctlw.interances.InterfaceUtils;
import com.alvonor.yctlw.utils.EnChMateUtil;
import com.alvonor.yctlw.utils.SyntheticAudio;
import com.alvonor.yctlw.utils.SyntheticAudioListener;
import com.alvonor.yctlw.utils.WordUtil;

import java.util.List;
import java.util.Map;

public class EnChMateFragment extends Fragment implements InterfaceUtils.OnClickedWordPlay {
    /**
     * 英汉匹配的 Fragment
     */

    private List<WordUtil> wordUtils; //单词的集合，用户填充适配器

    private NewWordDao newWordDao; //用于操作数据库

    /**
     * id is compared with the "id" and "position" broadcast extras, so only the matching page
     * reacts, and it picks the speaking rule: 4 or 3. type is only handed to the adapter.
     */
    private int id, type;  //type 题型标识符

    private EnChMateUtil enChMateUtil; // 传递过来的数据

    private List<List<String>> options; //选项的集合

    /**
     * Indexed as groupPosition * 5 + childPosition. When id is 4, a word is spoken only if its
     * entry here is not -1.
     */
    private List<Integer> myAnswers; //用户的选择

    private List<Boolean> isAnserShow; //答案是否显示

    private SyntheticAudio syntheticAudio;

    private Map<Integer, Integer> selectPosition;  // 存放用户选择的答案

    private EnChMateRecycleAdapter adapter;

    private List<Double> scores;

    /**
     * groupPosition and childPosition are read again from the adapter just before each use, so
     * their stored values only last until the next read. visibilityPosition is only passed to the
     * adapter.
     */
    private int groupPosition, childPosition, visibilityPosition;

    /**
     * When this is 0, the WORD_PLAY and FLIP branches speak nothing, so the word and answer lists
     * are never indexed.
     */
    private int groupCount; // 题目的组数

    /* 合成的监听器 */
    private SyntheticAudioListener syntheticAudioListener = new SyntheticAudioListener() {
        @Override
        public void onStart() {

        }

        @Override
        public void onCompleted(MediaPlayer mediaPlayer) {

        }

        @Override
        public void onError(String msg) {

        }
    };

    /* 广播接收者  处理切换题组、发音、翻页和刷新的相关逻辑 */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.NewOverAllActivity.SWITCH_GROUP")) {
                // A missing extra falls back to group 0.
                int position = intent.getIntExtra("groupPosition", 0);
                adapter.initSelectGroupPosition(position);
            } else if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.NewOverAllActivity.WORD_PLAY")) {
                // A true playStop flag makes this broadcast do nothing here.
                boolean stop = intent.getBooleanExtra("playStop", false);
                if (!stop) {
                    int extraId = intent.getIntExtra("id", 0);
                    // extraId must equal this page's id. Several pages can receive the same
                    // broadcast, and only the one that matches speaks.
                    if (extraId == id && groupCount != 0) {
                        if (extraId == 4) {
                            groupPosition = adapter.getGroupPosition();
                            childPosition = adapter.getChildPosition();
                            // Example: group 2, child 3 gives index 2 * 5 + 3 = 13 in both
                            // myAnswers and wordUtils.
                            if (myAnswers.get(groupPosition * 5 + childPosition) != -1) {
                                syntheticAudio.startSpeaking(wordUtils.get(groupPosition * 5 + childPosition).getWordName(),
                                        syntheticAudioListener);
                            }
                        } else if (extraId == 3) {
                            groupPosition = adapter.getGroupPosition();
                            childPosition = adapter.getChildPosition();
                            syntheticAudio.startSpeaking(wordUtils.get(groupPosition * 5 + childPosition).getWordName(),
                                    syntheticAudioListener);
                        }
                    }
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.NewOverAllActivity.FLIP")) {
                if (groupCount != 0) {
                    // FLIP carries the page in the "position" extra rather than "id", and
                    // otherwise follows the same rules as WORD_PLAY.
                    int position = intent.getIntExtra("position", 0);
                    if (position == id) {
                        if (position == 4) {
                            groupPosition = adapter.getGroupPosition();
                            childPosition = adapter.getChildPosition();
                            if (myAnswers.get(groupPosition * 5 + childPosition) != -1) {
                                syntheticAudio.startSpeaking(wordUtils.get(groupPosition * 5 + childPosition).getWordName(),
                                        syntheticAudioListener);
                            }
                        } else if (position == 3) {
                            groupPosition = adapter.getGroupPosition();
                            childPosition = adapter.getChildPosition();
                            syntheticAudio.startSpeaking(wordUtils.get(groupPosition * 5 + childPosition).getWordName(),
                                    syntheticAudioListener);
                        }
                    }
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.NewOverAllActivity.MART")) {
                // Rebinds every row from the lists the adapter was given.
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * @param type              类型标志符
     * @param wordUtils         生词的集合
     * @param id                位置标志符
     * @param newWordDao        操作数据库
     * @param groupCount        题目的组数
     * @param enChMateUtil      传递过来的的数据，包括选项，选择的答案，复习数据集合
     */
    public static EnChMateFragment getInstance(int id, NewWordDao newWordDao, List<WordUtil> wordUtils, int groupCount,
                                               int type, EnChMateUtil enChMateUtil, int visibilityPosition) {
        // Fields are set directly instead of through an arguments Bundle. A fragment the system
        // rebuilds with the no-argument constructor has enChMateUtil null, so onCreateView skips
        // all setup.
        EnChMateFragment enChMateFragment = new EnChMateFragment();
        enChMateFragment.wordUtils = wordUtils;
        enChMateFragment.groupCount = groupCount;
        enChMateFragment.id = id;
        enChMateFragment.newWordDao = newWordDao;
        enChMateFragment.type = type;
        enChMateFragment.enChMateUtil = enChMateUtil;
        enChMateFragment.visibilityPosition = visibilityPosition;
        return enChMateFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.en_ch_mate_fragment, container, false);
        // Without data the layout is returned empty: no receiver, synthesizer or adapter is
        // created.
        if (enChMateUtil != null) {
            // The receiver is registered only under this check, and onDestroy unregisters it under
            // the same check, so each unregister follows a register.
            registerMyReceiver();
            syntheticAudio = SyntheticAudio.createSynthesizer(getContext());
            // Must run before the adapter is built, because the adapter takes the lists that
            // initData fills.
            initData();
            RecyclerView list = (RecyclerView) view.findViewById(R.id.en_ch_mate_recycle);
            list.setLayoutManager(new LinearLayoutManager(getContext()));
            adapter = new EnChMateRecycleAdapter(id, newWordDao, getContext(), wordUtils,
                    options, groupCount, myAnswers, isAnserShow, type, selectPosition, scores,
                    visibilityPosition);
            list.setAdapter(adapter);
            // The adapter's play clicks come back to onClickedPlay.
            adapter.setOnClickedWordPlay(this);
        }
        return view;
    }

    /* 数据初始化 */
    private void initData() {
        // All five values are read from enChMateUtil, so the adapter and this fragment work from
        // what it returns.
        options = enChMateUtil.getOptions();
        myAnswers = enChMateUtil.getMyAnswers();
        isAnserShow = enChMateUtil.getIsAnswerShow();
        selectPosition = enChMateUtil.getChildSelectGroupPosition();
        scores = enChMateUtil.getScores();
    }

    /* 注册广播接收者 */
    private void registerMyReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.yctlw.ycwy.NewActivity.NewOverAllActivity.SWITCH_GROUP");
        intentFilter.addAction("com.yctlw.ycwy.NewActivity.NewOverAllActivity.WORD_PLAY");
        intentFilter.addAction("com.yctlw.ycwy.NewActivity.NewOverAllActivity.FLIP");
        intentFilter.addAction("com.yctlw.ycwy.NewActivity.NewOverAllActivity.MART");
        // Registered on the host activity, so getActivity() must not be null at this point.
        getActivity().registerReceiver(myReceiver, intentFilter);
    }

    /* 注销广播接收者 */
    private void unregisterMyReceiver() {
        getActivity().unregisterReceiver(myReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (enChMateUtil != null) {
            unregisterMyReceiver();
        }
    }

    /* 发送单词选择的广播 */
    private void sendWordSelectBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("id", id);
        // The listener can tell which page sent the event from the "id" extra.
        intent.setAction("com.yctlw.ycwy.NewActivity.NewOverAllActivity.RECORD");
        getContext().sendBroadcast(intent);
    }

    @Override
    public void onClickedPlay() {
        // These reads take effect only for ids 4 and 3. Any other id does nothing on a click.
        groupPosition = adapter.getGroupPosition();
        childPosition = adapter.getChildPosition();
        if (id == 4) {
            // For id 4 the RECORD broadcast is sent whether or not the word is then spoken.
            sendWordSelectBroadcast();
            groupPosition = adapter.getGroupPosition();
            childPosition = adapter.getChildPosition();
            // The word is spoken only when an answer other than -1 is stored for it.
            if (this.myAnswers.get(groupPosition * 5 + childPosition) != -1) {
                syntheticAudio.startSpeaking(this.wordUtils.get(groupPosition * 5 + childPosition).getWordName(),
                        syntheticAudioListener);
            }
        } else if (id == 3) {
            // For id 3 the word is always spoken after the broadcast, whatever the stored answer.
            sendWordSelectBroadcast();
            groupPosition = adapter.getGroupPosition();
            childPosition = adapter.getChildPosition();
            syntheticAudio.startSpeaking(wordUtils.get(groupPosition * 5 + childPosition).getWordName(),
                    syntheticAudioListener);
        }
    }
}
