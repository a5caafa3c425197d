/*
 * Renders study records as rows showing the course, the unit, a question title built from the
 * record's qid and number, and the score. The title and score are assembled as HTML fragments with
 * Utils.colorHtml5 and turned into styled text by Utils.getSpanned. The score's colour depends on
 * whether it is above zero. setStudyRecordEntities replaces the list and redraws it.
 */
package com.alvonor.yctlw.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.entity.StudyRecordEntity;
import com.alvonor.yctlw.utils.Utils;

import java.util.List;

public class StudyRecordAdapter extends BaseAdapter {

    private List<StudyRecordEntity> studyRecordEntities;
    private Context context;

    public StudyRecordAdapter(List<StudyRecordEntity> studyRecordEntities, Context context) {
        this.studyRecordEntities = studyRecordEntities;
        this.context = context;
    }

    public void setStudyRecordEntities(List<StudyRecordEntity> studyRecordEntities) {
        this.studyRecordEntities = studyRecordEntities;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return studyRecordEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return studyRecordEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderView holderView;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.study_record_adapter, parent, false);
            holderView = new HolderView();
            holderView.courseName = convertView.findViewById(R.id.study_course_name);
            holderView.unitName = convertView.findViewById(R.id.study_unit_name);
            holderView.questionName = convertView.findViewById(R.id.study_question_name);
            holderView.questionScore = convertView.findViewById(R.id.study_question_score);
            convertView.setTag(holderView);
        } else {
            holderView = (HolderView) convertView.getTag();
        }
        StudyRecordEntity studyRecordEntity = studyRecordEntities.get(position);
        holderView.courseName.setText(String.valueOf(studyRecordEntity.getCourse_name() + "(" + studyRecordEntity.getCid() + ")"));
        // A carriage return separates the record's name from its unit name inside one text view.
        holderView.unitName.setText(String.valueOf(studyRecordEntity.getName() + "\r" + studyRecordEntity.getUnit_name()));
        String qid = studyRecordEntity.getQid();
        // qid needs at least four characters. The first two choose a category prefix, and all four
        // together go to Utils.getQuestionName. For qid "0203", q1 is "02", which gives the "听句"
        // prefix, and getQuestionName receives "0203" with "0".
        String q1 = qid.substring(0, 2);
        String q2 = qid.substring(2, 4);
        // This stays empty for any prefix other than "01" or "02", so only the name from Utils is
        // shown.
        String qName = "";
        if (q1.equals("01")) {
            qName = "听词";
        } else if (q1.equals("02")) {
            qName = "听句";
        }
        String qName2 = Utils.getQuestionName(q1 + q2, "0");
        // Only the two words around the number are wrapped by colorHtml5; the record's number sits
        // between them unwrapped.
        String content = qName + qName2 + Utils.colorHtml5("222222", "第") + studyRecordEntity.getNo() + Utils.colorHtml5("222222", "题");
        holderView.questionName.setText(Utils.getSpanned(content));
        // A score of exactly zero takes the red branch along with any negative score.
        if ((studyRecordEntity.getScore()) > 0) {
            holderView.questionScore.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
        } else {
            holderView.questionScore.setTextColor(ContextCompat.getColor(context, R.color.red));
        }
        // Only the trailing unit word is wrapped in colour markup; the digits keep the text colour
        // set just above.
        String scoreContent = String.valueOf(studyRecordEntity.getScore()) + Utils.colorHtml5("222222", "分");
        holderView.questionScore.setText(Utils.getSpanned(scoreContent));
        return convertView;
    }

    class HolderView {
        TextView courseName;
        TextView unitName;
        TextView questionName;
        TextView questionScore;
    }
}
