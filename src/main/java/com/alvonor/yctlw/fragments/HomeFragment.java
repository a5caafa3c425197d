/*
 * Drives the home screen of the study app: it binds the header and shortcut views, loads the
 * chosen textbook's units and lessons from the server, picks a current lesson and decides which
 * study activity to open for it. onResume compares the book and lesson IDs stored through
 * SharedPreferencesUtil with bookId and mId, and when they differ, getHomeBookData fills
 * onlineUtils and calls getPosition, which sets parentPosition (unit index) and childPosition
 * (lesson index) and then initClassName to show that lesson. The start button runs
 * checkJumpActivity, which branches on bookId and, for other books, flows through itemOnClick,
 * onItemListener, checkMusicBean and initData, with startActivity(MusicBean, int) building
 * question groups. A receiver registered in onCreateView and removed in onDestroyView lets other
 * screens move to the previous or next lesson or the next question group; all these paths share
 * the position fields, childType, addType and static fields of QuestionGroupsDataHelper.
 */
package com.alvonor.yctlw.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.Group;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.PopupWindowCompat;
import android.text.TextUtils;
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
import com.xs.utils.LogUtil;
import com.alvonor.yctlw.Config;
import com.alvonor.yctlw.DownMusicManager;
import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.PayActivity;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.BookDetailsActivity;
import com.alvonor.yctlw.activitys.ChildEnglishActivity;
import com.alvonor.yctlw.activitys.ChoiceBookActivity;
import com.alvonor.yctlw.activitys.ChoiceClassActivity;
import com.alvonor.yctlw.activitys.ClassActivity;
import com.alvonor.yctlw.activitys.ClassTestActivity;
import com.alvonor.yctlw.activitys.ConnectGameActivity;
import com.alvonor.yctlw.activitys.DownloadAppActivity;
import com.alvonor.yctlw.activitys.GameKeepLookActivity;
import com.alvonor.yctlw.activitys.JapanChildActivity;
import com.alvonor.yctlw.activitys.LocalActivity;
import com.alvonor.yctlw.activitys.LoginActivity;
import com.alvonor.yctlw.activitys.NewClassActivity;
import com.alvonor.yctlw.activitys.OkSongActivity;
import com.alvonor.yctlw.activitys.OnlineDocumentActivity;
import com.alvonor.yctlw.activitys.PlayGrammarVideoActivity;
import com.alvonor.yctlw.activitys.ReadActivity;
import com.alvonor.yctlw.activitys.RhythmGameActivity;
import com.alvonor.yctlw.activitys.SilentFillQuestionActivity;
import com.alvonor.yctlw.activitys.SpeechActivity;
import com.alvonor.yctlw.activitys.TranslationGameActivity;
import com.alvonor.yctlw.activitys.VideoQuestionActivity;
import com.alvonor.yctlw.dao.DownloadEntityDao;
import com.alvonor.yctlw.dao.MusicBean;
import com.alvonor.yctlw.dao.UserEntity;
import com.alvonor.yctlw.dao.db.UserRangeDBHelper;
import com.alvonor.yctlw.entity.FriendDetailsEntity;
import com.alvonor.yctlw.entity.QuestionModel;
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
import com.alvonor.yctlw.utils.OnlineUtils;
import com.alvonor.yctlw.utils.QuestionGroupsDataHelper;
import com.alvonor.yctlw.utils.RequestCodeUtils;
import com.alvonor.yctlw.utils.SentenceDataHelperUtil;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.StartIntentConfig;
import com.alvonor.yctlw.utils.UserUtil;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.YcGetBuild;
import com.alvonor.yctlw.views.HomeStudyView;
import com.alvonor.yctlw.views.MessageDialog;
import com.alvonor.yctlw.views.NewPayVipDialog;
import com.alvonor.yctlw.views.QuestionPopMenu;
import com.alvonor.yctlw.views.segmentcontrol.SegmentControl;

import java.io.File;
import java.util.List;

import okhttp3.Call;

/**
 * The loading dialog field dialog and the methods initBaseLoadingDialog and repeatLogin are not
 * declared here and come from BaseFragment; every server callback that gets ret "2000" hands off
 * to repeatLogin.
 */
public class HomeFragment extends BaseFragment {
    /**
     * Broadcast action handled by myReceiver: it marks a lesson qualified (or clears the current
     * lesson's stored groups when no mId extra is given) and then advances with nextClass.
     */
    public static final String NEXT_CLASS = "com.alvonor.yctlw.fragments.HomeFragment.NEXT_CLASS";
    /**
     * Broadcast action handled by myReceiver: its nextType extra picks the next question group by
     * remapping childType and reopening study for the current lesson.
     */
    public static final String GROUP_TO_NEXT = "com.alvonor.yctlw.fragments.HomeFragment.Group_Next";
    /**
     * Prefix of a per-user, per-lesson int key, built as prefix + "_" + uId + "_" + mId, that
     * stores the childType to use next; itemOnClick reads it with default 5 for question type 2
     * and 2 otherwise.
     */
    public static final String NEXT_CHILD_TYPE_KEY = "NEXT_CHILD_TYPE_KEY";
    /**
     * Key inside the preference file named by TITLE_TYPE_KEY_SP under which titleType (0 to 2) is
     * saved.
     */
    private static final String TITLE_TYPE_KEY = "HOME_TITLE_TYPE_KEY";
    /**
     * Not final because onCreateView appends "_" + uId, making the preference file per user; for
     * uId "42" the name becomes "HOME_TITLE_TYPE_KEY_SP_42".
     */
    private String TITLE_TYPE_KEY_SP = "HOME_TITLE_TYPE_KEY_SP";
    /**
     * Shown or hidden together with aiStudyBt by initHomeBg; initData also reads its visibility to
     * decide whether to add a hint to the "no question types" message.
     */
    @BindView(R.id.autonomy_study_bt)
    Button autonomyStudyTv;
    @BindView(R.id.ai_study_bt)
    Button aiStudyBt;
    @BindView(R.id.class_name_tv)
    TextView classNameTv;
    @BindView(R.id.class_score_tv)
    TextView classScoreTv;
    /**
     * Made visible by initClassName only when the current lesson's is_imp is 1.
     */
    @BindView(R.id.class_imp_iv)
    ImageView classImpIv;
    /**
     * Visible when the current lesson's qualified flag is non-zero, and hidden whenever
     * initClassName finds the positions out of range.
     */
    @BindView(R.id.class_qualified_iv)
    ImageView classQualifiedIv;
    @BindView(R.id.class_id_tv)
    TextView classIdTv;
    @BindView(R.id.score_tv)
    TextView scoreTv;
    @BindView(R.id.home_study_view)
    HomeStudyView homeStudyView;
    /**
     * Selects the period for the study statistics chart; its zero-based index is turned into the
     * one-based type sent by getStudyData.
     */
    @BindView(R.id.segment_control)
    SegmentControl segmentControl;
    @BindView(R.id.book_name_tv)
    TextView bookNameTv;
    /**
     * Selects the recommendation mode stored in titleType and forwarded as the "titleType" extra
     * to the practice activities and the reading request.
     */
    @BindView(R.id.title_segment_control)
    SegmentControl titleSegmentControl;
    /**
     * Its label and click target depend on MusicApplication.isJapan: in Japan mode it opens
     * BookDetailsActivity, otherwise SpeechActivity with type 0.
     */
    @BindView(R.id.casual_tv_5)
    TextView casualTv5;
    /**
     * Hidden in Japan mode and shown otherwise by onCreateView.
     */
    @BindView(R.id.japan_group)
    Group japanGroup;
    /**
     * Storage permission checked by checkMusicBean before any lesson audio download starts.
     */
    private static final String permissionName = "android.permission.WRITE_EXTERNAL_STORAGE";
    /**
     * uId, userName and gId are only set by getInstance; mId is the current lesson ID, bookId the
     * current textbook ID (null until onResume loads one, and cleared again if loading fails), and
     * nId a book code from the course response that starts as "0".
     */
    private String uId, mId, userName, gId, bookId, nId = "0";
    /**
     * Created lazily on the first tap of the more button and reused afterwards, so its callback is
     * attached only once.
     */
    private QuestionPopMenu questionPopMenu;
    /**
     * Menu labels; the index of each label is the position value the menu callback switches on, so
     * positions 0 to 6 map to these entries in order.
     */
    private final String[] typeNames = {"添加好友", "扫一扫", "好友列表", "学习记录", "本地音频", "在线文档", "英汉连线"};
    private MessageDialog permissionMessageDialog, changeBookDialog;
    private CenterDialogUtils addFriendDialog;
    /**
     * Total score last received by getScore; initData and the GROUP_TO_NEXT branch compare it with
     * 3000 to decide whether the word-choice screen comes first.
     */
    private double allScore;
    /**
     * addType is forwarded to most study activities and is reset to 3 by initAddType; titleType is
     * the recommendation mode restored from preferences in onCreateView.
     */
    private int addType = 3, titleType;
    /**
     * parentPosition indexes onlineUtils and childPosition indexes that unit's course list;
     * together they name the current lesson that checkJumpActivity, lastClass and nextClass work
     * on.
     */
    private int childType, parentType, parentPosition, childPosition;
    Unbinder unbinder;
    /**
     * Comma-joined ID and title strings whose entries pair up by index (entry k of pIds goes with
     * entry k of qIds and titles) and are passed to the recommend and word-choice activities.
     */
    private String pIds, qIds, titles;
    /**
     * Units of the current book from getHomeBookData; each element's course list holds the
     * lessons, and null means no book data has loaded yet.
     */
    private List<OnlineUtils> onlineUtils;
    private NewPayVipDialog payVipDialog;
    private DownMusicManager downMusicManager;
    /**
     * Receives the result of a single lesson download started by checkMusicBean and continues into
     * initData on success.
     */
    private final InterfaceUtil.OnDownCompletedListener downCompletedListener = new InterfaceUtil.OnDownCompletedListener() {
        @Override
        public void onComplete(MusicBean musicBean) {
            dialog.dismiss();
            // checkMusicBean hands the dialog's message TextView to the download manager, so the
            // text is set back to the loading text before the dialog is reused.
            dialog.setMessageText("加载中...");
            // Studying starts with the bean the download finished for, not with a re-read of the
            // current position.
            initData(musicBean);
        }

        @Override
        public void onError() {
            // On a failed download the dialog is closed and nothing is opened; the user has to
            // press start again.
            dialog.dismiss();
            dialog.setMessageText("加载中...");
        }
    };

