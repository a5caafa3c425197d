/*
 * Runs a review screen for the words saved under one mId: it loads them from NewWordDao, splits
 * them into groups of five, and builds one state holder per mode (a listening util plus two
 * matching utils created with modes 3 and 4). Three fragments, one per tab, share these holders
 * and the word list, and the activity drives them only through broadcasts carrying the current
 * page id (pagePosition 2–4) and the selected group (position). Every util list is indexed in
 * parallel with wordUtils, so a word is removed from all of them at the same index at once. A word
 * answered correctly in all three modes is deleted from the database, either when a
 * CHECK_ALL_ANSWER broadcast arrives or when the activity is destroyed.
 */
package com.alvonor.yctlw.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.NewOverAllActivityAdapter;
import com.alvonor.yctlw.dao.NewWordDao;
import com.alvonor.yctlw.fragments.ErrorWordAllListenFragment;
import com.alvonor.yctlw.fragments.ErrorWordEnChMateFragment;
import com.alvonor.yctlw.utils.EnChMateUtil;
import com.alvonor.yctlw.utils.GsonUtils;
import com.alvonor.yctlw.utils.NewOverAllConfig;
import com.alvonor.yctlw.utils.NewOverAllListenUtil;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.WordUtil;
import com.alvonor.yctlw.views.DragFloatActionButton;
import com.alvonor.yctlw.views.WordSetDialog;

import java.util.ArrayList;
import java.util.List;

