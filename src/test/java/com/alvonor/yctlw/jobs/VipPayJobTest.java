/*
 * Runs one Robolectric test that walks from the course list, through the help video and the VIP
 * dialog, to the payment screen, against the JobEnv server shared by the class. Each step builds
 * the next activity from the Intent the app last started (getNextStartedActivity), so every tap
 * must start exactly the screen the following step expects. payByAlipay is the one payment step
 * used for both the plan purchase and the phone subscription. Results are checked through toasts,
 * the stored user's isvip and the body the server served for /api_user/my.
 */
package com.alvonor.yctlw.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.VideoView;

import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.PayActivity;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.NewClassActivity;
import com.alvonor.yctlw.activitys.VideoExplainActivity;
import com.alvonor.yctlw.services.PlayMusicService;
import com.alvonor.yctlw.views.NewPayVipDialog;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A non-VIP user starting a lesson meets the VIP dialog; paying, for a plan or for a subscription of
 * two numbers, reports not paid and isvip stays "0". The course's help video plays on the way.
 */
@RunWith(RobolectricTestRunner.class)
public class VipPayJobTest {
    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the whole class, before any test logs in or builds a screen that talks
        // to it.
        JobEnv.startServer();
    }

    @AfterClass
    public static void stopServer() {
        JobEnv.stopServer();
    }

    @Test
    public void vipGateOpensPaymentWhichStaysUnpaid() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before any screen is built, so storage permission checks made while the course
        // loads see it as held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        JobEnv.login("13800000001");
        // Empties the started-activity queue filled by login, so the getNextStartedActivity for
        // the help screen returns the Intent the help dialog starts, not an earlier one.
        shadowOf(app).clearNextStartedActivities();
        JobEnv.serveDownloads();
        JobEnv.serve(PlayMusicService.class, new Intent(app, PlayMusicService.class).putExtra("uId", "10001"));
        Intent toClass = new Intent(app, NewClassActivity.class).putExtra("jumpType", 1).putExtra("cId", "100");
        NewClassActivity course = Robolectric.buildActivity(NewClassActivity.class, toClass).setup().get();
        ExpandableListView units = course.findViewById(R.id.new_class_expand_list);
        // setup only runs the lifecycle; the unit list gets its adapter later from the server's
        // reply, hence the wait.
        assertTrue(JobEnv.waitFor(() -> units.getExpandableListAdapter() != null));
        // the course's help, as a video
        JobEnv.tap(course.findViewById(R.id.new_class_study));
        JobEnv.tap(ShadowDialog.getLatestDialog().findViewById(R.id.message_cancel));
        ActivityController<VideoExplainActivity> helpScreen = Robolectric.buildActivity(VideoExplainActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        VideoExplainActivity help = helpScreen.get();
        VideoView video = help.findViewById(R.id.video_explain_video);
        assertTrue("the help video plays", JobEnv.waitFor(() -> shadowOf(video).getVideoURIString() != null));
        // the host's video view never prepares: prepared as on a phone, its 加载中 goes; 关闭 ends the help
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        JobEnv.tap(help.findViewById(R.id.video_explain_close));
        assertTrue(help.isFinishing());
        helpScreen.pause().stop().destroy();
        // getChildAt counts only visible rows, so each flat position is offset by the first
        // visible one: group 0 at flat 0 with first visible 0 gives child 0. Tapping that row
        // expands unit 0.
        int unit = units.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(0));
        JobEnv.tap(units.getChildAt(unit - units.getFirstVisiblePosition()));
        // Child 1 of group 0 gets a flat position only after the expansion lays it out, hence the
        // wait before the tap.
        int lesson = units.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1));
        assertTrue(JobEnv.waitFor(() -> units.getChildAt(lesson - units.getFirstVisiblePosition()) != null));
        JobEnv.tap(units.getChildAt(lesson - units.getFirstVisiblePosition()).findViewById(R.id.new_class_list_recommend1));

        assertTrue(JobEnv.waitFor(() -> ShadowDialog.getLatestDialog() instanceof NewPayVipDialog));
        assertEquals("需要购买VIP才能学习", ShadowToast.getTextOfLatestToast());
        Dialog vip = ShadowDialog.getLatestDialog();
        RecyclerView plans = vip.findViewById(R.id.vip_recycler_view);
        // The adapter must report both plans, and the wait that follows lets both rows be laid out
        // before row 0's button is tapped.
        assertTrue(JobEnv.waitFor(() -> plans.getAdapter() != null && plans.getAdapter().getItemCount() == 2));
        assertTrue(JobEnv.waitFor(() -> plans.getChildCount() == 2));
        JobEnv.tap(plans.getChildAt(0).findViewById(R.id.vip_now_pay_bt));

        Intent toPay = shadowOf(app).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), toPay.getComponent().getClassName());
        // Row 0's plan reaches the payment screen as vipId "1".
        assertEquals("1", toPay.getStringExtra("vipId"));
        payByAlipay(toPay);
        assertTrue(JobEnv.waitFor(() -> "订单支付失败".equals(ShadowToast.getTextOfLatestToast())));
        // Both the locally stored user and the server's profile response must still say not VIP.
        assertEquals("0", MusicApplication.the().getUserInfo().getIsvip());
        assertTrue(Served.get("/api_user/my").contains("\"isvip\":\"0\""));

        // a subscription for a second number besides one's own: the order is made, and stays unpaid
        ((EditText) vip.findViewById(R.id.input_phone_et)).setText("13800000003");
        JobEnv.tap(vip.findViewById(R.id.add_phone_tv));
        JobEnv.tap(vip.findViewById(R.id.phone_now_pay_bt));
        Intent toSubscribe = shadowOf(app).getNextStartedActivity();
        // The added number comes first, then the logged-in user's own, joined by a comma.
        assertEquals("13800000003,13800000001", toSubscribe.getStringExtra("vipId"));
        // The latest toast already reads "订单支付失败" from the first payment, so the wait also needs a
        // new toast to have been shown.
        int toasts = ShadowToast.shownToastCount();
        payByAlipay(toSubscribe);
        assertTrue(JobEnv.waitFor(() -> ShadowToast.shownToastCount() > toasts
                && "订单支付失败".equals(ShadowToast.getTextOfLatestToast())));
    }

    /** PayActivity opened by the Intent, Alipay chosen and "支付" tapped. */
    private static void payByAlipay(Intent toPay) {
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, toPay).setup().get();
        JobEnv.tap(pay.findViewById(R.id.alipay_layout));
        // The pay button is found among the direct children of the content root by its text, and
        // every button whose text matches is tapped.
        ViewGroup form = (ViewGroup) ((ViewGroup) pay.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < form.getChildCount(); i++) {
            if (form.getChildAt(i) instanceof Button && "支付".contentEquals(((Button) form.getChildAt(i)).getText())) {
                JobEnv.tap(form.getChildAt(i));
            }
        }
    }
}