    /**
     * The three values are written straight into fields rather than into an arguments Bundle.
     */
    public static HomeFragment getInstance(String uId, String userName, String gId) {
        HomeFragment homeFragment = new HomeFragment();
        homeFragment.uId = uId;
        homeFragment.userName = userName;
        homeFragment.gId = gId;
        return homeFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        // The Unbinder is kept so onDestroyView can release the bound views.
        unbinder = ButterKnife.bind(this, rootView);

        // Must run before any broadcast is expected; onDestroyView unregisters the same myReceiver
        // instance, keeping the pair balanced per view.
        registerMyReceiver();
        initBaseLoadingDialog();
        // The download manager needs a context, so it is created here rather than at field
        // initialisation.
        downMusicManager = new DownMusicManager(getContext());

        // Restoring mId here means the first onResume sees no lesson change and only reloads when
        // the book ID differs from bookId.
        mId = SharedPreferencesUtil.getUserStartClassMp3Id(getContext(), uId);
        TITLE_TYPE_KEY_SP = TITLE_TYPE_KEY_SP + "_" + uId;
        // Default mode 1 is used when nothing is stored for this user.
        titleType = SharedPreferencesUtil.getInt(getContext(), TITLE_TYPE_KEY_SP, TITLE_TYPE_KEY, 1);
        //如果默认显示状态不一样才去设置
        if (titleType != titleSegmentControl.getCurrentIndex()) {
            titleSegmentControl.setSelectedIndex(titleType, false);
        }

        // The control's index is zero-based while the API type is one-based: index 0 requests type
        // 1, index 2 requests type 3.
        segmentControl.setOnSegmentControlClickListener(index -> getStudyData(index + 1));
        // A tap persists the new mode for this user, sets a per-user "USER_CHANGE_CLASS_KEY" flag
        // to true and reports the matching message through L.t.
        titleSegmentControl.setOnSegmentControlClickListener(index -> {
            titleType = index;
            SharedPreferencesUtil.setInt(getContext(), TITLE_TYPE_KEY_SP, TITLE_TYPE_KEY, index);
            SharedPreferencesUtil.setBoolean(getContext(), "USER_CHANGE_CLASS_KEY" + uId, true);
            String message;
            switch (index) {
                case 0:
                    message = "随心练题型将根据能力值推荐";
                    break;
                case 1:
                    message = "随心练题型将根据年级推荐";
                    break;
                case 2:
                    message = "随心练题型将根据分数推荐";
                    break;
                // Only indices 0 to 2 are expected; any other index throws IllegalStateException
                // inside the click callback.
                default:
                    throw new IllegalStateException("Unexpected value: " + index);
            }
            if (!TextUtils.isEmpty(message)) {
                L.t(getContext(), message);
            }
        });

        // The language mode is read once per view creation, so switching it needs the view to be
        // rebuilt to change these labels.
        if (MusicApplication.isJapan) {
            japanGroup.setVisibility(View.GONE);
            casualTv5.setText("语音");
        } else {
            casualTv5.setText("口语");
            japanGroup.setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Views are released before the receiver is removed; a broadcast can no longer reach this
        // fragment after unregisterReceiver.
        unbinder.unbind();
        LogUtil.d("用户ID Destroy");
        getContext().unregisterReceiver(myReceiver);
    }

    /**
     * ButterKnife sends every listed view ID here; each case builds its own Intent, and the cases
     * that need a chosen book return early after showing the change-book dialog when bookId is
     * empty.
     */
    @OnClick({R.id.home_class_1, R.id.home_class_2, R.id.home_class_5,
            R.id.home_class_4, R.id.home_class_3,
            R.id.home_search_view, R.id.home_more_bt,
            R.id.start_study_bt, R.id.autonomy_study_bt,
            R.id.ai_study_bt,R.id.home_share_bt,
            R.id.home_change_user_tv,
            R.id.home_change_book_iv,
            R.id.home_change_class_iv,
            R.id.book_name_tv, R.id.class_name_tv, R.id.rank_tv,
            R.id.casual_tv_1, R.id.casual_tv_2, R.id.casual_tv_3,
            R.id.casual_tv_4,R.id.casual_tv_5,
            R.id.fun_title_bg_1, R.id.fun_title_bg_2,
            R.id.fun_title_bg_3})
    public void onViewClicked(View view) {
        Intent intent;
        switch (view.getId()) {
            // The fixed course IDs "879" and "1183" here are the same book IDs that
            // checkJumpActivity treats specially.
            case R.id.home_class_1:
                intent = new Intent(getContext(), NewClassActivity.class);
                intent.putExtra("jumpType", 1);
                intent.putExtra("cId", "879");
                startActivity(intent);
                break;
            case R.id.home_class_2:
                intent = new Intent(getContext(), NewClassActivity.class);
                intent.putExtra("jumpType", 1);
                intent.putExtra("cId", "1183");
                startActivity(intent);
                break;
            case R.id.home_search_view:
                StartIntentConfig.startToSearchGradeActivity(getContext());
                break;
            case R.id.rank_tv:
                // Opens the score ranking with the fixed arguments "", "-2", 0 and 99 exactly as
                // given.
                StartIntentConfig.startToSingleScoreActivity(getActivity(), "", "-2",
                        0, 99);
                break;
            case R.id.start_study_bt:
                // With no book there are no positions to study, so the user is asked to pick a
                // book instead.
                if (TextUtils.isEmpty(bookId)) {
                    showChangeBookMessageDialog();
                    return;
                }
                // Uses the positions already computed by getPosition; nothing is reloaded here.
                checkJumpActivity();
                break;
            case R.id.autonomy_study_bt:
                if (TextUtils.isEmpty(bookId)) {
                    showChangeBookMessageDialog();
                    return;
                }
                intent = new Intent(getContext(), NewClassActivity.class);
                intent.putExtra("jumpType", 1);
                // This addType extra (1 here, 5 for the AI button) is passed only to
                // NewClassActivity and does not change the fragment's own addType field.
                intent.putExtra("addType", 1);
                startActivity(intent);
                break;
            case R.id.ai_study_bt:
                if (TextUtils.isEmpty(bookId)) {
                    showChangeBookMessageDialog();
                    return;
                }
                intent = new Intent(getContext(), NewClassActivity.class);
                intent.putExtra("jumpType", 1);
                intent.putExtra("addType", 5);
                startActivity(intent);
                break;
            case R.id.home_more_bt:
                if (questionPopMenu == null) {
                    questionPopMenu = new QuestionPopMenu(getActivity(), typeNames);
                    questionPopMenu.setMenuCallBack(position -> {
                        // Clearing the menu's selection with -1 on each pick keeps no item
                        // highlighted the next time it opens.
                        questionPopMenu.initSeletePosition(-1);
                        switch (position) {
                            case 0:
                                // The add-friend dialog is built once and reused; its sure button
                                // keeps the dialog open and shows a Toast when the ID field is
                                // empty, otherwise it closes and calls addFriend with the typed
                                // ID.
                                if (addFriendDialog == null) {
                                    addFriendDialog = new CenterDialogUtils(getActivity(),
                                            R.layout.creat_group_dialog, new int[]{
                                            R.id.creat_group_cancel, R.id.creat_group_sure},
                                            new int[]{R.id.creat_group_dialog_name}, 4,
                                            R.style.Theme_MyDialog,R.id.creat_group_title_name ,"请输入好友ID");
                                    addFriendDialog.setOnCenterItemClickListener((utils, view1) -> {
                                        if (view1.getId() == R.id.creat_group_cancel) {
                                            utils.dismiss();
                                        } else if (view1.getId() == R.id.creat_group_sure) {
                                            String text = utils.getText(0);
                                            if (TextUtils.isEmpty(text)) {
                                                Toast.makeText(getContext(), "好友ID不能为空", Toast.LENGTH_SHORT).show();
                                                return;
                                            }
                                            utils.dismiss();
                                            addFriend(text);
                                        }
                                    });
                                }
                                addFriendDialog.show();
                                break;
                            case 1:
                                Intent intent1 = new Intent(getContext(), ScanActivity.class);
                                // The scan result comes back in onActivityResult under
                                // FriendToScanCode and is turned into a friend request there.
                                startActivityForResult(intent1, RequestCodeUtils.FriendToScanCode);
                                break;
                            case 2:
                                // The friend list is not opened directly; a broadcast with the
                                // DataFragment FRIEND action is sent for another screen to react
                                // to.
                                sendToFriendBroadcast();
                                break;
                            case 3:
                                StartIntentConfig.startToStudyRecordActivity(getContext(), uId);
                                break;
                            case 4:
                                startActivity(new Intent(getContext(), LocalActivity.class));
                                break;
                            case 7:
                                startActivity(new Intent(getContext(), DownloadAppActivity.class));
                                break;
                            case 5:
                                startActivity(new Intent(getContext(), OnlineDocumentActivity.class));
                                break;
                            case 6:
                                startActivity(new Intent(getContext(), ConnectGameActivity.class));
                                break;
                        }
                    });
                    // The content is measured once with drop-down specs so that its measured width
                    // is known before the first showing, which the offset below depends on.
                    questionPopMenu.getContentView().measure(Utils.makeDropDownMeasureSpec(
                            questionPopMenu.getWidth()), Utils.makeDropDownMeasureSpec(questionPopMenu.getHeight()));
                }
                // Right-aligns the menu with the button: for a 100 px button and a 300 px menu,
                // offsetX = 100 - 300 + 5 = -195, so the menu's right edge ends 5 px past the
                // button's right edge.
                int offsetX = view.getWidth() - questionPopMenu.getContentView().getMeasuredWidth() + 5;

                PopupWindowCompat.showAsDropDown(questionPopMenu, view, offsetX, 5, Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
                break;
            case R.id.fun_title_bg_1:
                intent = new Intent(getContext(), ChoiceClassActivity.class);
                intent.putExtra("uId", uId);
                // classType 2 and 3 for the two function titles, and 4 for home_class_5, are
                // passed as is to ChoiceClassActivity.
                intent.putExtra("classType", 2);
                startActivity(intent);
                break;
            case R.id.fun_title_bg_2:
                intent = new Intent(getContext(), ChoiceClassActivity.class);
                intent.putExtra("uId", uId);
                intent.putExtra("classType", 3);
                startActivity(intent);
                break;
            case R.id.fun_title_bg_3:
                intent = new Intent(getContext(), OkSongActivity.class);
                intent.putExtra("uId", uId);
                startActivity(intent);
                break;
            case R.id.casual_tv_1:
                intent = new Intent(getContext(), ClassTestActivity.class);
                intent.putExtra("classType", 0);
                intent.putExtra("uId", uId);
                // Both quick-practice entries forward the current recommendation mode so the
                // practice screen uses the same mode the user picked.
                intent.putExtra("titleType", titleType);
                startActivity(intent);
                break;
            case R.id.casual_tv_2:
                intent = new Intent(getContext(), ClassTestActivity.class);
                intent.putExtra("classType", 1);
                intent.putExtra("uId", uId);
                intent.putExtra("titleType", titleType);
                startActivity(intent);
                break;
            case R.id.casual_tv_4:
                // The dialog is shown before the request and dismissed in both callbacks of
                // getInitReadData.
                dialog.show();
                getInitReadData();
                break;
            case R.id.casual_tv_5:
                if (MusicApplication.isJapan) {
                    // In Japan mode this button opens the stored Japanese lesson of book "1243"
                    // and returns, so the speech branch below is skipped.
                    String japanBookClassId = SharedPreferencesUtil.getString(getContext(), Config.USER_JAPAN_BOOK_SP + "_" + uId, "USER_JAPAN_BOOK_CLASS_KEY", "");
                    intent = new Intent(getContext(), BookDetailsActivity.class);
                    intent.putExtra("mId", japanBookClassId);
                    intent.putExtra("uId", uId);
                    intent.putExtra("cId", "1243");
                    intent.putExtra("openBookType", 2);
                    startActivity(intent);
                    return;
                }
                intent = new Intent(getContext(), SpeechActivity.class);
                intent.putExtra("uId", uId);
                // type 0 here and type 1 for casual_tv_3 are the only difference between these two
                // SpeechActivity launches.
                intent.putExtra("type", 0);
                intent.putExtra("titleType", titleType);
                startActivity(intent);
                break;
            case R.id.casual_tv_3:
                intent = new Intent(getContext(), SpeechActivity.class);
                intent.putExtra("uId", uId);
                intent.putExtra("type", 1);
                intent.putExtra("titleType", titleType);
                startActivity(intent);
                break;
            case R.id.home_class_5:
                intent = new Intent(getContext(), ChoiceClassActivity.class);
                intent.putExtra("uId", uId);
                intent.putExtra("classType", 4);
                startActivity(intent);
                break;
            case R.id.home_class_4:
                // With no stored Japanese book the user is sent to choose one (classType 1);
                // otherwise book "1243" opens BookDetailsActivity and any other book opens
                // NewClassActivity, both with the stored book and lesson IDs.
                String japanBookId = SharedPreferencesUtil.getString(getContext(), Config.USER_JAPAN_BOOK_SP + "_" + uId, "USER_JAPAN_BOOK_KEY", "");
                if (TextUtils.isEmpty(japanBookId)) {
                    intent = new Intent(getContext(), ChoiceClassActivity.class);
                    intent.putExtra("uId", uId);
                    intent.putExtra("classType", 1);
                    startActivity(intent);
                    return;
                }
                String classId = SharedPreferencesUtil.getString(getContext(), Config.USER_JAPAN_BOOK_SP + "_" + uId, "USER_JAPAN_BOOK_CLASS_KEY", "");
                if ("1243".equals(japanBookId)) {
                    intent = new Intent(getContext(), BookDetailsActivity.class);
                    intent.putExtra("uId", uId);
                    intent.putExtra("openBookType", 2);
                } else {
                    intent = new Intent(getContext(), NewClassActivity.class);
                    intent.putExtra("jumpType", 1);
                }
                intent.putExtra("cId", japanBookId);
                intent.putExtra("mId", classId);
                startActivity(intent);
                break;
            case R.id.home_change_book_iv:
            case R.id.book_name_tv:
                changeBook();
                break;
            case R.id.home_change_user_tv:
                //更换用户
                UserEntity user = Utils.getApplicationUserEntity();
                if (user != null) {
                    if ("QQ".equals(user.getLogintype())) {
                        UMShareAPI.get(getContext()).deleteOauth(getActivity(), SHARE_MEDIA.QQ, null);
                    } else if ("WX".equals(user.getLogintype())) {
                        UMShareAPI.get(getContext()).deleteOauth(getActivity(), SHARE_MEDIA.WEIXIN, null);
                    }
                }

                UserUtil.saveCurrentUser(getContext(), null);
                if (MusicApplication.isPad) {
                    // On pads the "CLASS_SET" flag is reset so class setup is asked again for the
                    // next user.
                    SharedPreferencesUtil.setYcwyVoidKey(getContext(), "CLASS_SET", false);
                }
                MusicApplication application = MusicApplication.the();
                if (application != null) {
                    application.getDaoSession().getUserEntityDao().deleteAll();
                    application.setUserInfo(null);
                    application.clearCookie();
                }

                intent = new Intent(getContext(), LoginActivity.class);
                getContext().startActivity(intent);
                getActivity().finish();
                break;
            case R.id.home_class_3:
                startActivity(new Intent(getContext(), TranslationGameActivity.class));
                break;
            case R.id.home_change_class_iv:
            case R.id.class_name_tv:
                // Opening the lesson list with request code 32 lets onActivityResult re-read the
                // stored lesson ID and recompute the positions when a lesson is picked.
                if (TextUtils.isEmpty(bookId)) {
                    showChangeBookMessageDialog();
                    return;
                }
                intent = new Intent(getContext(), BookDetailsActivity.class);
                intent.putExtra("uId", uId);
                if (!TextUtils.isEmpty(mId)) {
                    intent.putExtra("mId", mId);
                }
                startActivityForResult(intent, 32);
                break;
            case R.id.home_share_bt:
                startActivity(new Intent(getContext(), RhythmGameActivity.class));
                break;
        }
    }

    /**
     * Requests the first item (page 1, page size 1) of practice texts for the current titleType;
     * ret "0" with a non-empty list opens ReadActivity for that item's cid, an empty list reports
     * that nothing is left to read, and any other ret is reported through its msg.
     */
    private void getInitReadData() {
        YcGetBuild.get().url("https://server.study-app.example/api_product/newpractice")
                .addParams("type", String.valueOf(titleType))
                .addParams("p", "1")
                .addParams("ps", "1")
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.dismiss();
                        L.t(getContext(), getString(R.string.intent_error));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        RequestResult<ReadGson> result = new Gson().fromJson(response,
                                new TypeToken<RequestResult<ReadGson>>() {
                                }.getType());
                        // The dialog was shown by the casual_tv_4 click, so both callbacks close
                        // it before deciding what to open.
                        dialog.dismiss();
                        if (result.ret.equals("0")) {
                            if (result.data != null && result.data.list != null && result.data.list.size() > 0) {
                                Intent intent = new Intent(getContext(), ReadActivity.class);
                                intent.putExtra("uId", uId);
                                intent.putExtra("cId", result.data.list.get(0).getCid());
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
                }).Build();
    }

    /**
     * Sends a friend request for the given user ID, which comes from the add-friend dialog or from
     * a scanned code; ret "0" shows a Toast confirming the request was sent.
     */
    private void addFriend(String text) {
        YcGetBuild.get().url("https://server.study-app.example/api_friend/add")
                .addParams("uid", text)
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(getContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Only ret and msg are read, so the raw RequestResult type is enough for
                        // parsing.
                        RequestResult<Object> result = new Gson().fromJson(response,
                                new TypeToken<RequestResult>() {
                                }.getType());
                        if (result.ret.equals("0")) {
                            Toast.makeText(getContext(), "已发送请求", Toast.LENGTH_SHORT).show();
                        } else if ("2000".equals(result.ret)) {
                            repeatLogin();
                        } else {
                            Toast.makeText(getContext(), result.msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }).Build();

    }

    private void sendToFriendBroadcast() {
        Intent intent = new Intent();
        // The action string names another fragment, so that screen's own receiver decides how the
        // friend list is shown.
        intent.setAction("com.alvonor.yctlw.fragments.DataFragment.FRIEND");
        getActivity().sendBroadcast(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        String newBookId = SharedPreferencesUtil.getUserStartClassId(getContext(), uId);
        String newClassId = SharedPreferencesUtil.getUserStartClassMp3Id(getContext(), uId);
        boolean click = false;

        // Example: with mId "54" and a stored lesson "55", click becomes true and mId turns into
        // "55"; an empty stored lesson never replaces mId.
        if (!TextUtils.isEmpty(newClassId) && !newClassId.equals(mId)) {
            click = true;
            mId = newClassId;
        }

        if (TextUtils.isEmpty(newBookId)) {
            bookNameTv.setText("未选择教材");
            classNameTv.setText("未选择课文");
        } else {
            // bookId starts as null, so the first resume with a stored book always fetches data;
            // getHomeBookData also nulls bookId on error so the next resume retries.
            if (!newBookId.equals(bookId)) {
                bookId = newBookId;
                getHomeBookData();
            } else {
                if (click) {
                    getPosition();
                }
            }
        }
        getScore();
        // Statistics are requested with type 1 here, which matches the first segment of
        // segmentControl.
        getStudyData(1);
    }

    /**
     * Fetches the user record and, on ret "0", stores scores_all as the application's total score
     * and applies it through initHomeBg; network errors are ignored.
     */
    private void getScore() {
        YcGetBuild.get().url("https://server.study-app.example/api_user/get")
                .execute(new InterfaceUtil.GetBuildListener() {

                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        RequestResult<FriendDetailsGson> result = new Gson().fromJson(response,
                                new TypeToken<RequestResult<FriendDetailsGson>>() {
                                }.getType());
                        if (result.ret.equals("0")) {
                            FriendDetailsEntity user = result.data.user;
                            MusicApplication application = MusicApplication.the();
                            if (user != null && application != null) {
                                // scores_all is a string and is parsed with Double.parseDouble,
                                // which throws NumberFormatException for a non-numeric value.
                                application.setUserAllScore(Double.parseDouble(user.scores_all));
                                initHomeBg(application.getUserAllScore());
                            }
                        } else if ("2000".equals(result.ret)) {
                            repeatLogin();
                        }
                    }
                }).Build();
    }

    /**
     * Keeps the score in allScore for the 3000 checks in initData and the GROUP_TO_NEXT branch,
     * and shows both study-mode buttons for any score of 0 or above.
     */
    private void initHomeBg(double allScore) {
        this.allScore = allScore;
        scoreTv.setText("总分" + this.allScore);
        if (allScore >= 0) {
            autonomyStudyTv.setVisibility(View.VISIBLE);
            aiStudyBt.setVisibility(View.VISIBLE);
        } else {
            autonomyStudyTv.setVisibility(View.GONE);
            aiStudyBt.setVisibility(View.GONE);
        }
    }

    /**
     * Requests the course list of bookId with type 1; on ret "0" it stores the units in
     * onlineUtils, takes nId from the count block, checks each unit's lessons against local
     * downloads, shows the book name and then selects the current lesson with getPosition.
     */
    private void getHomeBookData() {
        dialog.show();
        YcGetBuild.get().url("https://server.study-app.example/api_product/course")
                .addParams("id", bookId)
                .addParams("type", "1")
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.dismiss();
                        // Clearing bookId makes the next onResume see the stored book as new and
                        // fetch it again.
                        bookId = null;
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        RequestResult<OnlineListGson> result = new Gson().fromJson(response,
                                new TypeToken<RequestResult<OnlineListGson>>() {
                                }.getType());
                        dialog.dismiss();
                        if ("0".equals(result.ret)) {
                            onlineUtils = result.data.list;
                            // nId is read before getPosition runs and is later passed to
                            // question-name lookups and study activities for this book.
                            nId = result.data.count.getNid();
                            if (onlineUtils != null) {
                                for (OnlineUtils utils : onlineUtils) {
                                    TreeHelper.checkMusicDownload(utils.course);
                                }
                            }

                            bookNameTv.setText(result.data.count.getProduct_name());

                            getPosition();

                        } else if ("2000".equals(result.ret)) {
                            repeatLogin();
                        } else {
                            Toast.makeText(getContext(), result.msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }).Build();
    }

    /**
     * Finds mId in the course lists; if it is absent, the first lesson for which musicBeanCanJump
     * is true becomes current, and if none qualifies the previous positions stay; initClassName
     * then shows the result.
     */
    private void getPosition() {
        if (onlineUtils != null) {
            boolean selectStatus = false;
            for (int i = 0; i < onlineUtils.size(); i++) {
                List<MusicBean> child = onlineUtils.get(i).course;

                if (child != null) {
                    for (int j = 0; j < child.size(); j++) {
                        if (child.get(j).getId().equals(mId)) {
                            parentPosition = i;
                            childPosition = j;
                            selectStatus = true;
                            // This break leaves only the inner loop, so later units are still
                            // scanned and, if mId occurs more than once, the last match is kept.
                            break;
                        }
                    }
                }
            }

            // Fallback example: with mId not found and lessons in unit 0 failing the jump check,
            // the first passing lesson of unit 1, say index 2, gives parentPosition 1 and
            // childPosition 2.
            if (!selectStatus) {
                boolean canJump = false;
                for (int i = 0; i < onlineUtils.size(); i++) {
                    List<MusicBean> child = onlineUtils.get(i).course;
                    if (child != null) {
                        for (int j = 0; j < child.size(); j++) {
                            canJump = SentenceDataHelperUtil.musicBeanCanJump(child.get(j), bookId);
                            if (canJump) {
                                parentPosition = i;
                                childPosition = j;
                                break;
                            }
                        }
                    }
                    if (canJump) {
                        break;
                    }
                }
            }

            initClassName();
        }
    }

    /**
     * Shows the lesson at the current positions; if there is no data or either index is out of
     * range it only hides the qualified icon and leaves the other texts unchanged.
     */
    private void initClassName() {
        if (onlineUtils == null || parentPosition >= onlineUtils.size() ||
                childPosition >= onlineUtils.get(parentPosition).course.size()) {
            classQualifiedIv.setVisibility(View.GONE);
            return;
        }
        MusicBean musicBean = onlineUtils.get(parentPosition).course.get(childPosition);
        String musicId = musicBean.getId();
        // When the fallback in getPosition picked a different lesson, mId follows it and is saved,
        // so onResume later sees no change.
        if (!musicId.equals(mId)) {
            this.mId = musicId;
            SharedPreferencesUtil.setUserStartClassMp3Id(getContext(), uId, mId);
        }
        String className = onlineUtils.get(parentPosition).course.get(childPosition).getTitle();
        if (musicBean.is_imp == 1) {
            classImpIv.setVisibility(View.VISIBLE);
        } else {
            classImpIv.setVisibility(View.GONE);
        }
        classNameTv.setText(className);
        if (musicBean.qualified == 0) {
            classQualifiedIv.setVisibility(View.GONE);
        } else {
            classQualifiedIv.setVisibility(View.VISIBLE);
        }

        String scoreText = musicBean.getScore();
        // Without a level or temp URL no icon is drawn and a newline plus the unit character is
        // appended to the score text.
        if (TextUtils.isEmpty(musicBean.level) || TextUtils.isEmpty(musicBean.getTemp_url())) {
            classScoreTv.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    null, null);
            scoreText += "\n分";
        } else {
            // Levels map in reverse order to the grade drawables: "0" uses grade_4 and "3" uses
            // grade_1; any other level leaves the previous drawable in place.
            if ("0".equals(musicBean.level)) {
                classScoreTv.setCompoundDrawablesWithIntrinsicBounds(null,
                        ContextCompat.getDrawable(getContext(), R.drawable.grade_4), null, null);
            } else if ("1".equals(musicBean.level)) {
                classScoreTv.setCompoundDrawablesWithIntrinsicBounds(null,
                        ContextCompat.getDrawable(getContext(), R.drawable.grade_3), null, null);
            } else if ("2".equals(musicBean.level)) {
                classScoreTv.setCompoundDrawablesWithIntrinsicBounds(null,
                        ContextCompat.getDrawable(getContext(), R.drawable.grade_2), null, null);
            } else if ("3".equals(musicBean.level)) {
                classScoreTv.setCompoundDrawablesWithIntrinsicBounds(null,
                        ContextCompat.getDrawable(getContext(), R.drawable.grade_1), null, null);
            }
        }
        classScoreTv.setText(scoreText);
        // Shows the lesson's diff value and its ID.
        classIdTv.setText("难度：" + musicBean.diff + "  编号：" + musicBean.getId());
    }

    /**
     * Guards the current positions, blocks qualified lessons, then opens the study screen by book:
     * "879" goes to the IPA screen, "1097" to the child English screen (lesson "62409" to
     * GameKeepLookActivity), "1183" to the grammar video at the computed page, "1243" to the
     * Japanese screen, and any other book goes through the question-type flow.
     */
    private void checkJumpActivity() {
        // A unit index past the list reports that the book cannot be used for study, while a
        // lesson index past its unit reports that all lessons are done.
        if (onlineUtils==null || parentPosition >= onlineUtils.size()) {
            L.t(getContext(), "该教材暂不支持学习使用");
            return;
        }
        if (childPosition >= onlineUtils.get(parentPosition).course.size()) {
            L.t(getContext(), "该教材已经全部学习完了");
            return;
        }
        MusicBean musicBean = onlineUtils.get(parentPosition).course.get(childPosition);
        //合格不允许闯关
        if (musicBean.qualified == 1) {
            L.t(getContext(), "已合格,无法闯关学习。");
            return;
        }

        // from = 3 is the study source value passed to the book-specific screens as addType or as
        // the IPA start argument.
        int from = 3;
        switch (bookId) {
            case "879":
                StartIntentConfig.startIPAActivity(getContext(), musicBean, from);
                break;
            case "1097": {
                if ("62409".equals(onlineUtils.get(parentPosition).course.get(childPosition).getId())) {
                    Intent intent = new Intent(getContext(), GameKeepLookActivity.class);
                    intent.putExtra("title", musicBean.getTitle());
                    intent.putExtra("uId", uId);
                    intent.putExtra("mId", musicBean.getId());
                    startActivity(intent);
                    return;
                }
                Intent intent = new Intent(getContext(), ChildEnglishActivity.class);
                intent.putExtra("cId", musicBean.getId());
                intent.putExtra("uId", uId);
                intent.putExtra("addType", from);
                startActivity(intent);
            }
            break;
            case "1183": {
                int childNums = 0;
                if (parentPosition != 0) {
                    // This is a flat 1-based position across all units, with 25 videos per page.
                    // For units of sizes 10 and 20, parentPosition 1 and childPosition 13 give 10
                    // + 14 = 24, which is page 1. Position 26 gives page 2.
                    for (int i = 0; i < parentPosition; i++) {
                        childNums += onlineUtils.get(i).course.size();
                    }
                }
                int page = 1;
                childNums += (childPosition + 1);
                if (childNums != 0) {
                    // Worked values of the paging rule: position 50 gives 49 / 25 + 1 = 2 and
                    // position 51 gives 50 / 25 + 1 = 3.
                    page = ((childNums - 1) / 25) + 1;
                }

                Intent intent = new Intent(getContext(), PlayGrammarVideoActivity.class);
                intent.putExtra("cId", bookId);
                intent.putExtra("videoId", musicBean.getId());
                intent.putExtra("page", page);
                intent.putExtra("uId", uId);
                startActivity(intent);
            }
            break;
            case "1243": {
                //日语
                Intent intent = new Intent(getContext(), JapanChildActivity.class);
                intent.putExtra("cId", musicBean.getId());
                intent.putExtra("uId", uId);
                intent.putExtra("addType", from);
                // The Japanese screen also receives the unit name of the current unit.
                intent.putExtra("unitName", onlineUtils.get(parentPosition).unit_name);
                startActivity(intent);
            }
            break;
            default: {
                // The question types are fetched once per lesson bean; getMusicQuestionType stores
                // them on the bean, so later starts skip the request.
                if (TextUtils.isEmpty(musicBean.getQuestion_type())) {
                    getMusicQuestionType(musicBean);
                } else {
                    itemOnClick(musicBean);
                }
            }
            break;
        }
    }

    /**
     * Asks the server which question types the lesson has, stores them on the bean as a
     * comma-joined string and continues with itemOnClick.
     */
    private void getMusicQuestionType(MusicBean musicBean) {
        YcGetBuild.get().url("https://server.study-app.example/api_question/has")
                .addParams("cid", musicBean.getId())
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        L.t(getContext(), e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        RequestResult<QuestionTypeGson> result = new Gson().fromJson(response,
                                new TypeToken<RequestResult<QuestionTypeGson>>() {
                                }.getType());

                        if ("0".equals(result.ret)) {
                            List<String> stringList = result.data.getList();
                            StringBuilder sb = new StringBuilder();
                            // The types are joined only when the first entry is non-empty;
                            // ["2","3"] becomes "2,3," here and "2,3" after the trim below, while
                            // an empty or missing list yields "-1".
                            if (stringList != null && stringList.size() > 0 && !TextUtils.isEmpty(stringList.get(0))) {
                                for (String string : stringList) {
                                    sb.append(string).append(",");
                                }
                            } else {
                                sb.append("-1");
                            }
                            String questionType = sb.toString();
                            // Only the joined form contains a comma, so "-1" is kept whole and a
                            // joined string loses just its trailing comma.
                            if (questionType.contains(",")) {
                                questionType = questionType.substring(0, questionType.length() - 1);
                            }
                            musicBean.setQuestion_type(questionType);
                            itemOnClick(musicBean);
                        } else if ("2000".equals(result.ret)) {
                            repeatLogin();
                        } else {
                            L.t(getContext(), result.msg);
                        }
                    }
                }).Build();
    }

