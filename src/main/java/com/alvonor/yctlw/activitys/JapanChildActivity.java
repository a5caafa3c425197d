/*
 * Runs a Japanese kana lesson for one course unit as a row of tabbed exercises. onCreate reads the
 * unit and user from the intent, shows the base loading dialog and fetches the unit's word list.
 * initTagLayout then picks a tab set from the unit name, builds one fragment per model id through
 * getFragment, and either opens the first tab or returns to the tab saved in SharedPreferences.
 * Fragments send "previous" and "next" messages over EventBus, which move the tab layout,
 * optionally after a tip dialog, and show an exit dialog past the last tab. The current tab index
 * is saved when the user restarts and in onDestroy.
 */
package com.alvonor.yctlw.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.flyco.tablayout.listener.OnTabSelectListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.fragments.ChildEnglishEvaluationLetterFragment;
import com.alvonor.yctlw.fragments.ChildEnglishWriteFragment;
import com.alvonor.yctlw.fragments.JapanXiaoXiaoLeFragment;
import com.alvonor.yctlw.gson.ChildEnglishGson;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.model.evenbus.ChildEn.FragmentToActivityMessage;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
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

public class JapanChildActivity extends BaseActivity {

    TextView childJpTitleTv;
    NewSlidingTabLayout childJpTabLayout;

    private FragmentManager fragmentManager;
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * cId, uId, unitName and addType all come from intent extras; addType defaults to 1, and the
     * value 3 skips the resume prompt and changes the exit dialog.
     */
    private String cId, uId, unitName;
    private int addType;
    /**
     * Base SharedPreferences file name; onCreate appends "_" + uId so each user gets a separate
     * file, e.g. uId "42" gives "CHILD_JAPAN_1_42". The same name is handed to every fragment.
     */
    private String SP = "CHILD_JAPAN_1";
    /**
     * Filled together in initTagLayout: modelIds[i] and titles[i] describe tab i, while
     * tipMessages[k - 1] is the tip shown before moving to tab k.
     */
    private int[] modelIds;
    private String[] titles, tipMessages;
    private Map<String, String> mp3Map;
    /**
     * -1 means no tab has been chosen yet, and saveData writes nothing while it stays -1.
     */
    private int position = -1;
    private List<ChildEnglishGson.ListBean> childEnList;

