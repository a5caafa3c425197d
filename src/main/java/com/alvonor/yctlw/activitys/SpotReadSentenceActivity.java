/*
 * Runs one course's sentence exercise as four tabs: two word-choice tabs, a sort tab and a read
 * tab. In normal mode, the exercise set is either restored from a cache or built from a downloaded
 * subtitle file plus distractors fetched from a server. The call chain for building it is initData
 * to downLrcFile to getInterfereGson to initFragment. The shared spotReadSentenceUtil holds the
 * question lists and the selected tab, and it must be set before initFragment runs. On destroy in
 * normal mode, the set is cached and a grade is computed and submitted.
 */
package com.alvonor.yctlw.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.dao.ScoreDaoHelper;
import com.alvonor.yctlw.fragments.SentenceReadFragment;
import com.alvonor.yctlw.fragments.SpotReadSentenceSortFragment;
import com.alvonor.yctlw.fragments.SpotReadSentenceWordFragment;
import com.alvonor.yctlw.gson.InterfereGson;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.MusicUtil;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.SpotReadSentenceClozeUtil;
import com.alvonor.yctlw.utils.SpotReadSentenceClozeUtils;
import com.alvonor.yctlw.utils.SpotReadSentenceSortUtil;
import com.alvonor.yctlw.utils.SpotReadSentenceSortUtils;
import com.alvonor.yctlw.utils.SpotReadSentenceUtil;
import com.alvonor.yctlw.utils.SpotReadSentenceWordUtil;
import com.alvonor.yctlw.utils.SpotReadSentenceWordUtils;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.YcGetBuild;
import com.alvonor.yctlw.views.DragFloatActionButton;
import com.alvonor.yctlw.views.GradeDialog;
import com.alvonor.yctlw.views.LoadingDialog;
import com.alvonor.yctlw.views.MessageDialog;
import com.alvonor.yctlw.views.SpotReadClozeSetDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 同步定位-读句子部分
 */
