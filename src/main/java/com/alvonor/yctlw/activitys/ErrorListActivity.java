/*
 * Shows the wrong-answer list for one question type, read from the launching intent, and lets the
 * user redo, clear or read the analysis of each entry. onCreate binds the views, reads the extras,
 * sets the title and wires the segment filter. onResume then shows the loading dialog and posts
 * qType to the error-list endpoint each time the screen comes to the front. A successful reply
 * reaches showErrors, which builds the adapter and its click handling once and afterwards only
 * swaps the data. A row button either opens a correction screen chosen by qType, updates the entry
 * on the server and reloads, or shows the entry's analysis in a reused dialog.
 */
package com.alvonor.yctlw.activitys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.AdapterErrorList;
import com.alvonor.yctlw.dao.MusicBean;
import com.alvonor.yctlw.entity.ErrorEntity;
import com.alvonor.yctlw.gson.ErrorGson;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.QuestionNewTypeUtil;
import com.alvonor.yctlw.utils.StartIntentConfig;
import com.alvonor.yctlw.utils.YcPostBuild;
import com.alvonor.yctlw.views.MessageDialog;
import com.alvonor.yctlw.views.segmentcontrol.SegmentControl;

import ext.app.core.ApiUrls;

import java.util.List;

import okhttp3.Call;

/**
 * 错题本信息
 */
@SuppressLint("NonConstantResourceId")
public class ErrorListActivity extends BaseActivity {
    /**
     * Intent extra keys read in onCreate; start fills only the first two, so eId stays null when
     * the screen is opened that way.
     */
    public static final String EXTRA_QTYPE = "QType";
    public static final String EXTRA_NID = "NId";
    public static final String EXTRA_EID = "EId";
    @BindView(R.id.title_tv)
    public TextView titleTv;
    @BindView(R.id.error_title)
    public SegmentControl segmentControl;
    @BindView(R.id.error_recycler_view)
    public RecyclerView recyclerView;

    public String qType;
    public String nId;
    public String eId;
    public AdapterErrorList adapter;
    /**
     * Static, so it is shared by every instance and outlives the activity; it is set to the tapped
     * row's title just before a correction screen opens.
     */
    public static String selectedTitle;
    /**
     * Created on the first analysis tap and reused after that, with only its text replaced.
     */
    public MessageDialog messageDialog;

