/*
 * Runs the tablet home screen: it reads the user's chosen textbook and lesson from
 * SharedPreferences, fetches book details, score, leisure minutes and recent study records over
 * HTTP, and fills the bound views with them. The study flow turns on unitList, unitIndex and
 * lessonIndex. loadBook fills unitList, selectStartLesson and refreshClassView pick and show the
 * current lesson, and startLearning routes that lesson through routeByQuestionType,
 * startLessonByMode, checkDownloadAndLaunch and launchLesson to a question activity. Broadcasts
 * handled by classChangeReceiver move the position with moveToNextLesson or moveToPreviousLesson,
 * and these loop back into startLearning. Several helpers write static fields of
 * QuestionGroupsDataHelper that later calls read, so prepareQuestionGroups must run before a
 * launch, and newType switches the flow between break-through, book-qualified and review modes.
 */
package com.alvonor.yctlw.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.Group;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.PopupWindowCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.PayActivity;
import com.alvonor.yctlw.Config;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.BookDetailsActivity;
import com.alvonor.yctlw.activitys.ChildEnglishActivity;
import com.alvonor.yctlw.activitys.ChoiceClassActivity;
import com.alvonor.yctlw.activitys.ClassActivity;
import com.alvonor.yctlw.activitys.ClassTestActivity;
import com.alvonor.yctlw.activitys.DownloadAppActivity;
import com.alvonor.yctlw.activitys.ErrorListActivity;
import com.alvonor.yctlw.activitys.GameKeepLookActivity;
import com.alvonor.yctlw.activitys.JapanChildActivity;
import com.alvonor.yctlw.activitys.LoginActivity;
import com.alvonor.yctlw.activitys.NewClassActivity;
import com.alvonor.yctlw.activitys.OkSongActivity;
import com.alvonor.yctlw.activitys.PhonicsActivity;
import com.alvonor.yctlw.activitys.PlayGrammarVideoActivity;
import com.alvonor.yctlw.activitys.ReadActivity;
import com.alvonor.yctlw.activitys.SilentFillQuestionActivity;
import com.alvonor.yctlw.activitys.SpeechActivity;
import com.alvonor.yctlw.activitys.VideoQuestionActivity;
import com.alvonor.yctlw.adapter.PadHomeDayAdapter;
import com.alvonor.yctlw.adapter.PadHomeStudyAdapter;
import com.alvonor.yctlw.dao.DownloadEntity;
import com.alvonor.yctlw.dao.MusicBean;
import com.alvonor.yctlw.dao.UserEntity;
import com.alvonor.yctlw.dao.db.UserRangeDBHelper;
import com.alvonor.yctlw.entity.ErrorEntity;
import com.alvonor.yctlw.entity.FriendDetailsEntity;
import com.alvonor.yctlw.entity.QuestionModel;
import com.alvonor.yctlw.gson.ConvertGeLeiGson;
import com.alvonor.yctlw.gson.ErrorGson;
import com.alvonor.yctlw.gson.FriendDetailsGson;
import com.alvonor.yctlw.gson.HomeStudyGson;
import com.alvonor.yctlw.gson.OnlineListGson;
import com.alvonor.yctlw.gson.QuestionTypeGson;
import com.alvonor.yctlw.gson.ReadGson;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.scan.ScanActivity;
import com.alvonor.yctlw.tree.TreeHelper;
import com.alvonor.yctlw.utils.CenterDialogUtils;
import com.alvonor.yctlw.utils.CourseWordUtil;
import com.alvonor.yctlw.utils.GsonUtils;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.MusicCount;
import com.alvonor.yctlw.utils.OnlineUtils;
import com.alvonor.yctlw.utils.QuestionGroupsDataHelper;
import com.alvonor.yctlw.utils.QuestionNewTypeUtil;
import com.alvonor.yctlw.utils.RequestCodeUtils;
import com.alvonor.yctlw.utils.SentenceDataHelperUtil;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.StartIntentConfig;
import com.alvonor.yctlw.utils.UserUtil;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.YcPostBuild;
import com.alvonor.yctlw.views.ErrorQuestionDialog;
import com.alvonor.yctlw.views.MessageDialog;
import com.alvonor.yctlw.views.NewPayVipDialog;
import com.alvonor.yctlw.views.PadStudyView;

import ext.app.core.ApiUrls;
import com.alvonor.yctlw.DownMusicManager;
import com.alvonor.yctlw.views.QuestionPopMenu;
import com.alvonor.yctlw.https.GetNewWordHttps;
import com.alvonor.yctlw.interances.InterfaceUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import com.alvonor.yctlw.dao.DownloadEntityDao;

import okhttp3.Call;

/**
 * Pad模式首页Fragment
 */
@SuppressLint("NonConstantResourceId")
public class PadHomeFragment extends BaseFragment {

    /**
     * Checked by checkDownloadAndLaunch before lesson audio is downloaded; when the grant is
     * missing, showStoragePermissionDialog opens and nothing is downloaded or launched.
     */
    public static final String WRITE_STORAGE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";

    /**
     * Action handled in classChangeReceiver: its "nextType" extra (0, 1 or 2) picks childType 1, 3
     * or 2 for the current lesson and reopens it, while -1 makes the receiver return at once.
     */
    public static final String GROUP_NEXT_ACTION = "com.alvonor.yctlw.fragments.HomeFragment.Group_Next";

    /**
     * Action handled in classChangeReceiver: with "sType" 0 it marks lesson "mId" as qualified (or
     * clears the current lesson's stored groups when mId is empty), and in both cases it then
     * advances with moveToNextLesson.
     */
    public static final String NEXT_CLASS_ACTION = "com.alvonor.yctlw.fragments.HomeFragment.NEXT_CLASS";

    /**
     * Shows abilityValue, which newInstance supplies and applyScore writes as text each time the
     * score arrives.
     */
    @BindView(R.id.pad_home_ability_tv)
    public TextView abilityTv;

    /**
     * Shows the leisure minutes string returned by loadHomeTime; tapping it opens
     * showExchangeDialog.
     */
    @BindView(R.id.pad_home_time_tv)
    public TextView homeTimeTv;

    /**
     * Second tip in a three-step chain: tapping the score tip hides it and shows this one, and
     * tapping this one shows overallTipTv.
     */
    @BindView(R.id.pad_home_time_tip_tv)
    public TextView timeTipTv;

    /**
     * First tip of the chain; onCreateView shows it while the per-user flag under tipKey is still
     * true (default true).
     */
    @BindView(R.id.pad_home_score_tip_tv)
    public TextView scoreTipTv;

    /**
     * Total score text set by applyScore; tapping it opens the score screen for all models.
     */
    @BindView(R.id.pad_home_overall_tv)
    public TextView scoreTv;

    /**
     * Last tip of the chain; tapping it hides it and stores false under tipKey, so later views
     * start with no tip shown.
     */
    @BindView(R.id.pad_home_allover_tip_tv)
    public TextView overallTipTv;

    /**
     * Label is "语音" when appType is 1 and "口语" otherwise; on tap, appType 1 opens
     * BookDetailsActivity with the stored book id, while other app types open SpeechActivity with
     * type 0.
     */
    @BindView(R.id.pad_casual_tv_5)
    public TextView casualTv5;

    /**
     * Holds the day, week and month tabs; the tapped position plus one becomes dayType.
     */
    @BindView(R.id.pad_home_day_recycler_view)
    public RecyclerView dayRecyclerView;

    /**
     * Lists at most three recent study records from loadHomeStudyRecords, shown in a three-column
     * grid.
     */
    @BindView(R.id.pad_home_score_recycler_view)
    public RecyclerView scoreRecyclerView;

    /**
     * Avatar loaded in onResume with a circle crop; tapping it opens the logout confirmation
     * dialog.
     */
    @BindView(R.id.pad_home_change_user_tv)
    public ImageView userIcon;

    @BindView(R.id.pad_home_user_name_tv)
    public TextView userNameTv;

    /**
     * Opens the error list for question code "0307"; onCreateView hides it when appType is 1.
     */
    @BindView(R.id.pad_casual_list_error_tv_5)
    public Button errorTv5;

    /**
     * Shown only while score is at least 300 (see applyScore); launchLesson also reads its
     * visibility to extend the no-question toast.
     */
    @BindView(R.id.pad_autonomy_study_bt)
    public Button autonomyStudyTv;

    /**
     * Shown under the same 300-point rule as autonomyStudyTv; opens NewClassActivity in
     * intelligent mode.
     */
    @BindView(R.id.pad_ai_study_bt)
    public Button aiStudyBt;

    /**
     * Shows the book name from loadBook, with an icon appended when the sequential flag is set, or
     * a "no book chosen" text; tapping opens openClassList.
     */
    @BindView(R.id.pad_book_name_tv)
    public TextView bookNameTv;

    /**
     * Shows the current lesson title with icon spans from refreshClassView; tapping opens
     * BookDetailsActivity for result code 32.
     */
    @BindView(R.id.pad_class_name_tv)
    public TextView classNameTv;

    /**
     * Chart fed with capacity values from the last three study records; tapping a record in
     * studyAdapter moves its highlighted position.
     */
    @BindView(R.id.pad_home_ca_view)
    public PadStudyView padStudyView;

    /**
     * Visible when musicCount.getFin_num() is non-zero, set by loadBook and by markBookFinished.
     */
    @BindView(R.id.pad_book_qualified)
    public ImageView bookQualifiedIv;

    @BindView(R.id.pad_home_book_iv)
    public ImageView bookIv;

    @BindView(R.id.pad_home_book_press_tv)
    public TextView bookPressTv;

    @BindView(R.id.pad_home_book_id_tv)
    public TextView bookIdTv;

    @BindView(R.id.pad_home_class_id_tv)
    public TextView classIdTv;

    /**
     * Groups whose visibility onCreateView sets from MusicApplication.appType.
     */
    @BindView(R.id.pad_fun_group)
    public Group padFunGroup;

    @BindView(R.id.pad_casual_group)
    public Group padCasualGroup;

    @BindView(R.id.pad_japan_group)
    public Group japanGroup;

    /**
     * Holds the two recommendation tabs; the tab position is stored as titleType and sent with the
     * practice and reading requests.
     */
    @BindView(R.id.pad_casual_title_1_1)
    public RecyclerView titleRecyclerView;

    public Unbinder unbinder;

    /**
     * Assigned only in newInstance; it is part of the tip key, the title-type key and most
     * per-user preference keys, so it must be set before onCreateView runs.
     */
    public String userId;

    /**
     * Read from a content provider in onCreateView and null when the query returns no cursor; then
     * the menu has no exchange item and showExchangeDialog shows a notice instead of exchanging.
     */
    public String deviceId;

    /**
     * 初始跳转到某课文的mp3id
     */
    public String startClassMp3Id;

    /**
     * 当前教材的id
     */
    public String startClassId;

    /**
     * 推荐类型 0能力值,1年级,2分数
     */
    public int titleType;

    /**
     * 存储标题样式的key
     */
    public String titleTypeSpKey = "HOME_TITLE_TYPE_KEY_SP";

    /**
     * 提示
     */
    public String tipKey = "PAD_HOME_TIP_KEY";

    /**
     * Prefix of a per-lesson key built as prefix + "_" + newType + "_" + userId + "_" +
     * startClassMp3Id, which stores the childType for the next question group. routeByQuestionType
     * reads it with default 5 or 2, and the receiver resets it to 2.
     */
    public static final String NEXT_CHILD_TYPE_PREF_KEY = "NEXT_CHILD_TYPE_KEY";

    /**
     * Entry name inside the per-user titleTypeSpKey store; holds titleType, with default 1.
     */
    public static final String HOME_TITLE_TYPE_PREF_KEY = "HOME_TITLE_TYPE_KEY";

    /**
     * Created on first use in loadWordChoice; its callback reads pendingBean when the response
     * arrives, so the lesson requested last is the one saved and launched.
     */
    public GetNewWordHttps courseWordLoader;

    /**
     * questionPIds, questionQIds and questionNames are parallel comma-joined strings where entry k
     * of each describes the same question group. They are rebuilt before each recommend launch,
     * and loadWordChoice's callback reuses whatever they held when the request was sent.
     */
    public String questionPIds;
    public String questionQIds;
    public String questionNames;

    /**
     * Book summary from the last successful loadBook; its fin_num chooses between break-through
     * and book-qualified mode and is passed to every musicBeanCanJump call.
     */
    public MusicCount musicCount;

    /**
     * 购买VIP的diag
     */
    public NewPayVipDialog payVipDialog;

    /**
     * Each of these dialogs is built lazily on first use and then reused; reviewDialog and
     * exchangeDialog reset their texts on every show.
     */
    public MessageDialog nextLessonDialog;
    public MessageDialog reviewDialog;
    public MessageDialog logoutDialog;
    public MessageDialog storagePermissionDialog;
    public MessageDialog timeExplainDialog;
    public MessageDialog exchangeDialog;
    public MessageDialog exchangeResultDialog;
    public MessageDialog notChosenDialog;

    public String extraInfo;
    public String extraTag;
    /**
     * Set to Utils.getSystemTime() divided by 1000 when the user picks "继续学习" in the exchange
     * dialog.
     */
    public long exchangeTime;
    public PadHomeStudyAdapter studyAdapter;
    /**
     * Three labels, plus "兑换" as a fourth when the device id could be read; the menu callback maps
     * index 3 to exchangeForLeisureTime.
     */
    public String[] moreMenuItems;
    public QuestionPopMenu moreMenu;
    public CenterDialogUtils friendDialog;
    public ErrorQuestionDialog errorQuestionDialog;

    /**
     * score comes from loadScore through applyScore and drives the 300-point button rule and the
     * 3000-point check in the GROUP_NEXT handler.
     */
    public double score, abilityValue;

    /**
     * "0" until loadBook copies musicCount.getNid(); it goes into question-name lookups and
     * launches, and launchLesson treats "0" and "18" specially for start type 5.
     */
    public String nId = "0";

