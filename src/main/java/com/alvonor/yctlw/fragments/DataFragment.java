/*
 * Builds a tabbed pager of study pages whose order and set come from the current user's pop_mid
 * setting, plus a toolbar with search, a pop-up menu of actions and a help button. onCreateView
 * registers a broadcast receiver, fills the page list, picks a start tab from saved preferences,
 * and animates the second tab's title. Only a switch to tab 3 is stored; any other tab stores 0.
 * Menu actions open screens, send broadcasts or toggle exam mode, and friend or group requests go
 * out as HTTP GETs whose ret code picks a toast or re-login. The receiver is unregistered in
 * onDestroyView.
 */
package com.alvonor.yctlw.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.widget.PopupWindowCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.DownloadAppActivity;
import com.alvonor.yctlw.activitys.LocalActivity;
import com.alvonor.yctlw.activitys.OnlineDocumentActivity;
import com.alvonor.yctlw.dao.UserEntity;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.scan.ScanActivity;
import com.alvonor.yctlw.utils.CenterDialogUtils;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.RequestCodeUtils;
import com.alvonor.yctlw.utils.SentenceDataHelperUtil;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.StartIntentConfig;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.ViewPagerSlide;
import com.alvonor.yctlw.utils.YcGetBuild;
import com.alvonor.yctlw.views.DragButton;
import com.alvonor.yctlw.views.MessageDialog;
import com.alvonor.yctlw.views.QuestionPopMenu;

import java.util.ArrayList;

import okhttp3.Call;

/**
 * 资料
 */