    /**
     * Posts qType and parses the reply as RequestResult<ErrorGson>. A ret of "0" hands the list to
     * showErrors; any other ret shows the not-error toast. Both outcomes dismiss the loading
     * dialog, which onResume shows, but a reload started from updateErrorStatus does not show it
     * first.
     */
    private void loadErrors() {
        YcPostBuild.post().url(ApiUrls.ERROR_LIST_URL).addParams("qtype", qType).execute(new InterfaceUtil.GetBuildListener() {
            @Override
            public void onResponse(String response, int id) {
                RequestResult<ErrorGson> result = new Gson().fromJson(response, new TypeToken<RequestResult<ErrorGson>>() {
                }.getType());
                dialog.dismiss();
                if ("0".equals(result.ret)) {
                    setErrorList(ErrorListActivity.this, result.data.list);
                } else {
                    L.t(getApplicationContext(), getString(R.string.not_error));
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                L.t(getApplicationContext(), e.getMessage());
                dialog.dismiss();
            }
        }).Build();
    }

    /**
     * Maps qType to a title string. A code not listed here leaves the layout's title as it is, and
     * a null qType (extra missing) makes the String switch throw NullPointerException.
     */
    private void updateTitle() {
        switch (qType) {
            case "0101":
                titleTv.setText(R.string.error_tips_1);
                break;
            case "0303":
                titleTv.setText(R.string.error_tips_2);
                break;
            case "0306":
                titleTv.setText(R.string.error_tips_3);
                break;
            case "0304":
                titleTv.setText(R.string.error_tips_4);
                break;
            case "0305":
                titleTv.setText(R.string.error_tips_5);
                break;
            case "0301":
                titleTv.setText(R.string.error_tips_6);
                break;
        }
    }

    @OnClick(R.id.error_back_bt)
    public void back() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error_list);
        ButterKnife.bind(this);
        initBaseLoadingDialog();
        qType = getIntent().getStringExtra(EXTRA_QTYPE);
        nId = getIntent().getStringExtra(EXTRA_NID);
        eId = getIntent().getStringExtra(EXTRA_EID);
        updateTitle();
        segmentControl.setOnSegmentControlClickListener(index -> {
            if (adapter != null) {
                adapter.setFilterType(index);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        dialog.show();
        loadErrors();
    }

    /**
     * Static wrappers that the request callbacks use to reach the instance methods.
     */
    public static void setErrorList(ErrorListActivity activity, List<ErrorEntity> list) {
        activity.showErrors(list);
    }

    public static void reloadErrors(ErrorListActivity activity) {
        activity.loadErrors();
    }

    /**
     * Passes only qType and nId. FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity
     * start this screen.
     */
    public static void start(Context context, String qType, String nId) {
        Intent intent = new Intent(context, ErrorListActivity.class);
        intent.putExtra(EXTRA_QTYPE, qType);
        intent.putExtra(EXTRA_NID, nId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The first call creates the adapter, its child-click handler, the empty view and the layout
     * manager. Later calls only replace the data, so the handler and the segment filter keep
     * working on the same adapter.
     */
    private void showErrors(List<ErrorEntity> entityList) {
        if (adapter == null) {
            adapter = new AdapterErrorList(entityList, this.qType);
            adapter.setOnItemChildClickListener((adapter1, view, i) -> {
                if (view.getId() == R.id.error_update) {
                    // An is_right of 0 records the title and opens a correction screen for the
                    // item. Any other value asks the server to update the entry by qid and reloads
                    // on success.
                    if (adapter.getItem(i).is_right == 0) {
                        ErrorListActivity.selectedTitle = adapter.getItem(i).title;
                        openCorrection(adapter.getItem(i));
                    }else {
                        updateErrorStatus(adapter.getItem(i).qid);
                    }
                }else if (view.getId() == R.id.error_analysis) {
                    // The dialog is built with the first tapped item's parse text; later taps only
                    // swap that text in through initData.
                    if (messageDialog == null) {
                        messageDialog = new MessageDialog(this, adapter.getItem(i).parse, getString(R.string.analysis), getString(R.string.confirm), getString(R.string.confirm));
                        messageDialog.setCancelVisibility(View.GONE);
                    } else {
                        messageDialog.initData(adapter.getItem(i).parse);
                    }
                    messageDialog.show();
                }
            });
            // Inflated without a parent and shown by the adapter when the list is empty, with the
            // not-error text.
            View emptyView = LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.adapter_empty_layout, null);
            TextView emptyText = emptyView.findViewById(R.id.adapter_empty_view);
            emptyText.setText(getText(R.string.not_error));
            adapter.setEmptyView(emptyView);
            recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            recyclerView.setAdapter(adapter);
        }else {
            adapter.setNewData(entityList);
        }
    }

    private void updateErrorStatus(String qId) {
        YcPostBuild.post().url(ApiUrls.ERROR_UPDATE_URL).addParams("qid", qId).execute(new InterfaceUtil.GetBuildListener() {
            @Override
            public void onResponse(String response, int id) {
                // Parsed as a raw RequestResult because only ret is read. A failed request does
                // nothing, so the list stays as it was.
                RequestResult requestResult = new Gson().fromJson(response, new TypeToken<RequestResult>(){}.getType());
                if (requestResult.ret.equals("0")) {
                    reloadErrors(ErrorListActivity.this);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {

            }
        }).Build();
    }

    /**
     * Picks the correction screen from qType and passes the error mode from QuestionNewTypeUtil.
     * Only the 0305 and 0304 branches pass the tapped item, and a code not listed does nothing.
     */
    private void openCorrection(ErrorEntity item) {
        switch (qType) {
            case "0305":
                StartIntentConfig.startToClozeTestActivity(getApplicationContext(), getString(R.string.error_tips_8), "5", QuestionNewTypeUtil.getErrorModel(), nId, item);
                break;
            case "0304":
                StartIntentConfig.startToClozeTestActivity(getApplicationContext(), getString(R.string.error_tips_7), "4", QuestionNewTypeUtil.getErrorModel(), nId, item);
                break;
            case "0306":
                StartIntentConfig.startQuestionActivity(getApplicationContext(), "-1", QuestionNewTypeUtil.getErrorModel(), "", getString(R.string.error_question));
                break;
            case "0303":
                StartIntentConfig.startSilentFillActivity(getApplicationContext(), getString(R.string.error_question), "-1", QuestionNewTypeUtil.getErrorModel(), "");
                break;
            case "0301":
                Intent intent = new Intent();
                // Drops the last eight characters of qid, so a 12-character qid yields its first
                // 4. A qid shorter than 8 makes substring throw StringIndexOutOfBoundsException.
                // The result goes back to the caller under "eId", and the screen closes.
                intent.putExtra("eId", item.qid.substring(0, (item.qid.length() - 8)));
                setResult(RESULT_OK, intent);
                finish();
                break;
            case "0101":
                StartIntentConfig.startRecommendActivity(getApplicationContext(), new MusicBean(), getString(R.string.question_name_0101), "01", "01", nId, QuestionNewTypeUtil.getErrorModel());
                break;
        }
    }
}
