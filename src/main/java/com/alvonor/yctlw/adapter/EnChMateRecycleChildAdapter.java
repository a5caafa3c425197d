/*
 * Shows one four-choice question per word of a group and scores it when an option is tapped. The
 * constructor precomputes which option index is correct for each word: for id 3 the option equal
 * to the translation, for id 4 the option equal to the word name once its phonogram suffix is
 * removed. Choices, shown flags and scores live in the lists passed in, so they survive rebinds
 * and are visible to the owning screen. A word takes only one choice; showAnswer then colours the
 * options, scores the first time, and for type 0 saves missed words through newWordDao. Taps tell
 * the OnClickWordPlay listener whether the group's last word was reached.
 */
package com.alvonor.yctlw.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.dao.NewWordDao;
import com.alvonor.yctlw.interances.InterfaceUtils;
import com.alvonor.yctlw.utils.WordUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EnChMateRecycleChildAdapter extends RecyclerView.Adapter<EnChMateRecycleChildAdapter.EnChMateViewHolder> {

    private Context context;
    private List<WordUtil> wordUtils;
    private List<List<String>> options;
    private List<Integer> myAnswers;
    private List<Boolean> isAnserShow;
    private int type;
    /**
     * Correct option index for each word position, or -1 when no option matched.
     */
    private Map<Integer,Integer> answerIndexs=new HashMap<>();
    private InterfaceUtils.OnClickWordPlay onClickWordPlay;
    private List<Double> scores;
    private int id;
    private NewWordDao newWordDao;
    public EnChMateRecycleChildAdapter(int id, NewWordDao newWordDao, int type, Context context, List<WordUtil> wordUtils, List<List<String>> options, List<Integer> myAnswers, List<Boolean> isAnserShow,List<Double> scores) {
        this.context = context;
        this.wordUtils = wordUtils;
        this.options = options;
        this.myAnswers = myAnswers;
        this.isAnserShow = isAnserShow;
        this.id=id;
        this.newWordDao=newWordDao;
        this.type = type;
        this.scores = scores;
        for(int i=0;i<wordUtils.size();i++){
            answerIndexs.put(i,getAnswer(options.get(i),wordUtils.get(i)));
        }
    }
    /**
     * Returns the first matching index; with id 4 the text " "+phonogram is removed first, e.g.
     * option "cat x" with phonogram "x" becomes "cat" and matches word name "cat". Any other id,
     * or no match, gives -1.
     */
    private int getAnswer(List<String> options,WordUtil itemData){
        for(int j=0;j<options.size();j++){
            if(id==3){
                if(options.get(j).equals(itemData.getWordTranslate()))
                    return j;
            }else if(id==4){
                if(options.get(j).replace(" "+itemData.getWordPhonogram(),"").equals(itemData.getWordName()))
                    return j;
            }
        }
        return -1;
    }
    @Override
    public EnChMateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.translate_fragment, parent, false);
        return new EnChMateViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(EnChMateViewHolder holder, final int position) {

        // Each options list must hold at least four entries, shown in order as A to D.
        holder.questionA.setText("A、" + options.get(position).get(0));
        holder.questionB.setText("B、" + options.get(position).get(1));
        holder.questionC.setText("C、" + options.get(position).get(2));
        holder.questionD.setText("D、" + options.get(position).get(3));

        // For id 3 the prompt is the word with its phonetic; for id 4 it is the translation and
        // the phonetic view is not set.
        if(id==3){
            holder.wordPhonetic.setText(wordUtils.get(position).getWordPhonogram());
            holder.questionName.setText(wordUtils.get(position).getWordName());
        }else if(id==4){
            holder.questionName.setText(wordUtils.get(position).getWordTranslate());
        }
        // The speaker area leaves the answer unchanged and only reports progress, as an answer tap
        // does.
        holder.speechWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setClickValid(position);
            }
        });

        holder.questionA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an unanswered word (-1) accepts a choice, so the first tap locks the
                // answer; A through D write 0 through 3.
                if (myAnswers.get(position) == -1) {
                    myAnswers.set(position, 0);
                    showAnswer(position,holder);
                    setIsShow(position);
                }
            }
        });
        holder.questionB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myAnswers.get(position) == -1) {
                    myAnswers.set(position, 1);
                    showAnswer(position,holder);
                    setIsShow(position);
                }
            }
        });
        holder.questionC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myAnswers.get(position) == -1) {
                    myAnswers.set(position, 2);
                    showAnswer(position,holder);
                    setIsShow(position);
                }
            }
        });
        holder.questionD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myAnswers.get(position) == -1) {
                    myAnswers.set(position, 3);
                    showAnswer(position,holder);
                    setIsShow(position);
                }
            }
        });

        // Colours are reset to those captured when the holder was created, because a recycled
        // holder may still carry red or highlight colours from another word.
        holder.questionA.setTextColor(holder.defaultColors[0]);
        holder.questionB.setTextColor(holder.defaultColors[1]);
        holder.questionC.setTextColor(holder.defaultColors[2]);
        holder.questionD.setTextColor(holder.defaultColors[3]);
        // Answered words redraw their result on each bind; unanswered ones hide the right or wrong
        // mark.
        if (myAnswers.get(position) != -1) {
            showAnswer(position,holder);
        } else {
            holder.answerBg.setVisibility(View.GONE);
        }
    }

    private void setClickValid(int position) {
        setIsShow(position);
    }

    /**
     * Reports true for the fifth word of a group or the last word of this list, e.g. with three
     * words position 2 gives true and positions 0 and 1 give false; with no listener nothing is
     * sent.
     */
    private void setIsShow(int position) {
        if (((position + 1) % 5 == 0) || (position == wordUtils.size() - 1)) {
            if (onClickWordPlay != null)
                onClickWordPlay.onClickedPlay(true);
        } else {
            if (onClickWordPlay != null)
                onClickWordPlay.onClickedPlay(false);
        }
    }

    @Override
    public int getItemCount() {
        return wordUtils.size();
    }

    public static class EnChMateViewHolder extends RecyclerView.ViewHolder {
        private TextView questionA;
        private TextView questionB;
        private TextView questionC;
        private TextView questionD;
        private TextView wordPhonetic;
        private TextView questionName;
        private RelativeLayout speechWord;
        private ImageView answerBg;
        private ColorStateList[] defaultColors;

        public EnChMateViewHolder(View itemView) {
            super(itemView);
            questionA = (TextView) itemView
                    .findViewById(R.id.question_a);
            questionB = (TextView) itemView
                    .findViewById(R.id.question_b);
            questionC = (TextView) itemView
                    .findViewById(R.id.question_c);
            questionD = (TextView) itemView
                    .findViewById(R.id.question_d);
            wordPhonetic = (TextView) itemView
                    .findViewById(R.id.word_phonetic);
            questionName = (TextView) itemView
                    .findViewById(R.id.question_name);
            speechWord = (RelativeLayout) itemView.findViewById(R.id.speech_word);
            answerBg = (ImageView) itemView.findViewById(R.id.answer_bg);
            // The option colours are captured here, before any bind changes them.
            defaultColors = new ColorStateList[]{questionA.getTextColors(), questionB.getTextColors(),
                    questionC.getTextColors(), questionD.getTextColors()};
        }
    }

    /**
     * Runs on each tap and on every bind of an answered word, so its scoring side effects are
     * guarded by isAnserShow and scores.
     */
    private void showAnswer(int position, EnChMateViewHolder holder) {
        holder.answerBg.setVisibility(View.VISIBLE);
        // The correct option gets the title bar colour; an index of -1 highlights none.
        switch (answerIndexs.get(position)) {
            case 0:
                holder.questionA.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                break;
            case 1:
                holder.questionB.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                break;
            case 2:
                holder.questionC.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                break;
            case 3:
                holder.questionD.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                break;
        }
        // A score of -1 means not yet scored; a correct answer shows the +1 toast only while
        // unscored and sets 1.0, and isAnserShow keeps later binds from repeating this.
        if (myAnswers.get(position) == answerIndexs.get(position)) {
            if (!isAnserShow.get(position)) {
                isAnserShow.set(position, true);
                if (scores.get(position) == -1) {
                    Toast.makeText(context, "得分+1", Toast.LENGTH_SHORT).show();
                }
                scores.set(position, 1.0);
            }
            holder.answerBg.setBackground(ContextCompat.getDrawable(context, R.drawable.answer_true));
        } else {
            // A wrong answer shows the +0 toast and sets 0.0 only while unscored, then marks the
            // chosen option red.
            if (scores.get(position) == -1) {
                Toast.makeText(context, "得分+0", Toast.LENGTH_SHORT).show();
                scores.set(position, 0.0);
            }
            holder.answerBg.setBackground(ContextCompat.getDrawable(context, R.drawable.answer_error));
            switch (myAnswers.get(position)) {
                case 0:
                    holder.questionA.setTextColor(ContextCompat.getColor(context, R.color.red));
                    break;
                case 1:
                    holder.questionB.setTextColor(ContextCompat.getColor(context,R.color.red));
                    break;
                case 2:
                    holder.questionC.setTextColor(ContextCompat.getColor(context, R.color.red));
                    break;
                case 3:
                    holder.questionD.setTextColor(ContextCompat.getColor(context, R.color.red));
                    break;
            }
            // With type 0 the missed word is saved through newWordDao, and this repeats on each
            // rebind of the wrong answer.
            if(type==0){
                newWordDao.insertOrReplace(wordUtils.get(position));
            }
        }
    }

    /**
     * EnChMateRecycleAdapter sets itself here right after it creates this adapter.
     */
    public void setOnClickWordPlay(InterfaceUtils.OnClickWordPlay onPlay) {
        this.onClickWordPlay = onPlay;
    }

}