public class DataFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Broadcast by sendOnRestartBroadcast when an ACTIVITY_RESTART broadcast with type 0 arrives
     * while tab 3 is showing.
     */
    public static final String ON_RESTART = "com.alvonor.yctlw.fragments.DataFragment.ON_RESTART";


    /**
     * Action of the broadcast sent when the 好友列表 menu item is chosen.
     */
    public static final String FRIEND = "com.alvonor.yctlw.fragments.DataFragment.FRIEND";
    /**
     * Pages in tab order; index i belongs to title i, and the adapter reads this list directly.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private SlidingTabLayout slidingTabLayout;
    private ViewPagerSlide viewPager;
    private ImageButton search;
    private ImageButton more;
    private DragButton helpBt;
    /**
     * Read from the arguments in onCreateView and passed to OnlineFragment, VideoFragment and the
     * study-record screen.
     */
    private String uId;


    /**
     * Built on the first tap of the more button and reused after that, together with its callback
     * and measured size.
     */
    private QuestionPopMenu questionPopMenu;
    /**
     * Created the first time menu item 0 is chosen, then reused.
     */
    private CenterDialogUtils addFriendDialog;
    /**
     * Title view of tab 1; it keeps the looping zoom animation until tab 1 is selected.
     */
    private TextView enTv;
    private Animation animation;
    private MessageDialog messageDialog;

    // 应用启动次数：-1 为第一次启动，显示第3个标签；0 时显示第0个标签
    private final String appStartNumKey = "APP_START_NUM_KEY";
    /**
     * Value read from preferences in onCreateView; it decides whether the first- or second-launch
     * start tab applies.
     */
    private int appStartNum;

    public DataFragment() {

    }

    /**
     * The uId argument is read back in onCreateView, not in onCreate.
     */
    public static DataFragment newInstance(String uId) {
        DataFragment fragment = new DataFragment();
        Bundle args = new Bundle();
        args.putString("uId", uId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Each entry's index is the pos that the menu callback in onClick receives.
     */
    private String[] typeNames = new String[]{"添加好友", "扫一扫", "好友列表", "学习记录", "本地音频", "在线文档","考题生成"};

    /**
     * Order matters here: the receiver and animation are set up first, the user check may stop
     * early, then pages, titles, adapter, tab listener and start tab are set up in turn.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (getArguments() != null) {
            uId = getArguments().getString("uId");
        }

        // This runs before the early return below, so every view that is created has a registered
        // receiver for onDestroyView to unregister.
        registerMyReceiver();

        animation = AnimationUtils.loadAnimation(getContext(), R.anim.loop_zoom_anim);

        View view = inflater.inflate(R.layout.fragment_data, container, false);

        appStartNum = SharedPreferencesUtil.getInt(getContext(), appStartNumKey);
        UserEntity applicationUserEntity = Utils.getApplicationUserEntity();
        // Without a user, initView is skipped and the views stay null, so the returned layout has
        // no listeners or pages; the receiver checks slidingTabLayout for null because of this.
        if (applicationUserEntity==null){
            return view;
        }else {
            initView(view);
        }
        String[] titles;
        // An empty or null value gives the fixed five-tab layout; otherwise the comma list picks
        // the tabs.
        String popMid = applicationUserEntity.pop_mid;
        if (TextUtils.isEmpty(popMid)) {
            titles = new String[]{"我的", "英语", "日语", "视频", "配音"};
            mFragments.add(OnlineFragment.newInstance(uId));
            mFragments.add(ClassifyFragment.newInstance("0"));
            mFragments.add(ClassifyFragment.newInstance("17"));
            mFragments.add(VideoFragment.newInstance(uId, "287"));
            mFragments.add(VideoFragment.newInstance(uId, "327"));
        } else {
            // Each comma-separated code adds one tab, in list order, so "5,1" puts 配音 first. A
            // repeated code adds a second copy of that page. A code outside 1–5 adds neither a
            // fragment nor a title.
            String[] split = popMid.split(",");
            titles = new String[split.length];
            for (int i = 0; i < split.length; i++) {
                switch (split[i]) {
                    case "1"://我的
                        titles[i] = "我的";
                        mFragments.add(OnlineFragment.newInstance(uId));
                        break;
                    case "2"://英语
                        titles[i] = "英语";
                        mFragments.add(ClassifyFragment.newInstance("0"));
                        break;
                    case "3"://日语
                        titles[i] = "日语";
                        mFragments.add(ClassifyFragment.newInstance("17"));
                        break;
                    case "4"://视频
                        titles[i] = "视频";
                        mFragments.add(VideoFragment.newInstance(uId, "287"));
                        break;
                    case "5"://配音
                        titles[i] = "配音";
                        mFragments.add(VideoFragment.newInstance(uId, "327"));
                        break;
                    default:
                        break;
                }
            }
            // Drops the null slots left by unknown codes, so titles match mFragments by index;
            // e.g. "2,9,4" gives titles {英语, 视频} and two pages.
            ArrayList<String> shownTitles = new ArrayList<>();
            for (String title : titles) {
                if (title != null) {
                    shownTitles.add(title);
                }
            }
            titles = shownTitles.toArray(new String[0]);
        }

        // getItem returns the same stored instance for a position, so each page object is built
        // only once, in the lists above.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }
        });

        slidingTabLayout.setViewPager(viewPager, titles, getActivity(), mFragments);
        // The title at index 1 exists only when there are at least two tabs; with fewer, enTv
        // stays null.
        if (titles.length > 1) {
            enTv = slidingTabLayout.getTitleView(1);
            enTv.startAnimation(animation);
        }

        slidingTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Only a switch to tab 3 is remembered; any other switch stores 0, so
                // getDataPosition can return only what these calls wrote.
                if (position == 3) {
                    saveData(position);
                } else {
                    saveData(0);
                    // Selecting tab 1 stops the attention animation started above.
                    if (position == 1) {
                        enTv.clearAnimation();
                    }
                }
            }

            @Override
            public void onTabReselect(int position) {
            }
        });

        // The saved position is overridden on the first two launches tracked by appStartNum, then
        // clamped to the tab count.
        int tabPosition = getDataPosition();

        // 第一次启动应用，显示第3个标签
        if (appStartNum == -1) {
            SharedPreferencesUtil.setInt(getContext(), appStartNumKey, 0);
            tabPosition = 3;
        } // 第二次启动应用，显示第0个标签
        else if (appStartNum == 0) {
            SharedPreferencesUtil.setInt(getContext(), appStartNumKey, 1);
            tabPosition = 0;
        }

        // 位置超出标签数时回到第0个
        if (tabPosition >= titles.length) {
            // Example: with three tabs a first launch asks for tab 3, and this resets it to 0.
            tabPosition = 0;
        }

        // Only tab 3 is selected explicitly; any other result leaves the pager on its first page,
        // which is also position 0.
        if (tabPosition == 3) {
            slidingTabLayout.setCurrentTab(tabPosition);
        }

        return view;
    }

    /**
     * Looks up the views from fragment_data and makes this fragment the click handler for the
     * three buttons, which onClick tells apart by reference.
     */
    private void initView(View view) {
        slidingTabLayout = view.findViewById(R.id.data_fragment_stl);
        viewPager = view.findViewById(R.id.data_fragment_view_pager);
        search = view.findViewById(R.id.data_fragment_search);
        more = view.findViewById(R.id.data_fragment_more);
        helpBt = view.findViewById(R.id.data_fragment_help);

        search.setOnClickListener(this);
        more.setOnClickListener(this);
        helpBt.setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with registerMyReceiver in onCreateView, so each created view registers and
        // unregisters the receiver once.
        getContext().unregisterReceiver(myReceiver);
    }

    @Override
    public void onClick(View view) {
        if (view == search) {
            StartIntentConfig.startToSearchGradeActivity(getContext());
        } else if (view == more) {
            if (questionPopMenu == null) {
                questionPopMenu = new QuestionPopMenu(getActivity(), typeNames);
                // pos is the index into typeNames; the selection mark is reset to -1 each time so
                // no item stays highlighted.
                questionPopMenu.setMenuCallBack(pos -> {
                    questionPopMenu.initSeletePosition(-1);
                    if (pos == 0) {
                        if (addFriendDialog == null) {
                            addFriendDialog = new CenterDialogUtils(getActivity(),
                                    R.layout.creat_group_dialog, new int[]{R.id.creat_group_cancel,
                                    R.id.creat_group_sure}, new int[]{R.id.creat_group_dialog_name},
                                    4, R.style.Theme_MyDialog, R.id.creat_group_title_name, "请输入好友ID");
                            // The dialog closes only on cancel or on a non-empty ID; an empty ID
                            // keeps it open and shows a toast.
                            addFriendDialog.setOnCenterItemClickListener((dialog, v) -> {
                                if (v.getId() == R.id.creat_group_cancel) {
                                    dialog.dismiss();
                                } else if (v.getId() == R.id.creat_group_sure) {
                                    String uid = dialog.getText(0);
                                    if (TextUtils.isEmpty(uid)) {
                                        Toast.makeText(getContext(), "好友ID不能为空", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    dialog.dismiss();
                                    addFriend(uid);
                                }
                            });
                        }
                        addFriendDialog.show();
                    } else if (pos == 1) {
                        // The scan result comes back in onActivityResult under this request code.
                        startActivityForResult(new Intent(getContext(), ScanActivity.class), RequestCodeUtils.FriendToScanCode);
                    } else if (pos == 2) {
                        sendToFriendBroadcast();
                    } else if (pos == 3) {
                        StartIntentConfig.startToStudyRecordActivity(getContext(), uId);
                    } else if (pos == 4) {
                        startActivity(new Intent(getContext(), LocalActivity.class));
                    }else if (pos == 7){
                        startActivity(new Intent(getContext(), DownloadAppActivity.class));
                    } else if (pos == 5) {
                        startActivity(new Intent(getContext(), OnlineDocumentActivity.class));    // 在线文档
                    } else if (pos == 6) {
                        // Item 6 toggles exam mode: if it is on, it is turned off at once; if it
                        // is off, it is turned on only after the dialog is confirmed.
                        MusicApplication application = MusicApplication.the();
                        if (application==null){
                            return;
                        }
                        if (application.getIsGroupExam()) {
                            application.setIsGroupExam(false);
                            L.t(getContext(), "已退出考题模式");
                        } else {
                            // Built once, so its sure handler keeps the application object taken
                            // from the first time the dialog was created.
                            if (messageDialog == null) {
                                messageDialog = new MessageDialog(getActivity(), "将进入生成考题模式"
                                        , "提示", "取消", "确定");
                                messageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                                    @Override
                                    public void onSureClick() {
                                        application.setIsGroupExam(true);
                                        L.t(getContext(), "选择教材课文生成考题");
                                    }

                                    @Override
                                    public void onCancelClick(int position) {

                                    }
                                });
                            }
                            messageDialog.show();
                        }
                    }
                });

                // Measuring the content once here gives getMeasuredWidth a value before the first
                // placement below.
                questionPopMenu.getContentView().measure(Utils.makeDropDownMeasureSpec(questionPopMenu.getWidth()),
                        Utils.makeDropDownMeasureSpec(questionPopMenu.getHeight()));
            }

            // Shifts the popup left so its right edge lines up with the anchor's right edge plus 5
            // px; e.g. a 48 px button and a 300 px menu give -247.
            int offsetX = view.getWidth() - questionPopMenu.getContentView().getMeasuredWidth() + 5;
            PopupWindowCompat.showAsDropDown(questionPopMenu, view, offsetX, 5, Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
        } else if (view == helpBt) {
            // Opens the explanation video for id -103.
            StartIntentConfig.startToVideoExplainActivity(getContext(),
                    SentenceDataHelperUtil.getExplain("-103", ""));
        }
    }

    /**
     * Sends uid to the add-friend endpoint; ret 0 shows a sent toast, 2000 calls repeatLogin, and
     * any other code shows the server's msg.
     */
    private void addFriend(String uid) {
        YcGetBuild.get().url("https://api.service.example/api_friend/add")
                .addParams("uid", uid)
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(getContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The response body is parsed as JSON into RequestResult, and its ret and
                        // msg fields are used below.
                        RequestResult result = new Gson().fromJson(response, new TypeToken<RequestResult>() {
                        }.getType());
                        if (result.ret.equals("0")) {
                            Toast.makeText(getContext(), "已发送请求", Toast.LENGTH_SHORT).show();
                        }else if ("2000".equals(result.ret)){
                            repeatLogin();
                        } else {
                            Toast.makeText(getContext(), result.msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }).Build();
    }

    // 发送广播到“好友列表”
    private void sendToFriendBroadcast() {
        Intent intent = new Intent();
        intent.setAction(FRIEND);
        getActivity().sendBroadcast(intent);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null Intent, such as when the scan returns no data, ends the handling here.
        if (requestCode == RequestCodeUtils.FriendToScanCode) {
            if (data == null) {
                return;
            }
            String codedContent = data.getStringExtra("codedContent");
            // The friend prefix is checked first; substring(8) drops the eight characters of
            // "code_uid", so "code_uid123" yields "123" when the prefix leads the text.
            if (codedContent.contains("code_uid")) {
                addFriend(codedContent.substring(8));
            } else if (codedContent.contains("code_gid")) {
                // Every occurrence of "code_gid" is removed, wherever it appears, to get the group
                // id.
                addGroup(codedContent.replace("code_gid", ""));
            }
        }
    }

    //添加群
    private void addGroup(final String gid) {
        // Same request and response handling as addFriend, but against the group-join endpoint
        // with a gid parameter.
        YcGetBuild.get().url("https://api.service.example/api_group/join")
                .addParams("gid", gid)
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(getContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        RequestResult requestResult = new Gson().fromJson(response, new TypeToken<RequestResult>() {
                        }.getType());
                        if (requestResult.ret.equals("0")) {
                            Toast.makeText(getContext(), "已发送请求", Toast.LENGTH_SHORT).show();
                        } else if ("2000".equals(requestResult.ret)){
                            repeatLogin();
                        }else {
                            Toast.makeText(getContext(), requestResult.msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }).Build();
    }

    /**
     * Writes the tab position under Key; the tab listener calls it with 3 or 0 only.
     */
    private void saveData(int dataPosition) {
        SharedPreferencesUtil.setInt(getContext(), Key, dataPosition);
    }

    /**
     * Preference key shared by saveData and getDataPosition.
     */
    private String Key = "DataPosition";

    /**
     * Reads the position saved by saveData.
     */
    private int getDataPosition() {
        return SharedPreferencesUtil.getInt(getContext(), Key);
    }

    /**
     * Reacts only to ACTIVITY_RESTART and relays it as ON_RESTART; a missing type extra counts as
     * 0.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.yctlw.ycwy.utils.BroadcastActionUtil.ACTIVITY_RESTART")) {
                // The null check covers the case where onCreateView returned early and initView
                // never ran.
                if (intent.getIntExtra("type", 0) == 0 && slidingTabLayout != null
                        && slidingTabLayout.getCurrentTab() == 3) {
                    sendOnRestartBroadcast();
                }
            }
        }
    };

    /**
     * Called from onCreateView, before the view is inflated, through the fragment's context.
     */
    private void registerMyReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.yctlw.ycwy.utils.BroadcastActionUtil.ACTIVITY_RESTART");
        getContext().registerReceiver(myReceiver, intentFilter);
    }

    /**
     * Sends ON_RESTART as a broadcast through the hosting activity.
     */
    private void sendOnRestartBroadcast() {
        Intent intent = new Intent();
        intent.setAction(ON_RESTART);
        getActivity().sendBroadcast(intent);
    }

}
