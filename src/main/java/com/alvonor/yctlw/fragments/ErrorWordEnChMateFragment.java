/*
 * Runs the English–Chinese matching page of the error-word book: a list whose answer state comes
 * from a shared EnChMateUtil, plus spoken playback of the current word. getInstance must set the
 * fields before onCreateView, which registers a broadcast receiver, creates the synthesizer, loads
 * the lists and builds the adapter. Broadcasts from the host switch groups, play or stop speech,
 * and update the group count. A tap on a play item speaks the word, then broadcasts which page was
 * used and asks the host to check whether every answer is done. Words are stored flat, five per
 * group, so group g, child c sits at g * 5 + c.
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

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 错题本
 * 中英匹配 Fragment
 */

public class ErrorWordEnChMateFragment extends Fragment implements InterfaceUtils.OnClickedWordPlay {
    //词本id
    private int id;
    private NewWordDao newWordDao;
    private EnChMateRecycleAdapter adapter;
    private List<WordUtil> wordUtils;
    private List<WordUtil> randomWordUtils;
    private List<List<String>> options;
    private List<Integer> myAnswers;
    private List<Boolean> isAnserShow;
    //选项内容的下标
    private Set<Integer> optionIndexs = new HashSet<>();
    private int groupCount;
    private Map<Integer, Integer> selectPosition;
    //播放的位置
    private int groupPosition;
    private int childPosition;
    private int type;

    private boolean mReceiverTag;

    private List<Double> scores;

    //语音合成相关
    private SyntheticAudio syntheticAudio;
    private int visibilityPosition;

    private EnChMateUtil enChMateUtil;

    /**
     * Fields are assigned directly rather than through a Bundle, so they exist only on an instance
     * made here. The lists passed in stay referenced by this fragment and are later handed to the
     * adapter.
     */
    public static ErrorWordEnChMateFragment getInstance(int id, NewWordDao newWordDao, List<WordUtil> wordUtils, int groupCount,
                                                        int type, EnChMateUtil enChMateUtil, int visibilityPosition) {
        ErrorWordEnChMateFragment fragment = new ErrorWordEnChMateFragment();
        fragment.wordUtils = wordUtils;
        fragment.groupCount = groupCount;
        fragment.id = id;
        fragment.newWordDao = newWordDao;
        fragment.type = type;
        fragment.enChMateUtil = enChMateUtil;
        fragment.visibilityPosition = visibilityPosition;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.en_ch_mate_fragment, container, false);
        // A page the system recreates has none of getInstance's fields, so it builds no content.
        if (enChMateUtil == null)
            return view;

        //注册广播接收者
        registerMyReceiver();

        //初始化语音合成组件
        syntheticAudio = SyntheticAudio.createSynthesizer(getContext());

