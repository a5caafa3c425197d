/*
 * Shows one fill-in-the-blank question: the title is split at "_" markers into word tokens, with a
 * "[]" token standing for each blank, and laid out in a flow layout. myAnswers holds one string
 * per blank and myAnswerMap maps a token's position to that blank's index. Both are read by the
 * tag views, written by their text watchers, and cleared by reset. Submit and reset flip
 * questionUtils' submit flag and redraw: before submission blanks are edit boxes, after it filled
 * blanks are graded against '#'-separated alternatives. After submission, tapping a filled blank
 * that has recorded times plays its span of the audio.
 */
package com.alvonor.yctlw.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.FillQuestionAdapter;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.lrc.LrcPlayManager;
import com.alvonor.yctlw.utils.MusicUtil;
import com.alvonor.yctlw.utils.QuestionUtils;
import com.alvonor.yctlw.utils.Utils;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Function：填空fragment
 */
public class FillQuestionFragment extends Fragment implements View.OnClickListener, FillQuestionAdapter.FillQuestionItemClick {
    private TagFlowLayout tagFlowLayout;
    //存放没有处理的题目数据
    private QuestionUtils questionUtils;
    private TagAdapter adapter;
    private Button submit;
    private Button reset;
    //新题目列表
    private List<String> newTitleList;
    //记录横划线数量
    private int myAnswerPosition = 0;
    //用户输入的答案
    private List<String> myAnswers;
    //设置横划线应有答案
    private HashMap<Integer, Integer> myAnswerMap;

    /**
     * myAnswers gets one empty string per expected answer, so later get/set calls by blank index
     * stay in range; if questionUtils or its answer list is null, myAnswers stays null.
     */
    public static FillQuestionFragment getInstance(QuestionUtils questionUtils,
                                                   int position) {
        FillQuestionFragment fillQuestionFragment = new FillQuestionFragment();
        fillQuestionFragment.questionUtils = questionUtils;
        //预初始化我的答案列表，大小与正确答案数量一致
        if (fillQuestionFragment.myAnswers == null && questionUtils != null
                && questionUtils.getAnswer() != null) {
            fillQuestionFragment.myAnswers = new ArrayList<>();
            for (String s : questionUtils.getAnswer()) {
                fillQuestionFragment.myAnswers.add("");
            }
        }
        return fillQuestionFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fill_question_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //初始化控件
        initView(view);
        //获得解析后的数据
        if (questionUtils != null) {
            //先通过"_"把题目切割一下，然后生成List<>集合
            List<String> titleList = new ArrayList<>(Arrays.asList(questionUtils.getTitle().split("_")));
            //去除那些空的地方
            for (String title : titleList.toArray(new String[titleList.size()])) {
                if (title.equals("")) {
                    titleList.remove(title);
                }
            }
            //题目以填空开头时，在最前面保留一个空段
            if (questionUtils.getTitle().startsWith("_")) {
                titleList.add(0, "");
            }
            //在每段之后补上填空标记
            for (int i = 0; i < titleList.size() - 1; i++) {
                titleList.set(i, titleList.get(i) + " " + "[]");
            }
            //填空数量多于分段时，末尾也补上填空标记
            if (titleList.size() - 1 < questionUtils.getAnswer().size()) {
                String temp = titleList.get(titleList.size() - 1) + " " + "[]";
                titleList.set(titleList.size() - 1, temp);
            }
            //按空格分割成数据存到集合中
            newTitleList = new ArrayList<>();
            // Splitting on single spaces yields words, "[]" tokens and empty strings, for example
            // ["", "[]", "", "is", "red", "", "[]"].
            for (String title : titleList) {
                List<String> temp = Arrays.asList(title.split(" "));
                newTitleList.addAll(temp);
            }
            //删除空格
            for (String title : new ArrayList<>(newTitleList)) {
                if (title.equals("")) {
                    newTitleList.remove(title);
                }
            }

            //给每一个标记了[]的地方，存入对应答案的下标
            myAnswerMap = new HashMap<>();
            // Blanks are numbered in token order, so the example maps token 0 to blank 0 and token
            // 3 to blank 1.
            for (int i = 0; i < newTitleList.size(); i++) {
                if (newTitleList.get(i).equals("[]")) {
                    myAnswerMap.put(i, myAnswerPosition);
                    myAnswerPosition++;
                }
            }
            //重置计数
            myAnswerPosition = 0;

            //给布局管理者设置内容适配器
            tagFlowLayout.setAdapter(adapter = new TagAdapter<String>(newTitleList) {
                @Override
                public View getView(FlowLayout parent, int position, String tagText) {
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.fill_question_fragment_tag_layout_item, tagFlowLayout, false);
                    //获取子布局中的控件
                    //题目中的内容
                    final TextView data = (TextView) view.findViewById(R.id.fill_question_fragment_tag_tv);
                    //对号或者差号
                    final TextView dh = (TextView) view.findViewById(R.id.fill_question_fragment_tag_view);
                    //红色的答案
                    final TextView answer = (TextView) view.findViewById(R.id.fill_question_fragment_tag_answer);
                    //输入框
                    final EditText editText = (EditText) view.findViewById(R.id.fill_question_fragment_tag_ed);

                    // Only "[]" tokens become input or answer views; every other token is shown as
                    // plain text.
                    if (tagText.equals("[]")) {

                        //用户填写的答案
                        String real_answer = myAnswers.get(myAnswerMap.get(position)).replace(" ", "");
                        //正确答案集合
                        String[] answers = questionUtils.getAnswer().get(myAnswerMap.get(position)).split("#");

                        //给需要填空的地方设置背景
                        data.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bottom_frame_black));

                        //答案已经提交且已填写时，在原来的EditText的地方显示一个TextView
                        if (questionUtils.isSubmit() && !TextUtils.isEmpty(real_answer)) {
                            editText.setVisibility(View.GONE);
                            data.setVisibility(View.VISIBLE);
                            //判断用户填写的答案是否和正确答案一致
                            boolean isTrue = false;
                            for (int i = 0; i < answers.length; i++) {
                                if ((answers[i].replace(" ", "")).equals(real_answer)) {
                                    isTrue = true;
                                    break;
                                }
                            }

                            if (isTrue) {
                                dh.setVisibility(View.GONE);
                                answer.setVisibility(View.GONE);
                                data.setTextColor(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color));
                                //答案后补一个空格
                                data.setText(myAnswers.get(myAnswerMap.get(position)) + " ");
                            } else {
                                data.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                                dh.setVisibility(View.VISIBLE);
                                answer.setVisibility(View.VISIBLE);
                                //直接填充用户填写的答案到假的EditText那里
                                data.setText(myAnswers.get(myAnswerMap.get(position)));
                                // All accepted alternatives are shown, joined with "/" instead of
                                // "#".
                                answer.setText(questionUtils.getAnswer().get(myAnswerMap.get(position)).replace("#", "/") + " ");
                            }
                        } else {
                            //未提交或未填写时显示输入框
                            editText.setVisibility(View.VISIBLE);
                            data.setVisibility(View.GONE);
                            dh.setVisibility(View.GONE);
                            answer.setVisibility(View.GONE);
                            // The text is set before the watcher is attached below, so this
                            // initial fill is not written back into myAnswers.
                            editText.setText(myAnswers.get(myAnswerMap.get(position)) + " ");
                        }

                        //监听输入，记录用户答案
                        editText.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                            }

                            @Override
                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                            }

