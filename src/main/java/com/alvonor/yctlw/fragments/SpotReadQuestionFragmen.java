/*
 * Shows one multiple-choice question on a page: it renders the title, a lettered option list and a
 * "n/count" counter, and grades a tapped option against the question's answer letter. Grading
 * state lives in the shared QuestionUtils object, and the inner adapter colours the options from
 * it. A first wrong tap opens a retry dialog. Any other tap commits the answer, saves a score row
 * through ScoreDaoHelper and broadcasts the result. A broadcast receiver registered while the view
 * exists lets the activity reset this page.
 */
package com.alvonor.yctlw.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.dao.ScoreDaoHelper;
import com.alvonor.yctlw.dao.ScoreEntity;
import com.alvonor.yctlw.utils.OkhttpUtil;
import com.alvonor.yctlw.utils.QuestionUtils;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.views.MessageDialog;
import com.alvonor.yctlw.views.MyListView;

import java.util.List;

/**
 * 描述: 点读提试题页面Fragment
 */

public class SpotReadQuestionFragmen extends BaseFragment implements View.OnClickListener {

    private TextView numberTv;
    private TextView title;
    private ImageButton redo;
    private MyListView listView;
    /**
     * Action of the broadcast sent after each committed answer, carrying the "isSubmit" and
     * "isRight" extras.
     */
    public static final String NEXT_QUESTION = "com.alvonor.yctlw.fragments.SpotReadQuestionFragmen.NEXT_QUESTION";
    private SpotReadQuestionFragmenAdapter adapter;
    private QuestionUtils questionUtils;
    private int position;
    private int count;
    /**
     * Wrong taps still allowed before a wrong answer is committed. It starts at 2 and is reset to
     * 2 by the redo button and by the redo broadcast.
     */
    private int errorNum = 2;
    /**
     * 判定题目Id
     */
    private String qId;
    /**
     * 判定题目pId
     */
    private String pId;
    /**
     * 判定题目mId
     */
    private String mId;
    /**
     * 判定题目lId
     */
    private String lId;
    /**
     * sType
     */
    private int sType;
    private String tId;
    private String cId;
    private String uId;
    private int addType;

