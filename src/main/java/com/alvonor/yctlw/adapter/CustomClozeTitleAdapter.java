/*
 * Shows each cloze sentence as one list row, with its title tokens laid out in a tag flow layout
 * and tokens containing '___' drawn as blanks filled with the user's answer. spotReadClozeSpeed
 * chooses which submit flag, right flag and user-answer list of a SpotReadSentenceClozeUtil are
 * read. lrcType chooses which text appears under the current row once that row is submitted.
 * titlePosition marks the current row and emptyPosition its selected blank, and getAnswerPosition
 * maps a token index to a blank index so tokens line up with the answer lists. In checkpoint mode
 * rows past showPosition are hidden, and initPosition moves that limit forward as rows are opened;
 * taps on tokens are reported as a row plus a blank index, or -1 for plain text.
 */
package com.alvonor.yctlw.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.utils.SpotReadSentenceClozeUtil;
import com.alvonor.yctlw.utils.Utils;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.List;

public class CustomClozeTitleAdapter extends BaseAdapter {

    private List<SpotReadSentenceClozeUtil> clozeUtils;//标题集合
    private Context context;
    /**
     * When true, rows beyond showPosition are hidden.
     */
    private boolean isCheckpoint;//当前模式
    private int lrcType;//当前段落
    /**
     * Highest row index shown in checkpoint mode; it starts at the constructor's position.
     */
    private int showPosition;//当前可见最大题目
    private int titlePosition; //点击最大的题目
    private int emptyPosition;//默认选中的空
    /**
     * 0 reads isSubmit2, isRight2 and getMyAnswers2, 1 reads isSubmit, isRight and getMyAnswers,
     * and any other value reads isSubmit3, isRight3 and getMyAnswers3.
     */
    private int spotReadClozeSpeed;//播放方式


    private OnTagItemClickLisenter onTagItemClickLisenter;

    public void setOnTagItemClickLisenter(OnTagItemClickLisenter onTagItemClickLisenter) {
        this.onTagItemClickLisenter = onTagItemClickLisenter;
    }

    //标签点击回调
    public interface OnTagItemClickLisenter {
        /**
         * Receives the row index and the tapped blank's index, or -1 when plain text was tapped.
         */
        void onTagItemClickLisenter(int position, int emptyPosition);
    }


    /**
     * titlePosition and showPosition both start at position, so in checkpoint mode only the rows
     * up to the current one are visible at first.
     */
    public CustomClozeTitleAdapter(Context context, List<SpotReadSentenceClozeUtil> clozeUtils, int position, int emptyPosition, int spotReadClozeSpeed, int lrcType, boolean isCheckpoint) {
        this.context = context;
        this.clozeUtils = clozeUtils;
        this.emptyPosition = emptyPosition;
        showPosition = position;
        titlePosition = position;
        this.spotReadClozeSpeed = spotReadClozeSpeed;
        this.lrcType = lrcType;
        this.isCheckpoint = isCheckpoint;

    }

