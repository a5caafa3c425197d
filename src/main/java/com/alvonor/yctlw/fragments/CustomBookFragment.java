/*
 * Fetches a list of grade entries from the server with one POST, shows it in a swipe-refresh list
 * view, and on a tap sends the tapped entry's id to one of two endpoints, chosen by mode.
 * gradeList is one list object shared by the adapter and the click handler. Both tap actions show
 * the base loading dialog and dismiss it on any reply. Each shows a toast with the outcome and
 * finishes the host activity when the server's ret is "0". mode and ownerId must be set through
 * newInstance before the view is created, since the adapter and both requests read them.
 */
package com.alvonor.yctlw.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.gson.GradeGson;
import com.alvonor.yctlw.gson.GradeListGson;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.YcPostBuild;
import com.alvonor.yctlw.views.SwipeRefreshView;

import ext.app.core.ApiUrls;
import common.lib.core.adapter.GradeListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

public class CustomBookFragment extends BaseFragment {

    /**
     * Writes mode and ownerId straight into fields rather than into an arguments Bundle;
     * onCreateView reads them when it builds the adapter.
     */
    public static CustomBookFragment newInstance(int mode, String ownerId) {
        CustomBookFragment fragment = new CustomBookFragment();
        fragment.mode = mode;
        fragment.ownerId = ownerId;
        return fragment;
    }

    /**
     * The adapter holds this same list, and the click handler indexes it by row position, so list
     * order must match the rows shown.
     */
    public ArrayList<GradeGson>     gradeList       = new ArrayList<>();
    public SwipeRefreshView         swipeRefresh;
    public ListView                 listView;
    public GradeListAdapter adapter;
    public int mode;
    public String ownerId;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_custom_book, container, false);
        // initViews must run before loadGradeList, because the response callbacks use swipeRefresh
        // and adapter, which are null until then.
        initViews(view);
        // Creates the dialog that addBook and recommendBook show, so it must exist before any row
        // can be tapped.
        initBaseLoadingDialog();
        loadGradeList();
        return view;
    }

    private void initViews(View view) {
        swipeRefresh = (SwipeRefreshView) view.findViewById(R.id.class_swipe_refresh);
        listView = (ListView) view.findViewById(R.id.class_list_view);
        // Receives ownerId and mode, so both must already be set here.
        adapter = new GradeListAdapter(getActivity(), gradeList, ownerId, mode);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               // mode 1 adds the picked book, any other mode recommends it
               if (mode == 1) {
                   addBook(gradeList.get(position).id);
               } else {
                   recommendBook(gradeList.get(position).id);
               }
            }
        });
        listView.setAdapter(adapter);
    }
    private void loadGradeList() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("ismy", "1");
        YcPostBuild.post().url(ApiUrls.GRADE_LIST_URL, params).execute(new InterfaceUtil.GetBuildListener() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // The refresh indicator is stopped before the activity check, so it stops even
                // when the error toast is skipped.
                swipeRefresh.setRefreshing(false);
                if (getActivity() == null) return;
                L.t(getActivity(), getString(R.string.intent_error));
            }

            @Override
            public void onResponse(String response, int id) {
                RequestResult<GradeListGson> gradeListGson = new Gson().fromJson(response,
                        new TypeToken<RequestResult<GradeListGson>>() {
                        }.getType());
                swipeRefresh.setRefreshing(false);
                // ret "0" is success, "2000" calls repeatLogin, and any other value toasts the
                // server's message. A success with a null or empty list leaves gradeList and the
                // adapter unchanged.
                if ("0".equals(gradeListGson.ret)) {
                    if (gradeListGson.data.list != null && gradeListGson.data.list.size() > 0) {
                        // Appends to whatever gradeList already holds rather than replacing it,
                        // then passes that same list to the adapter.
                        gradeList.addAll(gradeListGson.data.list);
                        adapter.setData(gradeList, "", false);
                    }
                } else if("2000".equals(gradeListGson.ret)){
                    repeatLogin();
                } else{
                    L.t(getActivity(),gradeListGson.msg);
                }
            }
        }).Build();
    }

    private void recommendBook(String prodId) {
        dialog.show();
        HashMap<String, Object> params = new HashMap<>();
        // ownerId is sent as uid here but as gid in addBook, so what the id names depends on mode.
        params.put("uid", ownerId);
        params.put("product_id", prodId);
        YcPostBuild.post().url(ApiUrls.RECOMMEND_BOOK_URL, params).execute(new InterfaceUtil.GetBuildListener() {
            @Override
            public void onError(Call call, Exception e, int i) {
                dialog.dismiss();
                if (getActivity() == null) return;
                L.t(getActivity(), getString(R.string.intent_error));
            }

            @Override
            public void onResponse(String s, int i) {
                RequestResult result = new Gson().fromJson(s, new TypeToken<RequestResult>(){}.getType());
                // The dialog is dismissed before the activity check, so it closes even when the
                // reply is dropped.
                dialog.dismiss();
                // A reply that comes after the fragment has left its activity is dropped.
                if (getActivity() == null) return;
                if (result.ret.equals("0")) {
                    L.t(getActivity(), getString(R.string.recommend_book_success));
                    // Success finishes the whole host activity, not just this fragment.
                    getActivity().finish();
                } else {
                    L.t(getActivity(), result.msg);
                }
            }
        }).Build();
    }

    private void addBook(String prodId) {
        dialog.show();
        HashMap<String, Object> params = new HashMap<>();
        params.put("gid", ownerId);
        // Only the one tapped id is sent in cids.
        params.put("cids", prodId);
        YcPostBuild.post().url(ApiUrls.ADD_BOOK_URL, params).execute(new InterfaceUtil.GetBuildListener() {
            @Override
            public void onError(Call call, Exception e, int i) {
                dialog.dismiss();
                if (getActivity() == null) return;
                L.t(getActivity(), getString(R.string.intent_error));
            }

            @Override
            public void onResponse(String s, int i) {
                RequestResult result = new Gson().fromJson(s, new TypeToken<RequestResult>(){}.getType());
                dialog.dismiss();
                // As in recommendBook, a reply that arrives after the fragment has left its
                // activity is ignored once the dialog is closed.
                if (getActivity() == null) return;
                if(result.ret.equals("0")) {
                    L.t(getActivity(), getString(R.string.add_book_success));
                    // A successful add also closes the host activity.
                    getActivity().finish();
                }else{
                    L.t(getActivity(), result.msg);
                }
            }
        }).Build();
    }
}
