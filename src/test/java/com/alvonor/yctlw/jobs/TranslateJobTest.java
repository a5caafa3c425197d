package com.alvonor.yctlw.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.ChoiceClassActivity;
import com.alvonor.yctlw.activitys.NewHomeActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 23: the home screen's translation entry translates a typed line (the server stands in for Baidu). */
@RunWith(RobolectricTestRunner.class)
public class TranslateJobTest {
    @BeforeClass
    public static void start() throws Exception {
        JobEnv.startServer();
    }

    @AfterClass
    public static void stop() {
        JobEnv.stopServer();
    }

    @Test
    public void typedLineIsTranslated() {
        JobEnv.login("13800000001");
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        JobEnv.waitFor(() -> home.findViewById(R.id.home_class_5) != null);
        home.findViewById(R.id.home_class_5).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ChoiceClassActivity.class.getName(), intent.getComponent().getClassName());
        ChoiceClassActivity trans = Robolectric.buildActivity(ChoiceClassActivity.class, intent).setup().get();
        JobEnv.waitFor(() -> trans.findViewById(R.id.trans_fragment_edit) != null);
        ((EditText) trans.findViewById(R.id.trans_fragment_edit)).setText("Goodbye, Lily!");
        trans.findViewById(R.id.trans_fragment_change_sure).performClick();
        ListView history = trans.findViewById(R.id.trans_fragment_list);
        assertTrue("translated", JobEnv.waitFor(() -> history.getAdapter().getCount() == 1));
        TextView row = history.getAdapter().getView(0, null, history).findViewById(R.id.trans_adapter_trans_2);
        assertEquals("再见，莉莉！", row.getText().toString().trim());
    }
}
