/*
 * Runs a drag-to-match board in which each nonempty word of a unit becomes two tiles that share
 * one childId: one shows word (showType 0) and one shows word_lower (showType 1). initData
 * restores the board from SharedPreferences or builds and shuffles a new one. initAdapter then
 * wires a grid RecyclerView whose ItemTouchHelper callback records drag positions through onMove
 * and asks for a swap through onShow. changePosition swaps the two tiles, hides them with a sound
 * and an explosion when they form a pair, and posts a next-question message once no tile is shown.
 * The board is written back as JSON in onSaveInstanceState and onDestroyView, under a key built
 * from student, unit, mode and position.
 */
package com.alvonor.yctlw.fragments;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.JapanXiaoXiaoLeAdapter;
import com.alvonor.yctlw.entity.JapanXiaoXiaoLeEntity;
import tyrantgit.explosionfield.ExplosionField;
import com.alvonor.yctlw.gson.ChildEnglishGson;
import com.alvonor.yctlw.model.evenbus.ChildEn.FragmentToActivityMessage;
import com.alvonor.yctlw.utils.GsonUtils;
import com.alvonor.yctlw.utils.JapanXiaoXiaoLeTouchHelperCallback;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.SyntheticAudio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 小小乐
 */
public class JapanXiaoXiaoLeFragment extends Fragment {

    /**
     * Assigned by the generated binding inside ButterKnife.bind and set back to null by unbind.
     */
    RecyclerView recyclerView;
    TextView showNameTv;
    TextView showTipTv;
    Button lastQuestionBt;

    Unbinder unbinder;

    private String cId;//单元id
    private String uId;//学生id
    private String SP;//sp名称
    private List<ChildEnglishGson.ListBean> childEnList;//单元结构
    /**
     * Holds the board's tile list; saveData serializes this object.
     */
    private JapanXiaoXiaoLeEntity japanXiaoXiaoLeEntity;
    private int addType;//做题类型(3闯关)
    private int parentPosition;//题目实际下标
    private MediaPlayer trueMediaPlayer;//正确音频播放器
    private MediaPlayer falseMediaPlayer;//错误音频播放器
    private ItemTouchHelper itemTouchHelper;
    /**
     * Last positions reported by the touch callback. They are reset to 0 after each swap attempt,
     * so onShow, which needs them to differ, does nothing until the next move.
     */
    private int fromPosition;
    private int toPosition;
    private JapanXiaoXiaoLeAdapter adapter;
    private List<JapanXiaoXiaoLeEntity.Child> children;
    private ExplosionField explosionField;
    private SyntheticAudio syntheticAudio;
    private List<Integer> moveId = new ArrayList<>();
    private boolean playTrue = false;
    private String unitName;

    /**
     * Values go straight into fields rather than an arguments Bundle, so a fragment the system
     * recreates has them at their defaults.
     */
    public static JapanXiaoXiaoLeFragment getInstance(String cId, List<ChildEnglishGson.ListBean> childEnList, String uId, int parentPosition, String SP, int addType,String unitName) {
        JapanXiaoXiaoLeFragment japanXiaoXiaoLeFragment = new JapanXiaoXiaoLeFragment();
        japanXiaoXiaoLeFragment.cId = cId;
        japanXiaoXiaoLeFragment.childEnList = childEnList;
        japanXiaoXiaoLeFragment.uId = uId;
        japanXiaoXiaoLeFragment.SP = SP;
        japanXiaoXiaoLeFragment.addType = addType;
        japanXiaoXiaoLeFragment.parentPosition = parentPosition;
        japanXiaoXiaoLeFragment.unitName = unitName;
        return japanXiaoXiaoLeFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_japan_xiao_xiao_le, container, false);
        // Binding must come before initData, which writes to showNameTv and recyclerView.
        unbinder = ButterKnife.bind(this, inflate);
        // Both players are released in onDestroyView; falseMediaPlayer plays on each failed swap.
        trueMediaPlayer = MediaPlayer.create(getContext(), R.raw.correct);
        falseMediaPlayer = MediaPlayer.create(getContext(), R.raw.warning);
        syntheticAudio = SyntheticAudio.createSynthesizer(getActivity());