    /**
     * Routes by the lesson's question type from SentenceDataHelperUtil and by the type codes on
     * the bean: codes containing "7" go to the recommend flow, type 3 picks a fill or question
     * screen directly, and every other type is passed on with the stored childType.
     */
    private void itemOnClick(MusicBean musicBean) {
        int type = SentenceDataHelperUtil.getQuestionType(musicBean);
        if (musicBean.getQuestion_type().contains("7")) {
            // Types 0 and 4 must pass the download check first, so they go through checkMusicBean
            // with parentType set.
            if (type == 0 || type == 4) {
                parentType = type;
                checkMusicBean(musicBean);
            } else if (type == 2) {
                // Builds three pairs: pIds[1] with qIds[9], then pIds[2] with qIds[6] and qIds[7];
                // each title is looked up by concatenating the pair's two IDs with nId.
                pIds = Utils.getPIds()[1] + "," + Utils.getPIds()[2] + "," + Utils.getPIds()[2];
                qIds = Utils.getQIds()[9] + "," + Utils.getQIds()[6] + "," + Utils.getQIds()[7];
                titles = Utils.getQuestionName(Utils.getPIds()[1] + Utils.getQIds()[9], nId) + ","
                        + Utils.getQuestionName(Utils.getPIds()[2] + Utils.getQIds()[6], nId) + ","
                        + Utils.getQuestionName(Utils.getPIds()[2] + Utils.getQIds()[7], nId);
                StartIntentConfig.startRecommendActivity(getContext(), musicBean, titles,
                        pIds, qIds, nId, addType);
            } else if (type == 3) {
                pIds = Utils.getPIds()[2];
                qIds = Utils.getQIds()[7];
                titles = Utils.getQuestionName(Utils.getPIds()[2] + Utils.getQIds()[7], nId);
                StartIntentConfig.startRecommendActivity(getContext(), musicBean, titles,
                        pIds, qIds, nId, addType);
            }
            return;
        }

        // Both "2" and "3" present: a stored group position other than -1 or 0 for groups
        // "03"/"06" opens the silent-fill screen, anything else opens the question screen, and
        // both use a fixed addType of 3; a single type uses the field addType.
        if (type == 3) {
            if (musicBean.getQuestion_type().contains("2") && musicBean.getQuestion_type().contains("3")) {
                int pos = SharedPreferencesUtil.getQuestionGroupsPosition(getContext(),
                        musicBean.getId(), uId, "03", "06", 3);
                if (pos != -1 && pos != 0) {
                    StartIntentConfig.startSilentFillActivity(getContext(), musicBean.getTitle(),
                            musicBean.getId(), 3, musicBean.getQuestion_type());
                } else {
                    StartIntentConfig.startQuestionActivity(getContext(), musicBean.getId(),
                            3, musicBean.getQuestion_type(), musicBean.getTitle());
                }
            } else if (musicBean.getQuestion_type().contains("2")) {
                StartIntentConfig.startQuestionActivity(getContext(), musicBean.getId(),
                        addType, musicBean.getQuestion_type(), musicBean.getTitle());
            } else if (musicBean.getQuestion_type().contains("3")) {
                StartIntentConfig.startSilentFillActivity(getContext(), musicBean.getTitle(),
                        musicBean.getId(), addType, musicBean.getQuestion_type());
            } else {
                StartIntentConfig.startToClozeTestActivity(getContext(), musicBean.getId(),
                        musicBean.getTitle(), musicBean.getQuestion_type(), "", 0, addType);
            }
            return;
        }

        // The stored childType was written by the receiver for this user and lesson; when nothing
        // is stored, type 2 starts from child type 5 and every other type from 2.
        int resultType;
        if (type == 2) {
            resultType = SharedPreferencesUtil.getInt(getContext(),
                    NEXT_CHILD_TYPE_KEY + "_" + uId + "_" + mId, 5);
        } else {
            resultType = SharedPreferencesUtil.getInt(getContext(),
                    NEXT_CHILD_TYPE_KEY + "_" + uId + "_" + mId, 2);
        }
        onItemListener(type, resultType, parentPosition, musicBean);
    }

