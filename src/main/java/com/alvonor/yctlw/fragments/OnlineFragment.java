/*
 * Shows a page of course-book lists together with a banner carousel and a QR code for sharing the
 * user's group. gradePostType picks which list is loaded: 0 fetches recommendations through
 * requestGrade, while 1 and 2 fetch favorites or study history through getCollectionGrade. Both
 * loaders append to the shared list and hand it to the adapter. The page counter p, the page size
 * ps and the isBottomPost flag together drive pull-to-refresh and load-more from the scroll view.
 * Tapping a row posts the chosen course to the server and, once the server accepts it, updates the
 * stored user and opens NewClassActivity.
 */
package com.alvonor.yctlw.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.qrcode.core.BGAQRCodeUtil;
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.NewClassActivity;
import com.alvonor.yctlw.adapter.OnlineNowListAdapter;
import com.alvonor.yctlw.bean.ShareVo;
import com.alvonor.yctlw.dao.UserEntity;
import com.alvonor.yctlw.dao.UserEntityDao;
import com.alvonor.yctlw.gson.GradeGson;
import com.alvonor.yctlw.gson.GradeListGson;
import com.alvonor.yctlw.gson.LiveBannerGson;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.share.ShareActivity;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.LiveBannerUtil;
import com.alvonor.yctlw.utils.Log;
import com.alvonor.yctlw.utils.OkhttpUtil;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.StartIntentConfig;
import com.alvonor.yctlw.utils.YcGetBuild;
import com.alvonor.yctlw.utils.YcPostBuild;
import com.alvonor.yctlw.views.BannerImageLoader;
import com.alvonor.yctlw.views.BottomScrollView;
import com.alvonor.yctlw.views.MyListView;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Serves as the click listener for the tabs and buttons wired in initView; onClick tells them
 * apart by comparing view references.
 */