public class ErrorWordAllActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Action strings for the broadcasts this activity sends to its fragments; RECORD and
     * CHECK_ALL_ANSWER below are instead the ones myReceiver listens for.
     */
    public static final String SWITCH_GROUP = "com.yctlw.ycwy.NewActivity.ErrorWordAllActivity.SWITCH_GROUP";
    public static final String SHOW_PROMPTS = "com.yctlw.ycwy.NewActivity.ErrorWordAllActivity.SHOW_PROMPTS";
    public static final String WORD_PLAY = "com.yctlw.ycwy.NewActivity.ErrorWordAllActivity.WORD_PLAY";
    public static final String FLIP = "com.yctlw.ycwy.NewActivity.ErrorWordAllActivity.FLIP";
    public static final String STOP_PLAY = "com.yctlw.ycwy.NewActivity.ErrorWordAllActivity.STOP_[LAY";
    public static final String FINISH_FRAGMENT = "com.yctlw.ycwy.NewActivity.ErrorWordAllActivity.FINISH_FRAGMENT";
    public static final String RECORD = "com.yctlw.ycwy.NewActivity.ErrorWordAllActivity.RECORD";
    public static final String CHECK_ALL_ANSWER = "com.yctlw.ycwy.NewActivity.ErrorWordAllActivity.CHECK_ALL_ANSWER";

    private CommonTabLayout ctl;
    private ListView listView;
    private RelativeLayout prompt;
    private RelativeLayout sure;
    private ImageView set;
    private ImageView play;
    private TextView num1;
    private TextView num2;
    private TextView num3;
    private TextView num4;
    private TextView num5;
    private ImageView error;
    /**
     * Tab titles in the same order as mFragments, so tab index i shows the fragment created with
     * id i + 2.
     */
    private final String[] mTitles = {
            "听写", "英汉", "汉英"
    };
    /**
     * Icon arrays are parallel to mTitles by index; each entry points at the same drawable.
     */
    private int[] mIconUnselectIds = {
            R.drawable.again, R.drawable.again, R.drawable.again
    };
    private int[] mIconSelectIds = {
            R.drawable.again, R.drawable.again, R.drawable.again
    };
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    private WordSetDialog wordSetDialog;
    /**
     * Number of five-word groups, rounded up: 12 words give 2 full groups plus 1 partial, so 3.
     */
    private int groupCount;
    /**
     * Id of the visible fragment (2, 3 or 4, matching the ids passed to getInstance); starts at 2
     * because the first tab is shown first.
     */
    private int pagePosition = 2;
    /**
     * Index of the group selected in the list view; also the key into every util's child-position
     * map.
     */
    private int position;
    private NewOverAllActivityAdapter newOverAllActivityAdapter;
    private NewOverAllListenUtil newOverAllListenUtil;
    private EnChMateUtil enChMateUtil;
    /**
     * Same util type as enChMateUtil but built with mode 4 instead of 3; it backs the third tab.
     */
    private EnChMateUtil cnEnMateUtil;
    private int type;
    /**
     * Words for this mId. Index i here matches index i in every per-word list of the three utils.
     */
    private List<WordUtil> wordUtils;
    private List<WordUtil> allWordUtils;
    private NewWordDao newWordDao;

    /**
     * 注册广播并初始化界面和数据
     *
     * @param savedInstanceState bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_over_all);
        // The receiver is registered before any data loads, so it is already registered when
        // onDestroy unregisters it, even after an early finish.
        registerMyReceiver();
        /*
         *初始化参数
         */
        String mId = getIntent().getStringExtra("mId");
        // Falls back to 1 when the caller passed no type; the value is only forwarded to the
        // fragments.
        type = getIntent().getIntExtra("type", 1);
        allWordUtils = GsonUtils.stringToListBean(
                getIntent().getStringExtra("allWordUtils"), WordUtil.class);
        MusicApplication app = MusicApplication.the();
        // Without the application instance the DAO cannot be reached, so setup stops here and
        // views, data and fragments are left uninitialised.
        if (app == null) {
            return;
        }
        newWordDao = app.getDaoSession().getNewWordDao();

        initView();
        initVisibility(false);
        /*
         *获取数据
         */
        initData(mId);
        // initData calls finish() when there are no words; the utils are then null, so building
        // the fragments must be skipped.
        if (isFinishing()) {
            return;
        }

        initFragment();
    }

    /**
     * Shows the current child (word) inside the selected group for each mode as 1-based of 5: a
     * stored child index of 2 becomes "3/5". Needs all three utils built and an entry for the
     * current position in each map.
     */
    private void initNum() {
        num3.setText(newOverAllListenUtil.getChildSelectGroupPosition()
                .get(position) + 1 + "/5");
        num4.setText(enChMateUtil.getChildSelectGroupPosition().get(position) +
                1 + "/5");
        num5.setText(cnEnMateUtil.getChildSelectGroupPosition().get(position) +
                1 + "/5");
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Re-announces the current page to the fragments whenever the screen returns, then sends a
        // play broadcast for that page with playStop set to true.
        sendFlipBroadcast(pagePosition);
        sendPlayWordBroadcast(pagePosition, true);
    }

    /**
     * 初始化组件
     */
    private void initView() {
        ctl = findViewById(R.id.new_over_all_common_table);
        listView = findViewById(R.id.new_over_all_list_view);
        prompt = findViewById(R.id.new_over_all_prompt);
        sure = findViewById(R.id.new_over_all_sure);
        set = findViewById(R.id.new_over_all_set);
        play = findViewById(R.id.new_over_all_play_word);
        num1 = findViewById(R.id.new_over_all_record1);
        num2 = findViewById(R.id.new_over_all_record2);
        num3 = findViewById(R.id.new_over_all_record3);
        num4 = findViewById(R.id.new_over_all_record4);
        num5 = findViewById(R.id.new_over_all_record5);
        error = findViewById(R.id.new_over_all_error_bg);
        // The error background and the draggable button are hidden on this screen.
        error.setVisibility(View.GONE);
        DragFloatActionButton dragFloatActionButton =
                findViewById(R.id.new_overall_mart);
        dragFloatActionButton.setVisibility(View.GONE);

        // All four clickable views share onClick, which tells them apart by reference.
        set.setOnClickListener(this);
        play.setOnClickListener(this);
        prompt.setOnClickListener(this);
        sure.setOnClickListener(this);
    }

    /**
     * Prompt and confirm buttons are shown only for the listening page; the first two counters are
     * hidden in either case.
     */
    private void initVisibility(boolean isShow) {
        if (isShow) {
            prompt.setVisibility(View.VISIBLE);
            sure.setVisibility(View.VISIBLE);
        } else {
            prompt.setVisibility(View.GONE);
            sure.setVisibility(View.GONE);
        }
        num1.setVisibility(View.GONE);
        num2.setVisibility(View.GONE);
    }

    /**
     * 查询数据库的数据
     *
     * @param mId 数据库的mid
     */
    private void initData(String mId) {
        // Loads every saved word whose MId equals the given id.
        wordUtils = newWordDao.queryBuilder()
                .where(NewWordDao.Properties.MId.eq(mId))
                .list();

        if (wordUtils != null && wordUtils.size() != 0) {
            if (wordUtils != null && wordUtils.size() != 0) {
                // Rounds the group count up: 10 words give 2 groups, 11 words give 10/5 + 1 = 3.
                if (wordUtils.size() % 5 == 0) {
                    groupCount = wordUtils.size() / 5;
                } else {
                    groupCount = wordUtils.size() / 5 + 1;
                }
            }
            newOverAllListenUtil = NewOverAllConfig
                    .initNewOverAllListenUtil(wordUtils, groupCount,
                            getApplicationContext());
            // Mode 3 and mode 4 select the two matching directions; allWordUtils is handed over
            // with the current words.
            enChMateUtil = NewOverAllConfig.initEnChMateUtil(wordUtils, 3,
                    groupCount, allWordUtils);
            cnEnMateUtil = NewOverAllConfig.initEnChMateUtil(wordUtils, 4,
                    groupCount, allWordUtils);
            //初始化顶部进度的显示
            initNum();
        } else {
            // No words for this id: a toast is shown and the activity finishes; onCreate then
            // stops via isFinishing().
            Toast.makeText(getApplicationContext(), "还没有错词", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * 返回键的点击监听
     *
     * @param view view
     */
    public void OnBack(View view) {
        // Finishing here runs onDestroy, which deletes any fully correct words still left.
        finish();
    }

    /**
     * 发送切换组广播
     */
    private void sendSwitchGroupBroadcast(int groupPosition) {
        Intent intent = new Intent();
        intent.setAction(SWITCH_GROUP);
        // Receivers read the new group index from the "groupPosition" extra.
        intent.putExtra("groupPosition", groupPosition);
        sendBroadcast(intent);
    }

    /**
     * 发送显示提示广播
     */
    private void sendShowPromptsBroadcast(boolean sure) {
        Intent intent = new Intent();
        intent.setAction(SHOW_PROMPTS);
        // The same action serves both buttons; "isSure" is false for the prompt button and true
        // for the confirm button.
        intent.putExtra("isSure", sure);
        sendBroadcast(intent);
    }

    /**
     * 发送播放广播
     */
    private void sendPlayWordBroadcast(int id, boolean playStop) {
        Intent intent = new Intent();
        intent.setAction(WORD_PLAY);
        intent.putExtra("playStop", playStop);
        // id is the page the broadcast is meant for: pagePosition from most callers, 0 from the
        // settings button.
        intent.putExtra("id", id);
        sendBroadcast(intent);
    }

    /**
     * 发送翻页广播
     */
    private void sendFlipBroadcast(int position) {
        Intent intent = new Intent();
        intent.putExtra("position", position);
        intent.setAction(FLIP);
        sendBroadcast(intent);
    }

    /**
     * 发送停止播放广播
     */
    private void sendStopPlayBroadcast() {
        Intent intent = new Intent();
        intent.setAction(STOP_PLAY);
        sendBroadcast(intent);
    }

    /**
     * 发送结束fragment广播
     */
    private void sendFinishFragmentBroadcast(int position) {
        Intent intent = new Intent();
        // Carries the recomputed group count and the group to show after a word was removed.
        intent.putExtra("groupCount", groupCount);
        intent.putExtra("visibilityPosition", position);
        intent.setAction(FINISH_FRAGMENT);
        sendBroadcast(intent);
    }

    @Override
    public void onClick(View v) {
        if (v == set) {
            // The settings dialog is created on first use and reused afterwards; initData runs
            // after show() on every open.
            if (wordSetDialog == null) {
                wordSetDialog = new WordSetDialog(this, -1);
            }
            wordSetDialog.show();
            wordSetDialog.initData();
            sendPlayWordBroadcast(0, true);
        } else if (v == play) {
            // The play button sends playStop false for the page currently shown.
            sendPlayWordBroadcast(pagePosition, false);
        } else if (v == prompt) {
            sendShowPromptsBroadcast(false);
        } else if (v == sure) {
            sendShowPromptsBroadcast(true);
        }
    }


    private void initFragment() {
        // Insertion order fixes the tab order, and the ids 2, 3 and 4 are what pagePosition is
        // compared against.
        mFragments.add(ErrorWordAllListenFragment.getInstance(2, newWordDao, wordUtils, groupCount, type,
                newOverAllListenUtil, position));
        mFragments.add(ErrorWordEnChMateFragment.getInstance(3, newWordDao, wordUtils, groupCount, type,
                enChMateUtil, position));
        mFragments.add(ErrorWordEnChMateFragment.getInstance(4, newWordDao, wordUtils, groupCount, type,
                cnEnMateUtil, position));
        for (int i = 0; i < mTitles.length; i++) {
            // A final copy of i is captured so each anonymous tab entry returns its own title and
            // icons.
            final int finalI = i;
            mTabEntities.add(new CustomTabEntity() {
                @Override
                public String getTabTitle() {
                    return mTitles[finalI];
                }

                @Override
                public int getTabSelectedIcon() {
                    return mIconSelectIds[finalI];
                }

                @Override
                public int getTabUnselectedIcon() {
                    return mIconUnselectIds[finalI];
                }
            });
        }
        // Hands the tab data and the fragments to the tab layout, which shows them in the
        // container new_over_all_fl.
        ctl.setTabData(mTabEntities, this, R.id.new_over_all_fl, mFragments);
        ctl.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Tab index 0–2 becomes page id 2–4; the prompt and confirm buttons are shown only
                // for page 2.
                pagePosition = position + 2;
                if (pagePosition == 2) {
                    initVisibility(true);
                } else {
                    initVisibility(false);
                }
                sendFlipBroadcast(pagePosition);
                sendPlayWordBroadcast(pagePosition, true);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        newOverAllActivityAdapter = new NewOverAllActivityAdapter(
                groupCount, getApplicationContext());
        listView.setAdapter(newOverAllActivityAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The callback parameter hides the field, so the field is qualified; the new group
                // is stored before the counters are refreshed and the fragments notified.
                ErrorWordAllActivity.this.position = position;
                newOverAllActivityAdapter.setSelectPosition(position);
                //刷新顶部进度
                initNum();
                sendSwitchGroupBroadcast(position);
            }
        });
        // Sets the buttons for the starting page, which is 2 unless a tab was selected before this
        // point.
        if (pagePosition == 2) {
            initVisibility(true);
        } else {
            initVisibility(false);
        }
    }

    /**
     * True when the child index points at the very last word of the whole list: with 12 words,
     * group 2 and child 1 give 1 + 1 + 2*5 = 12.
     */
    private boolean isOutOfIndex(int childGroupPosition) {
        return childGroupPosition + 1 + (position) * 5 == wordUtils.size();
    }

    /**
     * 注册广播
     */
    private void registerMyReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Also listens for PLAY_BG actions from other fragments, which only switch the play
        // button's icon.
        intentFilter.addAction("com.yctlw.ycwy.fragments.NewOverAllReadFragment.PLAY_BG");
        intentFilter.addAction("com.yctlw.ycwy.fragments.NewOverAllTestFragment.PLAY_BG");
        intentFilter.addAction(RECORD);
        intentFilter.addAction(CHECK_ALL_ANSWER);
        registerReceiver(myReceiver, intentFilter);
    }

    /**
     * 注销广播
     */
    private void unregisterMyReceiver() {
        unregisterReceiver(myReceiver);
    }

    /**
     * 全局广播
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.yctlw.ycwy.fragments.NewOverAllReadFragment.PLAY_BG") ||
                    intent.getAction().equals("com.yctlw.ycwy.fragments" +
                            ".NewOverAllTestFragment.PLAY_BG")) {
                // A playing state shows the stop icon; a missing extra counts as not playing.
                if (intent.getBooleanExtra("isPlay", false)) {
                    play.setBackground(ContextCompat.getDrawable(
                            getApplicationContext(), R.drawable.word_stop));
                } else {
                    play.setBackground(ContextCompat.getDrawable(
                            getApplicationContext(), R.drawable.ting));
                }
            } else if (intent.getAction().equals(RECORD)) {
                // A recorded answer only needs the three counters refreshed.
                initNum();
            } else if (intent.getAction().equals(CHECK_ALL_ANSWER)) {
                // With rapid listening on, only chips for which Utils.checkVowel(chip, k) is true
                // are compared with their copies; otherwise every chip must equal its copy.
                boolean rapidlyListen =
                        Utils.getRapidlyListen(getApplicationContext());
                boolean isAnswerAllTrue = true;
                for (int i = 0; i < wordUtils.size(); i++) {
                    List<String> tempList =
                            newOverAllListenUtil.getWordChips().get(i);
                    List<String> copyTempList =
                            newOverAllListenUtil.getCopyWordChips().get(i);
                    // Reset for each word, so the flag describes word i alone.
                    isAnswerAllTrue = true;
                    for (int k = 0; k < tempList.size(); k++) {
                        if (rapidlyListen) {
                            if (Utils.checkVowel(tempList.get(k), k) &&
                                    !tempList.get(k)
                                            .equals(copyTempList.get(k))) {
                                isAnswerAllTrue = false;
                                break;
                            }
                        } else {
                            if (!tempList.get(k)
                                    .equals(copyTempList.get(k))) {
                                isAnswerAllTrue = false;
                                break;
                            }
                        }
                    }
                    //如果全对就删除
                    if (enChMateUtil.getIsAnswerShow().get(i) &&
                            cnEnMateUtil.getIsAnswerShow().get(i) &&
                            isAnswerAllTrue &&
                            newOverAllListenUtil.getIsSure().get(i)) {
                        sendStopPlayBroadcast();
                        //删除
                        int enChChildGroup = enChMateUtil
                                .getChildSelectGroupPosition().get(position);
                        int cnEnChildGroup =
                                cnEnMateUtil.getChildSelectGroupPosition()
                                        .get(position);
                        int listenChildGroup =
                                newOverAllListenUtil
                                        .getChildSelectGroupPosition()
                                        .get(position);
                        // If a mode's cursor sits on the last word overall, it steps back one so
                        // it still points at a word after the removal; a cursor at 0 stays put.
                        if (isOutOfIndex(enChChildGroup)) {
                            if (enChChildGroup != 0) {
                                enChMateUtil.getChildSelectGroupPosition()
                                        .put(position, enChChildGroup - 1);
                            }
                        }
                        if (isOutOfIndex(cnEnChildGroup)) {
                            if (cnEnChildGroup != 0) {
                                cnEnMateUtil.getChildSelectGroupPosition()
                                        .put(position, cnEnChildGroup - 1);
                            }
                        }
                        if (isOutOfIndex(listenChildGroup)) {
                            if (listenChildGroup != 0) {
                                newOverAllListenUtil
                                        .getChildSelectGroupPosition()
                                        .put(position, listenChildGroup - 1);
                            }
                        }
                        // Groups after the current one get their cursors reset to the first child,
                        // because removing a word shifts every later word down one slot.
                        for (int j = position + 1; j < groupCount; j++) {
                            enChMateUtil.getChildSelectGroupPosition().put(j,
                                    0);
                            cnEnMateUtil.getChildSelectGroupPosition().put(j,
                                    0);
                            newOverAllListenUtil.getChildSelectGroupPosition()
                                    .put(j, 0);
                        }
                        // Index i is removed from every per-word list in all three utils so they
                        // stay aligned with wordUtils.
                        enChMateUtil.getIsAnswerShow().remove(i);
                        enChMateUtil.getMyAnswers().remove(i);
                        enChMateUtil.getOptions().remove(i);
                        enChMateUtil.getScores().remove(i);

                        cnEnMateUtil.getIsAnswerShow().remove(i);
                        cnEnMateUtil.getMyAnswers().remove(i);
                        cnEnMateUtil.getOptions().remove(i);
                        cnEnMateUtil.getScores().remove(i);

                        newOverAllListenUtil.getIsSure().remove(i);
                        newOverAllListenUtil.getScores().remove(i);
                        newOverAllListenUtil.getCopyWordChips().remove(i);
                        newOverAllListenUtil.getWordChips().remove(i);
                        newOverAllListenUtil.getClipPositions().remove(i);
                        newOverAllListenUtil.getIsShowPrompts().remove(i);
                        newOverAllListenUtil.getWordOptionLists2().remove(i);
                        // The row is deleted before wordUtils.remove(i), because the entity is
                        // read from the list at index i.
                        newWordDao.delete(wordUtils.get(i));
                        wordUtils.remove(i);
                        // Removing the last word ends the screen; the break leaves the scan before
                        // groupCount is recomputed from an empty list.
                        if (wordUtils == null || wordUtils.size() == 0) {
                            Toast.makeText(getApplicationContext(), "错词已经做完了", Toast.LENGTH_SHORT).show();
                            finish();
                            break;
                        }
                        if (wordUtils != null &&
                                wordUtils.size() != 0) {
                            // Recounts groups after the removal: going from 11 to 10 words drops
                            // groupCount from 3 to 2.
                            if (wordUtils.size() % 5 == 0) {
                                groupCount = wordUtils.size() / 5;
                            } else {
                                groupCount = wordUtils.size() / 5 + 1;
                            }
                        }
                        // If the selected group no longer exists it steps back one: position 2
                        // with groupCount now 2 becomes 1.
                        if (position == groupCount) {
                            position--;
                        }
                        // The list adapter, the counters and the fragments all get the new group
                        // count and selection.
                        newOverAllActivityAdapter.setNum(groupCount, position);
                        initNum();
                        sendFinishFragmentBroadcast(position);
                        // At most one word is removed per broadcast; the scan stops because
                        // indices after i have shifted.
                        break;
                    }
                }
            }
        }
    };


    @Override
    protected void onDestroy() {
        // The receiver is unregistered first so no CHECK_ALL_ANSWER can change the lists during
        // this final pass.
        unregisterMyReceiver();
        boolean rapidlyListen =
                Utils.getRapidlyListen(getApplicationContext());
        boolean isAnswerAllTrue = true;
        // Same correctness test as in myReceiver, but it only deletes database rows and leaves the
        // lists untouched, so the indices stay valid. With no words the loop does not run.
        for (int i = 0; i < wordUtils.size(); i++) {
            List<String> tempList =
                    newOverAllListenUtil.getWordChips().get(i);
            List<String> copyTempList =
                    newOverAllListenUtil.getCopyWordChips().get(i);
            isAnswerAllTrue = true;
            for (int k = 0; k < tempList.size(); k++) {
                if (rapidlyListen) {
                    if (Utils.checkVowel(tempList.get(k), k) &&
                            !tempList.get(k)
                                    .equals(copyTempList.get(k))) {
                        isAnswerAllTrue = false;
                        break;
                    }
                } else {
                    if (!tempList.get(k)
                            .equals(copyTempList.get(k))) {
                        isAnswerAllTrue = false;
                        break;
                    }
                }
            }
            if (enChMateUtil.getIsAnswerShow().get(i) &&
                    cnEnMateUtil.getIsAnswerShow().get(i) &&
                    isAnswerAllTrue &&
                    newOverAllListenUtil.getIsSure().get(i)) {
                newWordDao.delete(wordUtils.get(i));
            }
        }
        super.onDestroy();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // Each fragment attach broadcasts the current group, so fragments learn the selection as
        // they come up.
        sendSwitchGroupBroadcast(position);
        super.onAttachFragment(fragment);
    }
}
