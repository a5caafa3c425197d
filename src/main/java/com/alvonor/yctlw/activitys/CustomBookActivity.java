/*
 * Shows a textbook's units and their courses in an expandable list, lets the user tick courses,
 * and submits the ticked course ids to the server. onCreate reads the launch extras, builds the
 * views and starts loadBookList. That load may chain into loadCustomBook to pre-tick an existing
 * copy. unitList is shared by the loaders, the adapter and the submit handler. On submit, a copyId
 * other than "0" updates that copy through submitCustomBook. Otherwise a description dialog leads
 * to saveDescription, which can chain into addToGroup or postRecommend depending on enterType.
 */
package com.alvonor.yctlw.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.dao.MusicBean;
import com.alvonor.yctlw.gson.CustomBookGson;
import com.alvonor.yctlw.gson.OnlineListGson;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.OnlineUtils;
import com.alvonor.yctlw.utils.YcPostBuild;
import com.alvonor.yctlw.views.SetBookDescriptionDialog;

import ext.app.core.ApiUrls;
import base.app.core.adapter.CustomBookAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

/**
 * 描述：定制教材列表界面，显示单元下的课目
 */
public class CustomBookActivity extends BaseActivity {
    private TextView selectAllView;
    private ExpandableListView bookListView;
    /**
     * The list the adapter displays and the submit handler reads. It stays null until loadBookList
     * gets a response whose ret is "0", so submitting before then does nothing.
     */
    private ArrayList<OnlineUtils> unitList;
    private CustomBookAdapter adapter;
    private String bookId;
    private boolean canEdit;
    /**
     * Starts true because a new custom book or a read-only view is loaded with every course
     * ticked.
     */
    private boolean allSelected = true;
    private final List<String> selectedTitles = new ArrayList<>();
    /**
     * The existing copy's list, used only as a reference for ticking matching entries in unitList
     * and never shown itself.
     */
    private ArrayList<OnlineUtils> sourceUnitList;
    /**
     * Only read after saveDescription succeeds: 1 adds the new product to a group, 2 recommends
     * it, and any other value just finishes.
     */
    private int enterType;
    /**
     * "0" means no existing copy, so submit asks for a description and creates one; any other
     * value is the product id that submitCustomBook updates.
     */
    private String copyId;
    /**
     * Sent as "uid" by postRecommend and as "gid" by addToGroup.
     */
    private String uId;