    /**
     * Saves the types and position, then sends parentType 2, 6 and 8 straight to initData and
     * every other type through the download check in checkMusicBean.
     */
    private void onItemListener(int parentType, int childType, int parentPosition, MusicBean musicBean) {
        this.parentPosition = parentPosition;
        this.childType = childType;
        this.parentType = parentType;
        if (parentType == 6 || parentType == 2) {
            initData(musicBean);
        }
        else if (parentType == 8) {
            initData(musicBean);
        }
        //默认
        else {
            checkMusicBean(musicBean);
        }
    }

    /**
     * Makes sure the lesson audio is present and current before studying: without the storage
     * permission it shows the permission dialog, with no download entry or a missing file or
     * changed updatetime it downloads (continuing in downCompletedListener), and otherwise it
     * records the study and calls initData.
     */
    private void checkMusicBean(MusicBean musicBean) {
        boolean hasPermission = Utils.hasPermission(getContext(), permissionName);
        if (!hasPermission) {
            initPermissionMessageDialog();
            return;
        }
        TextView messageTextView = dialog.getMessageTextView();
        if (musicBean.downloadEntity == null) {
            dialog.show();
            // The bean is attached as the TextView's tag next to the download that reports into
            // that view.
            messageTextView.setTag(musicBean);
            downMusicManager.startDownOneMusic(musicBean, onlineUtils.get(parentPosition).id, messageTextView, downCompletedListener);
        } else {
            boolean isExists = new File(musicBean.downloadEntity.getFileurl()).exists();

            // A local file whose saved state differs from the bean's updatetime counts as outdated
            // and is downloaded again.
            if (!isExists || !musicBean.updatetime.equals(musicBean.downloadEntity.getState())) {

                boolean hasPermission1 = Utils.hasPermission(getContext(), permissionName);
                if (!hasPermission1) {
                    initPermissionMessageDialog();
                    return;
                }

                dialog.show();
                messageTextView.setTag(musicBean);
                downMusicManager.startDownOneMusic(musicBean, onlineUtils.get(parentPosition).id, messageTextView, downCompletedListener);
                return;
            }
            // Only an up-to-date local file leads to the study record being saved here before
            // initData.
            SharedPreferencesUtil.setStudyRecords(getContext(), uId, bookId, onlineUtils.get(parentPosition), musicBean);
            initData(musicBean);
        }
    }

