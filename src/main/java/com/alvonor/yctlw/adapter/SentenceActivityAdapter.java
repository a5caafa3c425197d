/*
 * Draws num numbered answer buttons and keeps two sets of question indices, one answered right and
 * one answered wrong. Callers mark an answer with setTrueOrErrorAnswer, clear one with
 * removeAnswer, or load both sets with initAnswer. Each of these calls notifyDataSetChanged, and
 * getView then colours every button from the sets, with the selected index overriding both colour
 * and background.
 */
package com.alvonor.yctlw.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArraySet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.alvonor.yctlw.R;

import java.util.Set;

@SuppressLint("SetTextI18n")
public class SentenceActivityAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts at 0, so the first button is selected until setSelectPosition is first called.
     */
    private int selectPosition;
    private int num;
    /**
     * setTrueOrErrorAnswer keeps the two sets apart by moving an index from one set to the other
     * rather than adding it to both.
     */
    private Set<Integer> trueAnswer = new ArraySet<>();
    private Set<Integer> errorAnswer = new ArraySet<>();

    public SentenceActivityAdapter(int num, Context context) {
        this.num = num;
        this.context = context;
    }

    @Override
    public int getCount() {
        return num;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.new_over_all_activity_adapter, parent, false);
            viewHolder.bt = convertView.findViewById(R.id.new_over_all_activity_adapter_bt);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.bt.setText(Integer.toString(position + 1));

        if(trueAnswer.contains(position)) {
            viewHolder.bt.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
        }
        // Checked after the correct set, so if an index sits in both sets (possible through
        // initAnswer), red wins.
        if(errorAnswer.contains(position)) {
            viewHolder.bt.setTextColor(ContextCompat.getColor(context,R.color.red));
        }

        if(!trueAnswer.contains(position) && !errorAnswer.contains(position)) {
            viewHolder.bt.setTextColor(ContextCompat.getColor(context, R.color.status_text));

        }

        // The selected button always shows status_text on a green circle, which hides its right or
        // wrong colour until another index is selected.
        if(selectPosition == position) {
            viewHolder.bt.setBackground(ContextCompat.getDrawable(context,R.drawable.circle_green));
            viewHolder.bt.setTextColor(ContextCompat.getColor(context, R.color.status_text));
        }else {
            viewHolder.bt.setBackground(ContextCompat.getDrawable(context,R.drawable.circle_gray));
        }


        return convertView;
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        Button bt;
    }

    public void setTrueOrErrorAnswer(boolean type, int position) {
        if(type) {
            trueAnswer.add(position);
            if(errorAnswer.contains(position)) {
                errorAnswer.remove(position);
            }
        }else {
            errorAnswer.add(position);
            if(trueAnswer.contains(position)) {
                trueAnswer.remove(position);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Removing the index from both sets returns the button to the unanswered colour; a set that
     * lacks the index is left unchanged.
     */
    public void removeAnswer(int index) {
        trueAnswer.remove(index);
        errorAnswer.remove(index);
        notifyDataSetChanged();
    }

    /**
     * Stores the given sets themselves, so later marks through this adapter also change the
     * caller's sets; the two getters likewise hand out the live sets.
     */
    public void initAnswer(Set<Integer> trueAnswer, Set<Integer> errorAnswer) {
        this.errorAnswer = errorAnswer;
        this.trueAnswer = trueAnswer;
        notifyDataSetChanged();
    }

    public Set<Integer> getTrueAnswers() {
        return trueAnswer;
    }


    public Set<Integer> getErrorAnswers() {
        return errorAnswer;
    }
}
