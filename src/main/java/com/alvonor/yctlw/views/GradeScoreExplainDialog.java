/*
 * Dialog that explains a grade score: it shows the score with a medal icon chosen from level, a
 * guidance line for the middle levels, and the score thresholds for four medal tiers scaled by
 * validity. The constructor or setData stores score, validity and level. onCreate binds views in
 * initView and then renders them in initData, and setData re-renders a dialog that is already
 * open. Three question links open an in-dialog panel describing the question types recommended for
 * the gold, silver or bronze tier, and a close button hides the panel again.
 */
package com.alvonor.yctlw.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.utils.Utils;

public class GradeScoreExplainDialog extends Dialog implements View.OnClickListener {


    private Context context;
    private ImageButton closeBt;

    /**
     * Panel texts for the gold, silver and bronze recommendation links, in that order; onClick
     * pairs each one with its title.
     */
    private static final String explainQuestionS1 = "在银牌的基础上完成注释文评测，英文评测，生词+英文评测，译文+英文评测，无字幕文档评测。";
    private static final String explainQuestionS2 = "在铜牌的基础上完成听译，极速听写，极速填空，读句，读词，完全听写，完全填空，读句（难）。这些题型都在学习里。";
    private static final String explainQuestionS3 = "单词语音评测，听句选词，听句选义，听句排序，英汉，汉英，极速拼写，听句选词（难），听句选义（难），听句排序（难），完全拼写。这些题型都在预习里面";

    /**
     * The values are only stored here; nothing is drawn until onCreate runs initData.
     */
    public GradeScoreExplainDialog(Context context, String score, int validity, String level) {
        super(context, R.style.word_set_dialog);
        this.context = context;
        this.score = score;
        this.validity = validity;
        this.level = level;
    }

    private String score;
    private int validity;
    private String level;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER); //此处可以设置dialog显示的位置
        window.setWindowAnimations(R.style.bottom_menu_animation);  //添加动画
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.grade_score_explain_dialog);
        // Tapping outside dismisses the dialog, in addition to the OK button wired in initView.
        setCanceledOnTouchOutside(true);
        // initData writes to views that initView finds, so this order is required.
        initView();
        initData();
    }

    private TextView explainQuestion3;
    private TextView explainQuestion2;
    private TextView explainQuestion1;

    private TextView explain4;
    private TextView explain3;
    private TextView explain2;
    private TextView explain1;

    private TextView questionTv;
    private TextView questionTitleTv;
    private LinearLayout questionBg;
    private TextView guidanceTv;

    private void initView() {
        gradeScoreTv = (TextView) findViewById(R.id.grade_score);
        explain1 = (TextView) findViewById(R.id.grade_score_explain_1);
        explain2 = (TextView) findViewById(R.id.grade_score_explain_2);
        explain3 = (TextView) findViewById(R.id.grade_score_explain_3);
        explain4 = (TextView) findViewById(R.id.grade_score_explain_4);
        guidanceTv = (TextView) findViewById(R.id.grade_guidance);

        explainQuestion3 = (TextView) findViewById(R.id.grade_score_explain_question_3);
        explainQuestion2 = (TextView) findViewById(R.id.grade_score_explain_question_2);
        explainQuestion1 = (TextView) findViewById(R.id.grade_score_explain_question_1);

        questionTitleTv = (TextView) findViewById(R.id.grade_score_explain_question_title);
        questionTv = (TextView) findViewById(R.id.grade_score_explain_question_tv);

        closeBt = (ImageButton) findViewById(R.id.grade_score_explain_question_close);
        questionBg = (LinearLayout) findViewById(R.id.grade_score_explain_question_bg);

        Button bt = (Button) findViewById(R.id.grade_score_explain_sure);
        bt.setOnClickListener(view -> {
            dismiss();
        });

        explainQuestion1.setOnClickListener(this);
        explainQuestion2.setOnClickListener(this);
        explainQuestion3.setOnClickListener(this);
        closeBt.setOnClickListener(this);

    }

    private TextView gradeScoreTv;

    private void initData() {
        // Empty and "0" both show the lowest medal icon (grade_4) and hide the guidance line. "1"
        // and "2" show guidance toward silver and gold respectively, and "3" shows grade_1 with
        // guidance hidden. Any other value leaves the icon and guidance as they were.
        if (TextUtils.isEmpty(level)) {
            gradeScoreTv.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context, R.drawable.grade_4), null);
            guidanceTv.setVisibility(View.INVISIBLE);
        } else if ("0".equals(level)) {
            gradeScoreTv.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context, R.drawable.grade_4), null);
            guidanceTv.setVisibility(View.INVISIBLE);
        } else if ("1".equals(level)) {
            gradeScoreTv.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context, R.drawable.grade_3), null);
            guidanceTv.setVisibility(View.VISIBLE);
            guidanceTv.setText("建议两周后再来冲击银牌哦");
        } else if ("2".equals(level)) {
            gradeScoreTv.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context, R.drawable.grade_2), null);
            guidanceTv.setVisibility(View.VISIBLE);
            guidanceTv.setText("建议两周后再来冲击金牌哦");
        } else if ("3".equals(level)) {
            gradeScoreTv.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context, R.drawable.grade_1), null);
            guidanceTv.setVisibility(View.INVISIBLE);
        }
        // Padding and score text are applied for every level, including unrecognized ones.
        gradeScoreTv.setCompoundDrawablePadding(12);
        String scoreS = context.getResources().getString(R.string.grade_score_explain_score, score);
        gradeScoreTv.setText(Utils.getSpanned(scoreS));

        // Each tier line gets a medal name, a threshold and an above/below marker. Gold, silver
        // and bronze use validity times 15, 10 and 5, and iron uses the bronze threshold marked
        // below; with validity 4 the lines show 60, 40, 20 and 20.
        String explain1S = context.getResources().getString(R.string.grade_score_explain, "金", String.valueOf(validity * 15), "上");
        String explain2S = context.getResources().getString(R.string.grade_score_explain, "银", String.valueOf(validity * 10), "上");
        String explain3S = context.getResources().getString(R.string.grade_score_explain, "铜", String.valueOf(validity * 5), "上");
        String explain4S = context.getResources().getString(R.string.grade_score_explain, "铁", String.valueOf(validity * 5), "下");

        explain1.setText(explain1S);
        explain2.setText(explain2S);
        explain3.setText(explain3S);
        explain4.setText(explain4S);
    }

    /**
     * The dialog must already have been created, because initData writes to views that initView
     * looks up in onCreate.
     */
    public void setData(String score, int validity, String level){
        this.score = score;
        this.validity = validity;
        this.level = level;
        initData();
    }

    @Override
    public void onClick(View v) {
        // Each question link opens the same panel with its own text and title. Closing uses GONE,
        // so the hidden panel takes no layout space.
        if (v == explainQuestion1) {
            questionBg.setVisibility(View.VISIBLE);
            questionTv.setText(explainQuestionS1);
            questionTitleTv.setText("金牌题型推荐");
        } else if (v == explainQuestion2) {
            questionBg.setVisibility(View.VISIBLE);
            questionTv.setText(explainQuestionS2);
            questionTitleTv.setText("银牌题型推荐");
        } else if (v == explainQuestion3) {
            questionBg.setVisibility(View.VISIBLE);
            questionTv.setText(explainQuestionS3);
            questionTitleTv.setText("铜牌题型推荐");
        } else if (v == closeBt) {
            questionBg.setVisibility(View.GONE);
        }
    }
}