    /**
     * Units of the current book, each with a course list of lessons; null until loadBook succeeds,
     * and unitIndex and lessonIndex index into it.
     */
    public List<OnlineUtils> unitList;
    public DownMusicManager musicDownloader;
    /**
     * unitIndex and lessonIndex locate the current lesson, modeType and childType choose its
     * question groups, and newType is the learning mode, starting in break-through.
     * reviewUnitIndex and reviewLessonIndex hold the last lesson found by hasReviewableLesson.
     */
    public int unitIndex, lessonIndex, modeType, childType, newType = QuestionNewTypeUtil.getBreakThrough(), reviewUnitIndex = 0, reviewLessonIndex = 0;
    /**
     * 将要加载单词的课文
     */
    public MusicBean pendingBean;
    /**
     * Values 1 to 3 match the day, week and month tabs and are sent as "type" to HOME_STUDY.
     */
    public int dayType = 1;
    /**
     * Copied from onHiddenChanged; onResume skips all reloading while this is true.
     */
    public boolean hidden = false;

    /**
     * Sets the fields directly on the new instance; userId in particular must be non-null before
     * onCreateView, which builds per-user keys from it.
     */
    public static PadHomeFragment newInstance(String uid, String extraInfo, String extraTag, double abilityValue) {
        PadHomeFragment fragment = new PadHomeFragment();
        fragment.userId = uid;
        fragment.extraInfo = extraInfo;
        fragment.extraTag = extraTag;
        fragment.abilityValue = abilityValue;
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 23 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // Only a successful payment is passed to the VIP dialog, together with the
                // "payModel" extra (0 when absent).
                boolean isPaySuccess = data.getBooleanExtra("isPaySuccess", false);
                if (isPaySuccess) {
                    if (payVipDialog != null) {
                        payVipDialog.vipPayState(isPaySuccess, data.getIntExtra("payModel", 0));
                    }
                }
            }
        } else if (requestCode == 32 && resultCode == Activity.RESULT_OK) {
            // BookDetailsActivity stores the picked lesson under the user's start mp3 id, so
            // re-reading it and running selectStartLesson moves unitIndex and lessonIndex to that
            // lesson.
            startClassMp3Id = SharedPreferencesUtil.getUserStartClassMp3Id(getContext(), userId);
            selectStartLesson();
            // unitList may still be null, and the indices may point past the end, so both bounds
            // are checked before the lesson is read.
            if (unitList != null && unitIndex < unitList.size()) {
                if (lessonIndex < unitList.get(unitIndex).course.size()) {
                    if (QuestionGroupsDataHelper.checkClassCanReview(unitList.get(unitIndex).course.get(lessonIndex))) {
                        reviewUnitIndex = unitIndex;
                        reviewLessonIndex = lessonIndex;
                        // diagType 1 is passed to the dialog; its cancel handler starts learning
                        // only for action 0, so declining here starts nothing.
                        showReviewDialog("选择了复习课文,是否复习?", getString(R.string.cancel), "复习", 1);
                    }
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pad_home, container, false);
        //绑定
        unbinder = ButterKnife.bind(this, view);
        // Makes the tip-chain flag per user; it must be built before the check at the end of this
        // method.
        tipKey = tipKey + "_" + userId;
        //注册课文广播
        registerClassReceiver();
        initBaseLoadingDialog();
        musicDownloader = new DownMusicManager(getContext());
        startClassMp3Id = SharedPreferencesUtil.getUserStartClassMp3Id(getContext(), userId);
        titleTypeSpKey = titleTypeSpKey + "_" + userId;
        //标题样式
        titleType = SharedPreferencesUtil.getInt(getContext(), titleTypeSpKey, HOME_TITLE_TYPE_PREF_KEY, 1);

        List<String> tabList = Arrays.asList("能力值", "年级");
        PadHomeDayAdapter titleAdapter = new PadHomeDayAdapter(tabList);
        // Tapping the selected tab does nothing. Otherwise the position is stored, a
        // user-changed-class flag is set, a toast names the new basis, and choosing grade also
        // sends the CLASS_CHOICE broadcast.
        titleAdapter.setOnItemClickListener((adapter, root, position) -> {
            if (position == titleType) return;
            titleType = position;
            titleAdapter.setSelectedPosition(position);
            SharedPreferencesUtil.setInt(getContext(), titleTypeSpKey, HOME_TITLE_TYPE_PREF_KEY, position);
            SharedPreferencesUtil.setBoolean(getContext(), "USER_CHANGE_CLASS_KEY" + userId, true);
            String msg = null;
            switch (position) {
                case 0:
                    msg = "随心练题型将根据能力值推荐";
                    break;
                case 1:
                    sendClassChoiceBroadcast();
                    msg = "随心练题型将根据年级推荐";
                    break;
                case 2:
                    msg = "随心练题型将根据分数推荐";
                    break;
                default:
                    throw new IllegalStateException("Unexpected value: " + position);
            }
            if (!TextUtils.isEmpty(msg)) {
                L.t(getContext(), msg);
            }
        });
        // Two columns so the two tabs share one row; the adapter highlights titleType on start.
        titleRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        titleRecyclerView.setAdapter(titleAdapter);
        titleAdapter.setSelectedPosition(titleType);

        List<String> dayTabList = Arrays.asList("日", "周", "月");
        PadHomeDayAdapter dayAdapter = new PadHomeDayAdapter(dayTabList);
        // Tab position 0, 1 or 2 becomes dayType 1, 2 or 3 and is reloaded at once; tapping "周",
        // for example, sends type "2".
        dayAdapter.setOnItemClickListener((adapter, root, position) -> {
            dayType = position + 1;
            loadHomeStudyRecords(dayType);
            dayAdapter.setSelectedPosition(position);
        });
        dayRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        dayRecyclerView.setAdapter(dayAdapter);

        // The empty view's text acts as a retry button that reloads the records for the current
        // dayType.
        View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_empty_layout, null);
        TextView refresh = emptyView.findViewById(R.id.adapter_empty_view);
        refresh.setOnClickListener(v -> {
            loadHomeStudyRecords(dayType);
        });
        // Starts empty with the current dayType; a record tap marks it as last selected in the
        // adapter and moves the chart to the same position.
        studyAdapter = new PadHomeStudyAdapter(new ArrayList<>(), dayType);
        studyAdapter.setOnItemClickListener((adapter, itemView, position) -> {
            studyAdapter.setLastIndex(position);
            padStudyView.setPosition(position);
        });
        studyAdapter.setEmptyView(emptyView);
        scoreRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        scoreRecyclerView.setAdapter(studyAdapter);

        // appType 1 shows only the casual group, 2 and 3 show only the Japanese group, 4 hides all
        // three groups, and any other value shows all three.
        if (MusicApplication.appType == 1) {
            japanGroup.setVisibility(View.GONE);
            padCasualGroup.setVisibility(View.VISIBLE);
            padFunGroup.setVisibility(View.GONE);
            casualTv5.setText("语音");
            errorTv5.setVisibility(View.GONE);
        } else if (MusicApplication.appType == 2 || MusicApplication.appType == 3) {
            padCasualGroup.setVisibility(View.GONE);
            padFunGroup.setVisibility(View.GONE);
            casualTv5.setText("口语");
            japanGroup.setVisibility(View.VISIBLE);
        } else if (MusicApplication.appType == 4) {
            padCasualGroup.setVisibility(View.GONE);
            padFunGroup.setVisibility(View.GONE);
            casualTv5.setText("口语");
            japanGroup.setVisibility(View.GONE);
        } else {
            casualTv5.setText("口语");
            padCasualGroup.setVisibility(View.VISIBLE);
            japanGroup.setVisibility(View.VISIBLE);
            padFunGroup.setVisibility(View.VISIBLE);
        }

        // Reads the first column of the first row from a device-info content provider; a null
        // cursor leaves deviceId null and drops the exchange item from the menu.
        Cursor cursor = getActivity().getContentResolver().query(
                Uri.parse("content://cc.qcg.deviceInfoProvider/deviceId"), null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            deviceId = cursor.getString(0);
            cursor.close();
            moreMenuItems = new String[]{getString(R.string.add_friend), getString(R.string.scan_it), getString(R.string.learning_records), "兑换"};
        } else {
            moreMenuItems = new String[]{getString(R.string.add_friend), getString(R.string.scan_it), getString(R.string.learning_records)};
        }

        // Shows the first tip until the user has finished the chain once.
        if (SharedPreferencesUtil.getBoolean(getContext(), tipKey, true)) {
            scoreTipTv.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        L.d("用户ID Destroy");
        getContext().unregisterReceiver(classChangeReceiver);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (hidden) return;
        // openQuestionList sets this static from a lesson's vocabulary; resetting it here stops a
        // value from an earlier launch carrying over.
        QuestionGroupsDataHelper.vocabulary = 0;
        String userClassId = SharedPreferencesUtil.getUserStartClassId(getContext(), userId);
        String userClassMp3Id = SharedPreferencesUtil.getUserStartClassMp3Id(getContext(), userId);
        // A non-empty stored lesson id replaces the in-memory one, so a lesson chosen on another
        // screen takes effect on return.
        if (!TextUtils.isEmpty(userClassMp3Id)) {
            if (!userClassMp3Id.equals(startClassMp3Id)) {
                startClassMp3Id = userClassMp3Id;
            }
        }

        UserEntity entity = MusicApplication.the().userInfo;
        if (entity != null) {
            // With no stored book, falls back to the user entity's course id for the app type (jp
            // for 1, zh for 4, vip course otherwise) and stores it only when it is non-empty.
            if (TextUtils.isEmpty(userClassId)) {
                if (MusicApplication.appType == 1) {
                    userClassId = entity.jp_courseid;
                } else if (MusicApplication.appType == 4) {
                    userClassId = entity.zh_courseid;
                } else {
                    userClassId = entity.getVipcourseid();
                }
                if (!TextUtils.isEmpty(userClassId)) {
                    SharedPreferencesUtil.setUserStartClassId(getContext(), userId, userClassId);
                }
            }
            Glide.with(getContext())
                    .load(entity.getFace())
                    .apply(new RequestOptions().circleCrop()
                    .error(R.drawable.default_error_image))
                    .into(userIcon);
            userNameTv.setText(entity.getNickname());
        }
        // Without a book id the book and lesson rows show placeholders and no book request is
        // made; with one, startClassId is set before loadBook sends it.
        if (TextUtils.isEmpty(userClassId)) {
            bookNameTv.setText("未选择教材");
            classNameTv.setText("未选择课文");
        } else {
            startClassId = userClassId;
            loadBook();
        }
        loadHomeTime();
        loadScore();
        loadHomeStudyRecords(dayType);
    }

    @SuppressLint("RtlHardcoded")
    @OnClick({R.id.pad_home_score_tip_tv, R.id.pad_home_time_tip_tv, R.id.pad_home_overall_tv,
            R.id.pad_home_overall_iv, R.id.pad_home_allover_tip_tv, R.id.pad_casual_list_error_tv_5, R.id.pad_casual_list_error_tv_3,
            R.id.pad_casual_tv_1, R.id.pad_casual_tv_2, R.id.pad_casual_tv_3, R.id.pad_casual_tv_4, R.id.pad_casual_tv_5,
            R.id.pad_fun_title_bg_1, R.id.pad_fun_title_bg_2, R.id.pad_fun_title_bg_3, R.id.pad_home_more_bt, R.id.pad_home_time_tv, R.id.pad_home_time_explain_bt,
            R.id.pad_start_study_bt, R.id.pad_home_change_user_tv, R.id.pad_book_name_tv, R.id.pad_home_change_book_iv, R.id.pad_class_name_tv, R.id.pad_home_time_iv,
            R.id.pad_home_change_class_iv, R.id.pad_casual_List_tv_3, R.id.pad_casual_List_tv_5,
            R.id.pad_autonomy_study_bt, R.id.pad_ai_study_bt,
            R.id.pad_home_class_1, R.id.pad_home_class_2, R.id.pad_home_class_3, R.id.pad_home_class_4,
            R.id.pad_home_class_5, R.id.pad_home_class_6, R.id.pad_home_class_6_tv, R.id.pad_home_search_view})
    public void onViewClicked(View view) {
        // One handler serves every id in the annotation; branches that need a book return early
        // through showSelectBookDialog when startClassId is empty.
        switch (view.getId()) {
            case R.id.pad_home_score_tip_tv:
                scoreTipTv.setVisibility(View.GONE);
                timeTipTv.setVisibility(View.VISIBLE);
                break;
            case R.id.pad_home_time_tip_tv:
                timeTipTv.setVisibility(View.GONE);
                overallTipTv.setVisibility(View.VISIBLE);
                break;
            case R.id.pad_home_overall_tv:
            case R.id.pad_home_overall_iv:
                StartIntentConfig.startToSingleScoreActivity(getActivity(), "", "-2", 0, QuestionNewTypeUtil.getAllModel());
                break;
            case R.id.pad_home_allover_tip_tv:
                overallTipTv.setVisibility(View.GONE);
                SharedPreferencesUtil.setBoolean(getContext(), tipKey, false);
                break;
            case R.id.pad_casual_tv_1:
                // Both casual tiles open ClassTestActivity; classType 0 uses the comprehensive
                // mode and classType 1 the word mode, and both pass titleType as the
                // recommendation basis.
                Intent intent = new Intent(getContext(), ClassTestActivity.class);
                intent.putExtra("classType", 0);
                intent.putExtra("uId", userId);
                intent.putExtra("titleType", titleType);
                intent.putExtra("newType", QuestionNewTypeUtil.getComprehensiveMode());
                startActivity(intent);
                break;
            case R.id.pad_casual_tv_2:
                intent = new Intent(getContext(), ClassTestActivity.class);
                intent.putExtra("classType", 1);
                intent.putExtra("uId", userId);
                intent.putExtra("titleType", titleType);
                intent.putExtra("newType", QuestionNewTypeUtil.getWordPattern());
                startActivity(intent);
                break;
            case R.id.pad_casual_tv_3:
                // Both tiles open SpeechActivity with type 1; the list variant adds classType 1.
                intent = new Intent(getContext(), SpeechActivity.class);
                intent.putExtra("uId", userId);
                intent.putExtra("type", 1);
                intent.putExtra("titleType", titleType);
                startActivity(intent);
                break;
            case R.id.pad_casual_List_tv_3:
                intent = new Intent(getContext(), SpeechActivity.class);
                intent.putExtra("uId", userId);
                intent.putExtra("type", 1);
                intent.putExtra("titleType", titleType);
                intent.putExtra("classType", 1);
                startActivity(intent);
                break;
            case R.id.pad_casual_tv_4:
                // The loading dialog is shown before the request; openReading dismisses it in both
                // its success and error callbacks.
                dialog.show();
                openReading();
                break;
            case R.id.pad_casual_tv_5:
                if (MusicApplication.appType == 1) {
                    // The Japanese path reads the stored book-class id (empty when none) and opens
                    // BookDetailsActivity with fixed extras.
                    String jp_bookclassId = SharedPreferencesUtil.getString(getContext(), Config.USER_JAPAN_BOOK_SP + "_" + userId, "USER_JAPAN_BOOK_CLASS_KEY", "");
                    Intent jp_intent = new Intent(getContext(), BookDetailsActivity.class);
                    jp_intent.putExtra("mId", jp_bookclassId);
                    jp_intent.putExtra("uId", userId);
                    jp_intent.putExtra("cId", "1243");
                    jp_intent.putExtra("openBookType", 2);
                    startActivity(jp_intent);
                } else {
                    intent = new Intent(getContext(), SpeechActivity.class);
                    intent.putExtra("uId", userId);
                    intent.putExtra("type", 0);
                    intent.putExtra("titleType", titleType);
                    startActivity(intent);
                }
                break;
            case R.id.pad_casual_List_tv_5:
                if (MusicApplication.appType == 1) {
                    String jp_bookclassId = SharedPreferencesUtil.getString(getContext(), Config.USER_JAPAN_BOOK_SP + "_" + userId, "USER_JAPAN_BOOK_CLASS_KEY", "");
                    Intent jp_intent = new Intent(getContext(), BookDetailsActivity.class);
                    jp_intent.putExtra("mId", jp_bookclassId);
                    jp_intent.putExtra("uId", userId);
                    jp_intent.putExtra("cId", "1243");
                    jp_intent.putExtra("openBookType", 2);
                    startActivity(jp_intent);
                } else {
                    intent = new Intent(getContext(), SpeechActivity.class);
                    intent.putExtra("uId", userId);
                    intent.putExtra("type", 0);
                    intent.putExtra("titleType", titleType);
                    intent.putExtra("classType", 1);
                    startActivity(intent);
                }
                break;
            case R.id.pad_casual_list_error_tv_5:
                // The code is passed as "qtype"; loadErrorList opens a screen only for "0301" and
                // "0307".
                loadErrorList("0307");
                break;
            case R.id.pad_casual_list_error_tv_3:
                loadErrorList("0301");
                break;
            case R.id.pad_fun_title_bg_1:
                intent = new Intent(getContext(), ChoiceClassActivity.class);
                intent.putExtra("uId", userId);
                intent.putExtra("classType", 2);
                startActivity(intent);
                break;
            case R.id.pad_fun_title_bg_2:
                intent = new Intent(getContext(), ChoiceClassActivity.class);
                intent.putExtra("uId", userId);
                intent.putExtra("classType", 3);
                startActivity(intent);
                break;
            case R.id.pad_fun_title_bg_3:
                intent = new Intent(getContext(), OkSongActivity.class);
                intent.putExtra("uId", userId);
                startActivity(intent);
                break;
            case R.id.pad_home_more_bt:
                // The menu is built once; measuring its content here gives getMeasuredWidth a
                // value before the first positioning below.
                if (moreMenu == null) {
                    moreMenu = new QuestionPopMenu(getActivity(), moreMenuItems);
                    moreMenu.initSeletePosition(-1);
                    moreMenu.setMenuCallBack(rootIndex -> {
                        moreMenu.initSeletePosition(-1);
                        // Index 0 opens the add-friend input, 1 the scanner for a result, 2 the
                        // study record screen, 3 the leisure-time exchange and 5 the download
                        // screen.
                        if (rootIndex == 0) {
                            //添加好友
                            friendDialog = new CenterDialogUtils(getActivity(),
                                    R.layout.creat_group_dialog,
                                    new int[]{R.id.creat_group_cancel, R.id.creat_group_sure},
                                    new int[]{R.id.creat_group_dialog_name},
                                    4, R.style.Theme_MyDialog, R.id.creat_group_title_name, getString(R.string.input_friend_id));
                            friendDialog.setOnCenterItemClickListener((diag, v) -> {
                                if (v.getId() == R.id.creat_group_cancel) {
                                    diag.dismiss();
                                } else if (v.getId() == R.id.creat_group_sure) {
                                    // Reads the first input field; an empty id shows a toast and
                                    // keeps the dialog open, while a non-empty one closes it and
                                    // calls addFriend.
                                    String uid = diag.getText(0);
                                    if (TextUtils.isEmpty(uid)) {
                                        Toast.makeText(getContext(), R.string.friend_id_not_null, Toast.LENGTH_SHORT).show();
                                    } else {
                                        diag.dismiss();
                                        addFriend(uid);
                                    }
                                }
                            });
                            friendDialog.show();
                        } else if (rootIndex == 1) {
                            //扫一扫
                            Intent intent1 = new Intent(getContext(), ScanActivity.class);
                            startActivityForResult(intent1, RequestCodeUtils.FriendToScanCode);
                        } else if (rootIndex == 2) {
                            //学习足迹
                            StartIntentConfig.startToStudyRecordActivity(getContext(), userId);
                        } else if (rootIndex == 5) {
                            //下载相关app
                            startActivity(new Intent(getContext(), DownloadAppActivity.class));
                        } else if (rootIndex == 3) {
                            exchangeForLeisureTime(deviceId);
                        }
                    });
                    moreMenu.getContentView().measure(Utils.makeDropDownMeasureSpec(moreMenu.getWidth()),
                            Utils.makeDropDownMeasureSpec(moreMenu.getHeight()));
                }
                int windowWidth = view.getWidth();
                int menuWidth = moreMenu.getContentView().getMeasuredWidth();
                // The x offset is windowWidth - menuWidth + windowWidth / 2; for a 100 px button
                // and a 300 px menu it is 100 - 300 + 50 = -150, shifting the menu left of the
                // button.
                PopupWindowCompat.showAsDropDown(moreMenu, view, windowWidth - menuWidth + windowWidth / 2, 5, Gravity.START | Gravity.END);
                break;
            case R.id.pad_home_time_iv:
            case R.id.pad_home_time_tv:
                showExchangeDialog();
                break;
            case R.id.pad_home_time_explain_bt:
                if (timeExplainDialog == null) {
                    // Built once as a single-button, left-aligned explanation dialog.
                    timeExplainDialog = new MessageDialog(getActivity(), getString(R.string.time_explain), "兑换时长说明", "", getString(R.string.confirm));
                    timeExplainDialog.setCancelVisibility(View.GONE);
                    timeExplainDialog.setTextGravity(Gravity.LEFT);
                }
                timeExplainDialog.show();
                break;
            case R.id.pad_book_name_tv:
            case R.id.pad_home_change_book_iv:
                openClassList();
                break;
            case R.id.pad_home_change_user_tv:
                if (logoutDialog == null) {
                    logoutDialog = new MessageDialog(getActivity(), "是否退出登录？", getString(R.string.tip), getString(R.string.cancel), "退出");
                    logoutDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                        @Override
                        public void onCancelClick(int action) {

                        }

                        @Override
                        public void onSureClick() {
                            // Logout revokes the QQ or WeChat authorization through UMShareAPI
                            // according to the login type, clears the saved user, the DAO rows,
                            // the in-app user and the cookies, then opens LoginActivity and
                            // finishes this activity.
                            UserEntity lastUserEntity = Utils.getApplicationUserEntity();
                            if (lastUserEntity != null) {
                                if ("QQ".equals(lastUserEntity.getLogintype())) {
                                    UMShareAPI.get(getContext()).deleteOauth(getActivity(), SHARE_MEDIA.QQ, null);
                                } else if ("WX".equals(lastUserEntity.getLogintype())) {
                                    UMShareAPI.get(getContext()).deleteOauth(getActivity(), SHARE_MEDIA.WEIXIN, null);
                                }
                            }
                            UserUtil.saveCurrentUser(getContext(), null);
                            if (MusicApplication.isYcwy) {
                                SharedPreferencesUtil.setYcwyVoidKey(getContext(), "CLASS_SET", false);
                            }
                            MusicApplication app = MusicApplication.the();
                            if (app != null) {
                                app.getDaoSession().getUserEntityDao().deleteAll();
                                app.setUserInfo(null);
                                app.clearCookie();
                            }
                            Intent intent = new Intent(getContext(), LoginActivity.class);
                            getContext().startActivity(intent);
                            getActivity().finish();
                        }
                    });
                }
                logoutDialog.show();
                break;
            case R.id.pad_start_study_bt:
                // Learning needs a chosen book; without one the user is offered openClassList.
                if (TextUtils.isEmpty(startClassId)) {
                    showSelectBookDialog();
                    return;
                }
                // A book not yet finished (or not yet loaded) learns in break-through mode; a
                // finished book uses the book-qualified mode.
                if (musicCount == null || musicCount.getFin_num() == 0) {
                    newType = QuestionNewTypeUtil.getBreakThrough();
                } else {
                    newType = QuestionNewTypeUtil.getBookQualifiedModel();
                }
                // Searches forward from the stored review position (0,0 at first) and overwrites
                // it when a reviewable lesson is found; the dialog then offers review, and its
                // cancel button (diagType 0) still starts learning.
                boolean hasReviewLesson = hasReviewableLesson(reviewUnitIndex, reviewLessonIndex);
                if (hasReviewLesson) {
                    showReviewDialog("如果越学越难，建议优先选择复习", "继续闯关", "复习", 0);
                } else {
                    startLearning();
                }
                break;
            case R.id.pad_ai_study_bt:
                if (TextUtils.isEmpty(startClassId)) {
                    showSelectBookDialog();
                    return;
                }
                // Both study buttons open NewClassActivity with jumpType 1 and differ only in
                // addType: intelligent mode or free mode.
                intent = new Intent(getContext(), NewClassActivity.class);
                intent.putExtra("jumpType", 1);
                intent.putExtra("addType", QuestionNewTypeUtil.getIntelligent());
                startActivity(intent);
                break;
            case R.id.pad_autonomy_study_bt:
                if (TextUtils.isEmpty(startClassId)) {
                    showSelectBookDialog();
                    return;
                }
                intent = new Intent(getContext(), NewClassActivity.class);
                intent.putExtra("jumpType", 1);
                intent.putExtra("addType", QuestionNewTypeUtil.getFreeMode());
                startActivity(intent);
                break;
            case R.id.pad_class_name_tv:
            case R.id.pad_home_change_class_iv:
                if (TextUtils.isEmpty(startClassId)) {
                    showSelectBookDialog();
                    return;
                }
                // The current lesson id is passed when known; the result comes back to
                // onActivityResult as code 32.
                intent = new Intent(getContext(), BookDetailsActivity.class);
                intent.putExtra("uId", userId);
                if (!TextUtils.isEmpty(startClassMp3Id))
                    intent.putExtra("mId", startClassMp3Id);
                startActivityForResult(intent, 32);
                break;
            case R.id.pad_home_class_1:
                // These three tiles open BookDetailsActivity for fixed course ids, each with its
                // own openBookType.
                intent = new Intent(getContext(), BookDetailsActivity.class);
                intent.putExtra("uId", userId);
                intent.putExtra("cId", "879");
                intent.putExtra("openBookType", 7);
                startActivity(intent);
                break;
            case R.id.pad_home_class_2:
                intent = new Intent(getContext(), BookDetailsActivity.class);
                intent.putExtra("uId", userId);
                intent.putExtra("openBookType", 8);
                intent.putExtra("cId", "1183");
                startActivity(intent);
                break;
            case R.id.pad_home_class_3:
                intent = new Intent(getContext(), BookDetailsActivity.class);
                intent.putExtra("uId", userId);
                intent.putExtra("cId", "945");
                intent.putExtra("openBookType", 6);
                startActivity(intent);
                break;
            case R.id.pad_home_class_4:
                ErrorListActivity.start(getActivity(), "0101", nId);
                break;
            case R.id.pad_home_class_5:
                intent = new Intent(getContext(), ChoiceClassActivity.class);
                intent.putExtra("uId", userId);
                intent.putExtra("classType", 4);
                startActivity(intent);
                break;
            case R.id.pad_home_class_6:
            case R.id.pad_home_class_6_tv:
                if (errorQuestionDialog == null) {
                    // Dialog positions 0 to 3 open the error list for four different codes; any
                    // other position does nothing.
                    errorQuestionDialog = new ErrorQuestionDialog(getActivity(), position -> {
                        switch (position) {
                            case 0:
                                ErrorListActivity.start(getContext(), "0303", nId);
                                break;
                            case 1:
                                ErrorListActivity.start(getContext(), "0306", nId);
                                break;
                            case 2:
                                ErrorListActivity.start(getContext(), "0304", nId);
                                break;
                            case 3:
                                ErrorListActivity.start(getContext(), "0305", nId);
                                break;
                        }
                    });
                }
                errorQuestionDialog.show();
                break;
            case R.id.pad_home_search_view:
                StartIntentConfig.startToSearchGradeActivity(getContext());
                break;
        }
    }

    /**
     * Posts the range type; on ret "0" it keeps the last three records, so five records keep
     * indices 2, 3 and 4. Their capacities feed the chart, and the adapter gets the range before
     * the list so items render with it. ret "2000" forces a new login, and network errors are
     * ignored.
     */
    private void loadHomeStudyRecords(int type) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("type", String.valueOf(type));
        YcPostBuild.post().url(ApiUrls.HOME_STUDY, map)
                .execute(new InterfaceUtil.GetBuildListener() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onResponse(String resultGson, int id) {
                        RequestResult<HomeStudyGson> result = new Gson().fromJson(resultGson, new TypeToken<RequestResult<HomeStudyGson>>() {
                        }.getType());
                        if ("0".equals(result.ret)) {
                            HomeStudyGson data = result.data;
                            List<HomeStudyGson.ListBean> list = data.getList();
                            // A null list still reaches the adapter, which then shows the retry
                            // empty view, but the chart is left with its old values.
                            if (list != null) {
                                // 只显示最近三条记录
                                if (list.size() > 3)
                                    list = list.subList(list.size() - 3, list.size());
                                List<Integer> classCapacityDates = new ArrayList<>();
                                for (HomeStudyGson.ListBean bean : list) {
                                    classCapacityDates.add(bean.getCapacity());
                                }
                                padStudyView.setDates(classCapacityDates);
                            }
                            studyAdapter.setTimeRange(type);
                            studyAdapter.setNewData(list);
                        } else if ("2000".equals(result.ret)) {
                            repeatLogin();
                        } else {
                            Toast.makeText(getContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }
                })
                .Build();
    }

    /**
     * The dialog and its listener are built once; the listener reads the review indices when
     * clicked, so it follows the latest hasReviewableLesson result.
     */
    private void showReviewDialog(String msg, String cancel, String sure, int diagType) {
        if (reviewDialog == null) {
            reviewDialog = new MessageDialog(getActivity(), "", getString(R.string.tip), "", "");
            reviewDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                @Override
                public void onCancelClick(int action) {
                    if (action == 0) startLearning();
                }

                @Override
                public void onSureClick() {
                    // Confirming moves the current position to the review lesson; getReviewNum 1
                    // or 2 selects the review mode, and any other value shows a data-error toast
                    // and stops.
                    unitIndex = reviewUnitIndex;
                    lessonIndex = reviewLessonIndex;
                    MusicBean music = unitList.get(unitIndex).course.get(lessonIndex);
                    int reviewType = QuestionGroupsDataHelper.getReviewNum(music);
                    if (reviewType == 1) {
                        newType = QuestionNewTypeUtil.getReview1();
                    } else if (reviewType == 2) {
                        newType = QuestionNewTypeUtil.getReview2();
                    } else {
                        L.t(getContext(), getString(R.string.data_error));
                        return;
                    }
                    // Clears the lesson's stored question groups so review starts fresh, and sets
                    // the reviewType static to 1 so startLearning does not stop at the "already
                    // qualified" prompt.
                    SharedPreferencesUtil.clearAllQuestionGroups(getContext(), music.getId(), userId);
                    QuestionGroupsDataHelper.reviewType = 1;
                    refreshClassView();
                    startLearning();
                }
            });
        }
        // The dialog is shown before its type and texts are set, so the same instance updates in
        // place for each caller.
        reviewDialog.show();
        reviewDialog.setType(diagType);
        reviewDialog.setCancelName(cancel);
        reviewDialog.initData(msg);
        reviewDialog.setTrueName(sure);
    }

    private void loadErrorList(String typeId) {
        // Searches the error list for the first entry with is_right 0. For "0301" or "0307" it
        // opens SpeechActivity with eType 1 (type 1 or 0) and returns, so the toast is skipped. An
        // empty or failed result, or a list with none at 0, ends at the "no errors" toast.
        YcPostBuild.post().url(ApiUrls.ERROR_LIST).addParams("qtype", typeId).execute(new InterfaceUtil.GetBuildListener() {
            @Override
            public void onError(Call call, Exception e, int id) {
                L.t(getContext(), e.getMessage());
            }

            @Override
            public void onResponse(String resultGson, int id) {
                RequestResult<ErrorGson> result = new Gson().fromJson(resultGson, new TypeToken<RequestResult<ErrorGson>>() {
                }.getType());
                if ("0".equals(result.ret)) {
                    if (result.data.list != null) {
                        if (result.data.list.size() > 0) {
                            for (ErrorEntity error : result.data.list) {
                                if (error.is_right == 0) {
                                    if (typeId.equals("0301")) {
                                        Intent intent = new Intent(getContext(), SpeechActivity.class);
                                        intent.putExtra("uId", userId);
                                        intent.putExtra("type", 1);
                                        intent.putExtra("titleType", titleType);
                                        intent.putExtra("eType", 1);
                                        startActivity(intent);
                                    } else if (typeId.equals("0307")) {
                                        Intent intent = new Intent(getContext(), SpeechActivity.class);
                                        intent.putExtra("uId", userId);
                                        intent.putExtra("type", 0);
                                        intent.putExtra("titleType", titleType);
                                        intent.putExtra("eType", 1);
                                        startActivity(intent);
                                    }
                                    return;
                                }
                            }
                        }
                    }
                }
                L.t(getContext(), getString(R.string.not_error));
            }
        }).Build();
    }

    private void addFriend(String friendId) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("uid", friendId);
        YcPostBuild.post().url(ApiUrls.ADD_FRIEND, map)
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onResponse(String resultGson, int id) {
                        // Read as a raw RequestResult because only ret and msg are used; success
                        // shows a toast, "2000" forces a new login and other codes show the server
                        // message.
                        RequestResult result = new Gson().fromJson(resultGson, new TypeToken<RequestResult>() {
                        }.getType());
                        if (result.ret.equals("0")) {
                            Toast.makeText(getContext(), R.string.friend_tips_8, Toast.LENGTH_SHORT).show();
                        } else if ("2000".equals(result.ret)) {
                            repeatLogin();
                        } else {
                            Toast.makeText(getContext(), result.msg, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(getContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                    }
                })
                .Build();
    }

    @SuppressLint("SetTextI18n")
    private void applyScore(double score) {
        // Both values are shown as plain double text; the two study buttons appear at 300 or more,
        // so 299.5 hides them and 300 shows them.
        this.score = score;
        scoreTv.setText(String.valueOf(this.score));
        abilityTv.setText(String.valueOf(this.abilityValue));
        if (this.score >= 300) {
            autonomyStudyTv.setVisibility(View.VISIBLE);
            aiStudyBt.setVisibility(View.VISIBLE);
        } else {
            autonomyStudyTv.setVisibility(View.GONE);
            aiStudyBt.setVisibility(View.GONE);
        }
    }

    private void loadScore() {
        // Parses scores_all as a double, stores it on the application and reads it back into
        // applyScore; nothing changes when the user or the application is null, and a non-numeric
        // value throws NumberFormatException.
        YcPostBuild.post().url(ApiUrls.USER_DETAILS).execute(new InterfaceUtil.GetBuildListener() {
            @Override
            public void onResponse(String resultGson, int id) {
                RequestResult<FriendDetailsGson> result = new Gson().fromJson(resultGson, new TypeToken<RequestResult<FriendDetailsGson>>() {
                }.getType());
                if (result.ret.equals("0")) {
                    FriendDetailsGson model = result.data;
                    FriendDetailsEntity user = model.user;
                    MusicApplication app = MusicApplication.the();
                    if (user != null && app != null) {
                        app.setUserAllScore(Double.parseDouble(user.scores_all));
                        applyScore(app.getUserAllScore());
                    }
                } else if ("2000".equals(result.ret)) {
                    repeatLogin();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {

            }
        }).Build();
    }

    private void loadHomeTime() {
        // Shows the server's "min" string unchanged; failures leave the previous text.
        YcPostBuild.post().url(ApiUrls.LEISURE_TIME).execute(new InterfaceUtil.GetBuildListener() {
            @Override
            public void onResponse(String resultGson, int id) {
                RequestResult<ConvertGeLeiGson> result = new Gson().fromJson(resultGson, new TypeToken<RequestResult<ConvertGeLeiGson>>() {
                }.getType());
                if ("0".equals(result.ret)) {
                    String min = result.data.min;
                    homeTimeTv.setText(min);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {

            }
        }).Build();
    }

    private void openReading() {
        // Asks READ_LIST with the current titleType and opens ReadActivity for the first returned
        // item's cid in reading mode; an empty list shows a toast instead.
        HashMap<String, Object> map = new HashMap<>();
        map.put("type", String.valueOf(titleType));
        map.put("ptype", "1");
        map.put("p", "1");
        map.put("ps", "1");
        YcPostBuild.post().url(ApiUrls.READ_LIST, map)
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.dismiss();
                        L.t(getContext(), getString(R.string.intent_error));
                    }

                    @Override
                    public void onResponse(String resultGson, int id) {
                        RequestResult<ReadGson> result = new Gson().fromJson(resultGson, new TypeToken<RequestResult<ReadGson>>() {
                        }.getType());
                        dialog.dismiss();
                        if (result.ret.equals("0")) {
                            if (result.data != null && result.data.list != null && result.data.list.size() > 0) {
                                Intent intent = new Intent(getContext(), ReadActivity.class);
                                intent.putExtra("uId", userId);
                                intent.putExtra("cId", result.data.list.get(0).getCid());
                                intent.putExtra("newType", QuestionNewTypeUtil.getReadingMode());
                                startActivity(intent);
                            } else {
                                L.t(getContext(), "没有可以阅读的课文了");
                            }
                        } else if ("2000".equals(result.ret)) {
                            repeatLogin();
                        } else {
                            L.t(getContext(), result.msg);
                        }
                    }
                })
                .Build();
    }

    /**
     * 开始学习
     */
    private void startLearning() {
        // In sequential mode (the per-user "SP_CLASS_COMMEND" flag) with break-through, the
        // position is forced to the first lesson with qualified 0 that musicBeanCanJump accepts,
        // scanning units and then lessons in order; the toast appears only when the position
        // actually moves.
        if (SharedPreferencesUtil.getBoolean(getContext(), "SP_CLASS_COMMEND", userId, false) &&
                unitList != null && newType == QuestionNewTypeUtil.getBreakThrough()) {
            boolean hasNext = false;
            for (int i = 0; i < unitList.size(); i++) {
                if (hasNext) break;
                List<MusicBean> music = unitList.get(i).course;
                if (music != null && music.size() > 0) {
                    for (int j = 0; j < music.size(); j++) {
                        if (music.get(j).qualified == 0) {
                            if (SentenceDataHelperUtil.musicBeanCanJump(getContext(), music.get(j), startClassId, musicCount.getFin_num())) {
                                if (unitIndex != i || lessonIndex != j) {//跳转
                                    L.t(getContext(), "指定教材为顺序学习,已自动为您切换到闯关课文");
                                    unitIndex = i;
                                    lessonIndex = j;
                                    refreshClassView();
                                }
                                hasNext = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        // These guards cover a book whose units did not load or an index past the end, so the
        // lesson read below is in range.
        if (unitList == null || unitIndex >= unitList.size()) {
            L.t(getContext(), "该教材暂不支持学习使用");
            return;
        }
        if (lessonIndex >= unitList.get(unitIndex).course.size()) {
            L.t(getContext(), "该教材已经全部学习完了");
            return;
        }
        final MusicBean musicBean = unitList.get(unitIndex).course.get(lessonIndex);
        // A qualified lesson outside review mode is not relearned; the user is offered
        // moveToNextLesson instead.
        if (musicBean.qualified == 1 && QuestionGroupsDataHelper.reviewType == 0) {
            if (nextLessonDialog == null) {
                nextLessonDialog = new MessageDialog(getActivity(), "本课文已合格,是否学习下一课?", getString(R.string.tip), getString(R.string.cancel), getString(R.string.nextl_esson));
                nextLessonDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                    @Override
                    public void onCancelClick(int action) {

                    }

                    @Override
                    public void onSureClick() {
                        moveToNextLesson();
                    }
                });
            }
            nextLessonDialog.show();
            return;
        }
        // A few fixed book ids choose a special flow (classType 0 to 4); any other id keeps -1 and
        // takes the default branch.
        int classType = -1;
        switch (startClassId) {
            case "879":
                classType = 0;
                break;
            case "1653":
                classType = 1;
                break;
            case "1097":
                classType = 2;
                break;
            case "1183":
                classType = 3;
                break;
            case "1243":
                classType = 4;
                break;
        }
        switch (classType) {
            case 0:
                // Lessons with has_course 1 get one fixed recommend group; others open the IPA
                // activity.
                if (musicBean.has_course == 1) {
                    questionPIds = Utils.getPIds()[1];
                    questionQIds = Utils.getQIds()[15];
                    questionNames = Utils.getQuestionName(Utils.getPIds()[1] + Utils.getQIds()[15], nId);
                    StartIntentConfig.startRecommendActivity(getContext(), musicBean, questionNames, questionPIds, questionQIds, nId, newType);
                } else {
                    StartIntentConfig.startIPAActivity(getContext(), musicBean, newType);
                }
                break;
            case 1:
                // Sets cn_pin_yin on the shared bean. Titles with a full-width comma get a base
                // group, plus a second one when the title lacks py_title2 and has py_title3:
                // qIds[5] if it also has py_title1, otherwise qIds[4]. Titles without that comma
                // only get a toast.
                musicBean.cn_pin_yin = 1;
                if (musicBean.getTitle().contains("，")) {
                    questionPIds = Utils.getPIds()[3];
                    questionQIds = Utils.getQIds()[3];
                    questionNames = Utils.getQuestionName(Utils.getPIds()[3] + Utils.getQIds()[3], nId);
                    if (!musicBean.getTitle().contains(getString(R.string.py_title2))
                            && musicBean.getTitle().contains(getString(R.string.py_title3))) {
                        if (musicBean.getTitle().contains(getString(R.string.py_title1))) {
                            questionPIds += "," + Utils.getPIds()[3];
                            questionQIds += "," + Utils.getQIds()[5];
                            questionNames += "," + Utils.getQuestionName(Utils.getPIds()[3] + Utils.getQIds()[5], nId);
                        } else {
                            questionPIds += "," + Utils.getPIds()[3];
                            questionQIds += "," + Utils.getQIds()[4];
                            questionNames += "," + Utils.getQuestionName(Utils.getPIds()[3] + Utils.getQIds()[4], nId);
                        }
                    }
                    StartIntentConfig.startRecommendActivity(getContext(), musicBean, questionNames, questionPIds, questionQIds, nId, newType);
                } else {
                    L.t(getContext(), "功能开发中");
                }
                break;
            case 2:
                // One specific lesson id of this book opens GameKeepLookActivity; the rest open
                // ChildEnglishActivity with the lesson id and mode.
                if ("62409".equals(unitList.get(unitIndex).course.get(lessonIndex).getId())) {
                    Intent otImpIntent = new Intent(getContext(), GameKeepLookActivity.class);
                    otImpIntent.putExtra("title", musicBean.getTitle());
                    otImpIntent.putExtra("uId", userId);
                    otImpIntent.putExtra("mId", musicBean.getId());
                    startActivity(otImpIntent);
                } else {
                    Intent intent = new Intent(getContext(), ChildEnglishActivity.class);
                    intent.putExtra("cId", musicBean.getId());
                    intent.putExtra("uId", userId);
                    intent.putExtra("addType", newType);
                    startActivity(intent);
                }
                break;
            case 3:
                //语法讲解, 每页25个课文
                int a = 0;
                // a is the 1-based position of the lesson across the whole book and b the
                // 25-per-page page. With units of 10 and 20 lessons, unitIndex 2 and lessonIndex
                // 4: a = 30 + 5 = 35 and b = 1 + 34 / 25 = 2.
                if (unitIndex != 0) {
                    for (int i = 0; i < unitIndex; i++) {
                        a += unitList.get(i).course.size();
                    }
                }
                a += (lessonIndex + 1);
                int b = 1;
                if (a != 0)
                    b += ((a - 1) / 25);
                Intent i = new Intent(getContext(), PlayGrammarVideoActivity.class);
                i.putExtra("cId", startClassId);
                i.putExtra("videoId", musicBean.getId());
                i.putExtra("page", b);
                i.putExtra("uId", userId);
                startActivity(i);
                break;
            case 4:
                Intent jp_intent = new Intent(getContext(), JapanChildActivity.class);
                jp_intent.putExtra("cId", musicBean.getId());
                jp_intent.putExtra("uId", userId);
                jp_intent.putExtra("addType", newType);
                jp_intent.putExtra("unitName", unitList.get(unitIndex).unit_name);
                startActivity(jp_intent);
                break;
            default:
                // International lessons follow the same has_course split as case 0, after setting
                // question model 1 on the bean.
                if (musicBean.international == 1) {
                    musicBean.setQuestionModel(1);
                    if (musicBean.has_course == 1) {
                        questionPIds = Utils.getPIds()[1];
                        questionQIds = Utils.getQIds()[15];
                        questionNames = Utils.getQuestionName(Utils.getPIds()[1] + Utils.getQIds()[15], nId);
                        StartIntentConfig.startRecommendActivity(getActivity(), musicBean, questionNames, questionPIds, questionQIds, nId, newType);
                    } else {
                        StartIntentConfig.startIPAActivity(getActivity(), musicBean, newType);
                    }
                } else {
                    if (musicBean.spelling == 1) {
                        //自然拼读
                        Intent phonicsIntent = new Intent(getContext(), PhonicsActivity.class);
                        phonicsIntent.putExtra("uId", userId);
                        phonicsIntent.putExtra("analysis", musicBean.analysis);
                        phonicsIntent.putExtra("title", musicBean.getTitle());
                        phonicsIntent.putExtra("mId", musicBean.getId());
                        phonicsIntent.putExtra("newType", newType);
                        startActivity(phonicsIntent);
                    } else {
                        // An empty question_type is fetched first, and loadQuestionType then calls
                        // routeByQuestionType; otherwise routing happens now.
                        if (TextUtils.isEmpty(musicBean.getQuestion_type())) {
                            loadQuestionType(musicBean);
                        } else {
                            routeByQuestionType(musicBean);
                        }
                    }
                }
                break;
        }

    }

    private void routeByQuestionType(MusicBean musicBean) {
        // startType comes from the lesson and decides groups in several branches below; it must be
        // computed before question_type is split.
        int startType = SentenceDataHelperUtil.getQuestionType(musicBean);
        L.d("questionType", musicBean.getQuestion_type() + "----");
        // Splits the comma list into exact tokens, so "2,17" gives ["2","17"] and contains("7")
        // matches neither. Checks go in order: "7", then "15" without a course, then "17", then
        // start type 3 without original text, and finally the stored-childType path.
        List<String> quTypeArr = Arrays.asList(musicBean.getQuestion_type().split(","));
        if (quTypeArr.contains("7")) {
            // Start types 0 and 4 need the audio first and go through checkDownloadAndLaunch; 2
            // and 3 open recommend with fixed groups; other start types launch nothing here.
            switch (startType) {
                case 0:
                case 4:
                    modeType = startType;
                    checkDownloadAndLaunch(musicBean);
                    break;
                case 2:
                    questionPIds = Utils.getPIds()[1] + "," + Utils.getPIds()[2] + "," + Utils.getPIds()[2];
                    questionQIds = Utils.getQIds()[9] + "," + Utils.getQIds()[6] + "," + Utils.getQIds()[7];
                    questionNames = Utils.getQuestionName(Utils.getPIds()[1] + Utils.getQIds()[9], nId) + "," +
                            Utils.getQuestionName(Utils.getPIds()[2] + Utils.getQIds()[6], nId) + "," +
                            Utils.getQuestionName(Utils.getPIds()[2] + Utils.getQIds()[7], nId);
                    StartIntentConfig.startRecommendActivity(getContext(), musicBean, questionNames, questionPIds, questionQIds, nId, newType);
                    break;
                case 3:
                    questionPIds = Utils.getPIds()[2];
                    questionQIds = Utils.getQIds()[7];
                    questionNames = Utils.getQuestionName(Utils.getPIds()[2] + Utils.getQIds()[7], nId);
                    StartIntentConfig.startRecommendActivity(getContext(), musicBean, questionNames, questionPIds, questionQIds, nId, newType);
                    break;
            }
        } else if (quTypeArr.contains("15") && musicBean.has_course == 0) {
            Intent intent = new Intent(getContext(), VideoQuestionActivity.class);
            intent.putExtra("uId", userId);
            intent.putExtra("videoId", musicBean.getId());
            intent.putExtra("addType", newType);
            startActivity(intent);
        } else if (quTypeArr.contains("17")) {
            StartIntentConfig.startSilentFillActivity(getActivity(), musicBean.getTitle(), musicBean.getId(), newType, musicBean.getQuestion_type(), Utils.getQIds()[12]);
        } else if (startType == 3 && TextUtils.isEmpty(musicBean.original_text)) {
            if (quTypeArr.contains("2") && quTypeArr.contains("3")) {
                // For lessons with both "2" and "3", a stored group position of -1 or 0 opens the
                // question activity, and any other value resumes in the silent-fill activity.
                int conversation = SharedPreferencesUtil.getQuestionGroupsPosition(getContext(),
                        musicBean.getId(), userId, "03", "06", 3);
                if (conversation == -1 || conversation == 0) {
                    StartIntentConfig.startQuestionActivity(getContext(), musicBean.getId(), newType, musicBean.getQuestion_type(), musicBean.getTitle());
                } else {
                    StartIntentConfig.startSilentFillActivity(getContext(), musicBean.getTitle(),
                            musicBean.getId(), newType, musicBean.getQuestion_type());
                }
            } else if (quTypeArr.contains("2")) {
                StartIntentConfig.startQuestionActivity(getContext(), musicBean.getId(), newType, musicBean.getQuestion_type(), musicBean.getTitle());
            } else if (quTypeArr.contains("3")) {
                StartIntentConfig.startSilentFillActivity(getContext(), musicBean.getTitle(), musicBean.getId(), newType, musicBean.getQuestion_type());
            } else {
                StartIntentConfig.startToClozeTestActivity(getContext(), musicBean.getId(), musicBean.getTitle(), musicBean.getQuestion_type(), "", 0, newType, nId);
            }
        } else {
            int nextType;
            if (startType == 2) {
                // Reads the childType saved for this lesson and mode; start type 2 defaults to 5
                // and every other start type to 2.
                nextType = SharedPreferencesUtil.getInt(getContext(), NEXT_CHILD_TYPE_PREF_KEY + "_" + newType + "_" + userId + "_" + startClassMp3Id, 5);
            } else {
                nextType = SharedPreferencesUtil.getInt(getContext(), NEXT_CHILD_TYPE_PREF_KEY + "_" + newType + "_" + userId + "_" + startClassMp3Id, 2);
            }
            startLessonByMode(startType, nextType, unitIndex, musicBean);
        }
    }

    private void startLessonByMode(int mode, int child, int unit, MusicBean bean) {
        // Stores the arguments in the fields that launchLesson and prepareQuestionGroups read.
        // Modes 2, 3, 6, 7 and 8 launch at once; other modes go through checkDownloadAndLaunch,
        // which launches once the audio file is present.
        unitIndex = unit;
        childType = child;
        modeType = mode;
        if (modeType == 6 || modeType == 2 || modeType == 8 || modeType == 3 || modeType == 7) {
            launchLesson(bean);
        } else {
            checkDownloadAndLaunch(bean);
        }
    }

    private void launchLesson(MusicBean musicBean) {
        // When the downloaded record's lrc_update differs from the lesson's, cached question
        // groups are stale: they are cleared and the record is stored with the new value so this
        // runs once per change.
        if (musicBean == null) return;
        if (musicBean.downloadEntity != null && !musicBean.downloadEntity.getLrc_update().equals(musicBean.getLrc_update())) {
            //本地更新了
            SharedPreferencesUtil.clearAllQuestionGroups(getContext(), musicBean.getId(), userId);
            MusicApplication app = MusicApplication.the();
            if (app == null) return;
            DownloadEntityDao downloadEntityDao = app.getDaoSession().getDownloadEntityDao();
            musicBean.downloadEntity.setLrc_update(musicBean.getLrc_update());
            downloadEntityDao.insertOrReplace(musicBean.downloadEntity);
        }
        int startType = resolveStartType(musicBean, modeType, childType);
        // Every start type except 1 passes the VIP check; when the pay dialog is shown, a toast
        // explains and the launch stops.
        if (startType != 1) {
            boolean b = showVipPayIfNeeded();
            if (b) {
                L.t(getContext(), "需要购买VIP才能学习", 17);
                return;
            }
        }
        List<String> quTypeArr = Arrays.asList(musicBean.getQuestion_type().split(","));

        if (quTypeArr.contains("7")) {
            // For lessons with type "7", mode 0 sends four groups and mode 4 one group, while
            // other modes reuse the question strings already held in the fields.
            if (modeType == 0) {
                questionPIds = Utils.getPIds()[1] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[2] + "," + Utils.getPIds()[2];
                questionQIds = Utils.getQIds()[0] + "," + Utils.getQIds()[1] + "," + Utils.getQIds()[6] + "," + Utils.getQIds()[8];
                questionNames = Utils.getQuestionName(Utils.getPIds()[1] + Utils.getQIds()[0], nId) + "," +
                        Utils.getQuestionName(Utils.getPIds()[1] + Utils.getQIds()[1], nId) + "," +
                        Utils.getQuestionName(Utils.getPIds()[2] + Utils.getQIds()[6], nId) + "," +
                        Utils.getQuestionName(Utils.getPIds()[2] + Utils.getQIds()[8], nId);
            } else if (modeType == 4) {
                questionPIds = Utils.getPIds()[2];
                questionQIds = Utils.getQIds()[8];
                questionNames = Utils.getQuestionName(Utils.getPIds()[2] + Utils.getQIds()[8], nId);
            }
            StartIntentConfig.startRecommendActivity(getContext(), musicBean, questionNames, questionPIds, questionQIds, nId, newType);
        } else if (musicBean.hearing == 1) {
            // Hearing lessons pick groups by the tokens present: "0,1" gives two groups, "1" alone
            // one group, and anything else the "0" group.
            if (quTypeArr.contains("1") && quTypeArr.contains("0")) {
                questionPIds = Utils.getPIds()[2] + "," + Utils.getPIds()[2];
                questionQIds = Utils.getQIds()[0] + "," + Utils.getQIds()[1];
                questionNames = Utils.getQuestionName(Utils.getPIds()[2] + Utils.getQIds()[0], nId) + "," + Utils.getQuestionName(Utils.getPIds()[2] + Utils.getQIds()[1], nId);
            } else if (quTypeArr.contains("1")) {
                questionPIds = Utils.getPIds()[2];
                questionQIds = Utils.getQIds()[1];
                questionNames = Utils.getQuestionName(Utils.getPIds()[2] + Utils.getQIds()[1], nId);
            } else {
                questionPIds = Utils.getPIds()[2];
                questionQIds = Utils.getQIds()[0];
                questionNames = Utils.getQuestionName(Utils.getPIds()[2] + Utils.getQIds()[0], nId);
            }
            StartIntentConfig.startRecommendActivity(getContext(), musicBean, questionNames, questionPIds, questionQIds, nId, newType);
        } else {
            switch (startType) {
                case -1:
                case 1:
                    // If the lesson may be jumped to, or the mode is not break-through, only mode
                    // 8 launches the video activity; otherwise a toast says there is nothing to
                    // study and mentions the study buttons when they are visible.
                    if (SentenceDataHelperUtil.musicBeanCanJump(getContext(), musicBean, startClassId, musicCount.getFin_num()) ||
                            !QuestionNewTypeUtil.isBreakThrough(newType)) {
                        if (modeType == 8) {
                            Intent intent = new Intent(getContext(), VideoQuestionActivity.class);
                            intent.putExtra("uId", userId);
                            intent.putExtra("videoId", musicBean.getId());
                            intent.putExtra("addType", newType);
                            getContext().startActivity(intent);
                        }
                    } else {
                        String stringNext = "";
                        if (autonomyStudyTv.getVisibility() == View.VISIBLE) {
                            stringNext = ",可选择自主学或智能学";
                        }
                        L.t(getContext(), "课文没有题型可学习" + stringNext);
                    }
                    break;
                case 5:
                    prepareQuestionGroups(musicBean);
                    // nId "0" or "18", and any question_type other than exactly "1", go to the
                    // silent-question screen; exactly "1" opens SilentFillQuestionActivity with
                    // the lesson serialized to JSON.
                    if ("0".equals(nId) || "18".equals(nId)) {
                        StartIntentConfig.startToSilentQuestionActivity(getContext(), musicBean, nId, newType);
                    } else {
                        if ("1".equals(musicBean.getQuestion_type())) {
                            Intent intent = new Intent(getContext(), SilentFillQuestionActivity.class);
                            intent.putExtra("musicBean", GsonUtils.objectToString(musicBean));
                            intent.putExtra("nId", nId);
                            intent.putExtra("addType", newType);
                            intent.putExtra("uId", userId);
                            startActivity(intent);
                        } else {
                            StartIntentConfig.startToSilentQuestionActivity(getContext(), musicBean, nId, newType);
                        }
                    }
                    break;
                case 2:
                case 4:
                    // childType is forced to 1 before prepareQuestionGroups so the statics match
                    // group 1; book_is_imp, set by loadBook, then chooses word choice or review.
                    childType = 1;
                    prepareQuestionGroups(musicBean);
                    SharedPreferencesUtil.getQuestionGroups(getContext(), Utils.getPIds()[1],
                            Utils.getQIds()[13], musicBean.getId(), userId, 0, 0, newType);
                    if (QuestionGroupsDataHelper.book_is_imp == 1) {
                        StartIntentConfig.startToWordChoiceActivity(getContext(), musicBean, unitList.get(unitIndex).unit_name, userId, nId, newType);
                    } else {
                        StartIntentConfig.startToReviewActivity(getActivity(), musicBean, "0", nId, unitList.get(unitIndex).unit_name, newType);
                    }
                    break;
                case 3:
                    prepareQuestionGroups(musicBean);
                    // Without a cached word list for the current parent and child type the
                    // word-choice screen opens first; with one, the custom cloze opens.
                    if (SharedPreferencesUtil.getCourseWordUtils(getContext(),
                            userId, musicBean.getId(), newType, QuestionGroupsDataHelper.parentType, QuestionGroupsDataHelper.childType) == null) {
                        StartIntentConfig.startToWordChoiceActivity(getContext(), musicBean, String.valueOf(startType), userId, nId, newType);
                    } else {
                        StartIntentConfig.jumpCustomClozeActivity(getActivity(), musicBean, newType, nId);
                    }
                    break;
                default:
                    openQuestionList(musicBean, childType);
                    break;
            }
        }
    }

    private void prepareQuestionGroups(MusicBean musicBean) {
        // Fills the statics later calls read. diff is parsed as an int and throws on non-numeric
        // text. The scores map is keyed by modeType, e.g. "2_1" and "2_3" for mode 2. Capacity may
        // be added when there is no "_3" entry, or when both scores are 0.
        QuestionGroupsDataHelper.classCapacity = Integer.parseInt(musicBean.diff);
        QuestionGroupsDataHelper.childType = childType;
        QuestionGroupsDataHelper.parentType = SentenceDataHelperUtil.getQuestionType(musicBean);
        if (musicBean.getScores() != null && musicBean.getScores().containsKey(modeType + "_1")) {
            QuestionGroupsDataHelper.score = musicBean.getScores().get(modeType + "_1");
        }
        if (musicBean.getScores() != null && musicBean.getScores().containsKey(modeType + "_3")) {
            QuestionGroupsDataHelper.studyScore = musicBean.getScores().get(modeType + "_3");
            //只有两个分数都为零才能加能力值
            QuestionGroupsDataHelper.canAddUserCapacity = QuestionGroupsDataHelper.score == 0 && QuestionGroupsDataHelper.studyScore == 0;
        } else {
            QuestionGroupsDataHelper.canAddUserCapacity = true;
        }
    }

    private int resolveStartType(MusicBean musicBean, int modeType, int childType) {
        // getStartType runs first. Outside break-through, modes 1 and 6 on a non-vocabulary lesson
        // whose type text lacks "15" give 2; otherwise the first element of its result is used.
        List<Object> resultArr = QuestionGroupsDataHelper.getStartType(musicBean, modeType, childType, nId, userId);
        if (newType != QuestionNewTypeUtil.getBreakThrough() && (modeType == 1 || modeType == 6) && musicBean.vocabulary == 0 && !musicBean.getQuestion_type().contains("15")) {
            return 2;
        }
        return (int) resultArr.get(0);
    }

    private void openQuestionList(MusicBean musicBean, int childType) {
        // Statics are prepared before the key is built, because the key and the later word-list
        // lookups use them.
        prepareQuestionGroups(musicBean);
        String questionKey = QuestionGroupsDataHelper.getQuestionKey(userId, modeType, childType, newType, nId, musicBean.getId(), musicBean.getQuestion_type());
        String questionGroup = SharedPreferencesUtil.getString(getContext(), questionKey);
        if (!TextUtils.isEmpty(questionGroup)) {
            // For two specific book ids a cached group without the question_name_0205 text is
            // discarded, so the groups are rebuilt.
            if (("859".equals(startClassId) || "561".equals(startClassId)) && !questionGroup.contains(getString(R.string.question_name_0205))) {
                questionGroup = null;
            }
        }
        List<QuestionModel> questionList = GsonUtils.stringToListBean(questionGroup, QuestionModel.class);
        // A missing or unparsable cache builds fresh groups, after setting the bookId and
        // vocabulary statics that getQuestionModels reads.
        if (questionList == null) {
            QuestionGroupsDataHelper.bookId = startClassId;
            QuestionGroupsDataHelper.vocabulary = musicBean.vocabulary;
            questionList = QuestionGroupsDataHelper.getQuestionModels(getContext(), musicBean.getQuestion_type(), modeType, childType, newType, nId, userId, musicBean.is_imp);
        }
        // Elements 0, 1 and 2 give the parallel id, qid and name strings; element 3 is "1" when a
        // word-choice step exists.
        questionPIds = QuestionGroupsDataHelper.getQuestionModelOther(0, questionList);
        questionQIds = QuestionGroupsDataHelper.getQuestionModelOther(1, questionList);
        questionNames = QuestionGroupsDataHelper.getQuestionModelOther(2, questionList);
        UserRangeDBHelper.getInstance(getContext()).setSentenceNum(musicBean.getValidity());
        // The word-choice step is considered unless the lesson has type "15", has_course 1 and a
        // non-empty file URL.
        if ((!musicBean.getQuestion_type().contains("15") || musicBean.has_course != 1 || TextUtils.isEmpty(musicBean.getFileurl()))) {
            boolean exist = QuestionGroupsDataHelper.getQuestionModelOther(3, questionList).equals("1");
            if (exist && !"859".equals(startClassId) && !"561".equals(startClassId)) {
                List list = SharedPreferencesUtil.getCourseWordUtils(getContext(), userId,
                        musicBean.getId(), newType, QuestionGroupsDataHelper.parentType, QuestionGroupsDataHelper.childType);
                // With no cached words, vocabulary lessons fetch and filter words first
                // (loadWordChoice) and others open word choice directly; both paths return before
                // the recommend launch.
                if (list == null || (list != null && list.size() == 0)) {//没有缓存过
                    if (musicBean.vocabulary == 1) {
                        loadWordChoice(musicBean);
                    } else {
                        StartIntentConfig.startToWordChoiceActivity(getContext(), musicBean, questionPIds, questionQIds, questionNames, userId, nId, newType);
                    }
                    return;
                }
            }
        }
        StartIntentConfig.startRecommendActivity(getContext(), musicBean, questionNames, questionPIds, questionQIds, nId, newType);
    }

    private void openClassList() {
        // App types 2 and 3 write a "Free" entry to the "new_grade" preferences before opening the
        // grade screen; type 4 opens ChoiceClassActivity with classType 5, and any other type
        // opens ClassActivity.
        if (MusicApplication.appType == 2) {
            getContext().getSharedPreferences("new_grade", Context.MODE_PRIVATE).edit().putString("Free", "考试专区,中考,178,368").apply();
            StartIntentConfig.startToNewGradeActivity(getActivity(), 0);
        } else if (MusicApplication.appType == 3) {
            getContext().getSharedPreferences("new_grade", Context.MODE_PRIVATE).edit().putString("Free", "考试专区,高考,178,373").apply();
            StartIntentConfig.startToNewGradeActivity(getActivity(), 0);
        } else if (MusicApplication.appType == 4) {
            Intent intent = new Intent(getContext(), ChoiceClassActivity.class);
            intent.putExtra("uId", userId);
            intent.putExtra("classType", 5);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getContext(), ClassActivity.class);
            intent.putExtra("classType", 0);
            intent.putExtra("showMore", true);
            startActivity(intent);
        }
    }

    private void registerClassReceiver() {
        // Registers four actions on the activity; classChangeReceiver must handle each of them.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.alvonor.yctlw.fragments.SetFragment.CLASS_CHANGE");
        filter.addAction(GROUP_NEXT_ACTION);
        filter.addAction(NEXT_CLASS_ACTION);
        filter.addAction("com.yctlw.ycwy.utils.BroadcastActionUtil.NEXT_OR_LAST_CLASS");
        getActivity().registerReceiver(classChangeReceiver, filter);
    }

    private void sendClassChoiceBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.alvonor.yctlw.fragments.SetFragment.CLASS_CHOICE");
        // Returns without sending when the fragment is detached.
        if (getContext() == null) return;
        getContext().sendBroadcast(intent);
    }

    private void sendFriendBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.alvonor.yctlw.fragments.DataFragment.FRIEND");
        getActivity().sendBroadcast(intent);
    }

    private void markBookFinished() {
        // On success the local count is set to 1 and the finished icon shown, so later runs use
        // the book-qualified mode and isAllLessonsQualified returns false.
        YcPostBuild.post().url(ApiUrls.FINISH_BOOK).addParams("id", startClassId).execute(new InterfaceUtil.GetBuildListener() {
            @Override
            public void onResponse(String resultGson, int id) {
                RequestResult result = new Gson().fromJson(resultGson, new TypeToken<RequestResult>() {
                }.getType());
                if ("0".equals(result.ret)) {
                    musicCount.setFin_num(1);
                    bookQualifiedIv.setVisibility(musicCount.getFin_num() == 0 ? View.GONE : View.VISIBLE);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {

            }
        }).Build();
    }

    /**
     * 是否所有课文已经合格
     */
    private boolean isAllLessonsQualified() {
        // Applies only in sequential break-through mode with units loaded. A book already finished
        // returns false, so it is not marked again. Otherwise it is true when no jumpable lesson
        // is unqualified, which includes a book with no lessons.
        if (SharedPreferencesUtil.getBoolean(getContext(), "SP_CLASS_COMMEND", userId, false) && unitList != null && newType == QuestionNewTypeUtil.getBreakThrough()) {
            if (musicCount.getFin_num() != 0) return false;
            for (int i = 0; i < unitList.size(); i++) {
                List<MusicBean> music = unitList.get(i).course;
                if (music != null && music.size() > 0) {
                    for (int j = 0; j < music.size(); j++) {
                        if (SentenceDataHelperUtil.musicBeanCanJump(getContext(), music.get(j), startClassId, musicCount.getFin_num()) && music.get(j).qualified == 0) {
                            return false;
                        }
                    }
                }
            }
            return true;
        }
        return false;
    }

    private void loadQuestionType(MusicBean bean) {
        // Joins the returned types with commas and trims the trailing one: ["2","3"] becomes "2,3"
        // and ["5"] becomes "5". A null, empty or blank-first list gives "-1". The result is
        // stored on the lesson before routing.
        HashMap<String, Object> map = new HashMap<>();
        map.put("cid", bean.getId());
        YcPostBuild.post().url(ApiUrls.QUESTION_TYPE, map).execute(new InterfaceUtil.GetBuildListener() {
            @Override
            public void onResponse(String resultGson, int id) {
                RequestResult<QuestionTypeGson> result = new Gson().fromJson(resultGson, new TypeToken<RequestResult<QuestionTypeGson>>() {
                }.getType());
                if ("0".equals(result.ret)) {
                    List<String> list = result.data.getList();
                    StringBuilder sb = new StringBuilder();
                    if (list != null && list.size() > 0 && !TextUtils.isEmpty(list.get(0))) {
                        for (String s : list) {
                            sb.append(s);
                            sb.append(",");
                        }
                    } else {
                        sb.append("-1");
                    }

                    String questionTypeStr = sb.toString();
                    if (questionTypeStr.contains(",")) {
                        questionTypeStr = questionTypeStr.substring(0, questionTypeStr.length() - 1);
                    }
                    bean.setQuestion_type(questionTypeStr);
                    routeByQuestionType(bean);
                } else if ("2000".equals(result.ret)) {
                    repeatLogin();
                } else {
                    L.t(getContext(), result.msg);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                L.t(getContext(), e.getMessage());
            }
        }).Build();
    }

    private void loadWordChoice(MusicBean musicBean) {
        // The loading dialog stays until the callback; pendingBean carries the lesson to it, and
        // the listener is attached once.
        dialog.show();
        pendingBean = musicBean;
        if (courseWordLoader == null) {
            courseWordLoader = new GetNewWordHttps();
            courseWordLoader.setWordLisntener(new InterfaceUtils.WordLisntener() {
                @Override
                public void onFail(String code, String msg) {
                    dialog.dismiss();
                    L.t(getContext(), msg);
                }

                @Override
                public void onSuccess(List<CourseWordUtil> list) {
                    dialog.dismiss();
                    // 优先使用难度为3的单词, 没有时使用难度为2的单词
                    List<CourseWordUtil> wordList = new ArrayList<>(list);
                    Iterator<CourseWordUtil> iterator = wordList.iterator();
                    while (iterator.hasNext()) {
                        if (iterator.next().getDiff() != 3) {
                            iterator.remove();
                        }
                    }
                    if (wordList.size() == 0) {
                        wordList = new ArrayList<>(list);
                        iterator = wordList.iterator();
                        while (iterator.hasNext()) {
                            if (iterator.next().getDiff() != 2) {
                                iterator.remove();
                            }
                        }
                    }
                    SharedPreferencesUtil.setCourseWordUtils(getContext(), GsonUtils.objectToString(wordList), userId,
                            pendingBean.getId(), newType, QuestionGroupsDataHelper.parentType, QuestionGroupsDataHelper.childType);
                    // Launches with the question strings held in the fields, which
                    // openQuestionList set before calling here.
                    StartIntentConfig.startRecommendActivity(getContext(), pendingBean, questionNames, questionPIds, questionQIds, nId, newType);
                }
            });
        }
        courseWordLoader.getWords(pendingBean.getId());
    }

    /**
     * 选择初始定义将要练习的教材课文
     * <p>
     * 1.优先学习mp3id相同的课文
     * 2.如果mp3id相同的课文在跳过列表中,则从下一个未跳过的课文开始
     */
    private void selectStartLesson() {
        // The skip list is stored per book id as comma-joined lesson ids; "contains" matches whole
        // ids.
        String skippedIds = SharedPreferencesUtil.getString(getContext(), "JUMP_CLASS_SP", startClassId, "");
        List<String> skipIdList = Arrays.asList(skippedIds.split(","));
        // b records that the stored lesson was found but skipped; the continue bypasses the check
        // below for that lesson, so the next lesson not in the skip list is chosen. With A, B, C,
        // B stored and skipped and C not, C is chosen.
        boolean b = false;
        boolean hasNext = false;
        if (unitList != null) {
            label:
            for (int i = 0; i < unitList.size(); i++) {
                List<MusicBean> music = unitList.get(i).course;
                if (music != null) {
                    for (int j = 0; j < music.size(); j++) {
                        if (music.get(j).getId().equals(startClassMp3Id)) {
                            //mp3id 相同,但是该课文在跳过列表中,接着从下一个课文开始
                            if (skipIdList.contains(startClassMp3Id)) {
                                b = true;
                                continue;
                            }
                            unitIndex = i;
                            lessonIndex = j;
                            hasNext = true;
                            break label;
                        }
                        if (b && !skipIdList.contains(music.get(j).getId())) {
                            unitIndex = i;
                            lessonIndex = j;
                            hasNext = true;
                            break label;
                        }
                    }
                }
            }
            //没有找到合适的课文
            if (!hasNext) {
                // Fallback walks the lessons, setting the indices as it goes and stopping at the
                // first jumpable one; when none is jumpable the indices end on the last lesson
                // visited.
                loop:
                for (int i = 0; i < unitList.size(); i++) {
                    List<MusicBean> music = unitList.get(i).course;
                    if (music != null) {
                        for (int j = 0; j < music.size(); j++) {
                            MusicBean bean = music.get(j);
                            unitIndex = i;
                            lessonIndex = j;
                            if (SentenceDataHelperUtil.musicBeanCanJump(getContext(), bean, startClassId, musicCount.getFin_num())) {
                                break loop;
                            }
                        }
                    }
                }
            }
            // Runs whenever unitList is present, so the chosen lesson is shown and its id saved.
            refreshClassView();
        }
    }

    /**
     * 刷新当前课文的显示
     */
    @SuppressLint("SetTextI18n")
    private void refreshClassView() {
        // Returns without changing anything when the position is out of range; otherwise it saves
        // a changed lesson id as the user's start lesson.
        if (unitList == null || unitIndex >= unitList.size() || lessonIndex >= unitList.get(unitIndex).course.size()) {
            return;
        }
        MusicBean bean = unitList.get(unitIndex).course.get(lessonIndex);
        String mId = bean.getId();
        if (!mId.equals(startClassMp3Id)) {
            startClassMp3Id = mId;
            SharedPreferencesUtil.setUserStartClassMp3Id(getContext(), userId, startClassMp3Id);
        }
        String classTitle = unitList.get(unitIndex).course.get(lessonIndex).getTitle();
        ImageSpan typeSpan = null;
        ImageSpan resultSpan = null;
        // 标题末尾追加占位字符, 再替换为图标
        if (bean.is_imp == 1) {
            classTitle += " z";
            Drawable typeDrawable = ContextCompat.getDrawable(getContext(), R.drawable.pad_home_class_type_1);
            typeDrawable.setBounds(0, 0, typeDrawable.getIntrinsicWidth(), typeDrawable.getIntrinsicHeight());
            typeSpan = new ImageSpan(typeDrawable);
        }
        if (bean.qualified != 0) {
            classTitle += "  z";
            Drawable lockDrawable = ContextCompat.getDrawable(getContext(), R.drawable.pad_home_class_type_2);
            lockDrawable.setBounds(0, 0, lockDrawable.getIntrinsicWidth(), lockDrawable.getIntrinsicHeight());
            resultSpan = new ImageSpan(lockDrawable);
        }
        SpannableString sp = new SpannableString(classTitle);
        if (typeSpan != null && resultSpan != null) {
            sp.setSpan(typeSpan, classTitle.length() - 4, classTitle.length() - 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.setSpan(resultSpan, classTitle.length() - 1, classTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (typeSpan != null) {
            sp.setSpan(typeSpan, classTitle.length() - 1, classTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (resultSpan != null) {
            sp.setSpan(resultSpan, classTitle.length() - 2, classTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        classNameTv.setText(sp);
        String capacity = bean.getScore();
        String classId;
        // Lessons never qualified use the first format string; the others use the second. Both
        // take the id, score and diff.
        if (bean.qualified_num == 0) {
            classId = String.format(getString(R.string.pad_class_id_1), bean.getId(), capacity, bean.diff);
        } else {
            classId = String.format(getString(R.string.pad_class_id_2), bean.getId(), capacity, bean.diff);
        }
        classIdTv.setText(Utils.getOriSpanned(classId));
    }

    private void loadBook() {
        // Shows the loading dialog and dismisses it in both callbacks before the response is used.
        dialog.show();
        HashMap<String, Object> map = new HashMap<>();
        map.put("id", startClassId);
        map.put("type", "1");
        YcPostBuild.post().url(ApiUrls.BOOK_DETAILS, map)
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onResponse(String resultGson, int id) {
                        RequestResult<OnlineListGson> result = new Gson().fromJson(resultGson, new TypeToken<RequestResult<OnlineListGson>>() {
                        }.getType());
                        dialog.dismiss();
                        if ("0".equals(result.ret)) {
                            MusicCount oldMusicCount = null;
                            if (musicCount != null) {
                                oldMusicCount = musicCount;
                            }
                            musicCount = result.data.count;
                            bookQualifiedIv.setVisibility(musicCount.getFin_num() == 0 ? View.GONE : View.VISIBLE);
                            // App types 2 and 3 require a specific book; a different returned cid
                            // makes the code store a fixed book id and reload, and the return
                            // stops this response from being used.
                            if (MusicApplication.appType == 2 && !musicCount.getCid().equals("368")) {
                                //更新用户课文ID
                                SharedPreferencesUtil.setUserStartClassId(getContext(), userId, "1316");
                                startClassId = "1316";
                                loadBook();
                                return;
                            }
                            if (MusicApplication.appType == 3 && !musicCount.getCid().equals("373")) {
                                //更新用户课文ID
                                SharedPreferencesUtil.setUserStartClassId(getContext(), userId, "726");
                                startClassId = "726";
                                loadBook();
                                return;
                            }
                            unitList = result.data.list;
                            // The finished check runs on the first load and when the product id
                            // changes, not on every resume.
                            if (oldMusicCount == null || !musicCount.getProduct_id().equals(oldMusicCount.getProduct_id())) {
                                //判断是否完成此课程
                                boolean allQualified = isAllLessonsQualified();
                                if (allQualified) {
                                    markBookFinished();
                                }
                            }
                            // nId and book_is_imp must be set before selectStartLesson and before
                            // any launch reads them.
                            nId = musicCount.getNid();
                            QuestionGroupsDataHelper.book_is_imp = musicCount.getIs_imp();
                            if (unitList != null) {
                                for (OnlineUtils unit : unitList) {
                                    TreeHelper.checkMusicDownload(unit.course);
                                }
                            }
                            SpannableString productSp;
                            // In sequential mode a placeholder "z" is appended to the name and
                            // replaced by the book-type icon.
                            if (SharedPreferencesUtil.getBoolean(getContext(), "SP_CLASS_COMMEND", userId, false)) {
                                productSp = new SpannableString(musicCount.getProduct_name() + "z");
                                Drawable mDrawable = ContextCompat.getDrawable(getContext(), R.drawable.pad_home_book_type);
                                mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
                                ImageSpan image = new ImageSpan(mDrawable);
                                productSp.setSpan(image, productSp.length() - 1, productSp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } else {
                                productSp = new SpannableString(musicCount.getProduct_name());
                            }
                            bookNameTv.setText(productSp);
                            bookPressTv.setText(musicCount.getPress());
                            bookIdTv.setText(Utils.getOriSpanned(getString(R.string.pad_book_id, startClassId)));

                            //加载圆角图片
                            Glide.with(getContext())
                                    .load(musicCount.getCover())
                                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(10))
                                    .error(R.drawable.pad_book_def_icon))
                                    .into(bookIv);
                            // Runs last because it needs unitList and musicCount from this
                            // response.
                            selectStartLesson();
                        } else if ("2000".equals(result.ret)) {
                            repeatLogin();
                        } else {
                            bookNameTv.setText("未选择教材");
                            classNameTv.setText("未选择课文");
                            Toast.makeText(getContext(), result.msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .Build();
    }

    /**
     * 下载完成开始学习
     */
    public final InterfaceUtil.OnDownCompletedListener downloadListener = new InterfaceUtil.OnDownCompletedListener() {
        @Override
        public void onComplete(MusicBean musicBean) {
            // The downloader was given the dialog's message view for progress, so its text is
            // restored to "loading" whether the download succeeds or fails; only success launches
            // the lesson.
            dialog.dismiss();
            dialog.setMessageText(getString(R.string.loading));
            launchLesson(musicBean);
        }

        @Override
        public void onError() {
            dialog.dismiss();
            dialog.setMessageText(getString(R.string.loading));
        }
    };

    private void checkDownloadAndLaunch(MusicBean bean) {
        // Storage permission is required before any download. Without a download record the file
        // is fetched; a present file whose record state equals the lesson's updatetime records the
        // study and launches; in any other case it is downloaded again.
        if (!Utils.hasPermission(getContext(), WRITE_STORAGE_PERMISSION)) {
            showStoragePermissionDialog();
            return;
        }
        TextView progressView = dialog.getMessageTextView();
        DownloadEntity downloadEntity = bean.downloadEntity;
        if (downloadEntity == null) {
            dialog.show();
            // The lesson is attached to the progress view as its tag before the download starts.
            progressView.setTag(bean);
            musicDownloader.startDownOneMusic(bean, unitList.get(unitIndex).id, progressView, downloadListener);
        } else if (new File(downloadEntity.getFileurl()).exists() && bean.updatetime.equals(bean.downloadEntity.getState())) {
            SharedPreferencesUtil.setStudyRecords(getContext(), userId, startClassId, unitList.get(unitIndex), bean);
            launchLesson(bean);
        } else {
            if (!Utils.hasPermission(getContext(), WRITE_STORAGE_PERMISSION)) {
                showStoragePermissionDialog();
                return;
            }
            dialog.show();
            progressView.setTag(bean);
            musicDownloader.startDownOneMusic(bean, unitList.get(unitIndex).id, progressView, downloadListener);
        }
    }

    private void showSelectBookDialog() {
        if (notChosenDialog == null) {
            notChosenDialog = new MessageDialog(getContext(), "未选择教材,无法学习",
                    getString(R.string.tip), getString(R.string.cancel), "选教材");
            notChosenDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                @Override
                public void onCancelClick(int action) {

                }

                @Override
                public void onSureClick() {
                    openClassList();
                }
            });
        }
        notChosenDialog.show();
    }

    /**
     * 显示PAD模式强制提示购买VIP逻辑
     */
    private boolean showVipPayIfNeeded() {
        // Shows the pay dialog when a user exists, isvip is "0", the ycwy flag is off and showVip
        // is on; it returns whether the dialog was shown, which launchLesson uses to stop.
        boolean isShow = false;
        if (Utils.getApplicationUserEntity() != null && "0".equals(Utils.getApplicationUserEntity().getIsvip())
                && !MusicApplication.isYcwy && MusicApplication.showVip) {
            if (payVipDialog == null) {
                payVipDialog = new NewPayVipDialog(getActivity(), new InterfaceUtil.VipPayListener() {

                    @Override
                    public void onPhonePay(String money, String title, List<String> vipIdList) {
                        // Joins the chosen VIP ids and drops the last comma, so ["a","b"] becomes
                        // "a,b"; the result comes back to onActivityResult as code 23.
                        StringBuilder sb = new StringBuilder();
                        for (String vipId : vipIdList) {
                            sb.append(vipId);
                            sb.append(",");
                        }
                        StringBuilder sbMsg = new StringBuilder(sb.substring(0, sb.length() - 1));
                        Intent intent = new Intent(getContext(), PayActivity.class);
                        intent.putExtra("payTitle", title);
                        intent.putExtra("payPrice", money);
                        intent.putExtra("vipId", sbMsg.toString());
                        intent.putExtra("payModel", 1);
                        startActivityForResult(intent, 23);
                    }

                    @Override
                    public void onVipPay(String money, String title, String vipId) {
                        Intent intent = new Intent(getContext(), PayActivity.class);
                        intent.putExtra("payTitle", title);
                        intent.putExtra("payPrice", money);
                        intent.putExtra("vipId", vipId);
                        startActivityForResult(intent, 23);
                    }
                });
            }
            isShow = true;
            payVipDialog.show();
        }
        return isShow;
    }

    /**
     * 兑换休闲时间（PAD设备号）
     */
    private void exchangeForLeisureTime(String deviceId) {
        // Posts the device id; on success a message shows the granted minutes, and the result
        // dialog's only button sends the user to the home screen through ACTION_MAIN with
        // CATEGORY_HOME in a new task.
        YcPostBuild.post().url(ApiUrls.EXCHANGE_TIME).addParams("device", deviceId).execute(new InterfaceUtil.GetBuildListener() {
            @Override
            public void onResponse(String resultGson, int id) {
                RequestResult<ConvertGeLeiGson> result = new Gson().fromJson(resultGson, new TypeToken<RequestResult<ConvertGeLeiGson>>() {
                }.getType());
                if ("0".equals(result.ret)) {
                    ConvertGeLeiGson gsonElement = result.data;
                    final String msg = "恭喜你成功兑换" + gsonElement.min + "分钟休闲时间，快去使用吧";
                    if (exchangeResultDialog == null) {
                        exchangeResultDialog = new MessageDialog(getActivity(), "", getString(R.string.tip), "", getString(R.string.sure));
                        exchangeResultDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                            @Override
                            public void onCancelClick(int action) {

                            }

                            @Override
                            public void onSureClick() {
                                Intent voidIntent = new Intent(Intent.ACTION_MAIN);
                                voidIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                voidIntent.addCategory(Intent.CATEGORY_HOME);
                                startActivity(voidIntent);
                            }
                        });
                        exchangeResultDialog.setCancelVisibility(View.GONE);
                    }
                    exchangeResultDialog.show();
                    exchangeResultDialog.initData(msg);
                } else {
                    Toast.makeText(getContext(), result.msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(getContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
            }
        }).Build();
    }

    /**
     * Handles the four actions registered in registerClassReceiver; the lesson branches use the
     * current unitList and indices, so they rely on loadBook having filled them.
     */
    public final BroadcastReceiver classChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            switch (intent.getAction()) {
                case NEXT_CLASS_ACTION:
                    String musicId = intent.getStringExtra("mId");
                    // sType defaults to 2, so only an explicit 0 marks a lesson qualified or
                    // resets groups before advancing.
                    int type = intent.getIntExtra("sType", 2);
                    if (type == 0) {
                        // 标记课文合格
                        if (!TextUtils.isEmpty(musicId)) {
                            // The current lesson is updated directly; any other id is looked up
                            // across all units, and the labelled break stops at the first match.
                            if (musicId.equals(startClassMp3Id)) {
                                MusicBean musicBean = unitList.get(unitIndex).course.get(lessonIndex);
                                musicBean.qualified = 1;
                                musicBean.qualified_num += 1;
                            } else {
                                LABEL:
                                for (OnlineUtils util : unitList) {
                                    for (MusicBean music : util.course) {
                                        if (musicId.equals(music.getId())) {
                                            music.qualified = 1;
                                            music.qualified_num += 1;
                                            break LABEL;
                                        }
                                    }
                                }
                            }
                        } else {
                            L.d("测试" + musicId + "--" + startClassMp3Id);
                            // With no lesson id, the current lesson's stored groups are cleared
                            // and its next childType is reset to 2.
                            SharedPreferencesUtil.clearAllQuestionGroups(getContext(), startClassMp3Id, userId);
                            SharedPreferencesUtil.setInt(getContext(), NEXT_CHILD_TYPE_PREF_KEY + "_" + newType + "_" + userId + "_" + startClassMp3Id, 2);
                        }
                    }
                    moveToNextLesson();
                    break;
                case "com.yctlw.ycwy.utils.BroadcastActionUtil.NEXT_OR_LAST_CLASS":
                    //0 上一篇  1下一篇
                    int changeMode = intent.getIntExtra("changeModel", -1);
                    if (changeMode == 0) {
                        int nextType = intent.getIntExtra("nextType", -1);
                        if (nextType == 0) {
                            //上一课文
                            SharedPreferencesUtil.setInt(getContext(), NEXT_CHILD_TYPE_PREF_KEY + "_" + newType + "_" + userId + "_" + startClassMp3Id, 2);
                            moveToPreviousLesson();
                        } else if (nextType == 1) {
                            //下一课文
                            SharedPreferencesUtil.setInt(getContext(), NEXT_CHILD_TYPE_PREF_KEY + "_" + newType + "_" + userId + "_" + startClassMp3Id, 2);
                            moveToNextLesson();
                        }
                    }
                    break;
                case GROUP_NEXT_ACTION:
                    // Maps nextType 0, 1 and 2 to childType 1, 3 and 2; other values keep the
                    // current childType.
                    int nextType = intent.getIntExtra("nextType", 0);
                    if (nextType == -1) return;
                    MusicBean music = unitList.get(unitIndex).course.get(lessonIndex);
                    // The word list and word-choice type are read under the old parent and child
                    // types, before prepareQuestionGroups changes the statics, and copied under
                    // the new key when it has no list, so cached words follow the lesson to its
                    // new group.
                    List<CourseWordUtil> wordUtils = SharedPreferencesUtil.getCourseWordUtils(getContext(), userId, music.getId(), newType, QuestionGroupsDataHelper.parentType, QuestionGroupsDataHelper.childType);
                    int wordType = SharedPreferencesUtil.getWordChoiceType(getContext(), userId, music.getId(), newType, QuestionGroupsDataHelper.parentType, QuestionGroupsDataHelper.childType);
                    if (nextType == 0) {
                        childType = 1;
                    } else if (nextType == 1) {
                        childType = 3;
                    } else if (nextType == 2) {
                        childType = 2;
                    }
                    SharedPreferencesUtil.setInt(getContext(), NEXT_CHILD_TYPE_PREF_KEY + "_" + newType + "_" + userId + "_" + startClassMp3Id, childType);
                    prepareQuestionGroups(music);
                    if (SharedPreferencesUtil.getCourseWordUtils(getContext(), userId, music.getId(), newType, QuestionGroupsDataHelper.parentType, QuestionGroupsDataHelper.childType)
                            == null) {
                        SharedPreferencesUtil.setCourseWordUtils(getContext(), GsonUtils.objectToString(wordUtils), userId, music.getId(), newType, QuestionGroupsDataHelper.parentType, QuestionGroupsDataHelper.childType);
                    }
                    SharedPreferencesUtil.setWordChoiceType(getContext(), userId, music.getId(), newType, QuestionGroupsDataHelper.parentType, QuestionGroupsDataHelper.childType, wordType);
                    if (nextType == 0) {
                        // Group 0 opens word choice when score is at least 3000 and there was no
                        // cached list, and review otherwise; groups 1 and 2 reopen the question
                        // list.
                        if (score >= 3000 && wordUtils == null) {
                            StartIntentConfig.startToWordChoiceActivity(getContext(), music, unitList.get(unitIndex).unit_name, userId, nId, newType);
                        } else {
                            StartIntentConfig.startToReviewActivity(getActivity(), music, music.getQuestion_type(), nId, unitList.get(unitIndex).unit_name, newType);
                        }
                    } else if (nextType == 1 || nextType == 2) {
                        openQuestionList(music, childType);
                    }
                    break;
                case "com.alvonor.yctlw.fragments.SetFragment.CLASS_CHANGE":
                    // When no book is stored for the user, a toast asks for one and ClassActivity
                    // opens.
                    if (TextUtils.isEmpty(SharedPreferencesUtil.getUserStartClassId(getContext(), userId))) {
                        L.t(getContext(), "请选择教材");
                        Intent classIntent = new Intent(getContext(), ClassActivity.class);
                        classIntent.putExtra("classType", 0);
                        classIntent.putExtra("showMore", true);
                        startActivity(classIntent);
                    }
                    break;
            }
        }
    };

    private void moveToPreviousLesson() {
        // At the very first lesson a toast is shown and nothing moves. Stepping back from lesson 0
        // of a unit lands on the last lesson of the previous unit, and an empty unit recurses to
        // step back again.
        if (lessonIndex == 0 && unitIndex == 0) {
            L.t(getContext(), getString(R.string.is_first_text));
            refreshClassView();
            return;
        }
        lessonIndex--;
        if (lessonIndex < 0) {
            unitIndex--;
            if (unitList.get(unitIndex).course.size() == 0) {
                lessonIndex = 0;
                moveToPreviousLesson();
                return;
            }
            lessonIndex = unitList.get(unitIndex).course.size() - 1;
        }
        MusicBean music = unitList.get(unitIndex).course.get(lessonIndex);
        // Lessons that musicBeanCanJump rejects are skipped by recursing, which ends at the
        // first-lesson toast when none before qualifies.
        boolean jump = SentenceDataHelperUtil.musicBeanCanJump(getContext(), music, startClassId, musicCount.getFin_num());
        if (!jump) {
            moveToPreviousLesson();
            return;
        }
        refreshClassView();
        startLearning();
    }

    private void moveToNextLesson() {
        // Computes the next position, wrapping to lesson 0 of the next unit; from (1, 4) with five
        // lessons in unit 1 it gives (2, 0).
        int nextLessonIndex = lessonIndex + 1;
        int nextUnitIndex = unitIndex;
        if (nextLessonIndex >= unitList.get(unitIndex).course.size()) {
            nextLessonIndex = 0;
            nextUnitIndex++;
        }
        if (nextUnitIndex >= unitList.size()) {
            // Past the last unit the user is told, open question screens receive
            // EXIT_GROUP_QUESTION, review modes are reset, and the book is marked finished when
            // isAllLessonsQualified allows it.
            L.t(getContext(), "已经是最后一课了");
            getContext().sendBroadcast(new Intent("EXIT_GROUP_QUESTION"));
            refreshClassView();
            resetLessonPosition();
            boolean allQualified = isAllLessonsQualified();
            if (allQualified) {
                markBookFinished();
            }
        } else {
            // An empty unit keeps lessonIndex; since lessonIndex + 1 is at least its size 0, the
            // recursive call wraps on to the unit after it.
            if (unitList.get(nextUnitIndex).course.size() == 0) {
                unitIndex = nextUnitIndex;
                moveToNextLesson();
                return;
            }
            unitIndex = nextUnitIndex;
            lessonIndex = nextLessonIndex;
            MusicBean music = unitList.get(unitIndex).course.get(lessonIndex);
            // Outside break-through the next lesson is the next reviewable one from here; when
            // none is left the mode is reset and the first lesson relearned.
            if (newType != QuestionNewTypeUtil.getBreakThrough()) {
                boolean hasReviewLesson = hasReviewableLesson(unitIndex, lessonIndex);
                if (hasReviewLesson) {
                    unitIndex = reviewUnitIndex;
                    lessonIndex = reviewLessonIndex;
                } else {
                    resetLessonPosition();
                    return;
                }
            } else if (!SentenceDataHelperUtil.musicBeanCanJump(getContext(), music, startClassId, musicCount.getFin_num())) {
                moveToNextLesson();
                return;
            }
            refreshClassView();
            startLearning();
        }
    }

    private void resetLessonPosition() {
        // Only non-break-through modes are reset: back to break-through for an unfinished book or
        // book-qualified for a finished one, then the position is set to (0, -1) so
        // moveToNextLesson lands on lesson 0 of unit 0.
        if (!QuestionNewTypeUtil.isBreakThrough(newType)) {
            if (musicCount.getFin_num() == 0) {
                newType = QuestionNewTypeUtil.getBreakThrough();
            } else {
                newType = QuestionNewTypeUtil.getBookQualifiedModel();
            }
            lessonIndex = -1;
            unitIndex = 0;
            moveToNextLesson();
        }
    }

    private boolean hasReviewableLesson(int startUnit, int startLesson) {
        // Scans forward from the given position (the start unit begins at startLesson, later units
        // at 0) and skips units without a course list; the first match is stored as the review
        // position, and the review fields change only when one is found.
        if (unitList == null) return false;
        for (int i = startUnit; i < unitList.size(); i++) {
            OnlineUtils unit = unitList.get(i);
            List<MusicBean> lessons = unit.course;
            if (lessons == null) continue;
            for (int j = (i == startUnit ? startLesson : 0); j < lessons.size(); j++) {
                if (QuestionGroupsDataHelper.checkClassCanReview(lessons.get(j))) {
                    reviewUnitIndex = i;
                    reviewLessonIndex = j;
                    return true;
                }
            }
        }
        return false;
    }

    private void showStoragePermissionDialog() {
        // Cancelling finishes the activity, and the go-to-settings button opens the app settings;
        // touches outside are ignored, so one of the two must be chosen.
        if (storagePermissionDialog == null) {
            storagePermissionDialog = new MessageDialog(getActivity(), "获取存储权限失败,无法下载音频", getString(R.string.permission_description), getString(R.string.cancel), getString(R.string.go_set_up));
            storagePermissionDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                @Override
                public void onCancelClick(int action) {
                    getActivity().finish();
                }

                @Override
                public void onSureClick() {
                    StartIntentConfig.startAppSettings(getContext());
                }
            });
            storagePermissionDialog.setTouchOutside(false);
        }
        storagePermissionDialog.show();
    }

    private void showExchangeDialog() {
        // The cancel button ("继续学习") stores exchangeTime, and the sure button exchanges only when
        // a device id exists.
        if (exchangeDialog == null) {
            exchangeDialog = new MessageDialog(getActivity(), "", getString(R.string.tip), "继续学习", "兑换");
            exchangeDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                @Override
                public void onCancelClick(int action) {
                    exchangeTime = Utils.getSystemTime() / 1000;
                }

                @Override
                public void onSureClick() {
                    if (!TextUtils.isEmpty(deviceId)) {
                        exchangeForLeisureTime(deviceId);
                    }
                }
            });
        }
        exchangeDialog.show();
        String btnText = "";
        String message = "";
        // Without a device id the dialog shows one confirm button and a notice, so confirming does
        // nothing; with an id it asks for confirmation and shows both buttons.
        if (TextUtils.isEmpty(deviceId)) {
            btnText = getString(R.string.confirm);
            exchangeDialog.setCancelVisibility(View.GONE);
            message = "请购买蓝鲸相关PAD,才能兑换娱乐时间";
        } else {
            exchangeDialog.setCancelVisibility(View.VISIBLE);
            btnText = "兑换";
            message = "确定要兑换娱乐时间吗？";
        }
        exchangeDialog.setTrueName(btnText);
        exchangeDialog.initData(message);
    }
}