    /**
     * Built once; its sure button opens the app settings, its cancel button finishes the host
     * activity, and touching outside does not close it.
     */
    private void initPermissionMessageDialog() {
        if (permissionMessageDialog == null) {
            permissionMessageDialog = new MessageDialog(getActivity(),
                    "获取存储权限失败,无法下载音频", "权限说明", "取消", "去设置");
            permissionMessageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                @Override
                public void onSureClick() {
                    StartIntentConfig.startAppSettings(getContext());
                }

                @Override
                public void onCancelClick(int position) {
                    getActivity().finish();
                }
            });
            permissionMessageDialog.setTouchOutside(false);
        }
        permissionMessageDialog.show();
    }

    /**
     * Only the first element of the helper's list is used, and it is cast to Integer.
     */
    private int getStartType(MusicBean musicBean, int parentType, int childType) {
        List<Object> types = QuestionGroupsDataHelper.getStartType(musicBean, parentType, childType, nId, uId);
        return (Integer) types.get(0);
    }

    /**
     * Decides the final study screen: it refreshes stale stored groups, applies the VIP gate,
     * sends codes containing "7" or lessons with hearing 1 to the recommend screen, and otherwise
     * switches on startType.
     */
    private void initData(MusicBean musicBean) {
        if (musicBean == null) {
            return;
        }

        if (musicBean.downloadEntity != null) {
            // When the lesson's lyric update mark changed, stored question groups for it are
            // cleared and the new mark is written into the download row, so the next check sees
            // them equal.
            if (!musicBean.downloadEntity.getLrc_update().equals(musicBean.getLrc_update())) {
                SharedPreferencesUtil.clearAllQuestionGroups(getContext(), musicBean.getId(), uId);
                MusicApplication application = MusicApplication.the();
                if (application == null) return;
                DownloadEntityDao downloadEntityDao = application.getDaoSession().getDownloadEntityDao();
                musicBean.downloadEntity.setLrc_update(musicBean.getLrc_update());
                downloadEntityDao.insertOrReplace(musicBean.downloadEntity);
            }
        }

        int startType = getStartType(musicBean, parentType, childType);

        // payVip runs only when startType is not 1, so start type 1 is never gated; when it
        // returns true the purchase dialog is already showing.
        if (startType != 1 && payVip()) {
            L.t(getContext(), "需要购买VIP才能学习", Gravity.CENTER);
            return;
        }

        Intent intent;
        if (musicBean.getQuestion_type().contains("7")) {
            if (parentType == 0) {
                // Four pairs: pIds[1] with qIds[0] and qIds[1], then pIds[2] with qIds[6] and
                // qIds[8], titled by the concatenated IDs and nId.
                pIds = Utils.getPIds()[1] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[2] + "," + Utils.getPIds()[2];
                qIds = Utils.getQIds()[0] + "," + Utils.getQIds()[1] + "," + Utils.getQIds()[6] + "," + Utils.getQIds()[8];
                titles = Utils.getQuestionName(Utils.getPIds()[1] + Utils.getQIds()[0], nId) + ","
                        + Utils.getQuestionName(Utils.getPIds()[1] + Utils.getQIds()[1], nId) + ","
                        + Utils.getQuestionName(Utils.getPIds()[2] + Utils.getQIds()[6], nId) + ","
                        + Utils.getQuestionName(Utils.getPIds()[2] + Utils.getQIds()[8], nId);
            } else if (parentType == 4) {
                pIds = Utils.getPIds()[2];
                qIds = Utils.getQIds()[8];
                titles = Utils.getQuestionName(Utils.getPIds()[2] + Utils.getQIds()[8], nId);
            }
            StartIntentConfig.startRecommendActivity(getContext(), musicBean, titles, pIds,
                    qIds, nId, addType);
        } else {
            LogUtil.e("questionType", musicBean.getQuestion_type() + "----");
            //听音
            if (musicBean.hearing == 1) {
                if (musicBean.getQuestion_type().contains("1") && musicBean.getQuestion_type().contains("0")) {
                    pIds = Utils.getPIds()[2] + "," + Utils.getPIds()[2];
                    qIds = Utils.getQIds()[0] + "," + Utils.getQIds()[1];
                    titles = Utils.getQuestionName(Utils.getPIds()[2] + Utils.getQIds()[0], nId) + ","
                            + Utils.getQuestionName(Utils.getPIds()[2] + Utils.getQIds()[1], nId);
                } else if (musicBean.getQuestion_type().equals("1")) {
                    pIds = Utils.getPIds()[2];
                    qIds = Utils.getQIds()[1];
                    titles = Utils.getQuestionName(Utils.getPIds()[2] + Utils.getQIds()[1], nId);
                } else {
                    pIds = Utils.getPIds()[2];
                    qIds = Utils.getQIds()[0];
                    titles = Utils.getQuestionName(Utils.getPIds()[2] + Utils.getQIds()[0], nId);
                }
                StartIntentConfig.startRecommendActivity(getContext(), musicBean, titles, pIds,
                        qIds, nId, addType);
                return;
            }

            // Java matches case labels regardless of where default is written, so default here
            // only takes start types other than -1, 1, 2, 3, 4 and 5.
            switch (startType) {
                case -1:
                case 1:
                    // For start types -1 and 1 a lesson that cannot be jumped to is reported
                    // through L.t, with the extra hint added only when the autonomy button is
                    // visible; a jumpable lesson opens the video screen only for parentType 8.
                    if (!SentenceDataHelperUtil.musicBeanCanJump(musicBean, bookId)) {
                        String message = autonomyStudyTv.getVisibility() == View.VISIBLE
                                ? ",可选择自主学或智能学" : "";
                        L.t(getContext(), "课文没有题型可学习" + message);
                        return;
                    }
                    if (parentType == 8) {
                        intent = new Intent(getContext(), VideoQuestionActivity.class);
                        intent.putExtra("uId", uId);
                        intent.putExtra("videoId", musicBean.getId());
                        getContext().startActivity(intent);
                    }
                    break;
                default:
                    // 正常解题
                    startActivity(musicBean, childType);
                    break;
                case 3:
                    initAddType(musicBean);
                    // A missing stored word list for this lesson and group sends the user to word
                    // choice first, with the start type as a string; an existing list goes to the
                    // custom cloze screen.
                    if (SharedPreferencesUtil.getCourseWordUtils(getContext(), uId,
                            musicBean.getId(), addType, QuestionGroupsDataHelper.parentType,
                            QuestionGroupsDataHelper.childType) == null) {
                        StartIntentConfig.startToWordChoiceActivity(getContext(), musicBean,
                                String.valueOf(startType), uId, nId, addType);
                    } else {
                        StartIntentConfig.jumpCustomClozeActivity(getActivity(), musicBean, addType, nId);
                    }
                    break;
                case 5:
                    initAddType(musicBean);
                    // nId "0" or "18" always opens the silent question screen; otherwise exactly
                    // "1" as question type opens SilentFillQuestionActivity with the bean
                    // serialized to JSON.
                    if ("0".equals(nId) || "18".equals(nId)) {
                        StartIntentConfig.startToSilentQuestionActivity(getContext(), musicBean, nId, addType);
                    } else if ("1".equals(musicBean.getQuestion_type())) {
                        Intent intent1 = new Intent(getContext(), SilentFillQuestionActivity.class);
                        intent1.putExtra("musicBean", GsonUtils.objectToString(musicBean));
                        intent1.putExtra("nId", nId);
                        intent1.putExtra("addType", addType);
                        intent1.putExtra("uId", uId);
                        startActivity(intent1);
                    } else {
                        StartIntentConfig.startToSilentQuestionActivity(getContext(), musicBean, nId, addType);
                    }
                    break;
                case 2:
                case 4:
                    initAddType(musicBean);
                    String questionModelsData = SharedPreferencesUtil.getQuestionGroups(
                            getContext(), Utils.getPIds()[1], Utils.getQIds()[13],
                            musicBean.getId(), uId, 0, 0, addType);
                    // With no stored group for pIds[1]/qIds[13] and a total score of 3000 or more,
                    // word choice runs first; otherwise the review screen opens.
                    if (TextUtils.isEmpty(questionModelsData) && allScore >= 3000) {
                        StartIntentConfig.startToWordChoiceActivity(getContext(), musicBean,
                                onlineUtils.get(parentPosition).unit_name, uId, nId, addType);
                        return;
                    }
                    StartIntentConfig.startToReviewActivity(getActivity(), musicBean, "0",
                            nId, onlineUtils.get(parentPosition).unit_name, addType);
                    break;
            }
        }
    }

    /**
     * Overloads Fragment.startActivity by parameter types; it loads or builds the question groups
     * for the lesson, derives pIds, qIds and titles from them and opens word choice or the
     * recommend screen.
     */
    private void startActivity(MusicBean musicBean, int childType) {
        initAddType(musicBean);
        String questionModelsData = SharedPreferencesUtil.getString(getContext(),
                QuestionGroupsDataHelper.getQuestionKey(uId, parentType, childType, addType, nId, musicBean.getId(), musicBean.getQuestion_type()));
        //这两本教材已存题组不含听写时重新生成
        if (!TextUtils.isEmpty(questionModelsData) && ("859".equals(bookId) || "561".equals(bookId))) {
            if (!questionModelsData.contains("听写")) {
                questionModelsData = null;
            }
        }
        // A null or unparsable stored string is expected to give null here, which leads to
        // building fresh groups below.
        List<QuestionModel> questionModels = GsonUtils.stringToListBean(questionModelsData, QuestionModel.class);
        if (questionModels == null) {
            // The static bookId is assigned just before building so the helper's static state
            // matches the current book.
            QuestionGroupsDataHelper.bookId = bookId;
            questionModels = QuestionGroupsDataHelper.getQuestionModels(getContext(),
                    musicBean.getQuestion_type(), parentType, childType, addType, nId, uId, musicBean.is_imp);
        }

        // Indices 0, 1 and 2 select the P IDs, Q IDs and titles of the models, each as one
        // comma-joined string.
        pIds = QuestionGroupsDataHelper.getQuestionModelOther(0, questionModels);
        qIds = QuestionGroupsDataHelper.getQuestionModelOther(1, questionModels);
        titles = QuestionGroupsDataHelper.getQuestionModelOther(2, questionModels);

        UserRangeDBHelper.getInstance(getContext()).setSentenceNum(musicBean.getValidity());
        // Groups that include "01" or "02" need a stored word list first, except for books "859"
        // and "561"; without one, word choice opens and this method returns.
        if ((pIds.contains("01") || pIds.contains("02")) && !"859".equals(bookId)
                && !"561".equals(bookId)) {
            List<CourseWordUtil> chaseWord = SharedPreferencesUtil.getCourseWordUtils(getContext(), uId, musicBean.getId(), addType
                    , QuestionGroupsDataHelper.parentType, QuestionGroupsDataHelper.childType);
            if (chaseWord == null) {
                StartIntentConfig.startToWordChoiceActivity(getContext(), musicBean, pIds, qIds,
                        titles, uId, nId, addType);
                return;
            }
        }

        StartIntentConfig.startRecommendActivity(getContext(), musicBean, titles, pIds, qIds,
                nId, addType);
    }

    /**
     * 非VIP用户时弹出购买框
     *
     * @return 是否弹出了购买框
     */
    private boolean payVip() {

        UserEntity user = Utils.getApplicationUserEntity();
        // No dialog is shown, and study continues, when there is no user, when isvip is anything
        // other than "0", on pads, or when VIP sales are off.
        if (user == null || !"0".equals(user.getIsvip()) || MusicApplication.isPad || !MusicApplication.openVip) {
            return false;
        }

        if (payVipDialog == null) {
            // Created once; both payment callbacks open PayActivity with request code 23, whose
            // result onActivityResult passes back to this dialog.
            payVipDialog = new NewPayVipDialog(getActivity(), new InterfaceUtil.VipPayListener() {
                @Override
                public void onVipPay(String payPrice, String payTitle, String payVipId) {
                    Intent intent = new Intent(getContext(), PayActivity.class);
                    intent.putExtra("payTitle", payTitle);
                    intent.putExtra("payPrice", payPrice);
                    intent.putExtra("vipId", payVipId);
                    startActivityForResult(intent, 23);
                }

                @Override
                public void onPhonePay(String payPrice, String payTitle, List<String> classList) {
                    StringBuilder sb = new StringBuilder();
                    for (String string : classList) {
                        sb.append(string).append(",");
                    }
                    // Drops the trailing comma, e.g. ["a","b"] gives "a,b"; classList must be
                    // non-empty, because for an empty list sb.length() - 1 is -1 and substring
                    // throws StringIndexOutOfBoundsException.
                    StringBuilder vipId = new StringBuilder(sb.substring(0, sb.length() - 1));

                    Intent intent = new Intent(getContext(), PayActivity.class);
                    intent.putExtra("payTitle", payTitle);
                    intent.putExtra("payPrice", payPrice);
                    intent.putExtra("vipId", vipId.toString());
                    intent.putExtra("payModel", 1);
                    startActivityForResult(intent, 23);
                }
            });
        }

        payVipDialog.show();
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 23 is the VIP payment; only a successful result is forwarded to the dialog
        // together with the payModel extra (0 when absent).
        if (requestCode == 23 && resultCode == Activity.RESULT_OK && data != null) {
            boolean isPaySuccess = data.getBooleanExtra("isPaySuccess", false);
            if (isPaySuccess) {
                if (payVipDialog != null) {
                    int payModel = data.getIntExtra("payModel", 0);
                    payVipDialog.vipPayState(isPaySuccess, payModel);
                }
            }
        } else if (requestCode == 32 && resultCode == Activity.RESULT_OK) {
            // Request 32 is the lesson list from BookDetailsActivity; the newly stored lesson ID
            // is read back and the positions are recomputed without reloading the book.
            mId = SharedPreferencesUtil.getUserStartClassMp3Id(getContext(), uId);
            getPosition();
        } else if (requestCode == RequestCodeUtils.FriendToScanCode && data != null && data.getStringExtra("codedContent").contains("code_uid")) {
            // The more-menu's scan (703): a user's code adds that friend, as on the friends tab.
            addFriend(data.getStringExtra("codedContent").substring(8));
        }
    }

    /**
     * Writes the lesson's settings into QuestionGroupsDataHelper's static fields before groups are
     * read or built, then resets addType to 3.
     */
    private void initAddType(MusicBean musicBean) {
        // diff is parsed as an int and throws NumberFormatException if it is not numeric.
        QuestionGroupsDataHelper.classCapacity = Integer.parseInt(musicBean.diff);
        QuestionGroupsDataHelper.childType = childType;
        QuestionGroupsDataHelper.parentType = SentenceDataHelperUtil.getQuestionType(musicBean);
        // The score keys use this fragment's parentType field, e.g. parentType 0 reads "0_1" and
        // "0_3"; when "_1" is absent the helper's previous score stays in place.
        if (musicBean.getScores() != null && musicBean.getScores().containsKey(parentType + "_1")) {
            QuestionGroupsDataHelper.score = musicBean.getScores().get(parentType + "_1");
        }
        double fillInBlanksScore;
        if (musicBean.getScores() != null && musicBean.getScores().containsKey(parentType + "_3")) {
            QuestionGroupsDataHelper.studyScore = musicBean.getScores().get(parentType + "_3");
            fillInBlanksScore = QuestionGroupsDataHelper.studyScore;
            // Example: scores {"0_1": 0, "0_3": 0} allow capacity to be added, {"0_1": 80, "0_3":
            // 0} do not, and a missing "_3" key always allows it.
            boolean canUser = QuestionGroupsDataHelper.score == 0 && fillInBlanksScore == 0;
            QuestionGroupsDataHelper.canAddUserCapacity = canUser;
        } else {
            QuestionGroupsDataHelper.canAddUserCapacity = true;
        }
        addType = 3;
    }

    /**
     * Listens for the class-change, group-to-next, next-class and next-or-last-class actions.
     */
    private void registerMyReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.alvonor.yctlw.fragments.SetFragment.CLASS_CHANGE");
        filter.addAction(HomeFragment.GROUP_TO_NEXT);
        filter.addAction(HomeFragment.NEXT_CLASS);
        filter.addAction("com.yctlw.ycwy.utils.BroadcastActionUtil.NEXT_OR_LAST_CLASS");
        // On Android 13 and later the receiver is registered as not exported, so only broadcasts
        // from this app are delivered; older versions use the two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(myReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(myReceiver, filter);
        }
    }

    /**
     * Every branch works on the current positions and onlineUtils, so these broadcasts are
     * expected only after a book has loaded.
     */
    private final BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.yctlw.ycwy.utils.BroadcastActionUtil.NEXT_OR_LAST_CLASS": {
                    int changeModel = intent.getIntExtra("changeModel", -1);
                    // Only changeModel 0 is handled; before moving, the stored childType of the
                    // lesson being left is reset to 2, and nextType 0 goes back while 1 goes
                    // forward.
                    if (changeModel == 0) {
                        int nextType = intent.getIntExtra("nextType", -1);
                        if (nextType == 0) {
                            SharedPreferencesUtil.setInt(getContext(), NEXT_CHILD_TYPE_KEY + "_" + uId + "_" +
                                    mId, 2);
                            lastClass();
                        } else if (nextType == 1) {
                            SharedPreferencesUtil.setInt(getContext(), NEXT_CHILD_TYPE_KEY + "_" + uId + "_" +
                                    mId, 2);
                            nextClass();
                        }
                    }
                }
                break;
                case GROUP_TO_NEXT: {
                    int nextType = intent.getIntExtra("nextType", 0);
                    // The default of 0 means a missing extra acts like nextType 0; only -1 is
                    // ignored.
                    if (nextType == -1) {
                        return;
                    }
                    MusicBean musicBean = onlineUtils.get(parentPosition).course.get(childPosition);
                    // The word list and choice type are read under the old helper childType,
                    // before initAddType changes it, so they can be copied to the new group key
                    // below.
                    List<CourseWordUtil> words = SharedPreferencesUtil.getCourseWordUtils(getContext(), uId,
                            musicBean.getId(), addType, QuestionGroupsDataHelper.parentType,
                            QuestionGroupsDataHelper.childType);
                    int wordChoiceType = SharedPreferencesUtil.getWordChoiceType(getContext(), uId,
                            musicBean.getId(), addType, QuestionGroupsDataHelper.parentType,
                            QuestionGroupsDataHelper.childType);
                    // nextType maps to childType 0 to 1, 1 to 3 and 2 to 2; any other value keeps
                    // the current childType.
                    if (nextType == 0) {
                        childType = 1;
                    } else if (nextType == 1) {
                        childType = 3;
                    } else if (nextType == 2) {
                        childType = 2;
                    }
                    SharedPreferencesUtil.setInt(getContext(), NEXT_CHILD_TYPE_KEY + "_" + uId + "_" + mId, childType);
                    initAddType(musicBean);

                    // The copy happens only if the new key has no word list yet, so an existing
                    // list for that group is not overwritten.
                    if (SharedPreferencesUtil.getCourseWordUtils(getContext(), uId, musicBean.getId(), addType
                            , QuestionGroupsDataHelper.parentType, QuestionGroupsDataHelper.childType) == null) {

                        SharedPreferencesUtil.setCourseWordUtils(getContext(), GsonUtils.objectToString(words), uId,
                                musicBean.getId(), addType, QuestionGroupsDataHelper.parentType,
                                QuestionGroupsDataHelper.childType);
                    }

                    SharedPreferencesUtil.setWordChoiceType(getContext(), uId, musicBean.getId(), addType,
                            QuestionGroupsDataHelper.parentType, QuestionGroupsDataHelper.childType, wordChoiceType);

                    if (nextType == 0) {
                        // nextType 0 opens word choice when the score is 3000 or more and no word
                        // list was stored, and otherwise the review screen, then returns.
                        if (allScore >= 3000 && words == null) {
                            StartIntentConfig.startToWordChoiceActivity(getContext(), musicBean,
                                    onlineUtils.get(parentPosition).unit_name, uId, nId, addType);
                        } else {
                            StartIntentConfig.startToReviewActivity(getActivity(), musicBean,
                                    musicBean.getQuestion_type(), nId, onlineUtils.get(parentPosition).unit_name, addType);
                        }
                        return;
                    }

                    if (nextType == 1 || nextType == 2) {
                        startActivity(musicBean, childType);
                    }
                }
                break;
                case NEXT_CLASS: {
                    // With an mId extra, the matching lesson (the current one when it equals mId)
                    // is marked qualified in memory; without it, the current lesson's stored
                    // groups are cleared and its childType reset to 2; either way nextClass
                    // follows.
                    String nextMId = intent.getStringExtra("mId");
                    if (!TextUtils.isEmpty(nextMId)) {
                        boolean status = false;
                        if (!nextMId.equals(mId)) {
                            // Both loops stop at the first lesson with the given ID.
                            for (OnlineUtils utils : onlineUtils) {
                                for (MusicBean musicBean : utils.course) {
                                    if (nextMId.equals(musicBean.getId())) {
                                        musicBean.qualified = 1;
                                        status = true;
                                        break;
                                    }
                                }
                                if (status) {
                                    break;
                                }
                            }
                        } else {
                            onlineUtils.get(parentPosition).course.get(childPosition).qualified = 1;
                        }
                    } else {
                        LogUtil.d("测试" + nextMId + "--" + mId);
                        SharedPreferencesUtil.clearAllQuestionGroups(getContext(), mId, uId);
                        SharedPreferencesUtil.setInt(getContext(), NEXT_CHILD_TYPE_KEY + "_" + uId + "_" + mId, 2);
                    }
                    nextClass();
                }
                break;
                case "com.alvonor.yctlw.fragments.SetFragment.CLASS_CHANGE": {
                    // Only an empty stored book is acted on: the user is told to choose one and
                    // ClassActivity opens with classType 0 and showMore true.
                    String startClass = SharedPreferencesUtil.getUserStartClassId(getContext(), uId);
                    if (TextUtils.isEmpty(startClass)) {
                        L.t(getContext(), "请选择教材");
                        Intent intent1 = new Intent(getContext(), ClassActivity.class);
                        intent1.putExtra("classType", 0);
                        intent1.putExtra("showMore", true);
                        startActivity(intent1);
                    }
                }
                break;

            }
        }
    };

    /**
     * Steps back to the previous lesson, crossing unit borders, skipping empty units and lessons
     * that fail musicBeanCanJump by recursion, then shows and starts the lesson it lands on; at
     * the first lesson it reports that through L.t and only refreshes the display.
     */
    private void lastClass() {
        if (childPosition == 0 && parentPosition == 0) {
            L.t(getContext(), "已经是第一篇课文了");
            initClassName();
            return;
        }
        int childPosition = this.childPosition - 1;
        int parentPosition = this.parentPosition;
        // Example: from (2, 0) with four lessons in unit 1 the new position is (1, 3).
        if (childPosition < 0) {
            parentPosition = parentPosition - 1;
            // An empty previous unit is stored as (unit, 0) and the recursive call steps back
            // again from there, moving on to the unit before it.
            if (onlineUtils.get(parentPosition).course.size() == 0) {
                this.parentPosition = parentPosition;
                this.childPosition = 0;
                lastClass();
                return;
            }
            childPosition = onlineUtils.get(parentPosition).course.size() - 1;
        }

        this.parentPosition = parentPosition;
        this.childPosition = childPosition;

        // The position is stored before this check, so the recursive call continues from the
        // skipped lesson; reaching (0, 0) ends the walk at the first check.
        if (!SentenceDataHelperUtil.musicBeanCanJump(onlineUtils.get(this.parentPosition).course.get(this.childPosition), bookId)) {
            lastClass();
            return;
        }

        initClassName();

        checkJumpActivity();
    }

    /**
     * Steps forward the same way as lastClass: past a unit's end to the next unit's first lesson,
     * skipping empty units and lessons that fail musicBeanCanJump, and stopping with a message
     * after the last unit.
     */
    private void nextClass() {
        //去下一个课文
        int childPosition = this.childPosition + 1;
        int parentPosition = this.parentPosition;
        // Example: from (1, 4) with five lessons in unit 1, index 5 is past the end, so the new
        // position is (2, 0).
        if (childPosition >= onlineUtils.get(parentPosition).course.size()) {
            parentPosition = parentPosition + 1;
            childPosition = 0;
        }

        if (parentPosition >= onlineUtils.size()) {
            L.t(getContext(), "已经完成了全部课文");
            initClassName();
            return;
        }

        // For an empty unit only parentPosition is stored; the recursive call's step from the old
        // childPosition is at least 0, which is past the empty list, so it moves to the following
        // unit.
        if (onlineUtils.get(parentPosition).course.size() == 0) {
            this.parentPosition = parentPosition;
            nextClass();
            return;
        }

        this.parentPosition = parentPosition;
        this.childPosition = childPosition;

        // Positions are saved before the jump check so that a rejected lesson becomes the starting
        // point of the next recursive step.
        if (!SentenceDataHelperUtil.musicBeanCanJump(onlineUtils.get(this.parentPosition).course.get(this.childPosition), bookId)) {
            nextClass();
            return;
        }

        initClassName();
        checkJumpActivity();
    }

    /**
     * Japan mode picks a book through ChoiceClassActivity with classType 1; otherwise
     * ChoiceBookActivity opens; the new choice is picked up by onResume.
     */
    private void changeBook() {
        if (MusicApplication.isJapan) {
            Intent intent = new Intent(getContext(), ChoiceClassActivity.class);
            intent.putExtra("uId", uId);
            intent.putExtra("classType", 1);
            startActivity(intent);
        } else {
            startActivity(new Intent(getContext(), ChoiceBookActivity.class));
        }
    }

    /**
     * Built once and reused; its sure button opens the book choice through changeBook and its
     * cancel button does nothing.
     */
    private void showChangeBookMessageDialog() {
        if (changeBookDialog == null) {
            changeBookDialog = new MessageDialog(getContext(), "未选择教材,无法学习", "提示",
                    "取消", "选教材");
            changeBookDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                @Override
                public void onSureClick() {
                    changeBook();
                }

                @Override
                public void onCancelClick(int position) {

                }
            });
        }
        changeBookDialog.show();
    }

    /**
     * date is the one-based period type sent to the server; on ret "0" the chart is given at most
     * the last three entries together with that type, and network errors are ignored.
     */
    private void getStudyData(int date) {
        YcGetBuild.get().url("https://server.study-app.example/api_question/count")
                .addParams("type", String.valueOf(date))
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onResponse(String response, int id) {
                        RequestResult<HomeStudyGson> result = new Gson().fromJson(response,
                                new TypeToken<RequestResult<HomeStudyGson>>() {
                                }.getType());
                        if (result.ret.equals("0")) {
                            List<HomeStudyGson.ListBean> list = result.data.getList();
                            if (list != null && list.size() > 3) {
                                // subList keeps the tail, e.g. seven entries keep indices 4, 5 and
                                // 6.
                                list = list.subList(list.size() - 3, list.size());
                            }
                            homeStudyView.setData(list, date);
                        } else if ("2000".equals(result.ret)) {
                            repeatLogin();
                        } else {
                            Toast.makeText(getContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }
                }).Build();
    }
}
