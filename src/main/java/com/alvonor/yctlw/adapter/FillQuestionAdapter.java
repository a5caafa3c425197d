/*
 * Shows one fill-in row per correct answer, each with an editable box bound to the matching slot
 * of myAnswers. Before submission only the number and the input show, in a neutral color. After
 * initData(true) each row reveals the correct answer and a play button, and colours the input by
 * exact string match. Typing writes straight into the caller's myAnswers list through a per-row
 * TextWatcher, and the play button reports its row position to the listener set through
 * setFillQuestionItemClick.
 */
package com.alvonor.yctlw.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alvonor.yctlw.R;

import java.util.List;

/* 本类说明: 填空题的适配器
 */
public class FillQuestionAdapter extends BaseAdapter {
    /**
     * Changed in place by the row watchers, so the caller sees every edit; it needs at least as
     * many entries as answers, none null once submitted, because getView reads and compares them
     * by index.
     */
    private List<String> myAnswers;     //我的答案
    private List<String> answers;       //正确答案
    /**
     * Chooses between answering and review display; changed through initData.
     */
    private boolean isSubmit;
    private Context context;

    public FillQuestionAdapter(List<String> myAnswers, List<String> answers, boolean isSubmit, Context context) {
        this.myAnswers = myAnswers;
        this.answers = answers;
        this.isSubmit = isSubmit;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The row count follows the correct answers, not the user's list.
        return answers.size();
    }

    @Override
    public Object getItem(int i) {
        return myAnswers.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        MyHolderView holderView = null;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.fill_question_list_item, viewGroup, false);
            holderView = new MyHolderView();
            holderView.positionTv = view.findViewById(R.id.fill_question_fragment_list_item_position);
            holderView.myAnswer = view.findViewById(R.id.fill_question_fragment_list_item_ed);
            holderView.answer = view.findViewById(R.id.fill_question_fragment_list_item_answer);
            holderView.play = view.findViewById(R.id.fill_question_fragment_list_item_play);
            view.setTag(holderView);
        } else {
            holderView = (MyHolderView) view.getTag();
        }
        if (isSubmit) {  //点击提交后
            holderView.answer.setVisibility(View.VISIBLE);
            //判断答案和我的答案是不是正确的，来设置不同颜色
            if (myAnswers.get(position).equals(answers.get(position))) {
                holderView.myAnswer.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
            } else {   //不正确
                holderView.myAnswer.setTextColor(ContextCompat.getColor(context, R.color.red));
            }
            holderView.play.setVisibility(View.VISIBLE);
        } else {
            holderView.answer.setVisibility(View.GONE);  //隐藏答案
            holderView.play.setVisibility(View.GONE);  //播放按钮隐藏
            holderView.myAnswer.setTextColor(ContextCompat.getColor(context, R.color.A2));
        }
        holderView.answer.setText(answers.get(position));
        holderView.positionTv.setText(position + 1 + "");
        // A recycled EditText still carries the watcher of the row it showed before; detaching it
        // first stops the setText below from writing this row's text into that older position of
        // myAnswers.
        if (holderView.watcher != null) {
            holderView.myAnswer.removeTextChangedListener(holderView.watcher);
        }
        holderView.myAnswer.setText(myAnswers.get(position));
        //当用户输入内容时，改变我的答案相对应的item
        holderView.watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                //把用户填写的内容添加到list中
                myAnswers.set(position, editable.toString());
            }
        };
        holderView.myAnswer.addTextChangedListener(holderView.watcher);
        /**
         * 播放按钮的点击
         */
        holderView.play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks made before a listener is set are ignored.
                if (fillQuestionItemClick != null) {
                    fillQuestionItemClick.onFillQuestionItemClick(position);
                }
            }
        });

        return view;
    }

    /**
     * 初始化数据
     *
     * @param isSubmit
     */
    public void initData(boolean isSubmit) {
        // Rebinds all rows so the answers, play buttons and colours switch together.
        this.isSubmit = isSubmit;
        notifyDataSetChanged();
    }

    /**
     * 初始化控件
     */
    private class MyHolderView {
        private TextView positionTv;   //测试的题目第几题
        private EditText myAnswer;   //用户的答案
        private TextView answer;    //正确的答案
        private Button play;     //播放
        private TextWatcher watcher;
    }


    /**
     * 接口对象
     */
    public interface FillQuestionItemClick {
        void onFillQuestionItemClick(int position);
    }

    //创建接口对象
    private FillQuestionItemClick fillQuestionItemClick;


    /**
     * 接口的回调
     *
     * @param fillQuestionItemClick
     */
    public void setFillQuestionItemClick(FillQuestionItemClick fillQuestionItemClick) {
        this.fillQuestionItemClick = fillQuestionItemClick;
    }


}
