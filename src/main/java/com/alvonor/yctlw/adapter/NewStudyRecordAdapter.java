/*
 * Renders one study-record row per entity. Each row shows the unit name, a line that combines the
 * record number with its qualification status, the score with a coloured unit suffix, the product
 * name, and a medal image chosen from the level. Flags on the entity toggle the visibility of the
 * qualified badge and the extra tag. setStudyRecordEntities replaces the list and redraws.
 */
package com.alvonor.yctlw.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.entity.NewStudyRecordEntity;
import com.alvonor.yctlw.utils.Utils;

import java.util.List;

public class NewStudyRecordAdapter extends BaseAdapter {
    private List<NewStudyRecordEntity> studyRecordEntities;
    private Context context;

    public NewStudyRecordAdapter(List<NewStudyRecordEntity> studyRecordEntities, Context context) {
        this.studyRecordEntities = studyRecordEntities;
        this.context = context;
    }

    @Override
    public int getCount() {
        return studyRecordEntities.size();
    }

    @Override
    public Object getItem(int i) {
        return studyRecordEntities.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int postion, View view, ViewGroup viewGroup) {
        HolderView holderView = null;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_new_study_record_item, viewGroup, false);
            holderView = new HolderView();
            holderView.courseNameTv = view.findViewById(R.id.study_class_name_tv);
            holderView.courseIdTv = view.findViewById(R.id.study_class_id_tv);
            holderView.courseScoreTv = view.findViewById(R.id.study_score_tv);
            holderView.medalIv = view.findViewById(R.id.study_medal_iv);
            holderView.classImpTv = view.findViewById(R.id.class_imp_tv);
            holderView.qualifiedIv = view.findViewById(R.id.study_qualified_iv);
            holderView.bookNameTv = view.findViewById(R.id.study_book_name_tv);
            view.setTag(holderView);
        } else {
            holderView = (HolderView) view.getTag();
        }
        NewStudyRecordEntity studyRecordEntity = studyRecordEntities.get(postion);
        int level = studyRecordEntity.getLevel();
        // Levels map in reverse order: 1 uses grade_3, 2 uses grade_2, and 3 uses grade_1. Any
        // other value uses grade_4, and that includes -1.
        switch (level){
            case 1:
                holderView.medalIv.setBackground(ContextCompat.getDrawable(context,R.drawable.grade_3));
                break;
            case 2:
                holderView.medalIv.setBackground(ContextCompat.getDrawable(context,R.drawable.grade_2));
                break;
            case 3:
                holderView.medalIv.setBackground(ContextCompat.getDrawable(context,R.drawable.grade_1));
                break;
            default:
                holderView.medalIv.setBackground(ContextCompat.getDrawable(context,R.drawable.grade_4));

        }
        // Level -1 keeps its layout space but hides the medal. INVISIBLE is used rather than GONE
        // so that neighbouring views do not shift.
        if (studyRecordEntity.getLevel() == -1) {
            holderView.medalIv.setVisibility(View.INVISIBLE);
        } else {
            holderView.medalIv.setVisibility(View.VISIBLE);
        }

        String qTime = "";
        // A qualified record, with flag 1, shows the badge and appends "合格时间：" (qualified time)
        // followed by its time. Any other flag value appends "合格状态：未合格" (status: not qualified).
        if (studyRecordEntity.getQualified() == 1) {
            holderView.qualifiedIv.setVisibility(View.VISIBLE);
            qTime = "  合格时间：" + studyRecordEntity.getQualified_time();
        } else {
            holderView.qualifiedIv.setVisibility(View.GONE);
            qTime = "  " + "合格状态：未合格";
        }

        String cidStr = "";
        // When the tag is visible, two leading spaces are added before "编号：" (number), so the text
        // sits apart from the tag.
        if (studyRecordEntity.getIs_imp() == 1) {
            holderView.classImpTv.setVisibility(View.VISIBLE);
            cidStr = "  编号：";
        } else {
            holderView.classImpTv.setVisibility(View.GONE);
            cidStr = "编号：";
        }


        holderView.courseNameTv.setText(studyRecordEntity.getUnit_name());
        // For example, cid 12 with is_imp 0 and qualified time T gives "编号：12  合格时间：T".
        holderView.courseIdTv.setText(cidStr + studyRecordEntity.getCid() + qTime);
        // The unit "分" is wrapped by Utils.colorHtml5 with colour 222222. The combined string is
        // then passed through Utils.getSpanned before setText, so the markup renders as styled
        // text.
        String s = studyRecordEntity.getScore() + Utils.colorHtml5("222222","分");
        holderView.courseScoreTv.setText(Utils.getSpanned(s));
        holderView.bookNameTv.setText(studyRecordEntity.getProduct_name());
        return view;
    }


    /**
     * The new list replaces the old one and the rows are redrawn.
     */
    public void setStudyRecordEntities(List<NewStudyRecordEntity> studyRecordEntities) {
        this.studyRecordEntities = studyRecordEntities;
        notifyDataSetChanged();
    }

    class HolderView {
        TextView courseNameTv;
        TextView courseIdTv;
        TextView courseScoreTv;
        ImageView medalIv;
        TextView classImpTv;
        ImageView qualifiedIv;
        TextView bookNameTv;
    }
}
