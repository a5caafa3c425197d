/*
 * Shows a paged list of textbooks designated for a group (enterType 1) or a friend (any other
 * enterType), loaded by POST and parsed with Gson into the shared gradeList. onResume and
 * pull-to-refresh reset to page 1 and replace the list, while load-more bumps pageIndex and
 * appends; the isLoadingMore flag tells the single response handler which of the two it is
 * serving. A teacher (user status 1) can tap rows to gather ids in selectedIds, which swaps the
 * "more" button for a "remove" button that batch-deletes them. Row buttons open CustomBookActivity
 * or toggle a book's important flag, and each successful change reloads the list.
 */
package com.alvonor.yctlw.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.BookAdapter;
import com.alvonor.yctlw.gson.CustomBookGson;
import com.alvonor.yctlw.gson.GradeGson;
import com.alvonor.yctlw.gson.GradeListGson;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.Log;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.YcPostBuild;

import ext.app.core.ApiUrls;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class AddRecommendBookActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 1 selects the group endpoints and groupId; any other value selects the friend endpoints and
     * friendId. It defaults to 1 when the intent lacks it.
     */
    public int enterType;
    public String groupId = "";
    public String friendId;
    //条件是否为老师
    public boolean isTeacher;
    public SmartRefreshLayout refreshLayout;
    public BookAdapter bookAdapter;
    /**
     * Ids of rows a teacher has tapped, toggled on each tap; the adapter is handed this same list
     * to mark them, and it is cleared after a successful delete.
     */
    public final List<String> selectedIds = new ArrayList<>();
    public TextView removeBookView;
    public TextView moreBookView;
    /**
     * Read from the application's user info; only the value 1 is treated as a teacher, and it
     * stays 0 when the application instance is null.
     */
    public int teacherStatus;
    public ImageView setIconView;
    /**
     * groupId when enterType is 1, otherwise friendId; forwarded to CustomBookActivity.
     */
    public String targetId = "";

    /**
     * True while a load-more request is in flight; it decides whether a response appends or
     * replaces, and which indicator gets finished.
     */
    public boolean isLoadingMore;
    public int pageIndex = 1;
    public final static int PAGE_SIZE = 25;
    /**
     * Rows gathered across all loaded pages; a page-1 response clears it before adding, and the
     * adapter always receives this list.
     */
    public final ArrayList<GradeGson> gradeList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(getResources().getColor(R.color.white));
        setContentView(R.layout.activity_add_recommend_book);
        MusicApplication musicApplication = MusicApplication.the();
        //获取当前用户状态
        if (musicApplication != null) {
            teacherStatus = musicApplication.getUserInfo().getStatus();
        }
        // teacherStatus must be set before initData derives isTeacher, and initData must run
        // before initViews because the adapter is built from isTeacher and enterType.
        initData();
        initViews();
        initBaseLoadingDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs right after onCreate, so it performs the first load; returning from
        // ChoiceBookActivity or CustomBookActivity reloads page 1 as well.
        pageIndex = 1;
        isLoadingMore = false;
        loadBooks();
    }

    private void initViews() {
        TextView title = (TextView) findViewById(R.id.base_title);
        setIconView = (ImageView) findViewById(R.id.base_iv_set);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler);
        removeBookView = (TextView) findViewById(R.id.tv_remove_book);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.book_swipe_refresh);
        moreBookView = (TextView) findViewById(R.id.tv_more_book);

        setupRefresh();
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        bookAdapter = new BookAdapter(isTeacher, enterType);
        bookAdapter.setOnItemClickListener((adapter, view, position) -> {
            GradeGson bookGson = bookAdapter.getData().get(position);
            // Taps from non-teachers are silently ignored.
            if (teacherStatus == 1) {
                // In group mode every row is selectable; in friend mode only rows whose ref is
                // longer than four characters and whose first four contain the from_friends
                // string. Other rows get a "cannot select" toast.
                if (enterType == 1 || (!TextUtils.isEmpty(bookGson.ref) && bookGson.ref.length() > 4 && bookGson.ref.substring(0, 4).contains(getString(R.string.from_friends)))) {
                    if (selectedIds.contains(bookGson.id)) {
                        //已经在数组中
                        selectedIds.remove(bookGson.id);
                    } else {
                        selectedIds.add(bookGson.id);
                    }
                    // With at least one selection the remove button replaces the more button; once
                    // the last id is deselected the more button returns.
                    if (selectedIds.size() > 0) {
                        removeBookView.setVisibility(View.VISIBLE);
                        moreBookView.setVisibility(View.GONE);
                    } else {
                        removeBookView.setVisibility(View.GONE);
                        moreBookView.setVisibility(View.VISIBLE);
                    }
                    bookAdapter.setSelectedIds(selectedIds);
                } else {
                    L.t(getApplicationContext(), getString(R.string.cannot_select));
                }
            }
        });
        bookAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            GradeGson bookGson = bookAdapter.getData().get(position);
            if (view.getId() == R.id.iv_expand) {
                //点击展开或收起
                bookGson.isExpand = !bookGson.isExpand;
                bookAdapter.notifyItemChanged(position);
            } else if (view.getId() == R.id.tv_book_edit) {
                //编辑
                CustomBookActivity.start(AddRecommendBookActivity.this, bookGson.id, bookGson.copy_id, true, targetId, enterType);
            } else if (view.getId() == R.id.tv_book_look) {
                //查看
                CustomBookActivity.start(AddRecommendBookActivity.this, bookGson.id, bookGson.copy_id, false, targetId, enterType);
            } else if (view.getId() == R.id.tv_set_imp_book) {
                //设置为重要教材或取消设为重要教材
                if (bookGson.is_imp == 0)
                    setImportantBook(bookGson.id);
                else cancelImportantBook(bookGson.id);
            }
        });
        recyclerView.setAdapter(bookAdapter);
        // enterType 2 gets its own title; every other value, including 1, uses the generic title.
        if (enterType == 2) {
            title.setText(R.string.ta_designated_textbooks);
        } else {
            title.setText(R.string.designated_textbooks);
        }

        setIconView.setVisibility(View.VISIBLE);
        setIconView.setOnClickListener(this);
        removeBookView.setOnClickListener(this);
        moreBookView.setOnClickListener(this);
        findViewById(R.id.base_back_bg).setOnClickListener(v -> finish());
    }

    private void setupRefresh() {
        // A refresh restarts at page 1 so the response clears gradeList rather than appending.
        refreshLayout.setOnRefreshListener(refresh -> {
            pageIndex = 1;
            isLoadingMore = false;
            loadBooks();
        });
        refreshLayout.setOnLoadMoreListener(loadMore -> {
            // The page is bumped before the request; onError and non-zero ret undo it, so a failed
            // page 2 drops back to 1 and the next load-more asks for 2 again.
            isLoadingMore = true;
            pageIndex++;
            loadBooks();
        });
    }

    private void initData() {
        getIntent().getIntExtra("isGroup", 0);
        enterType = getIntent().getIntExtra("enterType", 1);
        friendId = getIntent().getStringExtra("friendId");
        groupId = getIntent().getStringExtra("gId");

        // Depends on teacherStatus, which onCreate assigns before calling this.
        isTeacher = teacherStatus == 1;
        if (enterType == 1) targetId = groupId;
        else targetId = friendId;
    }

    @Override
    public void onClick(View v) {
        // Both the set icon and the more button open ChoiceBookActivity, but only for teachers.
        // The group id is sent under the lowercase key "gid", the friend id under "friendId".
        if (v == setIconView || v == moreBookView) {
            if (teacherStatus != 1) {
                L.t(this, getString(R.string.no_teacher));
            } else {
                Intent intent = new Intent(AddRecommendBookActivity.this, ChoiceBookActivity.class);
                if (enterType == 1)
                    intent.putExtra("gid", groupId);
                else intent.putExtra("friendId", friendId);
                intent.putExtra("enterType", enterType);
                startActivity(intent);
            }
        } else if (v == removeBookView) {
            deleteSelectedBooks();
        }
    }

    //删除老师或好友当前选择的多本教材
    private void deleteSelectedBooks() {
        dialog.show();
        // Joins the ids with commas and strips the trailing one: ["7","9"] becomes "7,9," and then
        // "7,9". With no ids the builder stays empty and nothing is trimmed.
        StringBuilder cids = new StringBuilder();
        for (String id : selectedIds) cids.append(id).append(",");
        if (cids.length() > 1) cids = new StringBuilder(cids.substring(0, cids.length() - 1));
        String url;
        Map<String, Object> params = new HashMap<>();
        // The group endpoint takes gid and cid, the friend endpoint uid and product_id, each with
        // the same joined id string.
        if (enterType == 1) {
            //删除老师选择的教材
            url = ApiUrls.DELETE_GROUP_BOOKS;
            params.put("gid", groupId);
            params.put("cid", cids.toString());
        } else {
            //删除学生选择的多本教材
            url = ApiUrls.DELETE_FRIEND_BOOKS;
            params.put("uid", friendId);
            params.put("product_id", cids.toString());
        }
        YcPostBuild.post().url(url, params).execute(new InterfaceUtil.GetBuildListener() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dialog.dismiss();
                L.t(AddRecommendBookActivity.this, getString(R.string.intent_error));
            }

            @Override
            public void onResponse(String json, int id) {
                dialog.dismiss();
                Type type = new TypeToken<RequestResult>() {
                }.getType();
                RequestResult<String> gradeListGsonRequestResult = new Gson().fromJson(json, type);
                // ret "0" clears the selection, restores the buttons and reloads; "2000" calls
                // repeatLogin; any other value shows the server's msg.
                if (gradeListGsonRequestResult.ret.equals("0")) {
                    Toast.makeText(AddRecommendBookActivity.this, R.string.delete_success, Toast.LENGTH_SHORT).show();
                    selectedIds.clear();
                    bookAdapter.setSelectedIds(selectedIds);
                    removeBookView.setVisibility(View.GONE);
                    moreBookView.setVisibility(View.VISIBLE);
                    loadBooks();
                } else if ("2000".equals(gradeListGsonRequestResult.ret))
                    repeatLogin();
                else
                    Toast.makeText(AddRecommendBookActivity.this, gradeListGsonRequestResult.msg, Toast.LENGTH_SHORT).show();
            }
        }).Build();
    }

    /**
     * Always sends friendId as uid, whatever enterType is. Only ret "0" gives a toast and a
     * reload; any other result, or an empty body after Utils.getTrueHtmlGson, leaves the screen
     * unchanged apart from dismissing the dialog.
     */
    private void setImportantBook(String productId) {
        dialog.show();
        String url = ApiUrls.SET_IMPORTANT_BOOK;
        Map<String, Object> params = new HashMap<>();
        params.put("product_id", productId);
        params.put("uid", friendId);
        YcPostBuild.post().url(url, params).execute(new InterfaceUtil.GetBuildListener() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String json, int id) {
                dialog.dismiss();
                json = Utils.getTrueHtmlGson(json);
                if (!TextUtils.isEmpty(json)) {
                    Type type = new TypeToken<RequestResult<CustomBookGson>>() {
                    }.getType();
                    RequestResult<CustomBookGson> book = new Gson().fromJson(json, type);
                    if ("0".equals(book.ret)) {
                        Toast.makeText(getApplicationContext(), R.string.set_success, Toast.LENGTH_SHORT).show();
                        loadBooks();
                    }
                }
            }
        }).Build();
    }

    /**
     * Mirror of setImportantBook against the cancel endpoint, with the same parameters and the
     * same handling of success and other results.
     */
    private void cancelImportantBook(String productId) {
        dialog.show();
        String url = ApiUrls.CANCEL_IMPORTANT_BOOK;
        Map<String, Object> params = new HashMap<>();
        params.put("product_id", productId);
        params.put("uid", friendId);
        YcPostBuild.post().url(url, params).execute(new InterfaceUtil.GetBuildListener() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String json, int id) {
                dialog.dismiss();
                json = Utils.getTrueHtmlGson(json);
                if (!TextUtils.isEmpty(json)) {
                    Type type = new TypeToken<RequestResult<CustomBookGson>>() {
                    }.getType();
                    RequestResult<CustomBookGson> book = new Gson().fromJson(json, type);
                    if ("0".equals(book.ret)) {
                        Toast.makeText(getApplicationContext(), R.string.cancel_success, Toast.LENGTH_SHORT).show();
                        loadBooks();
                    }
                }
            }
        }).Build();
    }

    //获取推荐教材列表
    private void loadBooks() {
        String url = "";
        Map<String, Object> params = new HashMap<>();
        if (enterType == 1) {
            //获取老师推荐教材列表
            url = ApiUrls.GROUP_RECOMMEND_BOOKS;
            params.put("gid", groupId);
        } else {
            //获取学生推荐教材列表
            url = ApiUrls.FRIEND_RECOMMEND_BOOKS;
            params.put("uid", friendId);
        }
        params.put("p", String.valueOf(pageIndex));
        params.put("ps", String.valueOf(PAGE_SIZE));
        YcPostBuild.post().url(url, params).execute(new InterfaceUtil.GetBuildListener() {


            @Override
            public void onError(Call call, Exception e, int id) {
                L.t(AddRecommendBookActivity.this, getString(R.string.intent_error));
                // Undoes the page bump from load-more so the same page is requested on retry; a
                // refresh simply finishes as failed.
                if (isLoadingMore) {
                    pageIndex--;
                    refreshLayout.finishLoadMore(false);
                } else refreshLayout.finishRefresh(false);
            }

            @Override
            public void onResponse(String json, int id) {
                Log.truncationE("class", json);
                Type type = new TypeToken<RequestResult<GradeListGson>>() {
                }.getType();
                RequestResult<GradeListGson> gradeListGsonRequestResult = new Gson().fromJson(json, type);
                if ("0".equals(gradeListGsonRequestResult.ret)) {
                    if (gradeListGsonRequestResult.data.list != null) {
                        // Load-more appends to gradeList; a refresh clears it first, so page 1
                        // replaces older rows.
                        if (isLoadingMore) {
                            refreshLayout.finishLoadMore();
                        } else {
                            refreshLayout.finishRefresh();
                            gradeList.clear();
                        }
                        // A short page means the server has no more rows: 10 rows against
                        // PAGE_SIZE 25 disables further load-more, while exactly 25 leaves it
                        // enabled.
                        if (gradeListGsonRequestResult.data.list.size() < PAGE_SIZE)
                            //全部加载完成
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        gradeList.addAll(gradeListGsonRequestResult.data.list);
                    } else if (isLoadingMore) {
                        refreshLayout.finishLoadMore();
                    } else {
                        refreshLayout.finishRefresh();
                    }
                    bookAdapter.setNewData(gradeList);
                } else {
                    if (isLoadingMore) {
                        pageIndex--;
                        refreshLayout.finishLoadMore(false);
                    } else refreshLayout.finishRefresh(false);
                }
            }
        }).Build();
    }

    /**
     * Stores targetId under "gId" for group mode or under "friendId" otherwise, matching the keys
     * initData reads back.
     */
    public static void launch(Activity context, int isGroup, String targetId, int enterType) {
        Intent intent = new Intent(context, AddRecommendBookActivity.class);
        if (enterType == 1)
            intent.putExtra("gId", targetId);
        else intent.putExtra("friendId", targetId);
        intent.putExtra("isGroup", isGroup);
        intent.putExtra("enterType", enterType);
        context.startActivity(intent);
    }

}
