/*
 * Shows one music item's question groups as tabs, one fragment per comma-separated pair taken from
 * the "pIds" and "qIds" extras. onCreate reads the extras and may ask whether to resume a saved
 * tab. initData then builds the fragments and titles, wires tab selection and opens a tab through
 * tabFragment, which swaps fragments behind a loading dialog. The fragments report back through
 * broadcasts that this activity filters by the current tab's pair and type; it updates progress,
 * dismisses the loading dialog or shows end-of-group dialogs. It sends its own broadcasts to jump
 * to a question or redo a group, and tabPosition is the shared index into pIds, qIds, titles and
 * fragments.
 */
package com.alvonor.yctlw.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.PopupWindowCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.flyco.tablayout.listener.OnTabSelectListener;
import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.fragments.IPAFragment;
import com.alvonor.yctlw.fragments.IPASortFragment;
import com.alvonor.yctlw.fragments.WordEvaluateFragment;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.StartIntentConfig;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.views.LoadingDialog;
import com.alvonor.yctlw.views.MessageDialog;
import com.alvonor.yctlw.views.NewSlidingTabLayout;
import com.alvonor.yctlw.views.QuestionPopMenu;
import com.alvonor.yctlw.views.QuestionPositionPopMenu;
import com.alvonor.yctlw.views.QuestionProgress;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Handles clicks for the back button, the question-position text and the question-title text, all
 * registered in initView.
 */
