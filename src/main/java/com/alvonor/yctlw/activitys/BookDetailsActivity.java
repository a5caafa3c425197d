/*
 * Shows a textbook's units and lessons in an expandable list and lets the user pick a lesson, with
 * the effect of the pick set by the openBookType extra. onCreate reads the user, book and current
 * lesson ids from the intent and falls back to per-user stored values when an id is missing. Every
 * onResume reloads the course list from the server and caches the raw JSON in preferences. The
 * list is then passed to the adapter, and the current lesson's group is expanded and scrolled to.
 * A child click either opens a lesson screen, records the lesson and returns RESULT_OK, or returns
 * the lesson id in the result intent; an EventBus message of type 0 closes the screen.
 */
package com.alvonor.yctlw.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.Config;
import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.BookDetailsAdapter;
import com.alvonor.yctlw.dao.MusicBean;
import com.alvonor.yctlw.dao.UserEntity;
import com.alvonor.yctlw.gson.OnlineListGson;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.model.evenbus.activity.ActivityToActivityMessage;
import com.alvonor.yctlw.tree.TreeHelper;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.OnlineUtils;
import com.alvonor.yctlw.utils.SentenceDataHelperUtil;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.UserUtil;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.YcGetBuild;
import com.alvonor.yctlw.views.DragButton;