public class SpotReadSentenceActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Broadcast actions sent with the current tab index as the "fragmentType" extra, for receivers
     * listening to them.
     */
    public final static String REDO = "com.yctlw.ycwy.NewActivity.SpotReadSentenceActivity.REDO";
    public final static String SURE = "com.yctlw.ycwy.NewActivity.SpotReadSentenceActivity.SURE";

    /**
     * Fixed identifiers passed unchanged to every fragment, to the grade dialog and to score
     * deletion, so scores are stored and cleared under the same keys.
     */
    private static final String pId = "02";
    public static final String[] qIds = {"08", "09", "10", "12"};//选词的qId为08;选义的qId为09;排序的qId为10;读句的qId为12
    /**
     * Speed level strings: initGradeDialog maps the cached cloze speed setting onto one of these.
     */
    private static final String[] lIds = {"1", "2", "3"};//速度等级
    private static final int sType = 0;

    private CommonTabLayout commonTabLayout;
    private RelativeLayout back, sure, setting, errorQuestionBg;
    private ImageView redo, errorQuestion;
    private LinearLayout bottomBg;//底部布局
    private int fragmentType = 0;
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    /**
     * Both icon arrays use the same drawable at all four positions, so a tab's icon looks the same
     * whether or not it is selected.
     */
    private int[] mIconUnselectIds = {
            R.drawable.again, R.drawable.again,
            R.drawable.again, R.drawable.again};
    private int[] mIconSelectIds = {
            R.drawable.again, R.drawable.again,
            R.drawable.again, R.drawable.again};
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    private String[] titles = {"选词", "选义", "排序", "读句"};
    private DragFloatActionButton martScore;// 底部的打分
    /**
     * Holds the four question lists and the last selected tab. It stays null until the cache load
     * or the network build fills it.
     */
    private SpotReadSentenceUtil spotReadSentenceUtil;//类型为read的答题情况
    private String musicName;
    private String mId
            ,uId;//课程id,用户id
    private MessageDialog wordMessageDialog3;//文字提示弹框
    private String enUrl, cnUrl, notesUrl, newWordUrl, tempUrl;//enUrl英文文件url;cnUrl中文文件url;notesUrl注释文件url;newWordUrl生词文件的url;tempUrl原音轴的url
    private ArrayList<String> tempLrcBean;// lrc文件的数据
    private LoadingDialog dialog;// 进度条弹框

    /**
     * Intent extras are read first because initData needs them. The loading dialog is shown before
     * initData, which may start network work that dismisses it later.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spot_read_sentence);
        mId = getIntent().getStringExtra("mId");
        questionType = getIntent().getIntExtra("questionType", 0);
        tempLrcBean = getIntent().getStringArrayListExtra("tempLrcBean");
        uId = getIntent().getStringExtra("uId");
        tempUrl = getIntent().getStringExtra("tempUrl");
        musicName = getIntent().getStringExtra("musicName");
        enUrl = getIntent().getStringExtra("enUrl");
        notesUrl = getIntent().getStringExtra("notesUrl");
        cnUrl = getIntent().getStringExtra("cnUrl");
        newWordUrl = getIntent().getStringExtra("newWordUrl");
        registerMyReceiver();
        initLoadingDialog();
        initView();
        initData();
    }


    /**
     * 请求干扰项
     */
    private void getInterfereGson() {
        // Runs after the subtitle file has been parsed into tempLrcBean. The questions are built
        // from those lines together with the returned distractors.
        YcGetBuild.get()
                .url("https://api.service.example/api_product/interfere")
                .addParams("courseid", mId)
                .execute(new InterfaceUtil.GetBuildListener() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        // The envelope's ret code chooses the branch: "0" is success, "2000" calls
                        // repeatLogin, and any other value shows the server's msg text.
                        RequestResult<InterfereGson> requestResult = new Gson().fromJson(response, new TypeToken<RequestResult<InterfereGson>>() {
                        }.getType());

                        if ("0".equals(requestResult.ret)) {
                            // The set is only built when none exists, so a cached set is never
                            // overwritten here.
                            if (spotReadSentenceUtil == null) {
                                spotReadSentenceUtil = new SpotReadSentenceUtil();
                                InterfereGson interfereGson = requestResult.data;
                                // The word list and the English list come from identical
                                // getSpotReadQuestions calls with the same arguments.
                                List<SpotReadSentenceWordUtil> spotReadSentenceWordUtils = LrcParser.getSpotReadQuestions(tempLrcBean, interfereGson, mId, 0, null, 1, "");
                                SpotReadSentenceWordUtils wordUtils = new SpotReadSentenceWordUtils();
                                wordUtils.setSpotReadSentenceWordUtils(spotReadSentenceWordUtils);
                                List<SpotReadSentenceWordUtil> spotReadSentenceEnUtils = LrcParser.getSpotReadQuestions(tempLrcBean, interfereGson, mId, 0, null, 1, "");
                                SpotReadSentenceWordUtils enUtils = new SpotReadSentenceWordUtils();
                                enUtils.setSpotReadSentenceWordUtils(spotReadSentenceEnUtils);
                                List<SpotReadSentenceSortUtil> spotReadSentenceSortUtilList = LrcParser.getSpotReadSentenceSortUtilList(tempLrcBean, mId);
                                SpotReadSentenceSortUtils sortUtils = new SpotReadSentenceSortUtils();
                                sortUtils.setSpotReadSentenceSortUtils(spotReadSentenceSortUtilList);
                                // The cloze list is derived from two further lists built by that
                                // same call and is stored alongside the others. initGradeDialog
                                // reads its size first.
                                List<SpotReadSentenceClozeUtil> spotReadSentenceClozeUtil = LrcParser.getSpotReadSentenceClozeUtil(LrcParser.getSpotReadQuestions(tempLrcBean, interfereGson, mId, 0, null, 1, ""), LrcParser.getSpotReadQuestions(tempLrcBean, interfereGson, mId, 0, null, 1, ""));
                                SpotReadSentenceClozeUtils clozeUtils = new SpotReadSentenceClozeUtils();
                                clozeUtils.setSpotReadSentenceClozeUtilList(spotReadSentenceClozeUtil);

                                spotReadSentenceUtil.setSpotReadSentenceWordUtils(wordUtils);
                                spotReadSentenceUtil.setSpotReadSentenceEnUtils(enUtils);
                                spotReadSentenceUtil.setSpotReadSentenceSortUtils(sortUtils);
                                spotReadSentenceUtil.setSpotReadSentenceClozeUtils(clozeUtils);
                            }
                            // The fragments are built only after the set is filled in, because
                            // each fragment receives one of its lists.
                            initFragment();
                        } else if ("2000".equals(requestResult.ret)) {
                             repeatLogin();
                        } else {
                            dialog.dismiss();
                            Toast.makeText(getApplicationContext(), requestResult.msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }).Build();
    }

    /**
     * 填充fragment
     */
    private void initFragment() {
        // The first two tabs share a fragment class and differ only by index, list and qId. The
        // fourth value from the end is the same for both, and the sort tab passes a different one.
        mFragments.add(SpotReadSentenceWordFragment.getInstance(0, questionType, spotReadSentenceUtil.getSpotReadSentenceWordUtils(), uId, mId, pId, qIds[0], lIds, sType, 1.5));
        mFragments.add(SpotReadSentenceWordFragment.getInstance(1, questionType, spotReadSentenceUtil.getSpotReadSentenceEnUtils(), uId, mId, pId, qIds[1], lIds, sType, 1.5));
        mFragments.add(SpotReadSentenceSortFragment.getInstance(2, questionType, spotReadSentenceUtil.getSpotReadSentenceSortUtils(), uId, mId, pId, qIds[2], lIds, sType, 1));
        // The read tab takes the download URLs from the intent instead of a question list.
        mFragments.add(SentenceReadFragment.newInstance(3, "", "", null, musicName, mId, questionType, uId, pId, qIds[3], lIds, sType, 0, 1, enUrl, notesUrl, cnUrl, newWordUrl, tempUrl, 0, 1, "0"));

        for (int i = 0; i < titles.length; i++) {
            final int finalI = i;
            // Each entry captures finalI, so tab i shows titles[i] and the icons at position i.
            mTabEntities.add(new CustomTabEntity() {
                @Override
                public String getTabTitle() {
                    return titles[finalI];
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
        commonTabLayout.setTabData(mTabEntities, this, R.id.spot_read_sentence_fl, mFragments);
        commonTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // fragmentType is what the sure and redo broadcasts report, so it must track the
                // visible tab.
                fragmentType = position;
                // The bottom bar and score button are hidden on the read tab and shown on the
                // other three; the score button only in normal mode.
                if (position == 3) {
                    bottomBg.setVisibility(View.GONE);
                    martScore.setVisibility(View.GONE);
                } else {
                    bottomBg.setVisibility(View.VISIBLE);
                    martScore.setVisibility(questionType == 0 ? View.VISIBLE : View.GONE);
                }
                // The tab index is saved in the shared set, so it is cached on destroy and
                // restored through getSelectType.
                spotReadSentenceUtil.setSelectType(position);//设置缓存的选择 到第几步
                initSettingBg();
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        // Reopens the tab that was last used. A freshly built set returns whatever getSelectType
        // defaults to.
        commonTabLayout.setCurrentTab(spotReadSentenceUtil.getSelectType());//设置缓存的选择 到第几步
        initSettingBg();
        // This is where the loading dialog closes on every successful path, whether the set came
        // from the cache or from the network.
        dialog.dismiss();
    }

    /**
     * 初始化进度条
     */
    private void initLoadingDialog() {
        // It cannot be cancelled by the user, so it stays up until one of the load paths dismisses
        // it.
        dialog = new LoadingDialog.Builder(this)
                .setMessage("加载中...")
                .setCancelable(false)
                .setCancelOutside(false).create();
        dialog.show();
    }

    /**
     * 隐藏setting
     */
    private void initSettingBg() {
        // Called after every tab change and at start. It always hides the setting button, so its
        // click handler is only reachable if something else shows it.
        setting.setVisibility(View.GONE);
    }

    private void initView() {
        bottomBg = (LinearLayout) findViewById(R.id.spot_read_sentence_bottom);
        back = (RelativeLayout) findViewById(R.id.spot_read_sentence_back);
        commonTabLayout = (CommonTabLayout) findViewById(R.id.spot_read_sentence_common_table);
        sure = (RelativeLayout) findViewById(R.id.spot_read_sentence_sure);
        errorQuestion = (ImageView) findViewById(R.id.spot_read_sentence_error);
        redo = (ImageView) findViewById(R.id.spot_read_sentence_redo);
        errorQuestionBg = (RelativeLayout) findViewById(R.id.spot_read_sentence_error_bg);
        setting = (RelativeLayout) findViewById(R.id.spot_read_sentence_setting);
        martScore = (DragFloatActionButton) findViewById(R.id.spot_read_sentence_mart);

        sure.setOnClickListener(this);
        redo.setOnClickListener(this);
        errorQuestion.setOnClickListener(this);
        back.setOnClickListener(this);
        setting.setOnClickListener(this);
        martScore.setOnClickListener(this);
    }

    private void sendRedoBroadcast() {
        Intent intent = new Intent();
        intent.setAction(SpotReadSentenceActivity.REDO);
        intent.putExtra("fragmentType", fragmentType);//表示第几个，0-3
        sendBroadcast(intent);
    }

    private void sendTrueBroadcast() {
        Intent intent = new Intent();
        intent.setAction(SpotReadSentenceActivity.SURE);
        intent.putExtra("fragmentType", fragmentType);//表示第几个，0-3
        sendBroadcast(intent);
    }


    @Override
    public void onClick(View v) {
        if (v == sure) {
            sendTrueBroadcast();
        } else if (v == redo) {
            sendRedoBroadcast();
        } else if (v == errorQuestion) {
            toError();
        } else if (v == back) {
            finish();
        } else if (v == setting) {
            // The settings dialog is created lazily once and reused. initData runs after show so
            // it reads the current settings each time.
            if (spotReadClozeSetDialog == null) {
                spotReadClozeSetDialog = new SpotReadClozeSetDialog(this);
            }
            spotReadClozeSetDialog.show();
            spotReadClozeSetDialog.initData();
        } else if (v == martScore) {
            initGradeDialog();//打分
        }
    }
    

    private SpotReadClozeSetDialog spotReadClozeSetDialog;

    /**
     * 点击"打分"
     */
    private GradeDialog initGradeDialog() {
        // Example: a cached speed of 0 gives "3", 1 gives "2", and any other value gives "1".
        String speed = (Utils.getSpotReadClozeSpeed(getApplicationContext()) == 0 ? lIds[2] : (Utils.getSpotReadClozeSpeed(getApplicationContext()) == 1 ? lIds[1] : lIds[0]));
        // Only the first slot takes the chosen speed; the other three are always level "1".
        String[] speedStr = {speed, lIds[0], lIds[0], lIds[0]};
        // The counts are taken in this order: cloze, word, English, sort. It throws if the set or
        // any of its lists is missing.
        int[] count = {spotReadSentenceUtil.getSpotReadSentenceClozeUtils().getSpotReadSentenceClozeUtilList().size(),
                spotReadSentenceUtil.getSpotReadSentenceWordUtils().getSpotReadSentenceWordUtils().size(),
                spotReadSentenceUtil.getSpotReadSentenceEnUtils().getSpotReadSentenceWordUtils().size(),
                spotReadSentenceUtil.getSpotReadSentenceSortUtils().getSpotReadSentenceSortUtils().size()};
        GradeDialog dialog = new GradeDialog(this, titles, mId, pId, qIds, speedStr, count, sType);
        dialog.show();
        return dialog;
    }

    /**
     * This is set from the intent before initData branches on it, and the tab listener reads it to
     * decide whether the score button is shown.
     */
    private int questionType;//选择是正常类型还是错题类型,0表示正常类型,1表示错题类型

    /**
     * 初始化
     */
    private void initData() {
        // Normal mode offers to resume from the cache; error mode always loads the cached error
        // set and builds the tabs right away.
        if (questionType == 0) {//正常类型
            spotReadSentenceUtil = Utils.getSpotReadSentenceUtil(getApplicationContext(), mId, uId, questionType);
            if (spotReadSentenceUtil == null) {//缓存为空
                // The file name joins the music name, a type suffix and the course id, and
                // downLrcFile rebuilds the same path after the download.
                downLrcFile(MusicUtil.getUserDir() + "lrc/", musicName + LrcParser.getLrcTypeName(5) + mId + ".lrc", tempUrl);
            } else {
                // The prompt is created once, and its listeners close over this activity's fields.
                if (wordMessageDialog3 == null) {
                    wordMessageDialog3 = new MessageDialog(this, "是否继续学习", 1);
                    wordMessageDialog3.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                        @Override
                        public void onSureClick() {//确定
                            initFragment();
                            wordMessageDialog3.dismiss();
                        }

                        @Override
                        public void onCancelClick(int pid) {//取消,重新学习
                            // Starting over clears the cached set, deletes the stored scores for
                            // all four qIds, and resets the question groups for the read qId. It
                            // then rebuilds from a fresh download.
                            Utils.setSpotReadSentenceUtil(getApplicationContext(), null, mId, uId, questionType);
                            for (String id : qIds) {
                                ScoreDaoHelper.getInstance(getApplicationContext()).deleteAllByMidAndSType(pId, mId, sType, id);
                            }
                            SharedPreferencesUtil.setQuestionGroups(getApplicationContext(), pId, qIds[3], mId, uId, questionType, sType, null, 1);
                            // This must be null before the download so that getInterfereGson
                            // builds a new set instead of keeping the old one.
                            spotReadSentenceUtil = null;
                            downLrcFile(MusicUtil.getUserDir() + "lrc/", musicName + LrcParser.getLrcTypeName(5) + mId + ".lrc", tempUrl);
                            wordMessageDialog3.dismiss();
                        }
                    });
                }
                wordMessageDialog3.show();
            }
            errorQuestionBg.setVisibility(View.VISIBLE);
            martScore.setVisibility(View.VISIBLE);
        } else {//错误类型
            errorQuestionBg.setVisibility(View.GONE);
            // No null check follows, so initFragment relies on an error set having been cached.
            // toError only opens this mode when one exists.
            spotReadSentenceUtil = Utils.getErrorSpotReadSentenceUtil(getApplicationContext(), mId, uId, questionType);
            martScore.setVisibility(View.GONE);
            initFragment();
        }
    }

    @Override
    protected void onDestroy() {
        // Only normal mode with a built set is saved and graded. Error mode and screens closed
        // before loading skip straight to unregistering.
        if (spotReadSentenceUtil != null && questionType == 0) {//表示正常类型
            MusicApplication musicApplication = MusicApplication.the();
            if (musicApplication == null) {
                return;
            }
            // This save uses the uid from the application's user info, not the uId field, and it
            // is skipped when that uid is empty.
            String uId = musicApplication.getUserInfo().getUid();
            if (!TextUtils.isEmpty(uId)) {
                Utils.setSpotReadSentenceUtil(getApplicationContext(), spotReadSentenceUtil, mId, uId, questionType);
            }
            // The grade is computed by building the dialog, dismissing it at once, and submitting
            // the score.
            GradeDialog gradeDialog = initGradeDialog();//自动计算当前等级，并储存
            gradeDialog.dismiss();
            gradeDialog.submitScore(true);
        }
        // Balances registerMyReceiver from onCreate.
        unregisterReceiver(myReceiver);
        super.onDestroy();
    }

    /**
     * 下载lrc文档文件
     *
     * @param filePath 本地文件路径
     * @param filename LRC文档命名
     * @param url      存放lrc文档的url
     */
    public void downLrcFile(final String filePath, final String filename, String url) {
        // The callback writes the body to filePath plus filename. A download failure closes the
        // activity, since no questions can be built without the file.
        OkHttpUtils.get().url(url).build().execute(new FileCallBack(filePath, filename) {
            @Override
            public void onResponse(File response, int id) {
                // The saved file is processed in place before it is parsed.
                LrcParser.encodeLrc(filePath + filename);
                String lrcFileName = MusicUtil.getUserDir() + "lrc/" + musicName + LrcParser.getLrcTypeName(5) + mId + ".lrc";
                // Whether the file exists is passed to the parser along with the path. The parsed
                // lines are needed before getInterfereGson, which builds the questions from them.
                tempLrcBean = LrcParser.getUserEditLrc(lrcFileName, response.exists());//先获取数据，用来生成正确答案
                getInterfereGson();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(getApplicationContext(), "下载字幕文件失败,请检查网络是否连接", Toast.LENGTH_SHORT).show();
                finish();
            }

        });
    }

    /**
     * Any sender of this action, such as a fragment, can open the error view through this
     * activity.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.yctlw.ycwy.utils.BroadcastActionUtil.TO_ERROR_ACTIVITY")) {
                toError();
            }
        }
    };

    private void registerMyReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.yctlw.ycwy.utils.BroadcastActionUtil.TO_ERROR_ACTIVITY");
        registerReceiver(myReceiver, intentFilter);
    }

    /**
     * Opens a new instance of this activity in error mode, but only when an error set is cached
     * for this course and user; otherwise it shows a toast. The music name and subtitle lines are
     * not forwarded.
     */
    private void toError() {
        SpotReadSentenceUtil spotReadSentenceErrorUtil = Utils.getErrorSpotReadSentenceUtil(getApplicationContext(), mId, uId, 1);
        if (spotReadSentenceErrorUtil != null) {
            Intent intent = new Intent(SpotReadSentenceActivity.this, SpotReadSentenceActivity.class);
            intent.putExtra("mId", mId);
            intent.putExtra("questionType", 1);
            intent.putExtra("uId", uId);
            intent.putExtra("newWordUrl", newWordUrl);
            intent.putExtra("enUrl", enUrl);
            intent.putExtra("cnUrl", cnUrl);
            intent.putExtra("notesUrl", notesUrl);
            intent.putExtra("tempUrl", tempUrl);
            startActivity(intent);
        } else {
            Toast.makeText(getApplicationContext(), "没有错题", Toast.LENGTH_SHORT).show();
        }
    }
}
