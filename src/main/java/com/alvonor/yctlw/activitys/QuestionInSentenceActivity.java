/*
 * Runs the question-in-sentence study screen, which holds five tabbed pages: text, video, slides,
 * choice questions and fill-in questions. onCreate reads mId, mNo, uId and nId from the intent and
 * restores the saved tab index. When type is 0 and progress was saved, it first asks whether to
 * continue. It then requests the item counts from the explain endpoint, adds them to the tab
 * titles, and builds the fragments into the SlidingTabLayout and ViewPager. Each tab change shows
 * a loading dialog, which stays up until a DATA_OVER broadcast arrives whose pId, qId and type
 * match the current tab.
 */
package com.alvonor.yctlw.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.widget.ImageButton;

import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.fragments.QuestionInSentenceChoiceFragment;
import com.alvonor.yctlw.fragments.QuestionInSentenceFillFragment;
import com.alvonor.yctlw.fragments.QuestionInSentenceSlideFragment;
import com.alvonor.yctlw.fragments.QuestionInSentenceTextFragment;
import com.alvonor.yctlw.fragments.QuestionInSentenceVideoFragment;
import com.alvonor.yctlw.gson.ExplainGson;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.YcGetBuild;
import com.alvonor.yctlw.views.LoadingDialog;
import com.alvonor.yctlw.views.MessageDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.Call;

/**
 * 问句理解--主界面
 */
public class QuestionInSentenceActivity extends BaseActivity {

    private FragmentManager fragmentManager;

    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;

    private List<Fragment> fragments=new ArrayList<>();
    private String[] titles = {"文本", "视频", "Slide", "选择题", "填空题"};

    private String mId;
    private String mNo;
    private String uId;
    private String nId;
    /**
     * Index into titles, pIds, qIds and fragments, which all share the same tab order. A value of
     * -1 means start from the first tab.
     */
    private int tabPosition;
    private int type;
    private LoadingDialog dialog;

    /**
     * 类型
     */
    private final String[] pIds ={"text","video","Slide","05","05"};

    /**
     * 阶段
     */
    private final String[] qIds ={"01","01","01","01","02"};
    /**
     * Keys used to save and read the last open tab under mId+mNo and uId, both here and in
     * onDestroy.
     */
    private final String pIdString ="question_in_sentence_pIds";
    private final String qIdString ="question_in_sentence_qIds";

