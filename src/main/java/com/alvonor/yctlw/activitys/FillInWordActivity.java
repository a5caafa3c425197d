/*
 * Loads a fill-in-word question group and shows it under the title passed in the intent. onCreate
 * reads mId, uId, newType and the title, shows the loading dialog and calls initData. initData
 * first looks for the group in shared preferences, keyed by the static pId and qId together with
 * mId, uId and newType. Only when no entity comes from that does it post mId with type code 17 and
 * build the entity from the reply. The stored path and a successful reply both end in setupViews,
 * while a failed request shows a toast.
 */
package com.alvonor.yctlw.activitys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.entity.FillInWord;
import com.alvonor.yctlw.entity.FillInWordEntity;
import com.alvonor.yctlw.gson.FillInWordGson;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.utils.GsonUtils;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.QuestionNewTypeUtil;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.ViewPagerSlide;
import com.alvonor.yctlw.utils.YcPostBuild;

import ext.app.core.ApiUrls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

/**
 * 完形填空
 */
@SuppressLint("NonConstantResourceId")
public class FillInWordActivity extends BaseActivity {

    @BindView(R.id.base_title)
    public TextView titleTv;
    @BindView(R.id.question_view_pager)
    public ViewPagerSlide viewPagerSlide;
    @BindView(R.id.question_num_tv)
    public TextView questionNumTv;

    public int newType;

    public String mId;
    public String uId;
    public FillInWordEntity entity;
    /**
     * Passed as the two int arguments of the preference lookup.
     */
    public static final int DEFAULT_ZERO = 0;
    public static final int DEFAULT_FLAG = 0;
    public static final String typeCode = "17";
    /**
     * Read from fixed positions of the Utils id arrays when the class loads, so they are the same
     * for every instance.
     */
    public static final String pId = Utils.getPIds()[2];
    public static final String qId = Utils.getQIds()[12];
    public static final String lId = Utils.getLIds()[0];

    @OnClick({R.id.base_back_bg})
    public void onClick(View v) {
        // Only the back button is bound to this method; the id check makes any other view do
        // nothing.
        if(v.getId() == R.id.base_back_bg){
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fill_in_word);
        ButterKnife.bind(this);
        String titleName = getIntent().getStringExtra("titleName");
        mId = getIntent().getStringExtra("mId");
        uId = getIntent().getStringExtra("uId");
        // When the extra is missing, newType falls back to the free mode from QuestionNewTypeUtil.
        newType = getIntent().getIntExtra("newType", QuestionNewTypeUtil.getFreeMode());
        titleTv.setText(titleName);

        // The loading dialog must exist before dialog.show below.
        initBaseLoadingDialog();

        dialog.show();
        initData();
    }

    private void initData() {

        String jsonBean = SharedPreferencesUtil.getQuestionGroups(getApplicationContext(), pId, qId, mId, uId, DEFAULT_ZERO, DEFAULT_FLAG, newType);
        entity = GsonUtils.stringToBean(jsonBean, FillInWordEntity.class);
        // When the stored string gives no entity, the group is requested from the server instead.
        if (entity == null) {

            HashMap<String, Object> params = new HashMap<>();
            params.put("id", mId);
            params.put("type", typeCode);
            YcPostBuild.post().url(ApiUrls.QUESTION_GROUP_URL, params)
                    .execute(new InterfaceUtil.GetBuildListener() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            dialog.dismiss();
                            L.t(getApplicationContext(), getString(R.string.intent_error));
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            dialog.dismiss();
                            RequestResult<FillInWordGson> result = new Gson().fromJson(response, new TypeToken<RequestResult<FillInWordGson>>() {
                            }.getType());

                            if ("0".equals(result.ret)) {
                                entity = new FillInWordEntity();
                                List<FillInWord> fillInWordList = new ArrayList<>();
                                // Inside this loop the local entity shadows the field. After the
                                // loop, entity means the FillInWordEntity again, and that object
                                // receives the list.
                                for (FillInWordGson.Bean bean : result.data.list) {
                                    FillInWord entity = new FillInWord();
                                    entity.setAnswers(bean.answer);
                                    entity.setOptions(bean.option);
                                    entity.setParse(bean.parse);
                                    entity.setqId(bean.qid);
                                    entity.setShow(bean.show);
                                    entity.setTitle(bean.title);
                                    // One empty string per answer keeps myAnswers in line with
                                    // answers by index: three answers give ["", "", ""].
                                    List<String> myAnswer = new ArrayList<>();
                                    for (int i = 0; i < entity.getAnswers().size(); i++) {
                                        myAnswer.add(i, "");
                                    }
                                    entity.setMyAnswers(myAnswer);
                                    fillInWordList.add(entity);
                                }
                                entity.setFillInWords(fillInWordList);
                                setupViews();
                            } else {
                                // For any ret other than "0" the server's msg is shown; entity
                                // stays null and setupViews is not called.
                                L.t(getApplicationContext(), result.msg);
                            }
                        }
                    }).Build();

        } else {
            dialog.dismiss();
            setupViews();
        }
    }

    private void setupViews() {
    }

    private boolean isLocked() {
        return QuestionNewTypeUtil.isLock(newType);
    }

    /**
     * 单独练习完形
     *
     * @param context context
     * @param newType type
     * @param mId     mid
     * @param uId     uid
     */
    public static void start(Context context, int newType, String mId, String uId, String titleName) {
        Intent intent = new Intent(context, FillInWordActivity.class);
        intent.putExtra("newType", newType);
        intent.putExtra("mId", mId);
        intent.putExtra("uId", uId);
        intent.putExtra("titleName", titleName);
        context.startActivity(intent);
    }
}
