/*
 * A five-tab word practice screen for one item keyed by "mId". It either restores a saved
 * NewOverAllUtil for that id or builds a new one from the lyric file at "path" and a downloaded
 * word list. That single state object is handed to the five fragments hosted by a CommonTabLayout,
 * while a side ListView picks the five-word group. The activity and fragments talk only through
 * broadcasts: outgoing flip, group-switch, play, prompt and mart actions, and incoming play-state
 * and record-progress actions that update the play button and the five counters. The state is
 * saved back through Utils in onDestroy.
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

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.NewOverAllActivityAdapter;
import com.alvonor.yctlw.dao.NewWordDao;
import com.alvonor.yctlw.fragments.EnChMateFragment;
import com.alvonor.yctlw.fragments.NewOverAllListenFragment;
import com.alvonor.yctlw.fragments.NewOverAllReadFragment;
import com.alvonor.yctlw.fragments.NewOverAllTestFragment;
import com.alvonor.yctlw.https.GetNewWordHttps;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.utils.EnChMateUtil;
import com.alvonor.yctlw.utils.GsonUtils;
import com.alvonor.yctlw.utils.NewOverAllConfig;
import com.alvonor.yctlw.utils.NewOverAllListenUtil;
import com.alvonor.yctlw.utils.NewOverAllUtil;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.WordUtil;
import com.alvonor.yctlw.views.DragFloatActionButton;
import com.alvonor.yctlw.views.LoadingDialog;
import com.alvonor.yctlw.views.NewScoreDialog;
import com.alvonor.yctlw.views.ScoreDialog;
import com.alvonor.yctlw.views.WordSetDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NewOverAllActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Lyric file path from the launching intent; initData2 hands it to LrcParser.getWordUtils to
     * get the words this screen practises.
     */
    private String path;
    private String mId;
    private RelativeLayout prompt;
    private RelativeLayout sure;
    private ImageView set;
    private ImageView play;
    private RelativeLayout errorWord;
    private DragFloatActionButton mart;

    private CommonTabLayout ctl;
    private ListView listView;
    /**
     * Tab index i uses mTitles[i], entry i of both icon arrays and mFragments.get(i), so all three
     * must keep five entries in the same order as the fragments added in initFragment.
     */
    private final String[] mTitles = {"跟读", "朗读", "听写", "英汉", "汉英"};
    private int[] mIconUnselectIds = {
            R.drawable.again, R.drawable.again, R.drawable.again,
            R.drawable.again, R.drawable.again};
    private int[] mIconSelectIds = {
            R.drawable.again, R.drawable.again, R.drawable.again,
            R.drawable.again, R.drawable.again};
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    /**
     * Actions broadcast to the fragments; RECORD is the one this activity also registers for, so
     * fragments can report progress back.
     */
    public static final String SWITCH_GROUP = "com.yctlw.ycwy.NewActivity.NewOverAllActivity.SWITCH_GROUP";
    public static final String SHOW_PROMPTS = "com.yctlw.ycwy.NewActivity.NewOverAllActivity.SHOW_PROMPTS";
    public static final String WORD_PLAY = "com.yctlw.ycwy.NewActivity.NewOverAllActivity.WORD_PLAY";
    public static final String FLIP = "com.yctlw.ycwy.NewActivity.NewOverAllActivity.FLIP";
    public static final String RECORD = "com.yctlw.ycwy.NewActivity.NewOverAllActivity.RECORD";
    public static final String MART = "com.yctlw.ycwy.NewActivity.NewOverAllActivity.MART";

    private TextView num1, num2, num3, num4, num5;
    private WordSetDialog wordSetDialog;
    /**
     * Tab index last chosen by the user; it is set only in onTabSelect and is sent with group
     * switches and play-button requests.
     */
    private int pagePosition;
    private NewOverAllActivityAdapter newOverAllActivityAdapter;
    //文本数据
    private NewOverAllUtil newOverAllUtil;
    private LoadingDialog dialog;
    //数据库操作
    private NewWordDao newWordDao;
    /**
     * Word list from GetNewWordHttps; null means the download has not been started, and the list
     * is passed to both matching tabs and serialized for ErrorWordAllActivity.
     */
    private List<WordUtil> allWordUtils;
    private GetNewWordHttps getNewWordHttps;
    private int type;
    /**
     * Counts onAttachFragment calls so the restored tab and group can be re-broadcast once the
     * fifth fragment is attached.
     */
    private int playOne;
    private ScoreDialog scoreDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_over_all);
        // Registered before the null check below, so the receiver exists even when setup stops
        // early; onDestroy unregisters it in either case.
        registerMyReceiver();
        path = getIntent().getStringExtra("path");
        mId = getIntent().getStringExtra("mId");
        type = getIntent().getIntExtra("type", 0);
        MusicApplication musicApplication = MusicApplication.the();
        // Without the application object the method returns before any view or data setup, leaving
        // newWordDao and all views unset.
        if (musicApplication == null) {
            return;
        }
        // Fetched before initData because initFragment passes newWordDao to the listen and
        // matching fragments.
        newWordDao = musicApplication.getDaoSession().getNewWordDao();
        initView();
        initData(path, mId);
    }

    private void initView() {
        ctl = (CommonTabLayout) findViewById(R.id.new_over_all_common_table);
        listView = (ListView) findViewById(R.id.new_over_all_list_view);
        prompt = (RelativeLayout) findViewById(R.id.new_over_all_prompt);
        sure = (RelativeLayout) findViewById(R.id.new_over_all_sure);
        set = (ImageView) findViewById(R.id.new_over_all_set);
        play = (ImageView) findViewById(R.id.new_over_all_play_word);
        errorWord = (RelativeLayout) findViewById(R.id.new_over_all_error);
        mart = (DragFloatActionButton) findViewById(R.id.new_overall_mart);
        num1 = (TextView) findViewById(R.id.new_over_all_record1);
        num2 = (TextView) findViewById(R.id.new_over_all_record2);
        num3 = (TextView) findViewById(R.id.new_over_all_record3);
        num4 = (TextView) findViewById(R.id.new_over_all_record4);
        num5 = (TextView) findViewById(R.id.new_over_all_record5);

        set.setOnClickListener(this);
        play.setOnClickListener(this);
        prompt.setOnClickListener(this);
        sure.setOnClickListener(this);
        errorWord.setOnClickListener(this);
        mart.setOnClickListener(this);
    }

    /**
     * The prompt and confirm buttons are only meaningful on tab 2, so callers pass true only for
     * that index.
     */
    private void initVisibility(boolean is) {
        if (is) {
            prompt.setVisibility(View.VISIBLE);
            sure.setVisibility(View.VISIBLE);
        } else {
            prompt.setVisibility(View.GONE);
            sure.setVisibility(View.GONE);
        }
    }

    private void initData(final String path, String mId) {
        // The loading dialog is shown before any data work. initData2 dismisses it, and so do
        // the restore below and the status "200" error path.
        if (dialog == null) {
            initLoadingDialog();
        }
        // Saved state for this mId under key 0 wins over a rebuild; dialog is non-null here
        // because initLoadingDialog ran just above.
        if (Utils.getNewOverAllUtil(getApplicationContext(), mId, 0) != null) {
            newOverAllUtil = Utils.getNewOverAllUtil(getApplicationContext(), mId, 0);
            dialog.dismiss();
            initFragment(type);
        } else {
            // A null allWordUtils marks the first load: the download listener is created once, and
            // fragments are built only in its callbacks, after the word list has arrived or
            // failed.
            if (allWordUtils == null) {
                allWordUtils = new ArrayList<>();
                if (getNewWordHttps == null) {
                    getNewWordHttps = new GetNewWordHttps();
                    getNewWordHttps.setDownLoaderListener(new GetNewWordHttps.DownLoaderListener() {
                        @Override
                        public void onComplete(List<WordUtil> wordUtils) {
                            // The downloaded list replaces the empty placeholder before initData2
                            // reads it for the matching tabs.
                            allWordUtils = wordUtils;
                            initData2(path);
                            initFragment(type);
                        }

                        @Override
                        public void onError(String status, String message) {
                            // Status "200" is treated as a login problem: the dialog is closed and
                            // repeatLogin runs, and no state or fragments are built on this path.
                            if ("200".equals(status)) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                repeatLogin();
                            } else {
                                // Any other error still builds the screen, with allWordUtils left
                                // as the empty list created above.
                                initData2(path);
                                initFragment(type);
                            }
                        }
                    });
                }
                getNewWordHttps.getNewWord(getApplicationContext(), mId);
            } else {
                // This branch builds the state but does not call initFragment.
                initData2(path);
            }
        }
    }

    /**
     * Builds fresh state: words come from the lyric file, and the page count is the number of
     * five-word groups that the ListView and every tab share.
     */
    private void initData2(String path) {
        if (dialog != null) {
            dialog.dismiss();
        }
        newOverAllUtil = new NewOverAllUtil();
        int page;
        List<WordUtil> wordUtils = LrcParser.getWordUtils(path, mId);
        // A null or empty word list gives zero pages, so the tabs and the group list start empty.
        if (wordUtils == null || wordUtils.size() == 0) {
            page = 0;
        } else {
            // Ceiling division by the group size of 5: 10 words give 10 / 5 = 2 pages, while 12
            // words give 12 / 5 + 1 = 3, the last page holding 2 words.
            if (wordUtils.size() % 5 == 0) {
                page = wordUtils.size() / 5;
            } else {
                page = wordUtils.size() / 5 + 1;
            }
        }
        newOverAllUtil.setWordUtils(wordUtils);
        newOverAllUtil.setPageCount(page);
        newOverAllUtil.setNewOverAllReadUtil(NewOverAllConfig.initNewOverAllReadUtil(page));
        // The test tab's state is built with the same initNewOverAllReadUtil call as the read tab,
        // so both start with the same structure.
        newOverAllUtil.setNewOverAllTestUtil(NewOverAllConfig.initNewOverAllReadUtil(page));
        newOverAllUtil.setNewOverAllListenUtil(NewOverAllConfig.initNewOverAllListenUtil(wordUtils, page, getApplicationContext()));
        // The 3 and 4 passed here are the tab indices of the two EnChMateFragment instances below,
        // and allWordUtils is passed to both.
        newOverAllUtil.setEnChMateUtil(NewOverAllConfig.initEnChMateUtil(wordUtils, 3, page, allWordUtils));
        newOverAllUtil.setChEnMateUtil(NewOverAllConfig.initEnChMateUtil(wordUtils, 4, page, allWordUtils));
    }

    /**
     * Needs newOverAllUtil to be set, so it runs only after a restore, a download callback or
     * initData2.
     */
    private void initFragment(int type) {
        // The first argument of each getInstance is the fragment's tab index; it matches the "id"
        // extra in RECORD and WORD_PLAY broadcasts and the counter it drives.
        mFragments.add(NewOverAllReadFragment.getInstance(0, newOverAllUtil.getWordUtils(), newOverAllUtil.getPageCount(), newOverAllUtil.getNewOverAllReadUtil()));
        mFragments.add(NewOverAllTestFragment.getInstance(1, newOverAllUtil.getWordUtils(), newOverAllUtil.getPageCount(), newOverAllUtil.getNewOverAllTestUtil()));
        // The listen and matching fragments also receive the DAO, the launch type and the
        // currently selected group, so a restored group is honoured from the start.
        mFragments.add(NewOverAllListenFragment.getInstance(2, newWordDao, newOverAllUtil.getWordUtils(), newOverAllUtil.getPageCount(), type, newOverAllUtil.getNewOverAllListenUtil(), newOverAllUtil.getSelectGroupPosition()));
        mFragments.add(EnChMateFragment.getInstance(3, newWordDao, newOverAllUtil.getWordUtils(), newOverAllUtil.getPageCount(), type, newOverAllUtil.getEnChMateUtil(), newOverAllUtil.getSelectGroupPosition()));
        mFragments.add(EnChMateFragment.getInstance(4, newWordDao, newOverAllUtil.getWordUtils(), newOverAllUtil.getPageCount(), type, newOverAllUtil.getChEnMateUtil(), newOverAllUtil.getSelectGroupPosition()));
        for (int i = 0; i < mTitles.length; i++) {
            // Copied to a final local so each anonymous tab entity keeps its own index rather than
            // the loop variable.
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
        // The tab layout swaps fragments inside the R.id.new_over_all_fl container, so
        // mTabEntities and mFragments must line up index for index.
        ctl.setTabData(mTabEntities, this, R.id.new_over_all_fl, mFragments);
        ctl.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // The choice is written into newOverAllUtil so it is persisted in onDestroy and
                // restored by setCurrentTab on the next visit.
                pagePosition = position;
                newOverAllUtil.setSelectPosition(position);
                if (position == 2) {
                    initVisibility(true);
                } else {
                    initVisibility(false);
                }
                // Fragments are told which tab is showing first, then get a play request with
                // playStop true for that tab.
                sendFlipBroadcast(position);
                sendPlayWordBroadcast(position, true);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        listView.setAdapter(newOverAllActivityAdapter = new NewOverAllActivityAdapter(newOverAllUtil.getPageCount(), getApplicationContext()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A list row is a five-word group: the adapter highlight, the stored group, the
                // counters and the fragments' broadcast are all updated to the same position.
                newOverAllActivityAdapter.setSelectPosition(position);
                newOverAllUtil.setSelectGroupPosition(position);
                initNum();
                sendSwitchGroupBroadcast(position);
            }
        });
        // Restores the saved tab and group highlight; for a fresh NewOverAllUtil these are
        // whatever its defaults are.
        ctl.setCurrentTab(newOverAllUtil.getSelectPosition());
        newOverAllActivityAdapter.setSelectPosition(newOverAllUtil.getSelectGroupPosition());
        // Mirrors onTabSelect so the prompt and confirm buttons match the restored tab.
        if (newOverAllUtil.getSelectPosition() == 2) {
            initVisibility(true);
        } else {
            initVisibility(false);
        }
        initNum();
    }

    /**
     * Each counter shows the selected group's stored child position plus one out of 5; for a
     * stored 2, the Integer 2 + 1 is added first, then concatenated, giving "3/5".
     */
    private void initNum() {
        num1.setText(newOverAllUtil.getNewOverAllReadUtil().getChildSelectGroupPosition().get(newOverAllUtil.getSelectGroupPosition()) + 1 + "/5");
        num2.setText(newOverAllUtil.getNewOverAllTestUtil().getChildSelectGroupPosition().get(newOverAllUtil.getSelectGroupPosition()) + 1 + "/5");
        num3.setText(newOverAllUtil.getNewOverAllListenUtil().getChildSelectGroupPosition().get(newOverAllUtil.getSelectGroupPosition()) + 1 + "/5");
        num4.setText(newOverAllUtil.getEnChMateUtil().getChildSelectGroupPosition().get(newOverAllUtil.getSelectGroupPosition()) + 1 + "/5");
        num5.setText(newOverAllUtil.getChEnMateUtil().getChildSelectGroupPosition().get(newOverAllUtil.getSelectGroupPosition()) + 1 + "/5");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Finishing the activity leads to onDestroy, which saves the current state.
     */
    public void OnBack(View view) {
        finish();
    }

    /**
     * 第几大组
     *
     * @param selectGroupPosition
     */
    private void sendSwitchGroupBroadcast(int selectGroupPosition) {
        // pagePosition travels with the group index so receivers can tell which tab the switch
        // came from.
        Intent intent = new Intent();
        intent.setAction(SWITCH_GROUP);
        intent.putExtra("groupPosition", selectGroupPosition);
        intent.putExtra("pagePosition", pagePosition);
        sendBroadcast(intent);
    }

    /**
     * 显示谜底
     *
     * @param isSure
     */
    private void sendShowPromptsBroadcast(boolean isSure) {
        Intent intent = new Intent();
        intent.setAction(SHOW_PROMPTS);
        intent.putExtra("isSure", isSure);
        sendBroadcast(intent);
    }

    /**
     * 单词播放
     *
     * @param id
     */
    private void sendPlayWordBroadcast(int id, boolean is) {
        Intent intent = new Intent();
        intent.setAction(WORD_PLAY);
        // playStop is true when sent from a tab change or from opening the settings dialog, and
        // false when sent from the play button.
        intent.putExtra("playStop", is);
        intent.putExtra("id", id);
        sendBroadcast(intent);
    }

    /**
     * 页面翻转
     *
     * @param id
     */
    private void sendFlipBroadcast(int id) {
        Intent intent = new Intent();
        intent.putExtra("position", id);
        intent.setAction(FLIP);
        sendBroadcast(intent);
    }

    /**
     * 显示分数等
     */
    private void sendMartBroadcast() {
        Intent intent = new Intent();
        intent.setAction(MART);
        sendBroadcast(intent);
    }

    @Override
    public void onClick(View v) {
        // Buttons are identified by reference against the fields set in initView; click handlers
        // are not attached anywhere else in this class.
        if (v == set) {
            if (wordSetDialog == null) {
                // Created once with -1 and reused; show runs before initData, and playback is then
                // sent a playStop request with id 0.
                wordSetDialog = new WordSetDialog(NewOverAllActivity.this, -1);
            }
            wordSetDialog.show();
            wordSetDialog.initData();
            sendPlayWordBroadcast(0, true);
        } else if (v == play) {
            sendPlayWordBroadcast(pagePosition, false);
        } else if (v == prompt) {
            sendShowPromptsBroadcast(false);
        } else if (v == sure) {
            sendShowPromptsBroadcast(true);
        } else if (v == errorWord) {
            Intent intent = new Intent(NewOverAllActivity.this, ErrorWordAllActivity.class);
            intent.putExtra("mId", mId);
            intent.putExtra("type", 1);
            // The downloaded word list goes along as a JSON string, along with this mId and type
            // 1.
            intent.putExtra("allWordUtils", GsonUtils.objectToString(allWordUtils));
            startActivity(intent);
        } else if (v == mart) {
            // Only tabs 2 to 4 carry scores; the titles, score lists, answer lists and the {0, 1,
            // 1} array are aligned by position.
            List<Double> xcList = newOverAllUtil.getNewOverAllListenUtil().getScores();
            List<Double> ych = newOverAllUtil.getEnChMateUtil().getScores();
            List<Double> hyc = newOverAllUtil.getChEnMateUtil().getScores();
            String[] titles = new String[]{"听写", "英汉", "汉英"};
            List<List<Double>> lists = new ArrayList<>();
            lists.add(xcList);
            lists.add(ych);
            lists.add(hyc);
            List<List<Integer>> list = new ArrayList<>();
            // Dictation has no multiple-choice answers, so its slot in the answer list is null
            // while the two matching tabs supply theirs.
            list.add(null);
            list.add(newOverAllUtil.getEnChMateUtil().getMyAnswers());
            list.add(newOverAllUtil.getChEnMateUtil().getMyAnswers());
            new NewScoreDialog(getApplicationContext(), titles, lists, list, new int[]{0, 1, 1}).show();
        }
    }

    private void martData() {
        // Clears dictation progress in place: each group's child position back to 0, each typed
        // chip to "", each confirm flag to false, and each score to -1.
        NewOverAllListenUtil newOverAllListenUtil = newOverAllUtil.getNewOverAllListenUtil();
        // Keys 0 to size-1 are overwritten, which resets every entry only while the map's keys are
        // exactly that range.
        Map<Integer, Integer> listenSelectState = newOverAllListenUtil.getChildSelectGroupPosition();
        for (int i = 0; i < listenSelectState.size(); i++) {
            listenSelectState.put(i, 0);
        }
        List<List<String>> copyWordChips = newOverAllListenUtil.getCopyWordChips();
        for (List<String> copyWordChip : copyWordChips) {
            for (int j = 0; j < copyWordChip.size(); j++) {
                copyWordChip.set(j, "");
            }
        }
        List<Boolean> listenIsSure = newOverAllListenUtil.getIsSure();
        for (int i = 0; i < listenIsSure.size(); i++) {
            listenIsSure.set(i, false);
        }
        List<Double> listenScores = newOverAllListenUtil.getScores();
        for (int i = 0; i < listenScores.size(); i++) {
            listenScores.set(i, -1d);
        }
        // The English-to-Chinese tab is reset the same way, with stored answers set to -1 and
        // answer visibility set to false.
        EnChMateUtil enChMateUtil = newOverAllUtil.getEnChMateUtil();
        Map<Integer, Integer> enChSelectState = enChMateUtil.getChildSelectGroupPosition();
        for (int i = 0; i < listenSelectState.size(); i++) {
            enChSelectState.put(i, 0);
        }
        List<Integer> ycMyChoices = enChMateUtil.getMyAnswers();
        for (int i = 0; i < ycMyChoices.size(); i++) {
            ycMyChoices.set(i, -1);
        }
        List<Boolean> isAnswerShow = enChMateUtil.getIsAnswerShow();
        for (int i = 0; i < isAnswerShow.size(); i++) {
            isAnswerShow.set(i, false);
        }
        List<Double> enChScores = enChMateUtil.getScores();
        for (int i = 0; i < enChScores.size(); i++) {
            enChScores.set(i, -1d);
        }
        // The Chinese-to-English tab gets the identical reset, driven by the sizes of its own
        // collections.
        EnChMateUtil chEnMateUtil = newOverAllUtil.getChEnMateUtil();
        Map<Integer, Integer> chEnSelectState = chEnMateUtil.getChildSelectGroupPosition();
        for (int i = 0; i < chEnSelectState.size(); i++) {
            chEnSelectState.put(i, 0);
        }
        List<Integer> chMyChoices = chEnMateUtil.getMyAnswers();
        for (int i = 0; i < chMyChoices.size(); i++) {
            chMyChoices.set(i, -1);
        }
        List<Boolean> chIsAnswerShow = chEnMateUtil.getIsAnswerShow();
        for (int i = 0; i < chIsAnswerShow.size(); i++) {
            chIsAnswerShow.set(i, false);
        }
        List<Double> chScores = chEnMateUtil.getScores();
        for (int i = 0; i < chScores.size(); i++) {
            chScores.set(i, -1d);
        }
    }

    /**
     * 注册广播
     */
    private void registerMyReceiver() {
        // Play-state actions come from the read and test fragments; RECORD comes from any tab
        // reporting progress.
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.yctlw.ycwy.fragments.NewOverAllReadFragment.PLAY_BG");
        mFilter.addAction("com.yctlw.ycwy.fragments.NewOverAllTestFragment.PLAY_BG");
        mFilter.addAction(RECORD);
        registerReceiver(myReceiver, mFilter);
    }

    /**
     * 销毁广播
     */
    private void unregisterMyReceiver() {
        unregisterReceiver(myReceiver);
    }

    /**
     * 监听广播
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Swaps the play button image between the stop and listen drawables to follow the
            // fragment's reported play state.
            if (intent.getAction().equals("com.yctlw.ycwy.fragments.NewOverAllReadFragment.PLAY_BG") || intent.getAction().equals("com.yctlw.ycwy.fragments.NewOverAllTestFragment.PLAY_BG")) {
                if (intent.getBooleanExtra("isPlay", false)) {
                    play.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.word_stop));
                } else {
                    play.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ting));
                }
            } else if (intent.getAction().equals(RECORD)) {
                // The "id" extra is the tab index and refreshes only that tab's counter with the
                // same formula as initNum; a missing id updates counter 1.
                switch (intent.getIntExtra("id", 0)) {
                    case 0:
                        num1.setText(newOverAllUtil.getNewOverAllReadUtil().getChildSelectGroupPosition().get(newOverAllUtil.getSelectGroupPosition()) + 1 + "/5");
                        break;
                    case 1:
                        num2.setText(newOverAllUtil.getNewOverAllTestUtil().getChildSelectGroupPosition().get(newOverAllUtil.getSelectGroupPosition()) + 1 + "/5");
                        break;
                    case 2:
                        num3.setText(newOverAllUtil.getNewOverAllListenUtil().getChildSelectGroupPosition().get(newOverAllUtil.getSelectGroupPosition()) + 1 + "/5");
                        break;
                    case 3:
                        num4.setText(newOverAllUtil.getEnChMateUtil().getChildSelectGroupPosition().get(newOverAllUtil.getSelectGroupPosition()) + 1 + "/5");
                        break;
                    case 4:
                        num5.setText(newOverAllUtil.getChEnMateUtil().getChildSelectGroupPosition().get(newOverAllUtil.getSelectGroupPosition()) + 1 + "/5");
                        break;
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // The state is saved after unregistering, under the same mId and key 0 that initData
        // checks on the next launch.
        unregisterMyReceiver();
        Utils.setNewOverAllUtil(getApplicationContext(), newOverAllUtil, mId, 0);
        super.onDestroy();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // playOne is 4 on the fifth attachment, when all five tab fragments exist, so the restored
        // tab and group are broadcast once to all of them.
        if (playOne == 4) {
            sendFlipBroadcast(newOverAllUtil.getSelectPosition());
            sendSwitchGroupBroadcast(newOverAllUtil.getSelectGroupPosition());
        }
        playOne++;
    }

    /**
     * 初始化dialog
     */
    private void initLoadingDialog() {
        // The dialog cannot be cancelled by the user, so it stays until a restore, initData2 or
        // the status "200" error path dismisses it.
        String loadMsg = "加载中...";
        dialog = new LoadingDialog.Builder(NewOverAllActivity.this)
                .setMessage(loadMsg)
                .setCancelable(false)
                .setCancelOutside(false)
                .create();
        dialog.show();
    }

}