    public void OnBack(View view) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_book);
        // These extra keys must match the ones written by start.
        bookId = getIntent().getStringExtra("bookId");
        canEdit = getIntent().getBooleanExtra("canEdit", true);
        uId = getIntent().getStringExtra("uId");
        enterType = getIntent().getIntExtra("enterType", 0);
        copyId = getIntent().getStringExtra("copyId");
        // A missing or empty copyId is normalised to "0" so that the later equals("0") checks
        // never run on null.
        if (TextUtils.isEmpty(copyId))
            copyId = "0";
        // initData runs last because loadBookList sets the adapter on bookListView, which
        // initViews assigns.
        initViews();
        initBaseLoadingDialog();
        initData();
    }

    private void initViews() {
        TextView title = (TextView) findViewById(R.id.base_title);
        TextView submit = (TextView) findViewById(R.id.base_title_set);
        selectAllView = (TextView) findViewById(R.id.base_title_select);
        title.setText(R.string.textbook_details);
        // When canEdit is false the title stays as the details text and the submit and select-all
        // views are not made visible, though their click listeners are still attached below.
        if (canEdit) {
            submit.setText(getString(R.string.submit));
            submit.setVisibility(View.VISIBLE);
            selectAllView.setVisibility(View.VISIBLE);
            title.setText(R.string.customized_textbooks);
        }
        submit.setOnClickListener(v -> {
            // Guards against a submit before the list has loaded or after a failed load.
            if (unitList == null)
                return;
            // The result has a trailing comma, such as "5,9,", or is empty when nothing is ticked.
            String cids = getSelectedCids();
            if (!TextUtils.isEmpty(cids)) {
                // Editing an existing copy sends the ids straight away; a new copy first needs a
                // description from the dialog.
                if (!copyId.equals("0")) {
                    submitCustomBook(cids.substring(0, cids.length() - 1));
                } else {
                    // Inside the lambda, this is the activity, and this local dialog hides the
                    // inherited loading dialog field only within this block.
                    SetBookDescriptionDialog dialog = new SetBookDescriptionDialog(this);
                    // The substring drops the trailing comma, so "5,9," is sent as "5,9".
                    dialog.setListener(description -> saveDescription(cids.substring(0, cids.length() - 1), description));
                    dialog.show();
                }
            } else {
                L.t(this, getString(R.string.not_selected_textbook));
            }
        });
        selectAllView.setOnClickListener(v -> {
            if (adapter == null)
                return;
            // The label names the action the next tap will perform. Starting from true, the first
            // tap clears every tick and the label changes to select_all.
            allSelected = !allSelected;
            selectAllView.setText(getString(allSelected ? R.string.deselect_all : R.string.select_all));
            adapter.setAllSelected(allSelected);
        });
        bookListView = (ExpandableListView) findViewById(R.id.book_details_expandable_list_view);
    }

    /**
     * Walks every unit and every course in unitList order and appends each ticked course id
     * followed by a comma.
     */
    private String getSelectedCids() {
        StringBuilder cids = new StringBuilder();
        for (int j = 0; j < unitList.size(); j++) {
            OnlineUtils element = unitList.get(j);
            for (int k = 0; k < element.course.size(); k++) {
                MusicBean music = element.course.get(k);
                // getSelected can be null, such as for courses a copy did not tick, and unboxing
                // it directly would throw.
                if (music.getSelected() != null && music.getSelected()) {
                    cids.append(music.getId());
                    cids.append(",");
                }
            }
        }
        return cids.toString();
    }

    private void initData() {
        loadBookList();
    }

    /**
     * Requests the list for copyId and uses it only as a reference. Units are matched by unit_name
     * and courses by title, not by id, and every match is ticked in unitList. It must run after
     * loadBookList has filled unitList, which is the list the adapter shows.
     */
    private void loadCustomBook() {
        // Shown again because loadBookList dismissed it before handing over to this request.
        dialog.show();
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", copyId);
        params.put("type",String.valueOf(1));
        YcPostBuild.post()
                .url(ApiUrls.BOOK_DETAIL_LIST, params)
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.dismiss();
                        Toast.makeText(getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        String json = com.alvonor.yctlw.utils.Utils.getTrueHtmlGson(response);
                        if (!TextUtils.isEmpty(json)) {
                            RequestResult<OnlineListGson> result = new Gson().fromJson(json, new TypeToken<RequestResult<OnlineListGson>>() {
                            }.getType());
                            if ("0".equals(result.ret)) {
                                sourceUnitList = result.data.list;
                                for (OnlineUtils utils : sourceUnitList) {
                                    for (OnlineUtils online : unitList) {
                                        // Units are compared by unit_name. A unit is flagged
                                        // isCheck when its name matches, even if none of its
                                        // course titles match.
                                        if (utils.unit_name.equals(online.unit_name)) {
                                            online.isCheck = true;
                                            for (MusicBean music : utils.course) {
                                                for (MusicBean bean2 : online.course) {
                                                    if (music.getTitle().equals(bean2.getTitle()))
                                                        bean2.setSelected(true);
                                                }
                                            }
                                            // Only the first unit in unitList with the same name
                                            // is updated for each source unit, so later units
                                            // sharing that name stay unticked.
                                            break;
                                        }
                                    }
                                }
                                // The adapter is created on the first load and otherwise given the
                                // new list, so a repeated load does not replace it.
                                if (adapter == null) {
                                    adapter = new CustomBookAdapter(unitList, CustomBookActivity.this, canEdit);
                                    bookListView.setAdapter(adapter);
                                } else {
                                    adapter.setData(unitList);
                                }
                            }
                        }
                        // Dismissed on every response outcome, including an empty body or a
                        // non-zero ret, in which case the list is not shown.
                        dialog.dismiss();
                    }
                })
                .Build();
    }

    /**
     * The full list for bookId is always loaded here as unitList. When editing an existing copy,
     * loadCustomBook then fetches the copy's list and ticks matching entries in it. In every
     * other case this list is shown with everything ticked.
     */
    private void loadBookList() {
        dialog.show();
        HashMap<String, Object> params = new HashMap<>();
        if (canEdit)
            params.put("id", bookId);
        else
            params.put("id", bookId);
        params.put("type",String.valueOf(1));
        YcPostBuild.post()
                .url(ApiUrls.BOOK_DETAIL_LIST, params)
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.dismiss();
                        Toast.makeText(getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        String json = com.alvonor.yctlw.utils.Utils.getTrueHtmlGson(response);
                        // Dismissed before parsing, so a failed parse or a non-zero ret leaves no
                        // loading dialog and no list.
                        dialog.dismiss();
                        if (!TextUtils.isEmpty(json)) {
                            RequestResult<OnlineListGson> result = new Gson().fromJson(json, new TypeToken<RequestResult<OnlineListGson>>() {
                            }.getType());
                            if ("0".equals(result.ret)) {
                                // Replaces any earlier list, so ticks from a previous load are
                                // discarded.
                                unitList = result.data.list;
                                // A new custom book or a read-only view shows the whole book
                                // ticked. Only an editable existing copy goes on to loadCustomBook
                                // to tick the copy's entries.
                                if (copyId.equals("0") || !canEdit) {
                                    for (int j = 0; j < unitList.size(); j++) {
                                        unitList.get(j).isCheck = true;
                                        for (int k = 0; k < unitList.get(j).course.size(); k++) {
                                            unitList.get(j).course.get(k).setSelected(true);
                                        }
                                    }
                                    if (adapter == null) {
                                        adapter = new CustomBookAdapter(unitList, CustomBookActivity.this, canEdit);
                                        bookListView.setAdapter(adapter);
                                    } else {
                                        adapter.setData(unitList);
                                    }
                                } else
                                    loadCustomBook();
                            }
                        }
                    }
                })
                .Build();
    }

    /**
     * Recommends the product pid for uId, then returns RESULT_OK and closes the screen on success
     * or shows the server message otherwise.
     */
    private void postRecommend(String pid) {
        dialog.show();
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uId);
        params.put("product_id", pid);
        YcPostBuild.post()
                .url(ApiUrls.RECOMMEND_BOOK, params)
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.dismiss();
                        L.t(getApplicationContext(), getString(R.string.intent_error));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The raw response is parsed directly here, without the getTrueHtmlGson
                        // step that the list and save requests use.
                        RequestResult result = new Gson().fromJson(response, new TypeToken<RequestResult>() {
                        }.getType());
                        dialog.dismiss();
                        if (result.ret.equals("0")) {
                            L.t(getApplicationContext(), getString(R.string.recommend_book_success));
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            L.t(getApplicationContext(), result.msg);
                        }
                    }
                })
                .Build();
    }

    /**
     * Adds the product pid to the group uId, sending pid under the "cids" key, then closes with
     * RESULT_OK on success.
     */
    private void addToGroup(String pid) {
        dialog.show();
        HashMap<String, Object> params = new HashMap<>();
        params.put("gid", uId);
        params.put("cids", pid);
        YcPostBuild.post()
                .url(ApiUrls.ADD_TO_GROUP, params)
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.dismiss();
                        L.t(getApplicationContext(), getString(R.string.intent_error));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        RequestResult result = new Gson().fromJson(response, new TypeToken<RequestResult>() {
                        }.getType());
                        dialog.dismiss();
                        if (result.ret.equals("0")) {
                            L.t(getApplicationContext(), getString(R.string.add_book_success));
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            L.t(getApplicationContext(), result.msg);
                        }
                    }
                })
                .Build();
    }

    /**
     * Creates a product from bookId with the ticked course ids and the entered description, then
     * takes the returned product_id into the next step chosen by enterType.
     */
    private void saveDescription(String cids, String description) {
        dialog.show();
        HashMap<String, Object> params = new HashMap<>();
        params.put("product_id", bookId);
        params.put("cids", cids);
        params.put("description", description);
        YcPostBuild.post()
                .url(ApiUrls.SAVE_DESCRIPTION, params)
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.dismiss();
                        Toast.makeText(getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        String json = com.alvonor.yctlw.utils.Utils.getTrueHtmlGson(response);
                        if (!TextUtils.isEmpty(json)) {
                            RequestResult<CustomBookGson> result = new Gson().fromJson(json, new TypeToken<RequestResult<CustomBookGson>>() {
                            }.getType());
                            if ("0".equals(result.ret)) {
                                // On the group or recommend path the loading dialog stays up, and
                                // the next request shows it again and dismisses it when it
                                // completes.
                                if (enterType == 1)
                                    addToGroup(result.data.product_id);
                                else if (enterType == 2)
                                    postRecommend(result.data.product_id);
                                else {
                                    // The screen is closed without dismissing the dialog on this
                                    // path.
                                    Toast.makeText(getApplicationContext(), R.string.submit_success, Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            } else {
                                L.t(CustomBookActivity.this, result.msg);
                                dialog.dismiss();
                            }
                        } else
                            dialog.dismiss();
                    }
                })
                .Build();
    }

    /**
     * Replaces the course ids of the existing copy copyId with the ticked ones. Success finishes
     * the screen, and any failure leaves it open with the dialog dismissed.
     */
    private void submitCustomBook(String cids) {
        dialog.show();
        HashMap<String, Object> params = new HashMap<>();
        params.put("product_id", copyId);
        params.put("cids", cids);
        YcPostBuild.post()
                .url(ApiUrls.SUBMIT_CUSTOM_BOOK, params)
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.dismiss();
                        Toast.makeText(getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        String json = com.alvonor.yctlw.utils.Utils.getTrueHtmlGson(response);
                        if (!TextUtils.isEmpty(json)) {
                            RequestResult<CustomBookGson> result = new Gson().fromJson(json, new TypeToken<RequestResult<CustomBookGson>>() {
                            }.getType());
                            if ("0".equals(result.ret)) {
                                Toast.makeText(getApplicationContext(), R.string.submit_success, Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                L.t(CustomBookActivity.this, result.msg);
                                dialog.dismiss();
                            }
                        } else
                            dialog.dismiss();
                    }
                })
                .Build();
    }

    /**
     * Launches with startActivity, so the RESULT_OK set by addToGroup and postRecommend reaches a
     * caller only if it starts this activity for a result some other way. A null or empty copyId
     * opens the new-book flow.
     */
    public static void start(Context context, String bookId, String copyId, boolean canEdit, String uId, int enterType) {
        Intent intent = new Intent(context, CustomBookActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("copyId", copyId);
        intent.putExtra("canEdit", canEdit);
        intent.putExtra("uId", uId);
        intent.putExtra("enterType", enterType);
        context.startActivity(intent);
    }
}
