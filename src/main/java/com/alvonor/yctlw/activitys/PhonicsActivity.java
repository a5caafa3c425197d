/*
 * Hosts the two phonics practice groups, a sound-reading page and a spelling page, in a
 * non-swipeable pager under an HTML explanation panel that slides open and closed. The pager page
 * index is the group index into GROUP_P_IDS and GROUP_Q_IDS, and currentPosition tracks it.
 * currentPosition is read from shared preferences in onCreate and written back in onDestroy. The
 * fragments talk back through local broadcasts: counter updates, scroll permission, and
 * end-of-group results. The receiver answers end-of-group results with a dialog that moves to the
 * next group, finishes the lesson, opens the score screen or asks the fragment to redo the group.
 */
package com.alvonor.yctlw.activitys;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.fragments.PhonicsFragment;
import com.alvonor.yctlw.fragments.PhonicsSpellFragment;
import com.alvonor.yctlw.model.evenbus.activity.ActivityToActivityMessage;
import com.alvonor.yctlw.utils.OkhttpUtil;
import com.alvonor.yctlw.utils.QuestionNewTypeUtil;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.StartIntentConfig;
import com.alvonor.yctlw.utils.ViewPagerSlide;
import com.alvonor.yctlw.views.MessageDialog;

import org.greenrobot.eventbus.EventBus;

@SuppressLint("NonConstantResourceId")
public class PhonicsActivity extends BaseActivity
{
    @BindView(R.id.view_pager) public ViewPagerSlide viewPager;
    @BindView(R.id.title_tv) public TextView titleTv;
    @BindView(R.id.open_bg) public ConstraintLayout openBg;
    @BindView(R.id.explain_tv) public TextView explainTv;
    @BindView(R.id.word_num_tv) public TextView wordNumTv;
    @BindView(R.id.web_view) public WebView webView;
    /**
     * Parallel arrays indexed by pager page: entry i is the pId/qId pair handed to page i's
     * fragment and used for progress resets and redo broadcasts, so both must keep the same length
     * as the adapter's count.
     */
    public static final String[] GROUP_P_IDS = new String[]{"01", "01"};
    public static final String[] GROUP_Q_IDS = new String[]{"05", "01"};
    public String moduleId;
    public String userId;
    public static final String NATURAL_PHONICS = "自然拼读";
    /**
     * Pager page currently shown; -1 means no saved progress until setUpViewPager turns it into 0.
     */
    public int currentPosition;
    public static final String WORD_NUM_ACTION = "com.alvonor.yctlw.activitys.PhonicsActivity.WORD_NUM";
    /**
     * Action sent by the fragments when a group is finished; its "nextType" extra chooses between
     * the all-correct dialog and the error dialog.
     */
    public static final String NEXT_QUESTION_ACTION = "com.alvonor.yctlw.fragments.PhonicsFragment.NEXT_QUESTION";
    public static final String GROUP_CHECKPOINT_REDO_ACTION = "com.alvonor.yctlw.activitys.PhonicsActivity.GROUP_CHECKPOINT_REDO";
    public Animation showAnim, closeAnim, alphaShowAnim, alphaHideAnim;
    public int questionType;
    public MessageDialog exitDialog;
    public MessageDialog phonicsTipsDialog, errorDialog;
    /**
     * Passed unchanged to both fragments as their starting index and offset.
     */
    public final int initialIndex = 0, initialOffset = 0;
    /**
     * Set only when the final group is finished in lock mode, so EXIT_GROUP_QUESTION broadcasts
     * are ignored until then.
     */
    public boolean groupQuestionActive = false;


