/*
 * Shows the text explanation for one question, loading it from the network only once the fragment
 * is both laid out and visible. newInstance packs six arguments into a Bundle that onCreate
 * unpacks. onCreateView and setUserVisibleHint both lead into getTextData, which the three public
 * flags gate so that no further request is made after a response arrives. Each network callback,
 * and each later call once loaded, sends a data-over broadcast carrying qId, pId and type, and
 * successfully parsed text lands in the single TextView.
 */
package com.alvonor.yctlw.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.gson.ExplainGson;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.SendBroadcastUtil;
import com.alvonor.yctlw.utils.YcGetBuild;

import java.lang.reflect.Type;
import java.util.Objects;

import okhttp3.Call;

/**
 * 文本解析
 */
public class QuestionInSentenceTextFragment extends BaseFragment {
    // the fragment initialization parameters
    private static final String ARG_PID = "pId";
    /**
     * Bundle keys: newInstance and onCreate must use the same constant for each value, or onCreate
     * reads back null, or 0 for the int.
     */
    private static final String ARG_QID = "qId";
    private static final String ARG_TYPE = "type";
    private static final String ARG_UID = "uId";
    private static final String ARG_MID = "mId";
    private static final String ARG_MNO = "mNo";

    private String pId;
    private String qId;
    private int type;
    private String uId;
    private String mId;
    private String mNo;

    private View view;
    private TextView showTextTv;
    /**
     * 是否被显示
     */
    public boolean isVisible = false;

    /**
     * 标志位，标志已经初始化完成
     */
    public boolean isInit = false;

    /**
     * 是否已被加载过一次
     */
    public boolean isLoadOver = false;


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     */
    public static QuestionInSentenceTextFragment newInstance(String pId, String qId, int type, String uId, String mId, String mNo) {
        // Values travel through setArguments rather than constructor parameters, so they are still
        // there when the framework recreates the fragment with the empty constructor.
        QuestionInSentenceTextFragment fragment = new QuestionInSentenceTextFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PID, pId);
        args.putString(ARG_QID, qId);
        args.putInt(ARG_TYPE, type);
        args.putString(ARG_UID, uId);
        args.putString(ARG_MID, mId);
        args.putString(ARG_MNO, mNo);
        fragment.setArguments(args);
        return fragment;
    }

    public QuestionInSentenceTextFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments every String field stays null and type stays 0.
        if (getArguments() != null) {
            pId = getArguments().getString(ARG_PID);
            qId = getArguments().getString(ARG_QID);
            type = getArguments().getInt(ARG_TYPE);
            uId = getArguments().getString(ARG_UID);
            mId = getArguments().getString(ARG_MID);
            mNo = getArguments().getString(ARG_MNO);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is cached, so a repeated onCreateView returns the same view without
        // running initView, setting isInit or loading again.
        if (view == null) {
            // Inflate the layout for this fragment
            view = inflater.inflate(R.layout.fragment_question_in_sentence_text, container, false);
            initView(view);
            // isInit must be set before getTextData, which skips loading while it is false; if
            // setUserVisibleHint(true) arrived before the view existed, this call is the one that
            // starts the request.
            isInit = true;
            getTextData();
        }
        return view;
    }

    private void initView(View view) {
        showTextTv = view.findViewById(R.id.question_in_sentence_text_fragment_tv);
    }

    /**
     * 获取文本数据
     */
    private void getTextData() {
        //如果已被加载，则跳过加载过程。如果还没开始初始化或者没被显示，则跳过加载过程。
        if (!isLoadOver && isInit && isVisible) {
            // The sid parameter is the string concatenation of mId and mNo, e.g. "12" and "3" give
            // "123".
            YcGetBuild.get()
                    .url("https://api.learning.example/api_product/explain")
                    .addParams("sid", mId + mNo)
                    .execute(new InterfaceUtil.GetBuildListener() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // A callback can arrive after the fragment is detached; with no
                            // context sendDataOver would throw, so the callback stops here.
                            if (getContext() == null) {
                                return;
                            }
                            // Errors still broadcast, but isLoadOver stays false, so the next
                            // visibility change retries the request.
                            sendDataOver();
                            L.t(getContext(), getString(R.string.intent_error));
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            if (getContext() == null) {
                                return;
                            }
                            sendDataOver();
                            // Set for every response, including non-zero ret codes, so after one
                            // answer the fragment never requests again and only rebroadcasts.
                            isLoadOver = true;

                            Gson gson = new Gson();
                            // The anonymous TypeToken subclass keeps the generic argument
                            // ExplainGson, letting Gson build data with the right type.
                            Type jsonType = new TypeToken<RequestResult<ExplainGson>>(){}.getType();
                            RequestResult<ExplainGson> data = gson.fromJson(response, jsonType);
                            // ret "0" is handled as success, "2000" calls repeatLogin, and any
                            // other code is passed to L.t with the server's msg.
                            if ("0".equals(data.ret)) {
                                ExplainGson explainGson = data.data;
                                String text = explainGson.explain.getText();
                                if (TextUtils.isEmpty(text)) {
                                    L.t(getContext(), "没有文本解析");
                                } else {
                                    showTextTv.setText(text);
                                }
                            } else if ("2000".equals(data.ret)) {
                                //重新登录
                                repeatLogin();
                            } else {
                                L.t(getContext(), data.msg);
                            }
                        }
                    })
                    .Build();
        } else if (isLoadOver) {
            //发送广播，告知这个布局已被加载结束。
            sendDataOver();
        }
    }

    /**
     * 发送广播
     */
    private void sendDataOver() {
        // This throws without a context, so the network callbacks return first once the fragment
        // is no longer attached.
        SendBroadcastUtil.sendDataOverBroadcast(Objects.requireNonNull(getContext()), qId, pId, type);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The flag is stored before getTextData runs, so becoming visible can start the load; on
        // hiding no request starts, though a loaded fragment still rebroadcasts.
        this.isVisible = isVisibleToUser;
        getTextData();
    }
}