public class OnlineFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Read from the fragment arguments. It is used in the share URL, in the QR content and as the
     * key for per-user preferences.
     */
    private String uId;

    private SwipeRefreshLayout onlineSwipe;
    private MyListView listView;
    private TextView onlineTrans;
    private TextView collectionTv;
    private TextView gradeTypeTv;
    private TextView onlineRecomment;
    private TextView studed;
    private Button parentObBt;
    private TextView shareGroupTv;
    private Banner banner;
    /**
     * Filled in the same order as bannerImages, so a position reported by the banner indexes
     * straight into this list.
     */
    private List<LiveBannerUtil> bannerUtils;

    /**
     * Backing data for the list view. The loaders append to it, every reset path clears it before
     * page 1 is requested, and the item click handler indexes into it by position.
     */
    public ArrayList<GradeGson> list = new ArrayList<>();
    OnlineNowListAdapter adapter;

    /**
     * These two ids are only read when a row is tapped, where they are written into the "Free"
     * preference; nothing in this class changes them.
     */
    private String gradeId = "178";//年级id
    private String pressId = "187";//出版社id

    /**
     * Current page, starting at 1. ps is the page size, and the scroll listener compares p * ps
     * with list.size() to decide whether another page may exist.
     */
    private int p = 1;
    private final int ps = 3;

    /**
     * Gate against repeated load-more requests. A bottom scroll closes it. A successful response
     * with a list, a refresh, or a one-second delay after a refused request opens it again.
     */
    private boolean isBottomPost = true;
    private UserEntityDao userEntityDao;
    private UserEntity userEntity;

    /**
     * Passes the user id through the arguments bundle, so onCreateView can read it again after the
     * fragment is recreated.
     */
    public static OnlineFragment newInstance(String uid) {
        OnlineFragment fragment = new OnlineFragment();
        Bundle args = new Bundle();
        args.putString("uId", uid);
        fragment.setArguments(args);
        return fragment;
    }

    private List<String> bannerImages = new ArrayList<String>();
    /**
     * Which list is shown: 0 for recommendations, 1 for favorites, 2 for study history. onClick
     * sets it, and postMethod, getCollectionGrade, initGradeTypeTv and the receiver read it.
     */
    private int gradePostType;
    /**
     * Receives the result of the worker thread started in setShareGroupBg. The handler is bound to
     * the looper of the thread that constructs the fragment, so the view changes run there and not
     * on the worker. what 0 means encoding returned no bitmap, and the share view is hidden; any
     * other value shows the bitmap above the text.
     */
    private Handler shareGroupHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                shareGroupTv.setVisibility(View.GONE);
            } else {
                shareGroupTv.setVisibility(View.VISIBLE);
                Bitmap logoBitmap = (Bitmap) msg.obj;
                Drawable logoDw = new BitmapDrawable(logoBitmap);
                shareGroupTv.setCompoundDrawablesWithIntrinsicBounds(null, logoDw, null, null);
                shareGroupTv.setCompoundDrawablePadding(11);
            }
        }
    };
    /**
     * Reloads the recommendations from page 1 when the class-change broadcast arrives, but only
     * while recommendations are shown. The favorites and history lists are left untouched.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.alvonor.yctlw.fragments.SetFragment.CLASS_CHANGE")) {
                if (gradePostType == 0) {
                    list.clear();
                    p = 1;
                    requestGrade();
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MusicApplication application;
        if (getArguments() != null) {
            uId = getArguments().getString("uId");
        }
        // Registered before the early return below, so the receiver exists on both paths and
        // matches the unconditional unregister in onDestroyView.
        registerMyReceiver();
        View view = inflater.inflate(R.layout.fragment_online, container, false);

        application = MusicApplication.the();
        // Without the application there is no DAO and no user. The bare layout is then returned
        // with no views wired, no list loaded and no banner set up.
        if (application == null) {
            return view;
        }
        userEntityDao = application.getDaoSession().getUserEntityDao();
        // initView reads userEntity.gid, so the user must be loaded before initView runs.
        userEntity = application.getUserInfo();
        initView(view);
        //设置列表
        adapter = new OnlineNowListAdapter(getContext(), null,
                grade -> {
                    // isfav 0 means the book is not yet a favorite, so the request asks to add it
                    // (type "1"); any other value asks to remove it (type "2"). The same type
                    // string later decides how isfav is flipped on success.
                    String type;
                    if (grade.isfav == 0) {
                        type = "1";
                    } else {
                        type = "2";
                    }
                    OkhttpUtil.collectionGrade(type, grade.id, new InterfaceUtil.CollectionResultGradeListener() {
                        @Override
                        public void onSuccess() {
                            if (type.equals("1")) {
                                grade.isfav = 1;
                                L.t(getContext(), "收藏成功");
                            } else {
                                grade.isfav = 0;
                                L.t(getContext(), "已取消收藏");
                            }
                            // Redraws the rows so the toggled favorite state shows without another
                            // request.
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onError(String msg) {
                            L.t(getContext(), msg);
                        }
                    });
                });
        // The first load uses the default gradePostType of 0, so recommendations appear first.
        listView.setAdapter(adapter);
        requestGrade();


        listView.setOnItemClickListener((parent, view1, position, id) -> {
            // Saves a comma-separated value made of two fixed labels followed by gradeId and
            // pressId. It then records the tapped course id as the user's start class before the
            // server update is sent.
            getContext().getSharedPreferences("new_grade", Context.MODE_PRIVATE).edit().putString("Free", "考试英语,专业四级," + gradeId + "," + pressId).apply();
            SharedPreferencesUtil.setUserStartClassId(getContext(), uId, list.get(position).id);//年级
            // Passes the row's id, name and nid. Only id and name go to the server; nid is stored
            // locally after success.
            postUserData(list.get(position).id, list.get(position).name,list.get(position).nid);
        });


        //滑动监听
        onlineSwipe.setOnRefreshListener(() -> {
            // A refresh returns to page 1, reopens the load-more gate and clears the list before
            // reloading whatever list type is current.
            p = 1;
            isBottomPost = true;
            list.clear();
            postMethod();
        });

        // Styles the tabs for the initial type before any click happens.
        initGradeTypeTv();

        // The banner starts with the empty bannerImages list and is filled later by getBanners
        // through update.
        banner.setBannerStyle(0);
        banner.setImageLoader(new BannerImageLoader());
        banner.setOnBannerListener(position -> {
            LiveBannerUtil liveBannerUtil = bannerUtils.get(position);
            // Only entries of type 1 react to a click. They open the HTML5 screen with the entry's
            // subtitle and link url.
            if (liveBannerUtil.getType() == 1) {
                StartIntentConfig.startHtml5Activity(getContext(), liveBannerUtil.getSubtitle(), liveBannerUtil.getLinkurl());
            }
        });

        banner.setImages(bannerImages);
        banner.start();
        getBanners();
        return view;
    }

    /**
     * Reloads the current list type. Type 0 clears the list and resets p to 1 before calling
     * requestGrade, so a recommendation load begins again from page 1. Types 1 and 2 request page
     * p as it stands and append the results.
     */
    private void postMethod() {
        if (gradePostType == 0) {
            list.clear();
            p = 1;
            requestGrade();
        } else if (gradePostType == 1) {
            getCollectionGrade();
        } else if (gradePostType == 2) {
            getCollectionGrade();
        }
    }

    private void getBanners() {
        // Fetches banner entries and keeps only those whose pid contains "1-1". A ret other than
        // "0" or a missing list shows the server message and leaves the banner as it was. Network
        // errors are ignored.
        YcGetBuild.get().url("https://api.app.example/api_main/banner").execute(new InterfaceUtil.GetBuildListener() {
            @Override
            public void onResponse(String response, int id) {
                Gson gson = new Gson();
                String resultStr = response;
                RequestResult<LiveBannerGson> requestResult =
                        gson.fromJson(resultStr, new TypeToken<RequestResult<LiveBannerGson>>() {
                        }.getType());
                if (!requestResult.ret.equals("0") || requestResult.data.list == null) {
                    Toast.makeText(getContext(), requestResult.msg, Toast.LENGTH_SHORT).show();
                    return;
                }
                List<LiveBannerUtil> lists = requestResult.data.list;
                // New lists replace the old ones instead of being appended to, which keeps images
                // and entries paired by index.
                bannerImages = new ArrayList<>();
                bannerUtils = new ArrayList<>();
                for (LiveBannerUtil liveBannerUtil : lists) {
                    if (liveBannerUtil.getPid() != null && liveBannerUtil.getPid().contains("1-1")) {
                        bannerImages.add(liveBannerUtil.getPicture());
                        bannerUtils.add(liveBannerUtil);
                    }
                }

                banner.update(bannerImages);
            }

            @Override
            public void onError(Call call, Exception e, int id) {

            }
        }).Build();
    }

    private void initView(View view) {
        onlineSwipe = view.findViewById(R.id.online_swipe);
        listView = view.findViewById(R.id.online_now_list);
        onlineTrans = view.findViewById(R.id.online_trans);
        collectionTv = view.findViewById(R.id.online_collection);
        gradeTypeTv = view.findViewById(R.id.online_grade_type);
        onlineRecomment = view.findViewById(R.id.online_rank);
        studed = view.findViewById(R.id.online_special);
        parentObBt = view.findViewById(R.id.parent_ob);
        banner = view.findViewById(R.id.online_banner);
        shareGroupTv = view.findViewById(R.id.online_share);
        // The share view shows only for a user with a non-empty gid. Its QR icon is then built off
        // the main thread.
        if (TextUtils.isEmpty(userEntity.gid)) {
            shareGroupTv.setVisibility(View.GONE);
        } else {
            shareGroupTv.setVisibility(View.VISIBLE);
            setShareGroupBg();
        }

        BottomScrollView scrollView = view.findViewById(R.id.online_scroll);
        onlineTrans.setOnClickListener(this);
        collectionTv.setOnClickListener(this);
        onlineRecomment.setOnClickListener(this);
        studed.setOnClickListener(this);
        parentObBt.setOnClickListener(this);
        shareGroupTv.setOnClickListener(this);

        // Load-more is allowed only when the last page came back full. With ps 3: p 1 and 3 items
        // gives 1*3 == 3, so p becomes 2 and postMethod runs. p 1 and 2 items means there are no
        // more pages, so a toast shows and the gate reopens after 1000 ms.
        scrollView.setOnScrollToBottomLintener(isBottom -> {
            if (isBottom) {
                if (isBottomPost) {
                    // Closed before any request, so further bottom events do nothing until a
                    // successful response with a list opens the gate again.
                    isBottomPost = false;
                    if (p * ps == list.size()) {
                        p = p + 1;
                        postMethod();
                    } else {
                        L.t(getContext(), "已经是最后一页了");
                        new Handler().postDelayed(() -> isBottomPost = true, 1000);
                    }
                }
            }
        });

    }

    private void setShareGroupBg() {
        // QR encoding runs on a new thread. The result goes back through shareGroupHandler, so the
        // view is updated on the handler's thread.
        new Thread(() -> {
            // Same group link as the share action in onClick, so scanning the code and sharing the
            // link lead to the same address.
            String content = "https://api.app.example/share/group?gid=" + userEntity.gid + "&vuid=" + uId;
            // 100 dp converted to pixels for the activity's screen density.
            int sizePx = BGAQRCodeUtil.dp2px(getActivity(), 100);
            Bitmap qCodeResult = QRCodeEncoder.syncEncodeQRCode(content, sizePx,
                    Color.BLACK, Color.WHITE, null);
            Message message = new Message();
            if (qCodeResult == null) {
                message.what = 0;
            } else {
                message.obj = qCodeResult;
                message.what = 1;
            }

            shareGroupHandler.sendMessage(message);
        }).start();
    }

    private void requestGrade() {
        // Requests the recommendation list without page parameters and appends the result to list.
        // A ret of "0" with a list updates the adapter and reopens load-more. "2000" calls
        // repeatLogin, and any other code shows the network error toast.
        YcGetBuild.get().url("https://api.app.example/api_product/rec").execute(new InterfaceUtil.GetBuildListener() {
            @Override
            public void onResponse(String response, int id) {
                Log.truncationE("class", response);
                // The refresh spinner is stopped before parsing, so it also stops when the body
                // parses to null.
                onlineSwipe.setRefreshing(false);
                Gson gson = new Gson();
                RequestResult<GradeListGson> requestResult = gson.fromJson(response, new TypeToken<RequestResult<GradeListGson>>() {
                }.getType());
                if (requestResult == null) {
                    return;
                }
                if ("0".equals(requestResult.ret)) {
                    if (requestResult.data.list != null) {
                        list.addAll(requestResult.data.list);
                        adapter.initData(list);
                        isBottomPost = true;
                    }
                } else if ("2000".equals(requestResult.ret + "")) {
                    //重复登陆
                    repeatLogin();
                } else {
                    Toast.makeText(getContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                L.t(getContext(), getString(R.string.intent_error));
                onlineSwipe.setRefreshing(false);
            }
        }).Build();
    }

    private void postUserData(final String id, final String name, String nid) {
        // The entity is changed in memory, written to the database and handed to the application
        // only after the server accepts the change.
        YcPostBuild postBuild = YcPostBuild.post().url("https://api.app.example/api_user/update");
        // Only the course id and name are sent; nid stays local.
        postBuild.addParams("vipcourseid", id);
        postBuild.addParams("vipcoursename", name);
        postBuild.execute(new InterfaceUtil.GetBuildListener() {
            @Override
            public void onResponse(String response, int requestId) {
                RequestResult<Object> requestResult = new Gson().fromJson(response, new TypeToken<RequestResult<Object>>() {
                }.getType());
                if (requestResult == null || !"0".equals(requestResult.ret)) {
                    L.t(getContext(), getString(R.string.intent_error));
                    return;
                }
                userEntity.setVipcourseid(id);
                userEntity.setVipcoursename(name);
                userEntityDao.update(userEntity);
                MusicApplication application = MusicApplication.the();
                // If the application instance is gone at this point, the database row is already
                // updated but the app state, the preference and the navigation are skipped.
                if(application==null){return;}
                application.setUserInfo(userEntity);
                application.setChangeGrade(true);
                // Stores the tapped row's nid under the user id in the sp_class_language
                // preferences.
                SharedPreferencesUtil.setString(getContext(), "sp_class_language", uId, nid);
                Intent intent = new Intent(getContext(), NewClassActivity.class);
                intent.putExtra("jumpType", 1);
                // The chosen course id travels to NewClassActivity as cId.
                intent.putExtra("cId", id);
                startActivity(intent);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                L.t(getContext(), getString(R.string.intent_error));
            }
        }).Build();
    }

    /**
     * 获取收藏教材或学习历史
     */
    private void getCollectionGrade() {
        // Favorites (type 1) map to server type "0" and history (type 2) to "1". Any other value
        // keeps the default "0".
        String postType = "0";
        if (gradePostType == 1) {//收藏
            postType = "0";
        } else if (gradePostType == 2) {//学习历史
            postType = "1";
        }

        // Unlike requestGrade, this request sends p and ps, so pages append in order as p grows.
        YcGetBuild.get().url("https://api.app.example/api_product/favlist").addParams("p", String.valueOf(p))
                .addParams("type", postType).addParams("ps", ps + "").execute(new InterfaceUtil.GetBuildListener() {
            @Override
            public void onError(Call call, Exception e, int id) {
                L.t(getContext(), getString(R.string.intent_error));
                onlineSwipe.setRefreshing(false);
            }

            @Override
            public void onResponse(String response, int id) {
                // The response is handled the same way as in requestGrade: stop the spinner,
                // append on "0", call repeatLogin on "2000", otherwise show a toast.
                onlineSwipe.setRefreshing(false);
                Gson gson = new Gson();
                RequestResult<GradeListGson> requestResult = gson.fromJson(response, new TypeToken<RequestResult<GradeListGson>>() {
                }.getType());
                if (requestResult == null) {
                    return;
                }
                if ("0".equals(requestResult.ret)) {
                    if (requestResult.data.list != null) {
                        list.addAll(requestResult.data.list);
                        adapter.initData(list);
                        isBottomPost = true;
                    }
                } else if ("2000".equals(requestResult.ret + "")) {
                    //重复登陆
                    repeatLogin();
                } else {
                    Toast.makeText(getContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                }
            }
        }).Build();
    }


    @Override
    public void onClick(View v) {
        // The live tab only sends a broadcast for another component to handle. The list type and
        // the tab styling stay unchanged.
        if (v == onlineTrans) {
            Intent intent = new Intent();
            intent.setAction("com.alvonor.yctlw.activitys.LIVE_NOTICE");
            getContext().sendBroadcast(intent);
        } else if (v == collectionTv) {
            // Each list tab follows the same order: clear the list, reset p, set the type, restyle
            // the tabs, then load page 1.
            list.clear();
            p = 1;
            gradePostType = 1;
            initGradeTypeTv();
            getCollectionGrade();
        } else if (v == onlineRecomment) {
            list.clear();
            p = 1;
            gradePostType = 0;
            initGradeTypeTv();

            requestGrade();
        } else if (v == studed) {
            list.clear();
            p = 1;
            gradePostType = 2;
            initGradeTypeTv();
            getCollectionGrade();
        } else if (v == parentObBt) {
            StartIntentConfig.startToSingleScoreActivity(getActivity(), "", "-2", 0, 0x63);
        } else if (v == shareGroupTv) {
            //分享群
            Intent intent = new Intent(getContext(), ShareActivity.class);
            // The share URL matches the QR content built in setShareGroupBg.
            ShareVo shareVO = new ShareVo();
            shareVO.setShareText("我在星海群学英语，赶快加入吧，得高分，拿现金奖励");
            shareVO.setShareTitle("来自" + userEntity.getNickname() + "的邀请");
            shareVO.setShareUrl("https://api.app.example/share/group?gid=" + userEntity.gid + "&vuid=" + uId);
            shareVO.setShareType(1);
            intent.putExtra("bean", shareVO);
            intent.putExtra("shareType", 4);
            startActivity(intent);
        }
    }

    /**
     * 设置样式
     */
    private void initGradeTypeTv() {
        // All four tabs are reset to gray first, so after the branch only the selected tab carries
        // the highlight color. Each branch also swaps the icons so the active tab uses its
        // selected variant, while the live tab keeps the same icon in every case.
        onlineTrans.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray9));
        onlineRecomment.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray9));
        collectionTv.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray9));
        studed.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray9));
        if (gradePostType == 0) {
            gradeTypeTv.setText("推荐教材");
            onlineRecomment.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getContext(), R.drawable.online_recommend2), null, null);
            onlineTrans.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getContext(), R.drawable.online_live), null, null);
            collectionTv.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getContext(), R.drawable.online_collection_1), null, null);
            studed.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getContext(), R.drawable.online_learned_1), null, null);
            onlineRecomment.setTextColor(ContextCompat.getColor(getContext(), R.color.S21B0FE));
        } else if (gradePostType == 1) {
            gradeTypeTv.setText("收藏教材");
            onlineRecomment.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getContext(), R.drawable.online_recommend1), null, null);
            onlineTrans.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getContext(), R.drawable.online_live), null, null);
            collectionTv.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getContext(), R.drawable.online_collection_2), null, null);
            studed.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getContext(), R.drawable.online_learned_1), null, null);
            collectionTv.setTextColor(ContextCompat.getColor(getContext(), R.color.S21B0FE));
        } else if (gradePostType == 2) {
            onlineRecomment.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getContext(), R.drawable.online_recommend1), null, null);
            onlineTrans.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getContext(), R.drawable.online_live), null, null);
            collectionTv.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getContext(), R.drawable.online_collection_1), null, null);
            studed.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getContext(), R.drawable.online_learned_2), null, null);
            gradeTypeTv.setText("学习历史");
            studed.setTextColor(ContextCompat.getColor(getContext(), R.color.S21B0FE));
        }

        // Applied for every type, outside the branches, after the drawables have been set.
        onlineRecomment.setCompoundDrawablePadding(11);
        studed.setCompoundDrawablePadding(11);
        collectionTv.setCompoundDrawablePadding(11);
        onlineTrans.setCompoundDrawablePadding(11);
    }

    private void registerMyReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.alvonor.yctlw.fragments.SetFragment.CLASS_CHANGE");
        // Registered on the activity and not on the fragment, so onDestroyView must unregister it
        // from the same activity.
        getActivity().registerReceiver(myReceiver, intentFilter);
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView; each newly created view registers the
        // receiver again.
        getActivity().unregisterReceiver(myReceiver);
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Banner autoplay follows the visible lifecycle: it starts in onStart and stops in onStop.
        banner.startAutoPlay();
    }

    @Override
    public void onStop() {
        super.onStop();
        banner.stopAutoPlay();
    }

}