        //初始化数据
        initData();

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.en_ch_mate_recycle);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // initData must run before this line, or the adapter would receive null option, answer,
        // display and score lists.
        recyclerView.setAdapter(adapter = new EnChMateRecycleAdapter(id, newWordDao, getContext(), wordUtils, options, groupCount,
                myAnswers, isAnserShow, type, selectPosition, scores, visibilityPosition));
        adapter.setOnClickedWordPlay(this);
        adapter.notifyDataSetChanged();

        return view;
    }

    /**
     * Pulls every per-question list from enChMateUtil, so this page and the adapter read the same
     * answer state the caller holds.
     */
    private void initData() {
        options = enChMateUtil.getOptions();
        myAnswers = enChMateUtil.getMyAnswers();
        isAnserShow = enChMateUtil.getIsAnswerShow();
        selectPosition = enChMateUtil.getChildSelectGroupPosition();
        scores = enChMateUtil.getScores();
    }

    /**
     * Each action is matched by its exact string in onReceive, so any name changed here must also
     * change there and in the sender.
     */
    private void registerMyReceiver() {
        IntentFilter filter = new IntentFilter();

        filter.addAction("com.yctlw.ycwy.NewActivity.ErrorWordAllActivity.SWITCH_GROUP");
        filter.addAction("com.yctlw.ycwy.NewActivity.ErrorWordAllActivity.WORD_PLAY");
        filter.addAction("com.yctlw.ycwy.NewActivity.ErrorWordAllActivity.FLIP");
        filter.addAction("com.yctlw.ycwy.NewActivity.ErrorWordAllActivity.STOP_[LAY");
        filter.addAction("com.yctlw.ycwy.NewActivity.ErrorWordAllActivity.FINISH_FRAGMENT");

        getActivity().registerReceiver(myReceiver, filter);
        // Records that registration happened, because onDestroy must skip unregistering when
        // onCreateView returned early; Android throws IllegalArgumentException for a receiver that
        // was never registered.
        mReceiverTag = true;
    }

    private void unregisterMyReceiver() {
        getActivity().unregisterReceiver(myReceiver);
    }

    @Override
    public void onDestroy() {
        //取消注册
        if (mReceiverTag) {
            unregisterMyReceiver();
        }
        super.onDestroy();
    }

    /*
    自定义的广播接收者
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.ErrorWordAllActivity.SWITCH_GROUP")) {
                int groupPosition = intent.getIntExtra("groupPosition", 0);
                // A missing extra defaults to group 0.
                adapter.initSelectGroupPosition(groupPosition);
            } else if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.ErrorWordAllActivity.WORD_PLAY")) {
                // A true playStop skips speaking entirely; a missing extra counts as false.
                boolean playStop = intent.getBooleanExtra("playStop", false);
                if (!playStop) {
                    int intentId = intent.getIntExtra("id", 0);
                    // Every fragment on the host hears the broadcast, so only the one whose id
                    // matches reacts; a missing extra gives 0, which matches no page that speaks.
                    if (intentId == id) {
                        if (intentId == 4) {
                            groupPosition = adapter.getGroupPosition();
                            childPosition = adapter.getChildPosition();
                            // On page 4 a word is spoken only when its answer slot is not -1; for
                            // example group 2, child 3 checks myAnswers[13] and speaks
                            // wordUtils[13]. Page 3 speaks regardless, and any other id speaks
                            // nothing.
                            if (myAnswers.get(groupPosition * 5 + childPosition) != -1) {
                                //发音
                                syntheticAudio.startSpeaking(wordUtils.get(groupPosition * 5 + childPosition).getWordName(),
                                        syntheticAudioListener);
                            }
                        } else if (intentId == 3) {
                            groupPosition = adapter.getGroupPosition();
                            childPosition = adapter.getChildPosition();

                            //发音
                            syntheticAudio.startSpeaking(wordUtils.get(groupPosition * 5 + childPosition).getWordName(),
                                    syntheticAudioListener);
                        }
                    }
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.ErrorWordAllActivity.FLIP")) {
                //保证在加载完成数据后才会执行下一句
                if (groupCount != 0) {
                    // FLIP carries the page number in "position" rather than "id", but otherwise
                    // follows the WORD_PLAY rules.
                    int intentId = intent.getIntExtra("position", 0);
                    if (intentId == id) {
                        if (intentId == 4) {
                            groupPosition = adapter.getGroupPosition();
                            childPosition = adapter.getChildPosition();
                            if (myAnswers.get(groupPosition * 5 + childPosition) != -1) {
                                //发音
                                syntheticAudio.startSpeaking(wordUtils.get(groupPosition * 5 + childPosition).getWordName(),
                                        syntheticAudioListener);
                            }
                        } else if (intentId == 3) {
                            groupPosition = adapter.getGroupPosition();
                            childPosition = adapter.getChildPosition();

                            //发音
                            syntheticAudio.startSpeaking(wordUtils.get(groupPosition * 5 + childPosition).getWordName(),
                                    syntheticAudioListener);
                        }
                    }
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.ErrorWordAllActivity.STOP_[LAY")) {
                //停止播放
                if (syntheticAudio != null) {
                    // syntheticAudio is null on a page that returned early from onCreateView, so
                    // it is checked before stopping.
                    syntheticAudio.stopSpeaking();
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.ErrorWordAllActivity.FINISH_FRAGMENT")) {
                // Both values default to 0 when absent, and the adapter is told about them so it
                // can redraw with the new count.
                groupCount = intent.getIntExtra("groupCount", 0);
                visibilityPosition = intent.getIntExtra("visibilityPosition", 0);
                adapter.initGroupCount(groupCount, visibilityPosition);
            }
        }
    };

    /*
    播放Item点击事件
     */
    @Override
    public void onClickedPlay() {
        // Positions are read from the adapter, which tracks the item just tapped, so they reflect
        // that click and not an earlier broadcast.
        groupPosition = adapter.getGroupPosition();
        childPosition = adapter.getChildPosition();

        // Same per-page rule as the receiver: page 4 needs a non -1 answer at g * 5 + c, page 3
        // always speaks.
        if (id == 4) {
            groupPosition = adapter.getGroupPosition();
            childPosition = adapter.getChildPosition();
            if (myAnswers.get(groupPosition * 5 + childPosition) != -1) {
                //发音
                syntheticAudio.startSpeaking(wordUtils.get(groupPosition * 5 + childPosition).getWordName(), syntheticAudioListener);
            }
        } else if (id == 3) {
            groupPosition = adapter.getGroupPosition();
            childPosition = adapter.getChildPosition();

            //发音
            syntheticAudio.startSpeaking(wordUtils.get(groupPosition * 5 + childPosition).getWordName(), syntheticAudioListener);
        }
        //通知哪一题被选择
        sendWordSelectBroadcast();
        //检查是否所有答案都已完成
        sendCheckAllAnswerBroadcast();
    }


    //语音合成的监听
    private SyntheticAudioListener syntheticAudioListener = new SyntheticAudioListener() {
        // All callbacks are empty; the listener exists only because startSpeaking takes one.
        @Override
        public void onStart() {
        }

        @Override
        public void onCompleted(MediaPlayer mediaPlayer) {
        }

        @Override
        public void onError(String error) {
        }
    };

    /*
    发送题目被选择的广播
    */
    private void sendWordSelectBroadcast() {
        Intent intent = new Intent();
        //告诉接收方哪一题被选择
        intent.putExtra("id", id);

        // The host filters on this action and uses the "id" extra to know which page sent it.
        intent.setAction("com.yctlw.ycwy.NewActivity.ErrorWordAllActivity.RECORD");
        getContext().sendBroadcast(intent);
    }

    //检查是否所有的都完成了
    private void sendCheckAllAnswerBroadcast() {
        Intent intent = new Intent();
        //检查所有选项状态的改变
        intent.setAction("com.yctlw.ycwy.NewActivity.ErrorWordAllActivity.CHECK_ALL_ANSWER");
        // Sent after the RECORD broadcast, so the host learns of the selection before it checks
        // completion.
        getContext().sendBroadcast(intent);
    }
}
