/*
 * Lays out "He [A] [A] [A]." with FillSpanController, giving one span per [A], and checks that
 * submit marks a blank right only when its answer matches one of that blank's accepted answers,
 * and that setting a blank's answer and submitting again marks it anew.
 */
package com.alvonor.yctlw.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Fill-in questions: each "[A]" is a blank, marked right after submit only for an accepted answer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FillSpanControllerTest {

    @Test
    public void submitMarksBlanksAgainstTheirAcceptedAnswers() {
        Application context = RuntimeEnvironment.getApplication();
        TextView textView = new TextView(context);
        FillSpanController controller = new FillSpanController(context);
        List<List<String>> answers = Arrays.asList(Arrays.asList("goes", "went"), Collections.singletonList("home"),
                Collections.singletonList("now"));
        List<String> myAnswers = new ArrayList<>(Arrays.asList(" Went ", "house", ""));

        controller.makeData(textView, "He [A] [A] [A].", answers, myAnswers, false, 0, null, null);
        List<FillReplaceSpan> spans = controller.getSpanAll();
        assertEquals(3, spans.size());
        assertTrue(spans.get(0).selected);

        controller.setSubmit(true);
        // " Went " matches went from the first list, so surrounding spaces and letter case do not
        // count; house is not home, and the empty third answer is wrong.
        assertTrue(spans.get(0).right);
        assertFalse(spans.get(1).right);
        assertFalse(spans.get(2).right);

        // setData writes now into blank 2, which turns right on the next submit.
        controller.setData("now", 2);
        controller.setSubmit(true);
        assertTrue(spans.get(2).right);
    }
}