    private MessageDialog exitDialog;
    private MessageDialog tipMessageDialog;
    private String SHOW_TIP_KEY;
    private boolean showTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_japan_child);
        ButterKnife.bind(this);
        // Registered here and unregistered in onDestroy, so onFragmentToActivityEventBus only
        // receives messages during the activity's lifetime.
        EventBus.getDefault().register(this);
        cId = getIntent().getStringExtra("cId");
        uId = getIntent().getStringExtra("uId");
        unitName = getIntent().getStringExtra("unitName");
        addType = getIntent().getIntExtra("addType", 1);
        // Must run before SHOW_TIP_KEY is built, because that key is derived from the per-user
        // file name.
        SP = SP + "_" + uId;
        SHOW_TIP_KEY = SP + "_SHOW";
        showTip = SharedPreferencesUtil.getBoolean(getApplicationContext(), SHOW_TIP_KEY);

        initBaseLoadingDialog();

        // The loading dialog stays up until one of the two network callbacks in initData dismisses
        // it.
        dialog.show();

        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Stores the current tab so that reopening the same unit can offer to resume there.
        saveData();
    }

    private void initData() {
        String url = "https://backend.example/api_question/fifty";
        // Sends the course id as "cid"; both callbacks dismiss the loading dialog before doing
        // anything else.
        YcGetBuild.get().url(url)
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
                        // ret "0" stores the list and builds the tabs, "2000" triggers
                        // repeatLogin, and any other code shows the server's msg as a toast.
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

    private void initTagLayout() {
        // With no list, or an empty one, a toast asks the user to contact support and no tabs or
        // fragments are built.
        if(childEnList == null){
            L.t(getApplicationContext(),"数据错误,请联系客服");
            return;
        }
        if (childEnList.size() == 0){
            L.t(getApplicationContext(),"数据错误,请联系客服");
            return;
        }
        // Units named 长音 or 促音 get only the two reading tabs (models 14 and 15); every other unit
        // gets all ten tabs.
        if("长音".equals(unitName) || "促音".equals(unitName)){
            tipMessages = new String[]{
                    "朗读例词",
            };
            modelIds = new int[]{
                    14,
                    15,
            };
            titles = new String[]{
                    "跟读例词",
                    "朗读例词",
            };
        }else {
            tipMessages = new String[]{
                    "挪动方块，让平假名覆盖片假名。",
                    "按住话筒,跟着老师朗读音图",
                    "按住话筒,大声朗读音图。",
                    "跟着图片书写假名",
                    "书写平假名",
                    "书写片假名",
                    "书写平假名和片假名",
                    "跟着音频朗读例词",
                    "朗读例词",
            };
            modelIds = new int[]{
                    12,
                    13,
                    8,
                    9,
                    1,
                    11,
                    10,
                    4,
                    14,
                    15,
            };
            titles = new String[]{
                    "简单消消乐",
                    "消消乐",
                    "跟读评测",
                    "朗读评测",
                    "涂鸦",
                    "书写平假名",
                    "书写片假名",
                    "听音书写",
                    "跟读例词",
                    "朗读例词",
            };
        }

        // Fragments are created in modelIds order, so fragments.get(i), titles[i] and modelIds[i]
        // all refer to the same tab.
        for (int mId : modelIds) {
            Fragment fragment = getFragment(mId);
            fragments.add(fragment);
        }

        childJpTabLayout.setTitles(titles);
        // Every tab change goes through tabFragment; reselecting the current tab does nothing.
        childJpTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                tabFragment(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        // A stored value of -1 means the unit has not been opened before, so the else branch
        // starts at tab 0.
        position = getPosition();
        if (position != -1) {
            // addType 3 goes straight back to the saved tab; other types first ask whether to
            // continue or to start over.
            if (addType == 3) {
                // Tab 0 is opened directly with tabFragment, and later tabs are selected on the
                // tab layout.
                if (position != 0) {
                    childJpTabLayout.setCurrentTab(position);
                } else {
                    tabFragment(position);
                }
            } else {
                MessageDialog dialog = new MessageDialog(this, "是否继续学习", "提示", "重学", "继续");
                dialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                    @Override
                    public void onSureClick() {
                        if (position != 0) {
                            childJpTabLayout.setCurrentTab(position);
                        } else {
                            tabFragment(position);
                        }
                    }

                    @Override
                    public void onCancelClick(int type) {
                        // Starting over clears each model's saved entry (key
                        // uId_cId_addType_modelId), stores 0 as the unit's tab, and then opens tab
                        // 0.
                        for (int modelId : modelIds) {
                            SharedPreferencesUtil.setString(getApplicationContext(), SP, getKey() + "_" + modelId, null);
                        }
                        position = 0;
                        saveData();
                        tabFragment(position);
                    }
                });
                dialog.show();
            }
        } else {
            position = 0;
            tabFragment(position);
        }
    }

    /**
     * Shows the fragment at position in child_jp_fl and sets the title to match. If the index
     * differs from the field, the fragment at the old index is removed first and the field is
     * updated; otherwise the fragment is only added. The removal reads
     * fragments.get(this.position), so the field must already hold a valid index before a
     * different position is passed in.
     */
    private void tabFragment(int position) {
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }

        if (position != this.position) {
            fragmentManager.beginTransaction().remove(fragments.get(this.position)).commit();
            this.position = position;
        }
        fragmentManager.beginTransaction().add(R.id.child_jp_fl, fragments.get(position)).commit();
        childJpTitleTv.setText(titles[this.position]);
    }

    /**
     * While no tab has been chosen, for example when the user leaves before the data loads, any
     * position saved earlier is kept.
     */
    private void saveData() {
        if (position != -1) {
            SharedPreferencesUtil.setInt(getApplicationContext(), SP, getKey(), position);
        }
    }

    private int getPosition() {
        return SharedPreferencesUtil.getInt(getApplicationContext(), SP, getKey(), -1);
    }

    /**
     * Ties saved progress to user, course and addType; e.g. uId "7", cId "30" and addType 1 give
     * "7_30_1".
     */
    private String getKey() {
        return uId + "_" + cId + "_" + addType;
    }


    /**
     * Maps a model id to its exercise fragment. Ids that share a fragment class differ by the type
     * passed in and by the id string built from Utils.getPIds, getQIds and getLIds entries. An id
     * with no case returns null.
     */
    private Fragment getFragment(int type) {
        Fragment fragment = null;
        switch (type) {
            // 涂鸦
            case 1:
                fragment = ChildEnglishWriteFragment.getInstance(cId, childEnList, uId, type, Utils.getPIds()[5] + Utils.getQIds()[0] + Utils.getLIds()[0], addType, 17, SP, unitName);
                break;
            // 听音书写
            case 4:
                fragment = ChildEnglishWriteFragment.getInstance(cId, childEnList, uId, type, Utils.getPIds()[5] + Utils.getQIds()[0] + Utils.getLIds()[1], addType, 17, SP, unitName);
                break;
            // 跟读评测
            case 8:
                fragment = ChildEnglishEvaluationLetterFragment.getInstance(cId, childEnList, uId, type, Utils.getPIds()[5] + Utils.getQIds()[1] + Utils.getLIds()[0], 17, addType, SP);
                break;
            // 朗读测评
            case 9:
                fragment = ChildEnglishEvaluationLetterFragment.getInstance(cId, childEnList, uId, type, Utils.getPIds()[5] + Utils.getQIds()[1] + Utils.getLIds()[1], 17, addType, SP);
                break;
            // 消消乐
            case 12:
            // 12 and 13 both use JapanXiaoXiaoLeFragment, told apart only by type.
            case 13:
                fragment = JapanXiaoXiaoLeFragment.getInstance(cId, childEnList, uId, type, SP, addType, unitName);
                break;
            // 书写平假名和片假名
            case 10:
            // 10 and 11 share the same id string and differ only by type.
            case 11:
                fragment = ChildEnglishWriteFragment.getInstance(cId, childEnList, uId, type, Utils.getPIds()[5] + Utils.getQIds()[4] + Utils.getLIds()[0], addType, 17, SP, unitName);
                break;
            case 14:
                fragment = ChildEnglishEvaluationLetterFragment.getInstance(cId, childEnList, uId, type, Utils.getPIds()[5] + Utils.getQIds()[1] + Utils.getLIds()[2], 17, addType, SP);
                break;
            case 15:
                fragment = ChildEnglishEvaluationLetterFragment.getInstance(cId, childEnList, uId, type, Utils.getPIds()[5] + Utils.getQIds()[1] + Utils.getLIds()[3], 17, addType, SP);
                break;
        }

        return fragment;
    }


    /**
     * The view binding attaches this to the back button.
     */
    public void onViewClicked() {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFragmentToActivityEventBus(FragmentToActivityMessage message) {
        // Only a message whose parentPosition equals the visible tab's model id is acted on, so a
        // fragment that is not on screen cannot move the tabs. Type 0 steps back unless the first
        // tab is showing; type 1 moves forward, or shows the exit dialog on the last tab.
        if (message.parentPosition == modelIds[position]) {
            if (message.type == 0) {
                //上一题
                if (position != 0) {
                    childJpTabLayout.setCurrentTab(position - 1);
                }
            } else if (message.type == 1) {
                //下一题
                if (position == fragments.size() - 1) {
                    initExitDialog();
                } else {
                    // When showTip is on, the next tab opens only after the tip dialog is
                    // confirmed.
                    if (showTip) {
                        initTipMessage(position + 1);
                    } else {
                        childJpTabLayout.setCurrentTab(position + 1);
                    }

                }
            }
        }
    }

    /**
     * Built once and reused. For addType 3 the left button is hidden (8 is View.GONE) and the
     * right button reads next_class; confirming then broadcasts the NEXT_CLASS action before
     * finishing. Other types only finish.
     */
    private void initExitDialog() {
        if (exitDialog == null) {
            String rightText = getString(R.string.exit);
            int showLeftButton = 0;
            if (addType == 3) {
                showLeftButton = 8;
                rightText = getString(R.string.next_class);
            }
            exitDialog = new MessageDialog(this, getString(R.string.child_en_no_question), "提示", "了解", rightText);
            exitDialog.setTouchOutside(false);
            exitDialog.setCancelVisibility(showLeftButton);
            exitDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                @Override
                public void onSureClick() {
                    if (addType == 3) {
                        Intent intent = new Intent();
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
     * position is the index of the next tab, always at least 1. The dialog is built once, so
     * setType stores the target for the shared sure listener. Example: after tab 0,
     * initTipMessage(1) shows tipMessages[0], titled "下个题型：消消乐", with type 1.
     */
    private void initTipMessage(int position) {
        if (tipMessageDialog == null) {
            tipMessageDialog = new MessageDialog(this, "", getString(R.string.tip), "", "知道了");
            tipMessageDialog.setCancelVisibility(8);
            tipMessageDialog.setCheckBox(true);
            tipMessageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                @Override
                public void onSureClick() {
                    childJpTabLayout.setCurrentTab(tipMessageDialog.getType());
                }

                @Override
                public void onCancelClick(int type) {

                }
            });

            // A ticked box means "don't show again", so both showTip and the stored flag are set
            // to the opposite of value.
            tipMessageDialog.setOnCheckBoxListener(value -> {
                showTip = !value;
                SharedPreferencesUtil.setBoolean(getApplicationContext(), SHOW_TIP_KEY, !value);
            });
        }
        tipMessageDialog.show();
        tipMessageDialog.initData(tipMessages[position - 1]);
        tipMessageDialog.setTitleName("下个题型：" + titles[position]);
        tipMessageDialog.setType(position);
    }
}