                            @Override
                            public void afterTextChanged(Editable editable) {
                                //设置对应横划线下，该有的答案，放入集合中
                                myAnswers.set(myAnswerMap.get(position), editable.toString());
                            }
                        });
                    } else {
                        data.setTextColor(ContextCompat.getColor(getContext(), R.color.A2));
                        //根据不同的样式动态化设置控件
                        data.setBackground(null);
                        //数据初始化
                        editText.setVisibility(View.GONE);
                        data.setVisibility(View.VISIBLE);
                        dh.setVisibility(View.GONE);
                        answer.setVisibility(View.GONE);
                        data.setText(tagText + " ");
                    }
                    return view;
                }

                // Returning false keeps every tag unselected.
                @Override
                public boolean setSelected(int position, String t) {
                    //所有item设置为不选中
                    return false;
                }
            });//流式布局的设置适配器

            //设置流式布局的点击监听
            tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                @Override
                public boolean onTagClick(View view, int position, FlowLayout parent) {
                    // Clicks on word tokens, and on blanks before submission, are consumed without
                    // action.
                    if (newTitleList.get(position).equals("[]") && questionUtils.isSubmit()) {
                        int realPosition = myAnswerMap.get(position);
                        //如果该输入框，没有东西或者没有音频时间记录，直接过滤点击事件
                        if (!TextUtils.isEmpty(myAnswers.get(realPosition))
                                && questionUtils.getTimes().get(realPosition).size() > 0) {
                            onFillQuestionItemClick(realPosition);
                        }
                    }

                    // Returning true marks every tag click as handled.
                    return true;
                }
            });
        }
    }

    /**
     * 初始化控件
     *
     * @param view fragment 的根布局
     */
    private void initView(View view) {
        submit = (Button) view.findViewById(R.id.fill_question_fragment_submit);
        reset = (Button) view.findViewById(R.id.fill_question_fragment_reset);
        tagFlowLayout = (TagFlowLayout) view.findViewById(R.id.fill_question_fragment_tag_flow_layout);

        submit.setOnClickListener(this);
        reset.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The toast appears at most once, because of the break, and submission still goes ahead
        // with blanks left empty.
        if (v == submit) {
            //有未填写的空时给出提示
            for (int j = 0; j < myAnswers.size(); j++) {
                if (myAnswers.get(j).equals("")) {
                    Toast.makeText(getContext(), "还有空没填写", Toast.LENGTH_SHORT).show();
                    break;
                }
            }
            //开启提交的标记
            questionUtils.setSubmit(true);
            //通知列表更新数据
            adapter.notifyDataChanged();
        } else if (v == reset) {
            //重置数据标记
            questionUtils.setSubmit(false);
            //清空用户答案
            for (int j = 0; j < myAnswers.size(); j++) {
                // Answer slots are emptied in place, so the list keeps one entry per blank.
                myAnswers.set(j, "");
            }
            //通知列表更新数据
            adapter.notifyDataChanged();
        }
    }

    @Override
    public void onFillQuestionItemClick(int internalPosition) {
        //获取该空对应的起止时间并播放
        int startTime = LrcParser.convertTime(questionUtils.getTimes().get(internalPosition).get(0));
        String tail = questionUtils.getTimes().get(internalPosition).get(questionUtils.getTimes().get(internalPosition).size() - 1);
        int endTime = Utils.getLrcEndTime(LrcPlayManager.getInstance().getLrcBean(), LrcParser.convertTime(tail));
        MusicUtil.setFillQuestionPlay(getContext(), startTime, endTime);
    }
}
