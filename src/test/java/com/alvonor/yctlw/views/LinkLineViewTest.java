/*
 * Sets four boxes in two columns on a LinkLineView, submits two sets of lines and reads the
 * listener's result flag and score. Each line is marked right or wrong on the caller's own beans,
 * the score is the share of right lines, and the flag is true only when both lines are right.
 */
package com.alvonor.yctlw.views;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.alvonor.yctlw.views.link_line_view.LinkDataBean;
import com.alvonor.yctlw.views.link_line_view.LinkLineBean;
import com.alvonor.yctlw.views.link_line_view.LinkLineView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Matching questions: a line is right when its two boxes share q_num; all pairs must be right. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LinkLineViewTest {

    private static LinkDataBean box(String content, int qNum, int col, int row) {
        LinkDataBean bean = new LinkDataBean();
        bean.setContent(content);
        bean.setQ_num(qNum);
        bean.setCol(col);
        bean.setRow(row);
        return bean;
    }

    @Test
    public void submitScoresTheShareOfRightLines() {
        LinkLineView view = new LinkLineView(RuntimeEnvironment.getApplication());
        List<Object[]> results = new ArrayList<>();
        // Only result, score and lines are recorded; oldLines is not kept.
        view.setOnChoiceResultListener((result, score, lines, oldLines) -> results.add(new Object[]{result, score, lines}));
        List<LinkDataBean> data = Arrays.asList(box("cat", 0, 0, 0), box("dog", 1, 0, 1), box("狗", 1, 1, 0), box("猫", 0, 1, 1));

        // Read as a row in column 0 and a row in column 1, these join cat with 猫 (q_num 0 and 0)
        // and dog with 猫 (1 and 0), so one line of two is right.
        List<LinkLineBean> lines = new ArrayList<>(Arrays.asList(new LinkLineBean(0, 1, "#21B0FF"), new LinkLineBean(1, 1, "#21B0FF")));
        view.setData(data, lines, null, false);
        view.setSubmit(true);
        assertEquals(false, results.get(0)[0]);
        assertEquals(0.5, (double) results.get(0)[1], 1e-9);
        assertEquals(true, lines.get(0).isRight());
        assertEquals(false, lines.get(1).isRight());

        view.setData(data, new ArrayList<>(Arrays.asList(new LinkLineBean(0, 1, null), new LinkLineBean(1, 0, null))), null, false);
        view.setSubmit(true);
        assertEquals(true, results.get(1)[0]);
        assertEquals(1.0, (double) results.get(1)[1], 1e-9);
    }
}
