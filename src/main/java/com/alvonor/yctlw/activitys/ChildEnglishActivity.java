/*
 * Runs one child-English lesson as ten exercise tabs. onCreate reads the course id, user id and
 * addType from the intent and fetches the course. A successful response builds the fragment list,
 * the titles and the tab bar, then resumes at the tab saved in preferences under a
 * user/course/addType key. tabFragment swaps the hosted fragment and updates the shared position
 * field, which saveData writes back on save-state and on destroy. Fragments post EventBus messages
 * to go back or forward; moving past the last tab opens the exit dialog, and a forward move may
 * first show a per-user tip dialog.
 */
package com.alvonor.yctlw.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.flyco.tablayout.listener.OnTabSelectListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.fragments.ChildEnglishEvaluationLetterFragment;
import com.alvonor.yctlw.fragments.ChildEnglishLetterChoiceFragment;
import com.alvonor.yctlw.fragments.ChildEnglishPlayVideoFragment;
import com.alvonor.yctlw.fragments.ChildEnglishWordFillFragment;
import com.alvonor.yctlw.fragments.ChildEnglishWriteFragment;
import com.alvonor.yctlw.gson.ChildEnglishGson;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.model.evenbus.ChildEn.FragmentToActivityMessage;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.OkhttpUtil;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.YcGetBuild;
import com.alvonor.yctlw.views.MessageDialog;
import com.alvonor.yctlw.views.NewSlidingTabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChildEnglishActivity extends BaseActivity {

    /**
     * Name of the preferences file that holds lesson progress; it is also the prefix of the
     * per-user tip flag key.
     */
    public static final String SP = "CHILD_ENGLISH_1";

    NewSlidingTabLayout childEnTabLayout;

    ImageButton childEnBackBt;

    TextView childEnFaceQuestionScoreTv;

    TextView childEnTitleTv;

    private String cId;

    private String uId;

    /**
     * Static, so every instance shares it and other classes can read it without an instance;
     * onCreate overwrites it from the intent and defaults to 1. Value 3 skips the resume prompt
     * and turns the final dialog into a next-class step.
     */
    public static int addType;

    private FragmentManager fragmentManager;

    private List<ChildEnglishGson.ListBean> childEnList;

    private Map<String, String> mp3Map;

    private List<Fragment> fragments = new ArrayList<>();

    private String[] titles;

    /**
     * Index of the tab whose fragment is attached. It is -1 until initTagLayout runs, and saveData
     * writes nothing while it is -1.
     */
    private int position = -1;

    /**
     * Model id for each tab index, in the same order the fragments are added in initTagLayout. For
     * example, tab 2 maps to 8, the id given to the first ChildEnglishEvaluationLetterFragment.
     * Incoming EventBus messages are matched against the entry for the current tab, and the
     * restart path clears one progress key per entry.
     */
    private int[] modelIds = {0, 1, 8, 9, 2, 3, 10, 11, 4, 5};

    /**
     * 退出Dialog
     */
    private MessageDialog exitDialog;

    /**
     * 切换题型提示Dialog
     */
    private MessageDialog tipMessageDialog;

    /**
     * 选中题型提示信息
     */
    private String[] tipMessages = {"根据笔迹书写出字母", "按住话筒,跟着老师朗读字母", "按住话筒,大声朗读字母。",
            "找小写或者大写字母", "找小写或者大写字母",
            "写出小写字母。", "写出大写字母", "写出大小写字母。",
            "看单词排序,局部排序,完全排序。", "看单词书写,局部书写,完全书写。", "看单词读字母,读局部字母,读全部字母"
    };

    /**
     * 题型提示框是否显示
     */
    private boolean showTip;

    /**
     * SP plus the user id, so the tip choice applies to all courses for that user.
     */
    private String SHOW_TIP_KEY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_english);

        ButterKnife.bind(this);

        EventBus.getDefault().register(this);

        cId = getIntent().getStringExtra("cId");

        uId = getIntent().getStringExtra("uId");

        addType = getIntent().getIntExtra("addType", 1);

        SHOW_TIP_KEY = SP + "_" + uId;

        // Read before the course loads so that onFragmentToActivityEventBus knows whether to show
        // the tip dialog.
        showTip = SharedPreferencesUtil.getBoolean(getApplicationContext(), SHOW_TIP_KEY);

        initBaseLoadingDialog();
        // The loading dialog stays up until the request fails or answers, and both callbacks
        // dismiss it first.
        dialog.show();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);

        // Progress is saved here as well as in onSaveInstanceState, so leaving through finish also
        // records the last tab.
        saveData();
    }

    /**
     * 加载课程内容
     */
    private void initData() {
        YcGetBuild.get()
                .url("https://api.app-service.example/api_child/get")
                .addParams("cid", cId)
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.dismiss();
                        L.t(getApplicationContext(), getResources().getString(R.string.intent_error));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.dismiss();
                        RequestResult<ChildEnglishGson> result = new Gson().fromJson(response, new TypeToken<RequestResult<ChildEnglishGson>>() {
                        }.getType());
                        // ret "0" is success, "2000" calls repeatLogin, and any other code shows
                        // the server message; only success builds the tabs.
                        if ("0".equals(result.ret)) {
                            childEnList = result.data.getList();
                            mp3Map = result.data.getMp3();
                            initTagLayout();
                        } else if ("2000".equals(result.ret)) {
                            repeatLogin();
                        } else {
                            L.t(getApplicationContext(), result.msg);
                        }
                    }
                }).Build();
    }

    /**
     * 初始化tabLayout
     */
    private void initTagLayout() {
        // With no list or an empty list, no tabs or fragment are created and position stays -1.
        if (childEnList == null) {
            return;
        }

        if (childEnList.size() == 0) {
            return;
        }

        // Each fragment gets its tab's model id, matching modelIds, and most also get an id string
        // made by concatenating entries from Utils.getPIds, getQIds and getLIds. Tabs 6 and 7
        // receive the same string and differ only by model id.
        fragments.add(ChildEnglishPlayVideoFragment.getInstance(cId, childEnList, uId, 0));
        fragments.add(ChildEnglishWriteFragment.getInstance(cId, childEnList, uId, 1,
                Utils.getPIds()[5] + Utils.getQIds()[0] + Utils.getLIds()[0], addType, 0, SP));
        fragments.add(ChildEnglishEvaluationLetterFragment.getInstance(cId, childEnList, uId, 8,
                Utils.getPIds()[5] + Utils.getQIds()[1] + Utils.getLIds()[0], 0, addType, SP));
        fragments.add(ChildEnglishEvaluationLetterFragment.getInstance(cId, childEnList, uId, 9,
                Utils.getPIds()[5] + Utils.getQIds()[1] + Utils.getLIds()[1], 0, addType, SP));
        fragments.add(ChildEnglishLetterChoiceFragment.getInstance(cId, childEnList, uId, 2,
                Utils.getPIds()[5] + Utils.getQIds()[2] + Utils.getLIds()[0]));
        fragments.add(ChildEnglishLetterChoiceFragment.getInstance(cId, childEnList, uId, 3,
                Utils.getPIds()[5] + Utils.getQIds()[3] + Utils.getLIds()[0]));
        fragments.add(ChildEnglishWriteFragment.getInstance(cId, childEnList, uId, 10,
                Utils.getPIds()[5] + Utils.getQIds()[4] + Utils.getLIds()[0], addType, 0, SP));
        fragments.add(ChildEnglishWriteFragment.getInstance(cId, childEnList, uId, 11,
                Utils.getPIds()[5] + Utils.getQIds()[4] + Utils.getLIds()[0], addType, 0, SP));
        fragments.add(ChildEnglishWriteFragment.getInstance(cId, childEnList, uId, 4,
                Utils.getPIds()[5] + Utils.getQIds()[0] + Utils.getLIds()[1], addType, 0, SP));
        fragments.add(ChildEnglishWordFillFragment.getInstance(cId, childEnList, mp3Map, uId, 5,
                Utils.getPIds()[5] + Utils.getQIds()[5]));
        // One title per fragment, in the same order; tabFragment and the tip dialog index this
        // array by tab position.
        titles = new String[]{"视频", "涂鸦", "跟读字母", "朗读字母", "字母匹配", "听音找字母", "写小写", "写大写", "听音写字母", "单词排序"};
        childEnTabLayout.setTitles(titles);

        childEnTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                tabFragment(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        // The field is set before any fragment is attached. tabFragment therefore sees no change
        // of tab and only adds, instead of removing a fragment at the old index.
        position = getPosition();
        if (position != -1) {
            if (addType != 3) {
                // This local shadows the inherited loading dialog field of the same name.
                MessageDialog dialog = new MessageDialog(this, "是否继续学习", "提示", "重学", "继续");
                dialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                    @Override
                    public void onSureClick() {
                        // Tab 0 is attached directly. Other tabs are reached by moving the tab
                        // bar, whose select listener registered above calls tabFragment.
                        if (position != 0) {
                            childEnTabLayout.setCurrentTab(position);
                        } else {
                            tabFragment(position);
                        }
                    }

                    @Override
                    public void onCancelClick(int type) {
                        // Starting over clears the per-exercise entries keyed getKey()_modelId
                        // (for example u1_42_1_8) for every model id, then opens tab 0.
                        for (int modelId : modelIds) {
                            SharedPreferencesUtil.setString(getApplicationContext(), SP, getKey() + "_" + modelId, null);
                        }
                        position = 0;
                        tabFragment(position);
                    }
                });
                dialog.show();
            } else {
                if (position != 0) {
                    childEnTabLayout.setCurrentTab(position);
                } else {
                    tabFragment(position);
                }
            }
        } else {
            position = 0;
            tabFragment(position);
        }


    }

    /**
     * 切换Fragment
     * @param position
     */
    private void tabFragment(int position) {
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }

        // When switching, the fragment at the old index is removed before the new one is added, so
        // the previous exercise is detached. The old index must be valid, which initTagLayout
        // ensures by setting the field before the first call.
        if (position != this.position) {
            fragmentManager.beginTransaction().remove(fragments.get(this.position)).commit();
            this.position = position;
        }
        fragmentManager.beginTransaction().add(R.id.child_en_fl, fragments.get(position)).commit();

        childEnTitleTv.setText(titles[this.position]);
    }

    public void onViewClicked(View view) {
        // The other views wired to this handler, the score text and the two face views, do nothing
        // here.
        if (view.getId() == R.id.child_en_back_bt) {
            finish();
        }
    }

    /**
     * 接收Fragment发送的消息
     *
     * @param message
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFragmentToActivityEventBus(FragmentToActivityMessage message) {
        // Only messages from the current tab's fragment are acted on; with position 2, only
        // parentPosition 8 counts. Type 0 steps back one tab, except from tab 0. Type 1 steps
        // forward: on the last tab (index 9) it opens the exit dialog, otherwise it shows the tip
        // dialog first when tips are on.
        if (message.parentPosition == modelIds[position]) {
            if (message.type == 0) {
                if (position != 0) {
                    childEnTabLayout.setCurrentTab(position - 1);
                }
            } else if (message.type == 1) {
                if (position == fragments.size() - 1) {
                    initExitDialog();
                } else {
                    if (showTip) {
                        initTipMessage(position + 1);
                    } else {
                        childEnTabLayout.setCurrentTab(position + 1);
                    }
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveData();
    }

    /**
     * 保存当前学习位置
     */
    private void saveData() {
        // Stores the tab index under getKey(), for example "u1_42_1" for user u1, course 42,
        // addType 1, so progress is kept separately per user, course and addType.
        if (position != -1) {
            SharedPreferencesUtil.setInt(getApplicationContext(), SP, getKey(), position);
        }
    }

    private int getPosition() {
        // Falls back to 0, the first tab, when nothing is stored.
        return SharedPreferencesUtil.getInt(getApplicationContext(), SP, getKey(), 0);
    }

    private String getKey() {
        return uId + "_" + cId + "_" + addType;
    }

    /**
     * 初始化退出Dialog
     */
    private void initExitDialog() {
        // Built once and reused. For addType 3 the cancel button is hidden (8 is View.GONE, 0 is
        // View.VISIBLE) and the confirm button reads next_class instead of exit.
        if (exitDialog == null) {
            int visible = 0;
            String title = getString(R.string.exit);
            if (addType == 3) {
                visible = 8;
                title = getString(R.string.next_class);
            }
            exitDialog = new MessageDialog(this, getString(R.string.child_en_no_question), "提示", "了解", title);
            exitDialog.setTouchOutside(false);
            exitDialog.setCancelVisibility(visible);
            exitDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                @Override
                public void onSureClick() {
                    // Only for addType 3 is the class reported through
                    // OkhttpUtil.submitClassQualified and a NEXT_CLASS broadcast sent with the
                    // course id as mId; every confirm then closes the activity.
                    if (addType == 3) {
                        OkhttpUtil.submitClassQualified(cId);
                        Intent intent = new Intent();
                        intent.putExtra("mId", cId);
                        intent.setAction("com.alvonor.yctlw.fragments.HomeFragment.NEXT_CLASS");
                        sendBroadcast(intent);
                    }
                    finish();
                }

                @Override
                public void onCancelClick(int type) {

                }
            });
        }
        exitDialog.show();
    }

    /**
     * 题型提示
     *
     * @param position
     */
    private void initTipMessage(int position) {
        // Built once. The target tab is stored with setType on each call, so confirming always
        // moves to the latest requested tab.
        if (tipMessageDialog == null) {
            tipMessageDialog = new MessageDialog(this, "", getString(R.string.tip), "", "知道了");
            tipMessageDialog.setCancelVisibility(View.GONE);
            tipMessageDialog.setCheckBox(true);
            tipMessageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                @Override
                public void onSureClick() {
                    childEnTabLayout.setCurrentTab(tipMessageDialog.getType());
                }

                @Override
                public void onCancelClick(int type) {

                }
            });
            // Ticking the box turns tips off for this user and saves that under SHOW_TIP_KEY;
            // unticking turns them back on.
            tipMessageDialog.setOnCheckBoxListener(isChecked -> {
                showTip = isChecked ? false : true;
                SharedPreferencesUtil.setBoolean(getApplicationContext(), SHOW_TIP_KEY, isChecked ? false : true);
            });
        }
        tipMessageDialog.show();
        // tipMessages is offset by one from titles because tab 0 is never a target. For example,
        // moving from tab 0 to tab 1 shows tipMessages[0] with titles[1]. Targets run from 1 to 9,
        // so only the first nine messages are used.
        tipMessageDialog.initData(tipMessages[position - 1]);
        tipMessageDialog.setTitleName("下个题型：" + titles[position]);
        tipMessageDialog.setType(position);
    }
}