public class IPAActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Sent by sendGroupCheckpointRedoBroadcast with the current tab's pId and qId.
     */
    public static final String GROUP_CHECKPOINT_REDO = "com.alvonor.yctlw.activitys.IPAActivity.GROUP_CHECKPOINT_REDO";
    /**
     * Registered in registerMyReceiver; its receipt opens one of the two end-of-group dialogs.
     */
    public static final String TO_NEXT_QUESTION = "com.alvonor.yctlw.activitys.IPAActivity.TO_NEXT_QUESTION";
    /**
     * Sent by sendToPositionQuestionBroadcast when a question is picked from the position popup.
     */
    public static final String TO_POSITION_QUESTION = "com.alvonor.yctlw.activitys.IPAActivity.TO_POSITION_QUESTION";
    private ImageButton backBt;
    private NewSlidingTabLayout newSlidingTabLayout;
    private TextView questionPositionTv, titleTv, questionTitleTv;
    private QuestionProgress questionProgress;
    private FragmentManager fragmentManager;
    private QuestionPositionPopMenu positionPopMenu;
    private QuestionPopMenu questionPopMenu;
    private List<Fragment> fragments = new ArrayList<>();//fragment存放集合
    /**
     * pIdStrings and qIdStrings keep the raw extras because they form part of the key for the
     * saved tab position; nId is always "18" and is only passed to Utils.getQuestionName.
     */
    private String musicTitle, uId, mId, pIdStrings, nId = "18", qIdStrings; // mId 音乐id
    /**
     * Parallel arrays from splitting on commas: index i pairs pIds[i] with qIds[i], so "04,04" and
     * "01,02" give the pairs 04/01 and 04/02, and both arrays must have the same length for the
     * loops that index qIds by pIds.length.
     */
    private String[] pIds, qIds;//存放问题id集
    private String[] titles;//存放问题名字
    /**
     * tabPosition is the open tab and pagerPosition is the last question index reported for it;
     * sType is not assigned in this class, so it keeps its default of 0 wherever it is passed.
     */
    private int tabPosition, type, sType, pagerPosition, addType;
    /**
     * Filled from the QUESTION_LIST broadcast; its size sets the progress bar maximum and it feeds
     * the position popup.
     */
    private List<Integer> positions;//数据总和计数
    private MessageDialog checkpointDialog;//是否到下一关提示
    private MessageDialog initiativeDialog;//主动做错下一关的提示
    private LoadingDialog dialog;//提示性Dialog

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ipa);
        // Registered before any fragment is added, so progress broadcasts from the first fragment
        // are not missed.
        registerMyReceiver();
        MusicApplication application = MusicApplication.the();
        if (application == null) {
            return;
        }
        uId = application.userInfo.getUid();

        initView();
        mId = getIntent().getStringExtra("mId");
        musicTitle = getIntent().getStringExtra("musicTitle");

        pIdStrings = getIntent().getStringExtra("pIds");
        // The "pIds" and "qIds" extras are required here, because split is called on them
        // directly.
        pIds = pIdStrings.split(",");
        qIdStrings = getIntent().getStringExtra("qIds");
        qIds = qIdStrings.split(",");

        type = getIntent().getIntExtra("type", 0);
        // addType defaults to 1; the value 3 turns off the resume prompt below.
        addType = getIntent().getIntExtra("addType", 1);

        fragmentManager = getSupportFragmentManager();
        // The resume prompt is offered only when type is 0 and addType is not 3; every other case
        // loads straight from the saved or first tab.
        if (type == 0 && addType != 3) {
            int position = SharedPreferencesUtil.getQuestionGroupsPosition(getApplicationContext(), mId, uId, pIdStrings, qIdStrings, addType);
            // A saved position of -1 means nothing was saved.
            if (position > -1) {
                //提示是否要重新做题
                MessageDialog messageDialog = new MessageDialog(IPAActivity.this, "是否继续学习", 0);
                messageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                    @Override
                    public void onSureClick() {
                        // Continuing lets initData read the saved position again and open that
                        // tab.
                        initData();
                    }

                    @Override
                    public void onCancelClick(int from) {
                        // Declining clears the saved state of every group, with null data, and the
                        // saved position, before loading starts from the first tab.
                        for (int i = 0; i < pIds.length; i++) {
                            SharedPreferencesUtil.setQuestionGroups(getApplicationContext(), pIds[i], qIds[i], mId, uId, from, sType, null, addType);
                        }
                        tabPosition = -1;
                        // Persisting -1 makes the read in initData fall back to tab 0.
                        SharedPreferencesUtil.setQuestionGroupsPosition(getApplicationContext(), mId, uId, pIdStrings, qIdStrings, tabPosition, addType);
                        initData();
                    }
                });
                messageDialog.show();
            } else {
                initData();
            }

        } else {
            initData();
        }

    }

    /**
     * 初始化控件点击事件
     */
    private void initView() {
        backBt = findViewById(R.id.ipa_back);
        questionPositionTv = findViewById(R.id.ipa_question_position);
        questionProgress = findViewById(R.id.ipa_question_progress);
        questionTitleTv = findViewById(R.id.ipa_question_title);
        titleTv = findViewById(R.id.ipa_title);
        newSlidingTabLayout = findViewById(R.id.question_groups_tab);

        questionPositionTv.setOnClickListener(this);
        backBt.setOnClickListener(this);
        questionTitleTv.setOnClickListener(this);
    }

    /**
     * 初始化Dialog
     */
    private void initLoadingDialog() {
        dialog = new LoadingDialog.Builder(this)
                .setMessage("初始化数据中...")
                .setCancelable(false)
                .setCancelOutside(false)
                .create();
        dialog.show();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Must run first, so that titles and fragments exist before setTitles and tabFragment use
        // them.
        initFragment();
        tabPosition = SharedPreferencesUtil.getQuestionGroupsPosition(getApplicationContext(), mId, uId, pIdStrings, qIdStrings, addType);
        // No saved position means the first tab.
        if (tabPosition == -1) {
            tabPosition = 0;
        }

        newSlidingTabLayout.setTitles(titles);
        newSlidingTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Selecting the already open tab does nothing, so setCurrentTab(tabPosition) below
                // cannot add the same fragment twice.
                if (tabPosition != position) {
                    tabFragment(position);
                }
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        // The listener is already set, but because position equals tabPosition it ignores this
        // call; the explicit tabFragment call below adds the fragment.
        newSlidingTabLayout.setCurrentTab(tabPosition);
        titleTv.setText(musicTitle);
        // With position equal to tabPosition, tabFragment only adds the fragment and removes
        // nothing.
        tabFragment(tabPosition);
    }


    /**
     * 加载Fragment
     */
    private void initFragment() {
        // titles gets one entry per pair, whatever fragment class the pair selects.
        titles = new String[pIds.length];
        for (int i = 0; i < pIds.length; i++) {
            String pid = pIds[i];
            String qid = qIds[i];
            // The concatenated ids choose the fragment class; for example pid "04" with qid "02"
            // gives "0402" and an IPASortFragment. Every class gets the same arguments.
            switch (pid + qid) {
                case "0401":
                case "0404":
                case "0407":
                case "0410":
                case "0413":
                case "0419":
                case "0423":
                case "0416":
                    fragments.add(IPAFragment.newInstance(pid, qid, type, uId, mId, sType, addType, musicTitle));
                    break;
                case "0402":
                case "0405":
                case "0408":
                case "0411":
                case "0414":
                case "0417":
                case "0420":
                case "0422":
                    fragments.add(IPASortFragment.newInstance(pid, qid, type, uId, mId, sType, addType, musicTitle));
                    break;
                case "0106":
                    // As the last case this needs no break; a key that matches no case adds no
                    // fragment.
                    fragments.add(WordEvaluateFragment.newInstance(pid, qid, type, uId, mId, sType, addType, musicTitle));
            }
            // The tab title comes from the same concatenated key together with nId.
            titles[i] = Utils.getQuestionName(pid + qid, nId);
        }
    }

    /**
     * 切换Fragment
     */

    private void tabFragment(int position) {
        // The loading dialog is created on the first switch and shown again on later ones; the
        // DATA_OVER broadcast for the new tab dismisses it.
        if (dialog == null) {
            initLoadingDialog();
        } else {
            dialog.show();
        }
        // The old fragment is removed by the old tabPosition before tabPosition moves. Switching
        // from 0 to 2 removes fragments[0], sets tabPosition to 2 and then adds fragments[2].
        if (position != tabPosition) {
            fragmentManager.beginTransaction().remove(fragments.get(tabPosition)).commit();
            tabPosition = position;
        }
        questionTitleTv.setText(titles[tabPosition]);
        // Each switch adds a new transaction into the ipa_fl container; the shown fragment is the
        // one at position.
        fragmentManager.beginTransaction().add(R.id.ipa_fl, fragments.get(position)).commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only type 0 persists the open tab, which is what the resume prompt in onCreate reads
        // back.
        if (type == 0) {
            SharedPreferencesUtil.setQuestionGroupsPosition(getApplicationContext(), mId, uId, pIdStrings, qIdStrings, tabPosition, addType);
        }
        unregisterReceiver(myReceiver);
    }

    /**
     * 注册Broadcast
     */
    private void registerMyReceiver() {
        IntentFilter filter = new IntentFilter();
        // These action strings are the ones the receiver compares against the fragments'
        // broadcasts.
        filter.addAction("com.yctlw.ycwy.utils.BroadcastActionUtil.QUESTION_POSITION");
        filter.addAction("com.yctlw.ycwy.utils.BroadcastActionUtil.QUESTION_LIST");
        filter.addAction("com.yctlw.ycwy.utils.BroadcastActionUtil.DATA_OVER");
        filter.addAction("com.yctlw.ycwy.utils.BroadcastActionUtil.QUESTION_ID");
        filter.addAction("com.yctlw.ycwy.utils.BroadcastActionUtil.QUESTION_COLLECTION");
        filter.addAction(TO_NEXT_QUESTION);
        registerReceiver(myReceiver, filter);
    }

    /**
     * 改变进度
     */
    private void changeProgressData(int position) {
        // Kept so that a position popup created later can preselect this question.
        pagerPosition = position;
        // The position is 0-based but shown 1-based: position 0 displays "1" and sets the progress
        // width to 1.
        questionPositionTv.setText(String.valueOf(position + 1));
        if (positionPopMenu != null) {
            positionPopMenu.initselectPosition(position);
        }
        questionProgress.setNowWidth(position + 1);
    }

    /**
     * 初始化进度
     *
     * @param list 数据总和
     */
    private void initProgressData(List<Integer> list) {
        // A null list is ignored, so earlier positions stay in effect.
        if (list != null) {
            positions = list;
            questionProgress.setMaxWidth(positions.size());
            if (positionPopMenu != null) {
                // An existing popup is refreshed here; a popup not yet created is built from
                // positions when it is first opened.
                positionPopMenu.initPositionCount(positions);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == questionPositionTv) {
            if (positionPopMenu == null) {
                // Created once on the first click; picking an entry broadcasts that index to the
                // current tab's fragment.
                positionPopMenu = new QuestionPositionPopMenu(IPAActivity.this, positions);
                positionPopMenu.setMenuCallBack((position) -> {
                    sendToPositionQuestionBroadcast(position);
                });
                //measure to get measured Width
                positionPopMenu.getContentView().measure(Utils.makeDropDownMeasureSpec(positionPopMenu.getWidth()),
                        Utils.makeDropDownMeasureSpec(positionPopMenu.getHeight()));
                // Preselects the question last reported through changeProgressData.
                positionPopMenu.initselectPosition(pagerPosition);
            }
            // Shifts the popup left by half its measured width, so a popup 200 pixels wide is
            // offset by -100 from the anchor's left edge.
            int offsetX = -(positionPopMenu.getContentView().getMeasuredWidth()) / 2;
            PopupWindowCompat.showAsDropDown(positionPopMenu, questionPositionTv, offsetX, 0, 8388615);


        } else if (v == backBt) {
            this.finish();
        } else if (v == questionTitleTv) {
            if (questionPopMenu == null) {
                // Built once from titles; picking an entry calls tabFragment directly unless it is
                // the open tab.
                questionPopMenu = new QuestionPopMenu(getApplicationContext(), titles);
                questionPopMenu.setMenuCallBack((position) ->
                {
                    if (tabPosition != position) {
                        tabFragment(position);
                    }

                });
                // Marks the tab that is open when the menu is first built.
                questionPopMenu.initSeletePosition(tabPosition);
                //measure to get measured Width
                questionPopMenu.getContentView().measure(Utils.makeDropDownMeasureSpec(questionPopMenu.getWidth()),
                        Utils.makeDropDownMeasureSpec(questionPopMenu.getHeight()));
            }

            // Aligns the popup's right edge with the anchor's right edge: an anchor 300 wide with
            // a popup 200 wide gives 100, plus 5.
            int offsetX = v.getWidth() - (questionPopMenu.getContentView().getMeasuredWidth());
            PopupWindowCompat.showAsDropDown(questionPopMenu, v, offsetX + 5, 5, 8388615);
        }
    }

    /**
     * 发送到指定下标广播
     */
    private void sendToPositionQuestionBroadcast(int position) {
        Intent intent = new Intent();
        intent.setAction(TO_POSITION_QUESTION);
        // The current tab's pair and the type let only the matching fragment act on the jump.
        intent.putExtra("pId", pIds[tabPosition]);
        intent.putExtra("qId", qIds[tabPosition]);
        intent.putExtra("type", type);
        intent.putExtra("position", position);
        sendBroadcast(intent);
    }

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // requireNonNull throws if the intent has no action; each branch compares the action
            // string.
            if (Objects.requireNonNull(intent.getAction()).equals("com.yctlw.ycwy.utils.BroadcastActionUtil.QUESTION_POSITION")) {
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                int type = intent.getIntExtra("type", 0);
                int position = intent.getIntExtra("position", 0);
                // Only reports from the open tab's pair and this activity's type update the
                // progress, so broadcasts from a removed tab's fragment are ignored.
                if (pId.equals(pIds[tabPosition]) && qId.equals(qIds[tabPosition]) && IPAActivity.this.type == type) {
                    changeProgressData(position);
                }

            } else if (Objects.requireNonNull(intent.getAction()).equals("com.yctlw.ycwy.utils.BroadcastActionUtil.QUESTION_LIST")) {
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                int type = intent.getIntExtra("type", 0);
                ArrayList<Integer> positions = intent.getIntegerArrayListExtra("list");
                if (pId.equals(pIds[tabPosition]) && qId.equals(qIds[tabPosition]) && IPAActivity.this.type == type) {
                    initProgressData(positions);
                }
            } else if (Objects.requireNonNull(intent.getAction()).equals("com.yctlw.ycwy.utils.BroadcastActionUtil.DATA_OVER")) {
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                int type = intent.getIntExtra("type", 0);
                // The loading dialog is dismissed only for the open tab, and only if it has been
                // created.
                if (pId.equals(pIds[tabPosition]) && qId.equals(qIds[tabPosition]) && IPAActivity.this.type == type && dialog != null) {
                    dialog.dismiss();
                }
            } else if (Objects.requireNonNull(intent.getAction()).equals(TO_NEXT_QUESTION)) {

                int nextType = intent.getIntExtra("nextType", 0);
                // isNext is false on the last tab: with 3 titles and tabPosition 2 it is false.
                boolean isNext = tabPosition != titles.length - 1;
                String lId = intent.getStringExtra("lId");
                // nextType 0 means the group is complete and uses checkpointDialog; any other
                // value uses initiativeDialog, which offers a redo.
                if (nextType == 0) {
                    // Both dialogs are created once and reused. Their callbacks read lId and
                    // isNext from the dialog itself, so they see the values set just before each
                    // show.
                    if (checkpointDialog == null) {
                        checkpointDialog = new MessageDialog(IPAActivity.this, "已完成当前关卡,确定后进入下一关卡", "提示", "排行榜", "下关");
                        checkpointDialog.setCanDismiss(false);
                        checkpointDialog.setTouchOutside(false);
                        checkpointDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                            @Override
                            public void onSureClick() {
                                checkpointDialog.dismiss();
                                // setCurrentTab fires the tab listener, which calls tabFragment
                                // for the next group; on the last tab the activity finishes
                                // instead.
                                if ((Boolean) checkpointDialog.getObjects()[0]) {
                                    newSlidingTabLayout.setCurrentTab(tabPosition + 1);
                                } else {
                                    IPAActivity.this.finish();
                                }
                            }

                            @Override
                            public void onCancelClick(int from) {
                                // Opens the score screen: on the last tab with an empty id and the
                                // arguments 3 and 99, otherwise with the stored lId, 2 and
                                // addType.
                                if (!(Boolean) checkpointDialog.getObjects()[0]) {
                                    StartIntentConfig.startToSingleScoreActivity(IPAActivity.this, mId, "", 3, 99);
                                } else {
                                    StartIntentConfig.startToSingleScoreActivity(IPAActivity.this, mId, (String) checkpointDialog.getObject(), 2, addType);
                                }
                            }
                        });
                    }
                    // Stored on every broadcast, before showing, so the reused listeners act on
                    // this group.
                    checkpointDialog.setObject(lId);
                    checkpointDialog.setObjectList(new Object[]{isNext});
                    checkpointDialog.show();
                    // The message and button label are set after show on each broadcast: "下关"
                    // while a next tab exists, "返回目录" on the last.
                    if (isNext) {
                        checkpointDialog.initData("已完成关卡,确定进入下一关卡");
                        checkpointDialog.setTrueName("下关");
                    } else {
                        checkpointDialog.initData("已完成模块全部关卡");
                        checkpointDialog.setTrueName("返回目录");
                    }

                } else {
                    if (initiativeDialog == null) {
                        initiativeDialog = new MessageDialog(IPAActivity.this, "已全部做完,但还有错题", "提示", "修改", "下关");
                        initiativeDialog.setTouchOutside(false);
                        initiativeDialog.setShowRank(true);
                        initiativeDialog.setCanDismiss(false);
                        initiativeDialog.setOnRankClickListener(new MessageDialog.OnRankClickListener() {
                            @Override
                            public void onSureClick() {
                                initiativeDialog.dismiss();
                                if ((Boolean) initiativeDialog.getObjects()[0]) {
                                    newSlidingTabLayout.setCurrentTab(tabPosition + 1);
                                } else {
                                    IPAActivity.this.finish();
                                }
                            }

                            @Override
                            public void onCancelClick(int from) {
                                initiativeDialog.dismiss();
                                // Asks the current group's fragment to redo its questions instead
                                // of moving on.
                                sendGroupCheckpointRedoBroadcast();

                            }

                            @Override
                            public void onRankClick() {
                                if (!(Boolean) initiativeDialog.getObjects()[0]) {
                                    StartIntentConfig.startToSingleScoreActivity(IPAActivity.this, mId, "", 3, 99);
                                } else {
                                    StartIntentConfig.startToSingleScoreActivity(IPAActivity.this, mId, (String) initiativeDialog.getObject(), 2, addType);
                                }
                            }
                        });
                    }
                    initiativeDialog.setObject(lId);
                    initiativeDialog.setObjectList(new Object[]{isNext});
                    initiativeDialog.show();
                    if (isNext) {
                        initiativeDialog.setTrueName("下关");
                    } else {
                        initiativeDialog.setTrueName("返回目录");
                    }
                }
            }
        }
    };

    /**
     * 发送小组重做指令广播
     */
    private void sendGroupCheckpointRedoBroadcast() {
        // The bounds check keeps a bad tabPosition from indexing past pIds or qIds.
        if (tabPosition < pIds.length && tabPosition >= 0) {
            Intent intent = new Intent();
            intent.setAction(GROUP_CHECKPOINT_REDO);
            intent.putExtra("pId", pIds[tabPosition]);
            intent.putExtra("qId", qIds[tabPosition]);
            sendBroadcast(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on an OK result for request code 0x11 that carries type 1: it finishes on the
        // last tab, otherwise it advances to the next tab.
        if (requestCode == 0x11 && resultCode == RESULT_OK && data != null) {
            int type = data.getIntExtra("type", 0);
            if (type == 1) {
                if (tabPosition == titles.length - 1) {
                    IPAActivity.this.finish();
                } else {
                    // Either end-of-group dialog may still be open over the activity, so both are
                    // dismissed before the tab changes.
                    if (checkpointDialog != null) {
                        checkpointDialog.dismiss();
                    }
                    if (initiativeDialog != null) {
                        initiativeDialog.dismiss();
                    }
                    // As in the dialogs, setCurrentTab goes through the tab listener to
                    // tabFragment.
                    newSlidingTabLayout.setCurrentTab(tabPosition + 1);
                }


            }
        }
    }

}
