/*
 * Draws one row per study period, with two PadHomeScoreView bars per row scaled against one shared
 * maximum score. The constructor and setNewData both recompute that maximum and the last row's
 * index, so the bars stay proportional after the data changes. convert labels each row from
 * timeLabels by timeRange and row position. It shows the numeric score texts only on the last row.
 */
package com.alvonor.yctlw.adapter;

import android.annotation.SuppressLint;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.gson.HomeStudyGson;
import com.alvonor.yctlw.views.PadHomeScoreView;

import java.util.List;

public class PadHomeStudyAdapter extends BaseQuickAdapter<HomeStudyGson.ListBean, BaseViewHolder> {
    /**
     * The largest getScore() value in the current data, or 0 for an empty list; the scores_valid
     * bar is scaled against it as well.
     */
    public double maxScore;//最高分
    public int lastIndex;//最后一个索引
    /**
     * Must be 1, 2 or 3, because convert uses timeRange - 1 as the row index into the three-row
     * timeLabels table.
     */
    public int timeRange;//时间范围（日，周，月）

    public PadHomeStudyAdapter(@Nullable List<HomeStudyGson.ListBean> data, int timeRange) {
        super(R.layout.adapter_pad_home_study, data);
        // Reads data.size(), so a non-null list is needed here; an empty list gives -1, which
        // matches no row.
        lastIndex = data.size() - 1;
        maxScore = computeMaxScore(data);//计算出最高分
        this.timeRange = timeRange;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setLastIndex(int lastIndex) {
        this.lastIndex = lastIndex;
        notifyDataSetChanged();
    }

    public void setTimeRange(int timeRange) {
        this.timeRange = timeRange;
    }

    @Override
    public void setNewData(@Nullable List<HomeStudyGson.ListBean> data) {
        super.setNewData(data);
        // Reads back through getData() after super.setNewData, so both derived fields follow the
        // list the adapter now holds.
        lastIndex = getData().size() - 1;
        maxScore = computeMaxScore(getData());
    }

    @Override
    public void convert(BaseViewHolder helper, HomeStudyGson.ListBean item) {
        // The layout position also picks the label column, so only positions 0 to 2 have labels;
        // for example, timeRange 2 at position 2 gives the this_week string.
        helper.setText(R.id.study_day_tv, timeLabels[timeRange - 1][helper.getLayoutPosition()]);
        helper.setText(R.id.score_1_tv, String.valueOf(item.getScores_valid()));
        helper.setText(R.id.score_2_tv, String.valueOf(item.getScore()));
        PadHomeScoreView scoreView1 = helper.getView(R.id.study_score_1);
        PadHomeScoreView scoreView2 = helper.getView(R.id.study_score_2);
        scoreView1.setScore(maxScore, item.getScores_valid());
        scoreView2.setScore(maxScore, item.getScore());
        if (lastIndex == helper.getLayoutPosition()) {
            //最后的数据显示数值
            helper.setVisible(R.id.score_1_tv, true);
            helper.setVisible(R.id.score_2_tv, true);
        } else {
            //非最后数据不显示
            helper.setVisible(R.id.score_1_tv, false);
            helper.setVisible(R.id.score_2_tv, false);
        }
    }

    /**
     * 计算最高分
     *
     * @param data datas
     * @return max score
     */
    private double computeMaxScore(List<HomeStudyGson.ListBean> data) {
        double maxScore = 0;
        for (HomeStudyGson.ListBean bean : data) {
            if (bean.getScore() > maxScore) {
                maxScore = bean.getScore();
            }
        }
        return maxScore;
    }

    /**
     * 日周月时间范围标签数组（前、中、后）
     */
    public final String[][] timeLabels = {
            {
                    MusicApplication.the().getString(R.string.before_yesterday),
                    MusicApplication.the().getString(R.string.yesterday),
                    MusicApplication.the().getString(R.string.today)
            },
            {
                    MusicApplication.the().getString(R.string.before_last_week),
                    MusicApplication.the().getString(R.string.last_week),
                    MusicApplication.the().getString(R.string.this_week)
            },
            {
                    MusicApplication.the().getString(R.string.before_last_month),
                    MusicApplication.the().getString(R.string.last_month),
                    MusicApplication.the().getString(R.string.this_month)
            }
    };
}