    /**
     * Slide list from the explain response, handed to the slide fragment. It stays null until the
     * response arrives, so initFragment must not run earlier.
     */
    private List<String> ppts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_in_sentence);
        // Registered before any data loads, so DATA_OVER broadcasts sent by the fragments can
        // reach this screen.
        registerMyReceiver();

        initView();

        mId = getIntent().getStringExtra("mId");
        mNo = getIntent().getStringExtra("mNo");
        uId = getIntent().getStringExtra("uId");
        nId = getIntent().getStringExtra("nId");
        fragmentManager = getSupportFragmentManager();

        // Restores the tab index for this mId+mNo and user so the pager can reopen on the last
        // tab.
        tabPosition= SharedPreferencesUtil.getQuestionGroupsPosition(getApplicationContext(),
                mId+mNo, uId, pIdString, qIdString,1);
        if (type==0){
            int positionInt= SharedPreferencesUtil.getQuestionGroupsPosition(
                    getApplicationContext(), mId+mNo, uId, pIdString, qIdString,1);
            // A stored position above -1 means there is earlier progress. "Sure" keeps the
            // restored tabPosition, while "cancel" clears the progress first.
            if (positionInt >-1) {
                final MessageDialog dialog = new MessageDialog(this,"是否继续学习",0);
                dialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                    @Override
                    public void onSureClick() {
                        getQuestionNum();
                    }

                    @Override
                    public void onCancelClick(int position) {
                        // Clears the stored group state for all five pId/qId pairs, using the
                        // position reported by the dialog. Setting tabPosition to -1 then makes
                        // initData open the first tab.
                        for (int i = 0; i < pIds.length; i++) {
                            SharedPreferencesUtil.setQuestionGroups(getApplicationContext(), pIds[i], qIds[i],
                                    mId + mNo, uId, position,0,null,0);
                        }
                        tabPosition=-1;
                        getQuestionNum();

                    }
                });
                dialog.show();
            }else {
                getQuestionNum();
            }
        }else {
        getQuestionNum();
        }
    }

    /**
     * Shows the loading dialog, then makes a GET request with sid=mId+mNo. Fragments are built
     * only after a successful response.
     */
    private void getQuestionNum() {
        initLoadingDialog();
        YcGetBuild.get().url("https://api.learning.example/api_product/explain")
                .addParams("sid",mId+mNo)
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        L.t(getApplicationContext(), getString(R.string.intent_error));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Parses the body into RequestResult<ExplainGson>, whose ret field carries
                        // the status code.
                        RequestResult<ExplainGson> requestResult = new Gson().fromJson(response,
                                new TypeToken<RequestResult<ExplainGson>>() {
                                }.getType());
                        // "0" means success and "2000" means a new login is required. Any other
                        // code closes the loading dialog and shows the server message.
                        if ("0".equals(requestResult.ret)) {
                            // Each title gets its count appended in place. For example, a text
                            // count of 3 turns "文本" into "文本(3)".
                            titles[0] = titles[0] + "(" + requestResult.data.explain.getCount().text + ")";
                            titles[1] = titles[1] + "(" + requestResult.data.explain.getCount().video + ")";
                            titles[2] = titles[2] + "(" + requestResult.data.explain.getCount().ppt + ")";
                            titles[3] = titles[3] + "(" + requestResult.data.explain.getCount().choose + ")";
                            titles[4] = titles[4] + "(" + requestResult.data.explain.getCount().fill + ")";
                            ppts=requestResult.data.explain.getPpt();
                            initData();
                        } else if("2000".equals(requestResult.ret)){
                            // A login-expired code calls repeatLogin, and the loading dialog is
                            // not dismissed here.
                            repeatLogin();
                        }else{
                            dialog.dismiss();
                            L.t(getApplicationContext(),requestResult.msg);
                        }
                    }
                }).Build();
    }

    /**
     * Fragments must be added in the same order as titles, pIds and qIds. Each gets its own
     * pId/qId pair, which it later echoes in its DATA_OVER broadcast.
     */
    private void initFragment() {

        fragments.add(QuestionInSentenceTextFragment.newInstance(pIds[0],qIds[0],type,uId,mId,mNo));
        fragments.add(QuestionInSentenceVideoFragment.newInstance(pIds[1],qIds[1],type,uId,mId,mNo));
        fragments.add(QuestionInSentenceSlideFragment.newInstance(pIds[2],qIds[2],type,ppts));
        fragments.add(QuestionInSentenceChoiceFragment.newInstance(pIds[3],qIds[3],type,uId,mId,mNo,nId));
        fragments.add(QuestionInSentenceFillFragment.newInstance(pIds[4],qIds[4],type,uId,mId,mNo,nId));

    }

    private void initData() {
        initFragment();

        if (tabPosition==-1){
            tabPosition=0;
        }
        // The cast works because fragments was created as an ArrayList.
        tabLayout.setViewPager(viewPager,titles,this,(ArrayList<Fragment>) fragments);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Every tab switch shows the loading dialog, reusing it or creating it if none
                // exists yet. The new tab's DATA_OVER broadcast dismisses it.
                if (dialog == null) {
                    initLoadingDialog();
                } else {
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                }
                tabPosition = position;
            }

            @Override
            public void onTabReselect(int position) {
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (dialog == null) {
                    initLoadingDialog();
                } else {
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                }
                tabPosition = position;
                // Keeps the tab strip in step when the user swipes the pager rather than tapping a
                // tab.
                tabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Tab 0 is already the pager's page, so no selection event fires and the dialog is shown
        // directly. Any other tab is selected through setCurrentTab.
        if (tabPosition==0){
            if (dialog == null) {
                initLoadingDialog();
            } else {
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        }else {
            tabLayout.setCurrentTab(tabPosition);
        }

    }

    private void initView() {
        ImageButton backImageButton = findViewById(R.id.question_in_sentence_back);
        tabLayout = findViewById(R.id.question_in_sentence_tab);
        viewPager = findViewById(R.id.question_in_sentence_view_pager);

        backImageButton.setOnClickListener(v -> finish());

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saves the current tab under the same keys read in onCreate, so the next visit with type
        // 0 can offer to resume.
        if (type==0) {
            SharedPreferencesUtil.setQuestionGroupsPosition(getApplicationContext(), mId + mNo, uId, pIdString, qIdString, tabPosition,1);
        }
    }

    /**
     * 初始化Loading对话框
     */
    private void initLoadingDialog() {
        // The dialog cannot be cancelled by the user. In this class it is closed by the
        // request-error path, a non-success code, or a matching broadcast.
        dialog = new LoadingDialog.Builder(QuestionInSentenceActivity.this)
                .setMessage("初始化数据中...")
                .setCancelable(false)
                .setCancelOutside(false)
                .create();
        dialog.show();
    }

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Objects.requireNonNull throws if a delivered intent has no action.
            if (Objects.requireNonNull(intent.getAction()).equals("com.yctlw.ycwy.utils.BroadcastActionUtil.DATA_OVER")){
                String pId=intent.getStringExtra("pId");
                String qId=intent.getStringExtra("qId");
                int typeI=intent.getIntExtra("type",0);
                // All three of pId, qId and type must match the current tab. Choice and fill both
                // use pId "05", so only qId tells them apart: on the choice tab (index 3,
                // "05"/"01"), a fill broadcast ("05"/"02") leaves the dialog showing.
                if (pId.equals(pIds[tabPosition])
                        && qId.equals(qIds[tabPosition]) && (type ==typeI)){
                    if (dialog != null){
                        dialog.dismiss();
                    }
                }
            }
        }
    };
    private void registerMyReceiver() {
        IntentFilter myFilter = new IntentFilter();
        myFilter.addAction("com.yctlw.ycwy.utils.BroadcastActionUtil.DATA_OVER");
        registerReceiver(myReceiver,myFilter);
    }

}