import java.util.ArrayList;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BookDetailsActivity extends BaseActivity {

    @BindView(R.id.base_title)
    TextView baseTitle;
    @BindView(R.id.book_details_expandable_list_view)
    ExpandableListView bookDetailsExpandableListView;
    private BookDetailsAdapter bookDetailsAdapter;
    /**
     * Units from the latest response, each holding a course list of lessons; the click listener
     * and initExpand index into this field, so they always see the newest load.
     */
    private ArrayList<OnlineUtils> onlineUtils;
    private String bookId;
    /**
     * Id of the lesson to highlight; initExpand searches the loaded units for it.
     */
    private String sMid;
    /**
     * Position of the sMid lesson found by initExpand; if no lesson matches, the previous values
     * stay, which on the first load means group 0, child 0.
     */
    private int parentPosition;
    private int childPosition;
    private String nId;
    private String uId;
    /**
     * Chooses the click behaviour: 2 opens a lesson screen, 0 and 3 store the lesson and finish,
     * and any other value returns the lesson id to the caller.
     */
    private int openBookType;
    @BindView(R.id.open_more_book_db)
    DragButton dragButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_details);
        ButterKnife.bind(this);
        // Must stay paired with the unregister in onDestroy; getMessage receives events on the
        // main thread.
        EventBus.getDefault().register(this);
        initBaseLoadingDialog();
        // Shown until a response handler in getNewClassData dismisses it; onResume always follows
        // onCreate, so the first load closes it.
        dialog.show();
        uId = getIntent().getStringExtra("uId");
        bookId = getIntent().getStringExtra("cId");
        openBookType = getIntent().getIntExtra("openBookType", 0);//0 jump返回 1 点击关闭 2 日语用的
        // TextUtils.isEmpty covers both a missing extra (null) and an empty string, and either one
        // falls back to the stored start class id.
        if (TextUtils.isEmpty(bookId)) {
            bookId = SharedPreferencesUtil.getUserStartClassId(getApplicationContext(), uId);

        }
        sMid = getIntent().getStringExtra("mId");
        if (TextUtils.isEmpty(sMid)) {
            sMid = SharedPreferencesUtil.getUserStartClassMp3Id(getApplicationContext(), uId);
        }

        // Only type 2 shows the "more textbooks" button, whose click reaches onViewClicked through
        // the view binding.
        if (openBookType == 2) {
            dragButton.setText("更多\n教材");
            dragButton.setVisibility(View.VISIBLE);
        } else {
            dragButton.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so the list refreshes whenever the screen returns to the
        // foreground; later loads reuse the existing adapter.
        getNewClassData();
    }

    private void getNewClassData() {
        YcGetBuild build = YcGetBuild.get().url("https://api.app.example/api_product/course");
        build.addParams("id", bookId);
        build.addParams("type", String.valueOf(1));
        build.execute(new InterfaceUtil.GetBuildListener() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dismissLoadingDialog();
                Toast.makeText(getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                // An empty result is treated as a book with no lessons, and the outer else shows a
                // centered toast.
                String s = Utils.getTrueHtmlGson(response);
                if (!TextUtils.isEmpty(s)) {
                    RequestResult<OnlineListGson> requestResult = new Gson().fromJson(s, new TypeToken<RequestResult<OnlineListGson>>() {
                    }.getType());
                    // ret "0" is success, "2000" triggers repeatLogin, and any other code shows
                    // the server's msg.
                    if ("0".equals(requestResult.ret)) {
                        MusicApplication the = MusicApplication.the();
                        if (the == null) {
                            return;
                        }
                        UserEntity userEntity = the.getDaoSession().getUserEntityDao().load(UserUtil.getCurrentUserId(getApplicationContext()));
                        // Cache key is uid + grade name + grade id, e.g. "u1", "G", "3" gives
                        // "u1G3"; each load overwrites the previous entry.
                        BookDetailsActivity.this.getSharedPreferences("new_music_node", Context.MODE_PRIVATE).edit().putString(userEntity.getUid()
                                + userEntity.getGrade_name()
                                + userEntity.getGrade_id(), s).apply();

                        nId = requestResult.data.count.getNid();
                        onlineUtils = requestResult.data.list;
                        baseTitle.setText(requestResult.data.count.getProduct_name());
                        // Each unit's lesson list is passed to TreeHelper.checkMusicDownload
                        // before it is shown.
                        for (OnlineUtils onlineUtil : onlineUtils) {
                            TreeHelper.checkMusicDownload(onlineUtil.course);
                        }
                        // The adapter and click listener are created only on the first successful
                        // load. The lambda captures requestResult and userEntity from that load,
                        // so the product id it saves comes from the first response even after
                        // reloads.
                        if (bookDetailsAdapter == null) {
                            bookDetailsAdapter = new BookDetailsAdapter(onlineUtils, BookDetailsActivity.this, sMid, nId);
                            // The lambda's childPosition parameter shadows the field of the same
                            // name.
                            bookDetailsExpandableListView.setOnChildClickListener((parent, v, groupPosition, childPosition, rowId) -> {
                                MusicBean musicBean = onlineUtils.get(groupPosition).course.get(childPosition);
                                // Type 2 stores the lesson id under the user's Japanese-book key
                                // and opens JapanChildActivity; this screen stays open.
                                if (openBookType == 2) {
                                    SharedPreferencesUtil.setString(getApplicationContext(), Config.USER_JAPAN_BOOK_SP + "_" + uId, "USER_JAPAN_BOOK_CLASS_KEY", musicBean.getId());
                                    Intent intent = new Intent(getApplicationContext(), JapanChildActivity.class);
                                    intent.putExtra("cId", musicBean.getId());
                                    intent.putExtra("uId", uId);
                                    intent.putExtra("unitName", onlineUtils.get(groupPosition).unit_name);
                                    startActivity(intent);
                                    return false;
                                }
                                if (openBookType == 0 || openBookType == 3) {
                                    if (openBookType == 0) {
                                        // For type 0 the lesson is accepted only if
                                        // musicBeanCanJump allows it; otherwise a toast explains
                                        // why (qualified == 1 gets its own message) and the screen
                                        // stays.
                                        if (SentenceDataHelperUtil.musicBeanCanJump(musicBean, bookId)) {
                                            SharedPreferencesUtil.setUserStartClassMp3Id(getApplicationContext(), uId, musicBean.getId());
                                            setResult(Activity.RESULT_OK);
                                        } else {
                                            if (musicBean.qualified == 1) {
                                                L.t(getApplicationContext(), "已合格,无法选择");
                                            } else {
                                                L.t(getApplicationContext(), "没有题型可以学习");
                                            }
                                            return false;
                                        }
                                    } else {
                                        SharedPreferencesUtil.setUserStartClassMp3Id(getApplicationContext(), uId, musicBean.getId());
                                        setResult(Activity.RESULT_OK);
                                    }
                                    // The book's product id becomes the stored start class id
                                    // before finishing, so the next start without a "cId" extra
                                    // opens this book.
                                    SharedPreferencesUtil.setUserStartClassId(getApplicationContext(), userEntity.getUid(), requestResult.data.count.getProduct_id());
                                    finish();
                                } else {
                                    // Any other type returns the lesson id as the "mId" extra
                                    // without storing it.
                                    Intent intent = new Intent();
                                    intent.putExtra("mId", musicBean.getId());
                                    setResult(Activity.RESULT_OK, intent);
                                    SharedPreferencesUtil.setUserStartClassId(getApplicationContext(), userEntity.getUid(), requestResult.data.count.getProduct_id());
                                    finish();
                                }
                                // Returning false leaves the click unconsumed by the listener.
                                return false;
                            });
                            bookDetailsExpandableListView.setAdapter(bookDetailsAdapter);
                        } else {
                            bookDetailsAdapter.setOnlineUtils(onlineUtils);
                        }
                        initExpand();
                    } else if ("2000".equals(requestResult.ret)) {
                        repeatLogin();
                    } else {
                        Toast.makeText(getApplicationContext(), requestResult.msg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    L.t(getApplicationContext(), "教材还没有课文,换本教材吧", Gravity.CENTER);
                }
                dismissLoadingDialog();

            }
        }).Build();
    }

    /**
     * Finds sMid with a labeled break out of both loops. Example: a match at unit 1, lesson 2
     * expands group 1 and selects child 2.
     */
    private void initExpand() {
        //默认展开
        outer:
        for (int i = 0; i < onlineUtils.size(); i++) {
            for (int j = 0; j < onlineUtils.get(i).course.size(); j++) {
                if (onlineUtils.get(i).course.get(j).getId().equals(sMid)) {
                    parentPosition = i;
                    childPosition = j;
                    break outer;
                }
            }
        }
        bookDetailsExpandableListView.expandGroup(parentPosition);
        // Posting defers the selection until the list has processed the expansion.
        bookDetailsExpandableListView.post(() -> bookDetailsExpandableListView.setSelectedChild(parentPosition, childPosition, true));
    }

    private void dismissLoadingDialog() {
        // dialog comes from BaseActivity and may be null.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Finishes without calling setResult, so a caller waiting for a result gets the default
     * cancelled result.
     */
    public void OnBack(View view) {
        finish();
    }

    /**
     * Called by the binding when the drag button is clicked; it opens ChoiceClassActivity with
     * classType 1, and this screen stays open underneath.
     */
    public void onViewClicked() {
        //选班修改教材
        Intent intent = new Intent(getApplication(), ChoiceClassActivity.class);
        intent.putExtra("uId", uId);
        intent.putExtra("classType", 1);//1修改教材
        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(ActivityToActivityMessage activityToActivityMessage) {
        // Only type 0 closes this screen; other message types are ignored.
        if (activityToActivityMessage.type == 0) {
            finish();
        }

    }

}