    /**
     * Dispatches the three bound buttons; the explanation panel's final visibility is set by
     * animationListener when the animations start or end, not here.
     */
    @OnClick({R.id.back_bt, R.id.explain_tv, R.id.open_question_bt})
    public void onClick(View view)
    {
        if (view.getId() == R.id.back_bt)
        {
            finish();
        } else if(view.getId() == R.id.explain_tv)
        {
            // Fades out the "explain" label while the panel slides in; showAnim's end handler
            // hides the label and keeps the panel shown.
            explainTv.startAnimation(alphaHideAnim);
            openBg.setVisibility(View.VISIBLE);
            openBg.startAnimation(showAnim);
        } else if(view.getId() == R.id.open_question_bt)
        {
            // Reverses the open: the label fades back and closeAnim's listener hides the panel
            // once it ends.
            explainTv.startAnimation(alphaShowAnim);
            openBg.startAnimation(closeAnim);
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The receiver is registered before any view work so broadcasts from fragments created
        // later are not missed.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phonics);
        registerActionReceiver();
        initBaseLoadingDialog();
        String title = getIntent().getStringExtra("title");
        moduleId = getIntent().getStringExtra("mId");
        String analysis = getIntent().getStringExtra("analysis");
        userId = getIntent().getStringExtra("uId");
        // Without a "newType" extra the activity falls back to QuestionNewTypeUtil.getOtherMode().
        questionType = getIntent().getIntExtra("newType", QuestionNewTypeUtil.getOtherMode());

        // Binds the view fields; everything below touches them, so this must precede the animation
        // and WebView setup.
        ButterKnife.bind(this);
        showAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.view_show);
        closeAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.view_close);
        alphaHideAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.view_alpha_hide);
        alphaShowAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.view_alpha_show);

        // Saved page for this module and user under the phonics keys, written by onDestroy.
        currentPosition = SharedPreferencesUtil.getQuestionGroupsPosition(getApplicationContext(), moduleId, userId, NATURAL_PHONICS, NATURAL_PHONICS, questionType);
        // One shared listener serves all four animations and tells them apart by reference.
        alphaShowAnim.setAnimationListener(animationListener);
        showAnim.setAnimationListener(animationListener);
        closeAnim.setAnimationListener(animationListener);
        alphaHideAnim.setAnimationListener(animationListener);

        titleTv.setText(title);

        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        // A 300 percent text zoom enlarges the explanation text inside the wide viewport.
        webSettings.setTextZoom(300);
        // The analysis is inline HTML, so the charset is passed along with it.
        webView.loadDataWithBaseURL(null, analysis, "text/html", "UTF-8", null);
        // Lock mode, or no saved page, skips the resume prompt and builds the pager right away.
        if(QuestionNewTypeUtil.isLock(questionType) || currentPosition == -1)
        {
            setUpViewPager();
        }else
        {
            // Ask whether to continue from the saved position or start over
            MessageDialog messageDialog = new MessageDialog(this, getString(R.string.do_continue_learning), getString(R.string.tip), getString(R.string.no), getString(R.string.yes), 0);
            messageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener()
            {
                @Override
                public void onSureClick()
                {
                   // Continue: the pager opens on the saved page and the explanation panel is
                   // closed so the questions are visible.
                   setUpViewPager();
                    explainTv.startAnimation(alphaShowAnim);
                    openBg.startAnimation(closeAnim);
                }

                @Override
                public void onCancelClick(int position)
                {
                    // Start over: clears the stored progress of every group, e.g. both pairs
                    // ("01","01") and ("05","01") get zero counts and null data, then opens page
                    // 0.
                    for(int i = 0; i < GROUP_P_IDS.length; i++)
                    {
                        SharedPreferencesUtil.setQuestionGroups(getApplicationContext(), GROUP_P_IDS[i], GROUP_Q_IDS[i], moduleId, userId, 0, 0, null, questionType);

                    }
                    currentPosition = -1;
                    setUpViewPager();
                }
            });
            messageDialog.show();
        }
    }

    /**
     * Builds the two-page pager; call it once, after currentPosition holds either a saved page or
     * -1.
     */
    private void setUpViewPager()
    {
        if(currentPosition == -1)
        {
            currentPosition = 0;
        }
        // Swiping stays off until a fragment sends CAN_SCROLL with type 1.
        viewPager.setCanScroll(false);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager())
        {
            @Override
            public Fragment getItem(int position)
            {
                // Page 0 is the reading fragment and page 1 the spelling fragment, each given its
                // own group ids by the same index.
                if(position == 0)
                {
                    return PhonicsFragment.newInstance(position, moduleId, questionType, initialIndex, initialOffset, GROUP_P_IDS[position], GROUP_Q_IDS[position], userId);
                }else if(position == 1)
                {
                    return PhonicsSpellFragment.newInstance(position, moduleId, questionType, initialIndex, initialOffset, GROUP_P_IDS[position], GROUP_Q_IDS[position], userId);
                }
                return null;
            }

            @Override
            public int getCount()
            {
                // Must match the length of GROUP_P_IDS and GROUP_Q_IDS, since getItem indexes them
                // by position.
                return 2;
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int i, float v, int i1){}

            @Override
            public void onPageSelected(int i){
                // Keeps currentPosition in step with the shown page, which the counter filter,
                // redo broadcast and saved progress all rely on.
                currentPosition = i;
            }

            @Override
            public void onPageScrollStateChanged(int i){}
        });
        // The pager already starts on page 0, so only a resumed later page needs an explicit move.
        if(currentPosition != 0)
        {
            viewPager.setCurrentItem(currentPosition);
        }
    }

    public final Animation.AnimationListener animationListener = new Animation.AnimationListener()
    {
        @Override
        public void onAnimationStart(Animation animation)
        {

            // The label is made visible as the close starts so it can fade back in alongside the
            // panel's exit.
            if(closeAnim == animation)
            {
                explainTv.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            if(showAnim == animation)
            {
                explainTv.setVisibility(View.GONE);
                openBg.setVisibility(View.VISIBLE);
            }else if(closeAnim == animation)
            {
                openBg.setVisibility(View.GONE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation){}
    };

    /**
     * Builds the exit dialog lazily once and reuses it; confirming posts message 1 on the event
     * bus and closes the activity.
     */
    private void showExitDialog()
    {
        if(exitDialog == null)
        {
            exitDialog = new MessageDialog(this, getString(R.string.phonics_tips_3), getString(R.string.tip), getString(R.string.cancel), getString(R.string.nextl_esson));
            exitDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener()
            {
                @Override
                public void onSureClick(){
                    EventBus.getDefault().post(ActivityToActivityMessage.getInstance(1));
                    finish();
                }

                @Override
                public void onCancelClick(int position){}
            });
        }
        exitDialog.show();
    }

    /**
     * Listens for the four fragment-to-activity actions handled by receiver.
     */
    private void registerActionReceiver()
    {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WORD_NUM_ACTION);
        intentFilter.addAction(NEXT_QUESTION_ACTION);
        intentFilter.addAction("CAN_SCROLL");
        intentFilter.addAction("EXIT_GROUP_QUESTION");
        // From Android 13 a runtime receiver must state whether it is exported; this one is
        // limited to the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else
        {
            registerReceiver(receiver, intentFilter);
        }
    }

    /**
     * Runs on the main thread and handles fragment broadcasts; unregistered in onDestroy.
     */
    public final BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if(intent.getAction().equals(WORD_NUM_ACTION))
            {
                // Only the fragment on the shown page may change the counter; a broadcast whose
                // "pPosition" differs from currentPosition is dropped.
                if(intent.getIntExtra("pPosition", -1) == currentPosition)
                {
                    int questionPosition = intent.getIntExtra("position", 0);
                    int questionNum = intent.getIntExtra("num", 0);
                    updateWordNumText(questionPosition, questionNum);
                }
            } else if (intent.getAction().equals("CAN_SCROLL"))
            {
                int type = intent.getIntExtra("type", 0);
                // Type 1 enables swiping and any other value, including a missing extra, disables
                // it.
                viewPager.setCanScroll(type == 1);
            } else if (intent.getAction().equals("EXIT_GROUP_QUESTION"))
            {
                if(groupQuestionActive)
                {
                    // Closes the dialog shown when the last group ended in lock mode, then leaves
                    // the activity.
                    dialog.dismiss();
                    finish();
                }
            } else if (intent.getAction().equals(NEXT_QUESTION_ACTION))
            {
                int status = intent.getIntExtra("nextType", 0);
                // Whether another group follows the current one
                boolean b = currentPosition != GROUP_P_IDS.length - 1;
                String lId = intent.getStringExtra("lId");
                // Status 0 shows the completion dialog; any other status shows the error dialog,
                // which adds a redo choice.
                if(status == 0)
                {
                    // Built once and reused; its callbacks read the lesson id and the "has next
                    // group" flag stored on it before each show, not captured values.
                    if(phonicsTipsDialog == null)
                    {
                        phonicsTipsDialog = new MessageDialog(PhonicsActivity.this, getString(R.string.phonics_tips_1), getString(R.string.tip), getString(R.string.rank), getString(R.string.next_level));
                        phonicsTipsDialog.setCanDismiss(false);
                        phonicsTipsDialog.setTouchOutside(false);
                        phonicsTipsDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener()
                        {
                            @Override
                            public void onSureClick(){
                                phonicsTipsDialog.dismiss();
                                // With two groups, finishing page 0 gives true and moves to the
                                // spelling page; finishing page 1 gives false and ends the lesson.
                                boolean b = (boolean) phonicsTipsDialog.getObjects()[0];
                                if(b)
                                {
                                    viewPager.setCurrentItem(1);
                                }else
                                {
                                    // In lock mode the next class is reported and this screen
                                    // waits for EXIT_GROUP_QUESTION; otherwise the screen simply
                                    // closes.
                                    if(QuestionNewTypeUtil.isLock(questionType))
                                    {
                                        groupQuestionActive = true;
                                        notifyNextClass();
                                        dialog.show();
                                    }else
                                    {
                                        finish();
                                    }
                                }
                            }

                            @Override
                            public void onCancelClick(int position){
                                boolean b = (boolean) phonicsTipsDialog.getObjects()[0];
                                if(!b)
                                {
                                    // After the last group the score screen opens for the whole
                                    // module in mode 3; before it, for the current lesson id in
                                    // mode 2.
                                    StartIntentConfig.startToSingleScoreActivity(PhonicsActivity.this, moduleId, "", 3, QuestionNewTypeUtil.getAllModel());
                                }else
                                {
                                    StartIntentConfig.startToSingleScoreActivity(PhonicsActivity.this, moduleId, (String) phonicsTipsDialog.getObject(), 2, questionType);
                                }
                            }
                        });
                    }
                    // Refreshes the per-show data read by the callbacks above.
                    phonicsTipsDialog.setObject(lId);
                    phonicsTipsDialog.setObjectList(new Object[]{b});
                    phonicsTipsDialog.show();
                    // The message and confirm label depend on whether a group follows: "next
                    // level", or in the last group "next lesson" when locked and "back to
                    // directory" otherwise.
                    if(b)
                    {
                        phonicsTipsDialog.initData(getString(R.string.phonics_tips_2));
                        phonicsTipsDialog.setTrueName(getString(R.string.next_level));
                    }else
                    {
                        phonicsTipsDialog.initData(getString(R.string.ipa_tips_4));
                        if(QuestionNewTypeUtil.isLock(questionType))
                        {
                            phonicsTipsDialog.setTrueName(getString(R.string.nextl_esson));
                        }else
                        {
                            phonicsTipsDialog.setTrueName(getString(R.string.back_directory));
                        }
                    }
                }else
                {
                    if(errorDialog == null)
                    {
                        errorDialog = new MessageDialog(PhonicsActivity.this, getString(R.string.complete_question_have_error), getString(R.string.tip), getString(R.string.update), getString(R.string.next_level));
                        errorDialog.setTouchOutside(false);
                        errorDialog.setShowRank(true);
                        errorDialog.setCanDismiss(false);
                        // The rank listener here has three choices: continue, show scores, or redo
                        // the group through onCancelClick.
                        errorDialog.setOnRankClickListener(new MessageDialog.OnRankClickListener()
                        {
                            @Override
                            public void onSureClick(){
                                errorDialog.dismiss();
                                boolean b = (boolean) errorDialog.getObjects()[0];
                                if(b)
                                {
                                    viewPager.setCurrentItem(1);
                                }else
                                {
                                    if(QuestionNewTypeUtil.isLock(questionType))
                                    {
                                        groupQuestionActive = true;
                                        notifyNextClass();
                                        dialog.show();
                                    }else
                                    {
                                        finish();
                                    }
                                }
                            }

                            @Override
                            public void onRankClick(){
                                boolean b = (boolean) errorDialog.getObjects()[0];
                                if(!b)
                                {
                                    StartIntentConfig.startToSingleScoreActivity(PhonicsActivity.this, moduleId, "", 3, QuestionNewTypeUtil.getAllModel());
                                }else
                                {
                                    StartIntentConfig.startToSingleScoreActivity(PhonicsActivity.this, moduleId, (String) errorDialog.getObject(), 2, questionType);
                                }
                            }

                            @Override
                            public void onCancelClick(int position)
                            {
                                errorDialog.dismiss();
                                // Asks the fragment holding the current group to redo it.
                                sendGroupCheckpointRedo();
                            }
                        });

                    }
                    errorDialog.setObject(lId);
                    errorDialog.setObjectList(new Object[]{b});
                    errorDialog.show();
                    // Same label choice as the completion dialog, but the message text stays as
                    // set when the dialog was built.
                    if(b)
                    {
                        errorDialog.setTrueName(getString(R.string.next_level));
                    }else
                    {
                        if(QuestionNewTypeUtil.isLock(questionType))
                        {
                            errorDialog.setTrueName(getString(R.string.nextl_esson));
                        }else
                        {
                            errorDialog.setTrueName(getString(R.string.back_directory));
                        }
                    }

                }
            }
        }
    };

    /**
     * Broadcasts the current group's pId and qId so its fragment can restart that checkpoint.
     */
    private void sendGroupCheckpointRedo()
    {
        // Skips the broadcast when currentPosition is outside the arrays, e.g. still -1 before the
        // pager is set up.
        if(currentPosition < GROUP_P_IDS.length && currentPosition >= 0)
        {
            Intent intent = new Intent();
            intent.setAction(GROUP_CHECKPOINT_REDO_ACTION);
            intent.putExtra("pId", GROUP_P_IDS[currentPosition]);
            intent.putExtra("qId", GROUP_Q_IDS[currentPosition]);
            sendBroadcast(intent);
        }
    }

    /**
     * Reports the module as passed through OkhttpUtil and tells the home screen, with sType 0 and
     * the module id, to move on to the next class.
     */
    private void notifyNextClass()
    {
        OkhttpUtil.submitClassQualified(moduleId);
        Intent intent = new Intent();
        intent.setAction("com.alvonor.yctlw.fragments.HomeFragment.NEXT_CLASS");
        intent.putExtra("sType", 0);
        intent.putExtra("mId", moduleId);
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Saves the last shown page under the same keys onCreate reads, so the next visit can
        // offer to resume there.
        unregisterReceiver(receiver);
        SharedPreferencesUtil.setQuestionGroupsPosition(getApplicationContext(), moduleId, userId, NATURAL_PHONICS, NATURAL_PHONICS, currentPosition, questionType);
    }

    /**
     * Takes a zero-based question index, so index 3 of 10 shows as 4 of 10, using the reading or
     * spelling wording by page.
     */
    private void updateWordNumText(int number, int total)
    {
        String string = currentPosition == 0 ? getString(R.string.phonics_num, number + 1, total) : getString(R.string.phonics_spell_num, number + 1, total);
        wordNumTv.setText(string);
    }

}