        // At parentPosition 13 the word labels and tip are hidden and the previous-question button
        // is shown instead.
        if (parentPosition == 13){
            showNameTv.setVisibility(View.GONE);
            showTipTv.setVisibility(View.GONE);
            lastQuestionBt.setVisibility(View.VISIBLE);
        }

        initData();

        //创建爆炸场景
        explosionField = ExplosionField.attach2Window(getActivity());
        return inflate;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        if (trueMediaPlayer != null) {
            trueMediaPlayer.release();
            trueMediaPlayer = null;
        }
        if (falseMediaPlayer != null) {
            falseMediaPlayer.release();
            falseMediaPlayer = null;
        }
        // saveData runs after unbind because it uses only the entity and SharedPreferences, not
        // the views.
        saveData();
    }

    private void initData() {
        // With null as the default, a missing cache gives a null string and a new board is built
        // below.
        String string = SharedPreferencesUtil.getString(getContext(), SP, getKey(), null);
        //旧缓存清除
        if (!TextUtils.isEmpty(string)) {
            // This is a plain substring test on the raw JSON, so any cached text containing
            // movePosition is discarded.
            if (string.contains("movePosition")) {
                string = null;
            }
        }
        japanXiaoXiaoLeEntity = GsonUtils.stringToBean(string, JapanXiaoXiaoLeEntity.class);
        StringBuilder heng = new StringBuilder("平假名：");
        StringBuilder num = new StringBuilder("片假名：");
        //判断是否包含拗音
        int showNum = 30;
        // showNum is the least number of tiles the build loop must reach: 30, or 24 for the "拗音"
        // unit, which also gets a 4-column grid in initAdapter.
        if ("拗音".equals(unitName)){
            showNum = 24;
        }
        if (japanXiaoXiaoLeEntity == null) {
            japanXiaoXiaoLeEntity = new JapanXiaoXiaoLeEntity();
            List<JapanXiaoXiaoLeEntity.Child> tempString = new ArrayList<>();
            if (childEnList != null && childEnList.size() > 0) {
                boolean s = true;
                // Whole passes over the list repeat until at least showNum tiles exist. Each
                // nonempty word adds two tiles, so with 8 words the first pass gives 16, the
                // second gives 32, and the loop stops at 32.
                while (tempString.size() < showNum) {
                    for (int i = 0; i < childEnList.size(); i++) {
                        //第一遍后不需要再重复加到界面
                        if (!TextUtils.isEmpty(childEnList.get(i).getWord())) {
                            JapanXiaoXiaoLeEntity.Child heChild = new JapanXiaoXiaoLeEntity.Child();
                            // The list index is the childId, so both tiles of a word, and every
                            // copy made on later passes, can match each other.
                            heChild.setChildId(i);
                            heChild.setJapan(childEnList.get(i).getWord());
                            heChild.setShow(true);
                            heChild.setShowType(0);
                            // Both tiles of a word carry the same mp3, so the sound after a match
                            // is the same whichever tile ends up at fromPosition.
                            heChild.setMp3Url(childEnList.get(i).getMp3());

                            JapanXiaoXiaoLeEntity.Child nuChild = new JapanXiaoXiaoLeEntity.Child();
                            nuChild.setChildId(i);
                            nuChild.setJapan(childEnList.get(i).getWord_lower());
                            nuChild.setShow(true);
                            nuChild.setShowType(1);
                            nuChild.setMp3Url(childEnList.get(i).getMp3());

                            tempString.add(heChild);
                            tempString.add(nuChild);
                            // The labels record only the first pass, so each word is listed once.
                            if (s) {
                                heng.append(childEnList.get(i).getWord()).append(" ");
                                num.append(childEnList.get(i).getWord_lower()).append(" ");
                            }
                        }
                    }
                    s = false;
                }
            }
            //最多保留30个数据
            if (tempString.size() > 30) {
                // Tiles are added in pairs, so the count is always even and cutting at 30 drops
                // whole pairs. In the example, 32 becomes 30 by losing both tiles of the eighth
                // word's second copy. The cap stays 30 even when showNum is 24.
                tempString = tempString.subList(0, 30);
            }
            // Shuffling after the cut means the kept tiles are the first 30 in build order; only
            // their places are random.
            Collections.shuffle(tempString);
            japanXiaoXiaoLeEntity.setChildList(tempString);
        } else {
            // A restored board keeps its saved tiles; only the label text is rebuilt from
            // childEnList.
            for (int i = 0; i < childEnList.size(); i++) {
                if (!TextUtils.isEmpty(childEnList.get(i).getWord())) {
                    heng.append(childEnList.get(i).getWord()).append(" ");
                    num.append(childEnList.get(i).getWord_lower()).append(" ");
                }
            }
        }
        //改变颜色
        SpannableString spannableString = new SpannableString(heng + "\n" + num);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.red));
        // The span starts at 4, the length of the "平假名：" prefix, and ends at heng.length(). Only
        // the first line's words turn red; the newline and the second line keep the default
        // colour.
        spannableString.setSpan(colorSpan, 4, heng.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        showNameTv.setText(spannableString);
        // This same children list is handed to the adapter and the touch callback, so the swaps
        // and hidden flags set in changePosition are what the grid draws.
        children = japanXiaoXiaoLeEntity.getChildList();
        //初始化适配器
        initAdapter();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The board is written whenever state is saved, not only when the view is destroyed.
        saveData();
    }

    private void saveData() {
        if (japanXiaoXiaoLeEntity != null) {
            SharedPreferencesUtil.setString(getContext(), SP, getKey(), GsonUtils.objectToString(japanXiaoXiaoLeEntity));
        }
    }

    /**
     * 初始化显示数据
     *
     * @param fromPosition 移动填充
     * @param toPosition   移动填充
     */
    private void initShowData(int fromPosition, int toPosition) {

        if (children == null)
            return;

        //初始化所有不可见
        for (JapanXiaoXiaoLeEntity.Child child : children) {
            child.setShow(false);
        }

        for (int i = 0; i < children.size(); i++) {
            int left = i % 5 == 0 ? -1 : i - 1;
            int right = (i + 1) % 5 == 0 ? -1 : i + 1;
            int[] ints = {left, i - 5, right, i + 5};
            for (int j : ints) {
                if (j >= 0 && j < children.size()) {
                    //匹配
                    if (children.get(j).getChildId() == children.get(i).getChildId() &&
                            children.get(j).getShowType() != children.get(i).getShowType()) {
                        children.get(j).setShow(true);
                        children.get(i).setShow(true);
                    }
                }
            }
        }

        //控制返回给强调音效
        if (fromPosition != -1) {
            for (int i : new int[]{fromPosition, toPosition}) {
                int left = i % 5 == 0 ? -1 : i - 1;
                int right = (i + 1) % 5 == 0 ? -1 : i + 1;
                int[] ints = {left, i - 5, right, i + 5};
                for (int j : ints) {
                    if (j >= 0 && j < children.size()) {
                        //匹配
                        if (children.get(j).getChildId() == children.get(i).getChildId() &&
                                children.get(j).getShowType() != children.get(i).getShowType()) {
                            playTrue = true;
                            return;
                        }
                    }
                }
            }
        }

    }

    //初始化适配器
    private void initAdapter() {
        // A touch on a tile starts the drag at once through itemTouchHelper, which is created
        // further down in this method before any touch can arrive.
        adapter = new JapanXiaoXiaoLeAdapter(R.layout.japan_xiao_xiao_le_adapter, children, new JapanXiaoXiaoLeAdapter.TouchListener() {
            @Override
            public void onTouch(RecyclerView.ViewHolder viewHolder) {
                itemTouchHelper.startDrag(viewHolder);
            }

            @Override
            public void onUp() {

            }
        });

        // Five columns, or four for the "拗音" unit.
        int spanCount = 5;
        if("拗音".equals(unitName)){
            spanCount = 4;
        }

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), spanCount);
        JapanXiaoXiaoLeTouchHelperCallback callback = new JapanXiaoXiaoLeTouchHelperCallback(adapter, children, new JapanXiaoXiaoLeTouchHelperCallback.OnShowListener() {
            @Override
            public void onShow() {
                // fromPosition and toPosition here are the fragment's fields set by onMove. Equal
                // values, including the 0 and 0 left after each attempt, mean no swap.
                if (fromPosition != toPosition && children != null) {
                    changePosition(fromPosition, toPosition);
                }
            }

            @Override
            public void onMove(int fromPosition, int toPosition) {
                // The parameters shadow the fields, hence the qualified assignment.
                JapanXiaoXiaoLeFragment.this.fromPosition = fromPosition;
                JapanXiaoXiaoLeFragment.this.toPosition = toPosition;
            }
        });

        itemTouchHelper = new ItemTouchHelper(callback);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        // The helper is attached after the layout manager and adapter are set.
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Example: uId "u1", cId "c2", addType 3 and parentPosition 5 give "u1_c2_3_5", so each
     * question page in each mode keeps its own saved board.
     */
    private String getKey() {
        return uId + "_" + cId + "_" + addType + "_" + parentPosition;
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            //上一题
            case R.id.last_question_bt:
                // The message carries 0 for previous or 1 for next, together with parentPosition,
                // on the default EventBus.
                EventBus.getDefault().post(FragmentToActivityMessage.getInstance(0, parentPosition));
                break;
            //下一题
            case R.id.next_question_bt:
                //完成下一题时需判断是否还有未完成
                boolean isShow = false;
                // Any tile still shown means the board is unfinished. In mode 3 that blocks moving
                // on; in other modes the message is posted anyway.
                for (JapanXiaoXiaoLeEntity.Child child : children) {
                    if (child.isShow()) {
                        isShow = true;
                    }
                }

                //闯关模式不允许漏题
                if (isShow && addType == 3){
                    L.t(getContext(),"闯关模式下，消除完才能进入下一关");
                    return;
                }

                EventBus.getDefault().post(FragmentToActivityMessage.getInstance(1, parentPosition));
                break;
        }
    }

    /**
     * 移动位置
     */
    private void changePosition(int fromPosition, int toPosition) {
        if (children == null) {
            return;
        }
        // The swap happens before the check, so a failed drop leaves the two tiles exchanged on
        // the board instead of moving them back.
        Collections.swap(children, fromPosition, toPosition);

        //判断是否相同
        if (children.get(fromPosition).getChildId() == children.get(toPosition).getChildId() &&
                children.get(fromPosition).getShowType() != children.get(toPosition).getShowType() &&
                children.get(fromPosition).isShow() &&
                children.get(toPosition).isShow()) {
            // Reached only when both tiles share a childId, differ in showType and are both still
            // shown, so an already hidden tile can never be matched again.
            children.get(fromPosition).setShow(false);
            children.get(toPosition).setShow(false);

            String mp3Url = children.get(fromPosition).getMp3Url();
            if (!TextUtils.isEmpty(mp3Url)) {
                syntheticAudio.startUrlSpeaking(mp3Url, null);
            }

            // The finish check runs before the explosion starts, so the next-question message can
            // be posted while the last pair is still animating.
            checkMoveAllover();
        } else {
            // seekTo(0) restarts the warning sound from the beginning on every failed drop.
            falseMediaPlayer.seekTo(0);
            falseMediaPlayer.start();
            // Redraws the grid in its swapped order.
            adapter.notifyDataSetChanged();
            this.toPosition = 0;
            this.fromPosition = 0;
            return;
        }

        //爆炸效果
        View fromView = adapter.getViewByPosition(recyclerView, fromPosition, R.id.xiao_xiao_le_name_tv);
        View toView = adapter.getViewByPosition(recyclerView, toPosition, R.id.xiao_xiao_le_name_tv);

        // The views are looked up by their positions after the swap; each explosion ends by
        // refreshing the adapter so the grid is redrawn after the animation.
        explosionField.explode(fromView, () -> adapter.notifyDataSetChanged());
        explosionField.explode(toView, () -> adapter.notifyDataSetChanged());

        this.toPosition = 0;
        this.fromPosition = 0;
    }


    //检测全部队列是否全部消失
    private void checkMoveAllover() {
        // An empty list has nothing shown, so the next-question message is posted; a null list
        // posts nothing.
        if (children != null) {
            for (JapanXiaoXiaoLeEntity.Child child : children) {
                if (child.isShow()) {
                    return;
                }
            }
            EventBus.getDefault().post(FragmentToActivityMessage.getInstance(1, parentPosition));
        }
    }

}
