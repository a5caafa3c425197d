/*
 * Shows a centered dialog with three options, each selectable by tapping either its tip image or
 * its choice image, with a score label beside each. A tap on an option repaints all three tip
 * backgrounds so only that one looks selected, and records its number (1 to 3) in choiceType.
 * Confirming dismisses the dialog and hands that number to the registered listener, while
 * cancelling dismisses without a callback. Callers can also park an object and an integer on the
 * dialog and read them back later.
 */
package com.alvonor.yctlw.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvonor.yctlw.R;

public class QuestionChoiceDialog extends Dialog implements View.OnClickListener {

    private ImageView tip1;
    private ImageView tip2;
    private ImageView tip3;

    private TextView sureTv;
    private TextView cancelTv;

    private ImageView choice1;
    private ImageView choice2;
    private ImageView choice3;

    private TextView score1Tv;
    private TextView score2Tv;
    private TextView score3Tv;

    /**
     * Selected option number, 1 to 3; it starts at 1, so confirming without tapping anything
     * reports option 1.
     */
    private int choiceType = 1;

    private QuestionChoiceListener listener;

    /**
     * Set only through setObjectAndType and read back through the getters; the dialog itself never
     * uses object or type.
     */
    private Object object;
    private int type;

    private Context context;

    public QuestionChoiceDialog(Context context) {
        super(context, R.style.word_set_dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setWindowAnimations(R.style.bottom_menu_animation);
        // Requesting no title must come before setContentView, which fixes the window's features.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.question_choice_dialog);
        // Views are looked up only after the layout is installed, because findViewById searches
        // the content just set.
        initView();
    }

    private void initView() {
        tip1 = findViewById(R.id.question_choice_tip_1);
        tip2 = findViewById(R.id.question_choice_tip_2);
        tip3 = findViewById(R.id.question_choice_tip_3);

        sureTv = findViewById(R.id.question_choice_tip_sure);
        cancelTv = findViewById(R.id.question_choice_tip_cancel);

        choice1 = findViewById(R.id.question_choice_1);
        choice2 = findViewById(R.id.question_choice_2);
        choice3 = findViewById(R.id.question_choice_3);

        score1Tv = findViewById(R.id.question_score_1);
        score2Tv = findViewById(R.id.question_score_2);
        score3Tv = findViewById(R.id.question_score_3);

        tip1.setOnClickListener(this);
        tip2.setOnClickListener(this);
        tip3.setOnClickListener(this);

        choice1.setOnClickListener(this);
        choice2.setOnClickListener(this);
        choice3.setOnClickListener(this);

        sureTv.setOnClickListener(this);
        cancelTv.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Tip and choice images of the same row share a branch, so either one selects that option;
        // every branch sets all three backgrounds so a previous selection is cleared.
        if (v == tip1 || v == choice1) {
            tip1.setBackground(ContextCompat.getDrawable(context, R.drawable.question_tip_select));
            tip2.setBackground(ContextCompat.getDrawable(context, R.drawable.question_tip_unselect));
            tip3.setBackground(ContextCompat.getDrawable(context, R.drawable.question_tip_unselect));
            choiceType = 1;
        } else if (v == tip2 || v == choice2) {
            tip1.setBackground(ContextCompat.getDrawable(context, R.drawable.question_tip_unselect));
            tip2.setBackground(ContextCompat.getDrawable(context, R.drawable.question_tip_select));
            tip3.setBackground(ContextCompat.getDrawable(context, R.drawable.question_tip_unselect));
            choiceType = 2;
        } else if (v == tip3 || v == choice3) {
            tip1.setBackground(ContextCompat.getDrawable(context, R.drawable.question_tip_unselect));
            tip2.setBackground(ContextCompat.getDrawable(context, R.drawable.question_tip_unselect));
            tip3.setBackground(ContextCompat.getDrawable(context, R.drawable.question_tip_select));
            choiceType = 3;
        } else if (v == sureTv) {
            dismiss();
            if (listener != null) {
                listener.onTypeListener(choiceType);
            }
        } else if (v == cancelTv) {
            dismiss();
        }
    }

    public void setListener(QuestionChoiceListener listener) {
        this.listener = listener;
    }

    public void setObjectAndType(Object object, int type) {
        this.object = object;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public Object getObject() {
        return object;
    }

    /**
     * Writes straight into the score views, which exist only after onCreate has run, so call this
     * after show(); each double is printed by String.valueOf, so 85 appears as "85.0".
     */
    public void setScore(double score1,double score2,double score3){
        score1Tv.setText(String.valueOf(score1));
        score2Tv.setText(String.valueOf(score2));
        score3Tv.setText(String.valueOf(score3));
    }

    /**
     * Receives the confirmed option number, 1 to 3.
     */
    public interface QuestionChoiceListener {
        void onTypeListener(int type);
    }
}