    @Override
    public int getCount() {
        if (clozeUtils != null) {
            return clozeUtils.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        if (clozeUtils != null) {
            return clozeUtils.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.custom_cloze_title_adapter, parent, false);
            holder.tagFlowLayout = convertView.findViewById(R.id.custom_cloze_title_adapter_tag);
            holder.lrcTv = convertView.findViewById(R.id.custom_cloze_title_adapter_lrc_tv);
            holder.answerBg = convertView.findViewById(R.id.custom_cloze_title_adapter_bg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A new TagAdapter is built on every bind from the row's titles, so token views are
        // inflated fresh each time rather than recycled.
        holder.tagFlowLayout.setAdapter(new TagAdapter<String>(clozeUtils.get(position).getTitles()) {

            @Override
            public View getView(final FlowLayout parent, final int childPosition, String flowTitle) {
                SpotReadSentenceClozeUtil sentenceClozeUtil = clozeUtils.get(position);
                View view = LayoutInflater.from(context).inflate(R.layout.spot_read_sentence_word_fragment_grid_adapter, parent, false);
                TextView title = view.findViewById(R.id.spot_read_sentence_word_child_fragment_grid_adapter_title);
                TextView myAnswerTv = view.findViewById(R.id.spot_read_sentence_word_child_fragment_grid_adapter_view);
                TextView answerTv = view.findViewById(R.id.spot_read_sentence_word_child_fragment_grid_adapter_answer);

                //是否提交
                boolean isSubmit;
                //是否回答正确
                boolean isRight;
                //用户回答
                String myAnswer = "";

                if (spotReadClozeSpeed == 0) {
                    isSubmit = sentenceClozeUtil.isSubmit2();
                    isRight = sentenceClozeUtil.isRight2();
                    // The user answer is fetched only for blank tokens, by blank index, so plain
                    // tokens keep an empty myAnswer.
                    if (sentenceClozeUtil.getTitles().get(childPosition).contains("___")) {
                        myAnswer = sentenceClozeUtil.getMyAnswers2().get(getAnswerPosition(sentenceClozeUtil, childPosition));
                    }
                } else if (spotReadClozeSpeed == 1) {
                    isSubmit = sentenceClozeUtil.isSubmit();
                    isRight = sentenceClozeUtil.isRight();
                    if (sentenceClozeUtil.getTitles().get(childPosition).contains("___")) {
                        myAnswer = sentenceClozeUtil.getMyAnswers().get(getAnswerPosition(sentenceClozeUtil, childPosition));
                    }
                } else {
                    isSubmit = sentenceClozeUtil.isSubmit3();
                    isRight = sentenceClozeUtil.isRight3();
                    if (sentenceClozeUtil.getTitles().get(childPosition).contains("___")) {
                        myAnswer = sentenceClozeUtil.getMyAnswers3().get(getAnswerPosition(sentenceClozeUtil, childPosition));
                    }
                }

                if (flowTitle.contains("___")) {
                    //是空
                    String tureAnswer = sentenceClozeUtil.getAnswers().get(getAnswerPosition(sentenceClozeUtil, childPosition));
                    if (isSubmit) {
                        //是已提交
                        if (TextUtils.isEmpty(myAnswer)) {
                            myAnswer = "未填写";
                        }
                        // If the whole sentence is right, every blank is drawn as correct without
                        // comparing it.
                        if (isRight) {
                            myAnswerTv.setVisibility(View.GONE);
                            answerTv.setVisibility(View.GONE);
                            title.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                        } else {
                            String my;
                            String res;
                            if (spotReadClozeSpeed == 0) {
                                my = sentenceClozeUtil.getMyAnswers2().get(getAnswerPosition(sentenceClozeUtil, childPosition));
                            } else if (spotReadClozeSpeed == 1) {
                                my = sentenceClozeUtil.getMyAnswers().get(getAnswerPosition(sentenceClozeUtil, childPosition));
                            } else {
                                my = sentenceClozeUtil.getMyAnswers3().get(getAnswerPosition(sentenceClozeUtil, childPosition));
                            }

                            // The user answer and the true answer both pass through
                            // Utils.getTureAnswerString before comparing, so a single blank can be
                            // drawn as correct even when the sentence as a whole is not right.
                            res = Utils.getTureAnswerString(my, false);
                            String answer = Utils.getTureAnswerString(tureAnswer, false);
                            //是否回答正确,用户答案与真是答案相同
                            if (res.equals(answer)) {
                                title.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                                myAnswerTv.setVisibility(View.GONE);
                                answerTv.setVisibility(View.GONE);
                            } else {
                                //错误
                                title.setTextColor(ContextCompat.getColor(context, R.color.red));
                                myAnswerTv.setVisibility(View.VISIBLE);
                                answerTv.setVisibility(View.VISIBLE);
                            }
                            // The true answer text is set on every blank of a sentence that is not
                            // right, including blanks whose answer view is hidden because they
                            // matched.
                            answerTv.setText(tureAnswer);
                        }
                    } else {
                        //是未提交
                        myAnswerTv.setVisibility(View.GONE);
                        answerTv.setVisibility(View.GONE);
                        title.setTextColor(ContextCompat.getColor(context, R.color.blue));
                    }

                    // A blank is highlighted only when its blank index equals emptyPosition and
                    // its row is the current one, so the same blank index on other rows stays
                    // unmarked.
                    if (getAnswerPosition(sentenceClozeUtil, childPosition) == emptyPosition && titlePosition == position) {
                        //是当前选中的空
                        title.setBackground(ContextCompat.getDrawable(context, R.drawable.bottom_frame_main_color_ffe56f_bg));
                        answerTv.setBackground(ContextCompat.getDrawable(context, R.drawable.bottom_frame_main_color_ffe56f_bg));
                        myAnswerTv.setBackground(ContextCompat.getDrawable(context, R.drawable.bottom_frame_main_color_ffe56f_bg));
                    } else {
                        title.setBackground(ContextCompat.getDrawable(context, R.drawable.bottom_frame_a2));
                        answerTv.setBackground(ContextCompat.getDrawable(context, R.drawable.bottom_frame_a2));
                        myAnswerTv.setBackground(ContextCompat.getDrawable(context, R.drawable.bottom_frame_a2));
                    }


                    if (TextUtils.isEmpty(myAnswer)) {
                        // The spaces keep an unfilled blank wide enough to show its background.
                        title.setText("        ");
                    } else {
                        title.setText(myAnswer);
                    }
                } else {
                    //是普通文本
                    title.setTextColor(ContextCompat.getColor(context, R.color.text_gray5));
                    title.setBackground(ContextCompat.getDrawable(context, R.drawable.bottom_frame_transparent));
                    myAnswerTv.setVisibility(View.GONE);
                    answerTv.setVisibility(View.GONE);
                    title.setText(flowTitle);
                }
                return view;

            }

        });

        //设置标签点击
        holder.tagFlowLayout.setOnTagClickListener((view, p, flowLayout) -> {
            SpotReadSentenceClozeUtil sentenceClozeUtil = clozeUtils.get(position);
            if (onTagItemClickLisenter != null && sentenceClozeUtil.getTitles().get(p).contains("___")) {
                //是单词的空
                onTagItemClickLisenter.onTagItemClickLisenter(position, getAnswerPosition(sentenceClozeUtil, p));
            } else if (onTagItemClickLisenter != null) {
                //是普通文本
                onTagItemClickLisenter.onTagItemClickLisenter(position, -1);
            }
            return false;
        });


        // The current row is tinted and every other row is set to transparent, which also clears
        // the tint from recycled views.
        if (titlePosition == position) {
            holder.answerBg.setBackgroundColor(ContextCompat.getColor(context, R.color.FFB6C1));
        } else {
            holder.answerBg.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
        }


        // In checkpoint mode rows after showPosition are hidden; outside it every row is shown.
        if (isCheckpoint) {
            if (showPosition < position) {
                holder.answerBg.setVisibility(View.GONE);
            } else {
                holder.answerBg.setVisibility(View.VISIBLE);
            }
        } else {
            holder.answerBg.setVisibility(View.VISIBLE);
        }

        SpotReadSentenceClozeUtil sentenceClozeUtil = clozeUtils.get(position);
        boolean isSubmit;
        if (spotReadClozeSpeed == 0) {
            isSubmit = sentenceClozeUtil.isSubmit2();
        } else if (spotReadClozeSpeed == 1) {
            isSubmit = sentenceClozeUtil.isSubmit();
        } else {
            isSubmit = sentenceClozeUtil.isSubmit3();
        }
        // The text under a row appears only for the current row, and only once its sentence is
        // submitted under the current mode.
        if (isSubmit && titlePosition == position) {
            String showLrc = "";
            switch (lrcType) {
                case 0:
                    showLrc = sentenceClozeUtil.getEnLrc();
                    break;
                case 1:
                    showLrc = sentenceClozeUtil.getNewWordLrc();
                    break;
                case 2:
                    showLrc = sentenceClozeUtil.getNotesLrc();
                    break;
                case 3:
                    showLrc = sentenceClozeUtil.getCnLrc();
                    break;
            }
            // lrcType 0 to 3 picks getEnLrc, getNewWordLrc, getNotesLrc or getCnLrc; any other
            // value, or an empty text, falls back to getSentenceId.
            holder.lrcTv.setText(Utils.getSpanned(TextUtils.isEmpty(showLrc) ? sentenceClozeUtil.getSentenceId() : showLrc));
            holder.lrcTv.setVisibility(View.VISIBLE);
        } else {
            holder.lrcTv.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * 获取单词的答案空
     *
     * @param changeUtil
     * @param position   标签位置
     * @return
     */
    private int getAnswerPosition(SpotReadSentenceClozeUtil changeUtil, int position) {
        // Counts the blank tokens before the given index, so titles ['I','___','a','___'] give 0
        // for index 1 and 1 for index 3; a non-blank index falls through the loop and returns the
        // total blank count, here 2 for index 2.
        int k = 0;
        for (int i = 0; i < changeUtil.getTitles().size(); i++) {
            if (changeUtil.getTitles().get(i).contains("___")) {
                if (i != position) {
                    k++;
                } else {
                    return k;
                }
            }
        }
        return k;
    }


    private class ViewHolder {
        private TagFlowLayout tagFlowLayout;
        private TextView lrcTv;
        private LinearLayout answerBg;
    }


    /**
     * 初始化点击最大的题目
     *
     * @param position
     * @param emptyPosition
     */
    public void initPosition(int position, int emptyPosition) {
        // Makes position the current row; in checkpoint mode, opening a row past showPosition
        // extends the visible range.
        titlePosition = position;
        if (isCheckpoint) {
            // Scans the rows after the opened one. If every following row has no answers,
            // showPosition ends at the last row; as soon as one row has answers, it is reset to
            // the opened row. E.g. with five rows, showPosition 1 and row 2 opened, an empty row 3
            // and an answered row 4 give showPosition 2, while an empty row 4 gives 4.
            if (titlePosition > showPosition) {
                position = titlePosition + 1;
                if (position != getCount()) {
                    for (int i = position; i < getCount(); i++) {
                        if (clozeUtils.get(i).getAnswers().size() == 0) {
                            showPosition = i;
                        } else {
                            showPosition = position - 1;
                            break;
                        }
                    }
                } else {
                    // Opening the last row makes it the last visible row.
                    showPosition = position - 1;
                }


            }
        }
        // The selected blank is updated whatever the mode, before the redraw.
        this.emptyPosition = emptyPosition;
        notifyDataSetChanged();
    }

    /**
     * 设置段落
     */
    public void initLrcType(int type) {
        // Redraws so the current row's text switches to the new type.
        lrcType = type;
        notifyDataSetChanged();
    }


    public void initSpotReadClozeSpeed(int type) {
        // Redraws so blanks read the submit flags, right flags and answers of the new mode.
        spotReadClozeSpeed = type;
        notifyDataSetChanged();
    }


    /**
     * Lets callers read how far checkpoint mode has revealed rows after initPosition.
     */
    public int getShowPosition() {
        return showPosition;
    }
}