    /**
     * Fills the fields directly instead of using fragment arguments. onCreateView therefore
     * depends on this factory having been used.
     */
    public static SpotReadQuestionFragmen getInstance(QuestionUtils instance, int pos, int count, String mId, String pId, String qId, String lId, int sType, String uId, int addType) {
        SpotReadQuestionFragmen fragmen = new SpotReadQuestionFragmen();
        fragmen.questionUtils = instance;
        fragmen.count = count;
        fragmen.position = pos;
        fragmen.mId = mId;
        fragmen.qId = qId;
        fragmen.pId = pId;
        fragmen.sType = sType;
        fragmen.lId = lId;
        fragmen.tId = Utils.getThreeDigits(pos);
        fragmen.uId = uId;
        fragmen.addType = addType;
        // Concatenation of the ids, the formatted position and sType. It serves as the score row
        // key for load and insertOrReplace.
        fragmen.cId = mId + pId + qId + lId + Utils.getThreeDigits(pos) + sType;
        return fragmen;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.spot_read_question_fragment, container, false);
        // A page the system recreates has none of getInstance's fields, so it builds no content.
        if (questionUtils == null)
            return view;
        initView(view);
        registerMyReceiver();// 注册一个广播，用于接收activity发送的广播。
        title.setText(Utils.getSpanned(questionUtils.getTitle()));
        // The adapter must exist before the checkAnswer call below, because that call colours the
        // options through it when the question is already submitted.
        adapter = new SpotReadQuestionFragmenAdapter();
        listView.setAdapter(adapter);
        // The int addition happens before the string concatenation, so position 0 with count 10
        // shows "1/10".
        numberTv.setText(position + 1 + "/" + count);
        /**
         * 试题回显
         */
        checkAnswer(questionUtils.getMyAnswer());
        return view;
    }

    MessageDialog errMessageDialog;

    /**
     * initView
     *
     * @param view 需要传进view
     */
    private void initView(View view) {
        listView = (MyListView) view.findViewById(R.id.spot_read_question_fragment_list);
        numberTv = (TextView) view.findViewById(R.id.spot_read_question_fragment_number);
        redo = (ImageButton) view.findViewById(R.id.spot_read_question_fragment_redo);
        title = (TextView) view.findViewById(R.id.spot_read_question_fragment_title);
        redo.setOnClickListener(this);
        // Taps are ignored once the question is submitted, so a committed answer can only change
        // after redo.
        listView.setOnItemClickListener((AdapterView<?> parent, View view1, int option, long id) -> {
            if (!questionUtils.isSubmit()) {
                // 检测答案是否正确
                boolean flag = checkAnswer(option);
                // Trace: errorNum 2 and a wrong tap make it 1, show "还剩1次机会" and return. After the
                // retry, a second wrong tap finds errorNum 1, skips this block and is committed as
                // wrong with score 0.
                if (!flag && errorNum != 1) {
                    errorNum--;
                    if (errMessageDialog == null) {
                        errMessageDialog = new MessageDialog(getActivity(), "提示", "确定", Gravity.CENTER);
                        errMessageDialog.setCanDismiss(false);
                        errMessageDialog.setCancelVisibility(View.GONE);
                        errMessageDialog.setTouchOutside(false);
                        errMessageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                            @Override
                            public void onSureClick() {
                                // 重做
                                errMessageDialog.dismiss();
                                // This path calls redo() without resetting errorNum, so the retry
                                // that follows still has only one chance left.
                                redo();
                            }

                            @Override
                            public void onCancelClick(int val) {
                            }
                        });
                    }
                    errMessageDialog.show();
                    errMessageDialog.initData("答题错误,还剩" + errorNum + "次机会");
                    // Returning here leaves isSubmit false, so no score is saved, no broadcast
                    // goes out and the options stay uncoloured.
                    return;
                }
                /**
                 * 设置单题提交状态
                 */
                questionUtils.setSubmit(true);
                questionUtils.setMyAnswer(option);
                /**
                 * 答案文本
                 */
                String optionId = questionUtils.getAnswer().get(0).toLowerCase().trim();
                /**
                 * 正确答案的位置
                 */
                int selectPosition = initAnswerPosition(optionId);
                /**
                 * 解析答案,为正确答案和所选答案上色
                 */
                adapter.initAnswerTextColor(selectPosition, option);
                /**
                 * 将判定的得分存入到数据库中
                 */
                {
                    // A score row is loaded and saved on every submission, with 1 for a correct
                    // answer and 0 for a wrong one.
                    ScoreEntity entity = ScoreDaoHelper.getInstance(getContext()).load(cId, uId, addType);
                    if (entity == null) {// 如果找不到这条数据，就通过构造函数获取新对象。
                        // A missing row is created with score 0 before its score is set below.
                        entity = ScoreDaoHelper.getInstance(getContext()).getScoreEntity(cId, mId, pId, qId, lId, tId, sType, position, 0d, addType, uId);
                    }
                    // Only a correct answer is also sent through OkhttpUtil. Its payload is the
                    // same id string as cId without sType, followed by "-1.0".
                    if (flag) {
                        // 设置得分
                        entity.setScore(1d);
                        // 设置题目得分
                        questionUtils.setScore1(1.0);
                        OkhttpUtil.submitOneQuestion(mId + pId + qId + lId + Utils.getThreeDigits(position) + "-" + 1.0, addType);
                    } else {
                        entity.setScore(0d);
                        questionUtils.setScore1(0.0);
                    }
                    // Replacing the row keyed by cId means resubmitting after a redo overwrites
                    // the earlier score rather than adding a new one.
                    ScoreDaoHelper.getInstance(getContext()).insertOrReplace(entity);
                }

                // 设置判定
                questionUtils.setRight1(flag);
                // 发送广播
                sendNextQuestionBroadcast(true, flag);

            }
        });
    }

    /**
     * 检测答案是否正确
     *
     * @param option 所选答案的位置
     * @return 是否正确 true为正确 false为错误
     */
    private boolean checkAnswer(int option) {
        /**
         * 得到正确答案
         */
        List<String> answer = questionUtils.getAnswer();
        /**
         * 正确答案位置
         */
        String optionId = answer.get(0).toLowerCase().trim();
        // Only the first entry of the answer list is used. Letters outside a–d give -1.
        int selectPosition = initAnswerPosition(optionId);
        /**
         * 答案解析
         */
        boolean flag = false;
        // With a selectPosition of -1, no option index can match, so such a question always grades
        // as wrong.
        if (selectPosition == option)
            flag = true;
        // Colouring only happens for a submitted question. This lets the same method restore a
        // saved answer in onCreateView and grade live taps without colouring them early.
        if (questionUtils.isSubmit()) {
            adapter.initAnswerTextColor(selectPosition, option);
        }
        return flag;
    }

    /**
     * 解析答案，返回答案位置
     *
     * @param optionId 答案选项字母
     */
    private int initAnswerPosition(String optionId) {
        // Example: an answer of " B" becomes "b" in the caller and maps to 1, the second option.
        int selectPosition = -1;
        switch (optionId) {
            case "a":
                selectPosition = 0;
                break;
            case "b":
                selectPosition = 1;
                break;
            case "c":
                selectPosition = 2;
                break;
            case "d":
                selectPosition = 3;
                break;
        }
        return selectPosition;
    }

    @Override
    public void onClick(View v) {
        if (v == redo) {
            // The redo button restores both chances, unlike the retry dialog.
            errorNum = 2;
            redo();
        }
    }

    /**
     * 重做,使其答案复原
     */
    final void redo() {
        /**
         * 设置单题提交状态
         */
        questionUtils.setSubmit(false);
        // A myAnswer of -1 matches no option index, so restoring this page later colours nothing.
        questionUtils.setMyAnswer(-1);
        questionUtils.setRight1(false);
        questionUtils.setScore1(0.0);
        /**
         * 答案颜色复原
         */
        adapter.initAnswerTextColor(-1, -1);
    }

    /**
     * 发送广播
     *
     * @param flag  是否提交
     * @param right 是否正确
     */
    private void sendNextQuestionBroadcast(boolean flag, boolean right) {
        // The broadcast is sent through the context with no package or permission set, so the only
        // filter is the NEXT_QUESTION action.
        Intent intent = new Intent();
        intent.setAction(NEXT_QUESTION);
        intent.putExtra("isSubmit", flag);
        intent.putExtra("isRight", right);
        getContext().sendBroadcast(intent);
    }

    /**
     * 适配器
     */
    private class SpotReadQuestionFragmenAdapter extends BaseAdapter {

        /**
         * Index of the correct option and index of the chosen option. When both are -1, every
         * option is drawn in A2.
         */
        private int colorIndex = -1;
        private int myAnswerIndex = -1;

        @Override
        public int getCount() {
            // The row count follows the option list size. The letter prefix in getView must have
            // an entry for each row.
            return questionUtils.getOption().size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.spot_read_question_fragment_adapter_item, parent, false);
                holder = new ViewHolder();
                holder.optin = (TextView) convertView.findViewById(R.id.spot_read_question_fragment_list_option);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Each row is labelled with the letter at its index, so row 0 takes the first letter
            // of the array.
            holder.optin.setText(Utils.get26Letter()[position] + "、" + questionUtils.getOption().get(position));
            /**
             * 试题回显
             */
            if (colorIndex == myAnswerIndex) {
                // When the chosen option equals the correct one, only that row gets
                // title_bar_bg_color. When both indices are -1, no row matches.
                if (colorIndex == position) {
                    holder.optin.setTextColor(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color));
                } else {
                    holder.optin.setTextColor(ContextCompat.getColor(getContext(), R.color.A2));
                }
            } else {
                /**
                 * 上色，所选答案为红色，正确答案为title_bar_bg_color，其余为A2
                 */
                if (myAnswerIndex == position) {
                    // The chosen row is checked first. Example: correct 1 and chosen 2 make row 2
                    // red, row 1 title_bar_bg_color and the rest A2.
                    holder.optin.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                } else if (colorIndex == position) {
                    holder.optin.setTextColor(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color));
                } else {
                    holder.optin.setTextColor(ContextCompat.getColor(getContext(), R.color.A2));
                }
            }
            return convertView;
        }

        class ViewHolder {
            TextView optin;
        }

        /**
         * 修改答案文本颜色
         *
         * @param colorIndex   正确答案的位置
         * @param myAnswerIndex 所选答案的位置
         */
        void initAnswerTextColor(int colorIndex, int myAnswerIndex) {
            // Both indices are stored and then notifyDataSetChanged redraws every visible row.
            // Calling it with -1 and -1 clears all highlighting.
            this.colorIndex = colorIndex;
            this.myAnswerIndex = myAnswerIndex;
            notifyDataSetChanged();// 修改答案颜色
        }
    }

    /**
     * 重做广播
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver only handles the REDO action string, which is listed in the filter
            // registered below.
            if (intent.getAction().equals("com.alvonor.yctlw.activitys.SilentQuestionActivity.REDO")) {
                // An intent without pagerPosition defaults to 0, so it resets only the first page.
                // Every other page ignores it.
                if (intent.getIntExtra("pagerPosition", 0) == position) {
                    errorNum = 2;
                    redo();
                }
            }
        }
    };

    /**
     * 注册广播
     */
    private void registerMyReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.alvonor.yctlw.activitys.SilentQuestionActivity.REDO");
        // The receiver is registered on the activity each time the page's view is built. It is
        // paired with the unregister call in onDestroyView.
        getActivity().registerReceiver(myReceiver, filter);
    }

    /**
     * 注销广播
     */
    private void unregisterMyReceiver() {
        // Unregistering a receiver that was never registered throws, which is why onDestroyView
        // checks questionUtils first.
        getActivity().unregisterReceiver(myReceiver);
    }

    @Override
    public void onDestroyView() {
        // Unregistering before super keeps the activity reference available. A recreated page
        // registered nothing.
        if (questionUtils != null)
            unregisterMyReceiver();// 注销广播
        super.onDestroyView();
    }
}
