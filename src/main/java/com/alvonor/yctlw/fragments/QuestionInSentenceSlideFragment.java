/*
 * Lists slide URLs and opens the chosen one in a WebView, switching between the list and the page
 * through a hint label. Loading is reported as finished once the view is created and again each
 * time the page becomes visible after that.
 */
package com.alvonor.yctlw.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.QuestionInSentenceVideoAdapter;
import com.alvonor.yctlw.utils.SendBroadcastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class QuestionInSentenceSlideFragment extends Fragment {

    /*WebView*/
    private WebView webView;
    /*课件列表*/
    private ListView listView;
    /*显示提示的TextView*/
    private TextView seePptTv;
    /*可以显示课件的List*/
    private List<String> ppts;

    /*题目类型*/
    private int type;
    /*题目组ID*/
    private String pId;
    /*题目ID*/
    private String qId;
    private QuestionInSentenceVideoAdapter adapter;

    /**
     * Fields are set directly and also stored in the Bundle; onCreate overwrites them from the
     * Bundle, which survives recreation, and the list is copied because a Bundle stores an
     * ArrayList.
     */
    public static QuestionInSentenceSlideFragment newInstance(String pId, String qId, int type, List<String> ppts) {
        QuestionInSentenceSlideFragment fragment = new QuestionInSentenceSlideFragment();
        fragment.pId = pId;
        fragment.qId = qId;
        fragment.type = type;
        fragment.ppts = ppts;
        Bundle args = new Bundle();
        args.putString("pId", pId);
        args.putString("qId", qId);
        args.putInt("type", type);
        args.putStringArrayList("ppts", ppts == null ? null : new ArrayList<>(ppts));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            pId = args.getString("pId");
            qId = args.getString("qId");
            type = args.getInt("type");
            ppts = args.getStringArrayList("ppts");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.question_in_sentence_silde, container, false);
        initView(view);
        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true); // enable DOM storage feature
        settings.setJavaScriptEnabled(true); // enable javascript
        settings.setBlockNetworkImage(false);
        // Returning true after loading keeps followed links inside this WebView.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        adapter = new QuestionInSentenceVideoAdapter(ppts, getContext(), -1);
        listView.setAdapter(adapter);
        // With slides, the label stays hidden while the list is shown and appears after a choice
        // as the way back; without slides it shows a no-slide message.
        if (ppts != null && ppts.size() > 0) {
            seePptTv.setText("点击查看Slide列表");
            seePptTv.setVisibility(View.GONE);
        } else {
            seePptTv.setText("没有Slide");
            seePptTv.setVisibility(View.VISIBLE);
        }
        // Loading is reported as finished even when there are no slides.
        sendDataOver();
        return view;
    }

    private void initView(View view) {
        webView = view.findViewById(R.id.h_s_question_in_sentence_slide_fragment_web_view);
        seePptTv = view.findViewById(R.id.h_s_question_in_sentence_slide_fragment_see_ppt);
        listView = view.findViewById(R.id.h_s_question_in_sentence_slide_fragment_ppt_list);
        // Choosing a slide loads its URL, marks it in the adapter, hides the list and shows the
        // page and the label.
        listView.setOnItemClickListener((parent, view1, position, id) -> {
            webView.loadUrl(ppts.get(position));
            adapter.setPlayPosition(position);
            listView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            seePptTv.setVisibility(View.VISIBLE);
        });
        seePptTv.setOnClickListener(v -> {
            // Without slides, clicking the label does nothing.
            if (ppts != null && ppts.size() > 0) {
                listView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                seePptTv.setVisibility(View.GONE);
            }
        });
    }

    private void sendDataOver() {
        SendBroadcastUtil.sendDataOverBroadcast(Objects.requireNonNull(getContext()), qId, pId, type);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // webView is non-null only after onCreateView; earlier hints are skipped, since
        // onCreateView sends the broadcast itself.
        if (isVisibleToUser && webView != null) {
            sendDataOver();
        }
    }
}
