/*
 * Builds a category screen with fixed buttons that open the class, speech, listening and song
 * activities, and an expandable list of grades and presses for the category gId. The category tree
 * is fetched from the server, and the raw response is cached in the "new_grade" preferences under
 * "NewGrade". On a network error the cached copy is parsed instead. The selection saved under
 * "Free" decides which group is expanded and is rewritten whenever the adapter reports a new
 * choice.
 */
package com.alvonor.yctlw.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.ClassActivity;
import com.alvonor.yctlw.activitys.SongActivity;
import com.alvonor.yctlw.activitys.SpeechActivity;
import com.alvonor.yctlw.adapter.ClassifyAdapter;
import com.alvonor.yctlw.gson.NavGson;
import com.alvonor.yctlw.gson.PressGson;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.Log;
import com.alvonor.yctlw.utils.NavUtils;
import com.alvonor.yctlw.utils.StartIntentConfig;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.YcPostBuild;

import java.util.ArrayList;

import okhttp3.Call;

public class ClassifyFragment extends BaseFragment {
    private String gId;
    /**
     * Category list of the nav entry whose id equals gId. It stays null when no entry matches.
     */
    private ArrayList<PressGson> vipPressGsons;
    private ClassifyAdapter adapter;
    private ExpandableListView expandableListView;

    /**
     * gradeId and pressId are read from the saved "Free" value and handed to the adapter. gradeId
     * also chooses which group is expanded.
     */
    private String gradeId;
    private String pressId;

    public static ClassifyFragment newInstance(String gId) {
        ClassifyFragment classifyFragment = new ClassifyFragment();
        classifyFragment.gId = gId;
        return classifyFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_classify, container, false);
        initView(view);
        SharedPreferences SP = getContext().getSharedPreferences("new_grade", Context.MODE_PRIVATE);
        String Free = SP.getString("Free", null);
        // The saved value is comma-separated, and the third and fourth fields become gradeId and
        // pressId. For example, "a,b,c,d" gives gradeId "c" and pressId "d".
        if (!TextUtils.isEmpty(Free)) {
            String[] split = Free.split(",");
            gradeId = split[2];
            pressId = split[3];
        }
        requestGradeAndPress();
        return view;
    }

    private void initView(View view) {
        expandableListView = (ExpandableListView) view.findViewById(R.id.classify_expand_list);
        Button classifyIpa = (Button) view.findViewById(R.id.classify_ipa);
        // The three ClassActivity entries differ only in classType: 0 for this button, 1 for oral
        // and 2 for the vocabulary test.
        classifyIpa.setOnClickListener((v) -> {
            Intent intent = new Intent(getContext(), ClassActivity.class);
            intent.putExtra("classType", 0);
            startActivity(intent);
        });
        View classifyOral = view.findViewById(R.id.classify_oral);
        classifyOral.setOnClickListener((v) -> {
            Intent intent = new Intent(getContext(), ClassActivity.class);
            intent.putExtra("classType", 1);
            startActivity(intent);
        });
        View classifyVocabulary = view.findViewById(R.id.classify_vocabulary_test);
        classifyVocabulary.setOnClickListener((v) -> {
            Intent intent = new Intent(getContext(), ClassActivity.class);
            intent.putExtra("classType", 2);
            startActivity(intent);
        });
        View classifySpeech = view.findViewById(R.id.classify_speech_bt);
        classifySpeech.setOnClickListener((v) -> {
            // If the application instance is unavailable, the tap does nothing. Otherwise the
            // user's uid is passed on, and type 0 here is what separates speech from the listening
            // button's type 1.
            MusicApplication musicApplication = MusicApplication.the();
            if (musicApplication == null) return;
            Intent intent = new Intent(getContext(), SpeechActivity.class);
            intent.putExtra("uId", musicApplication.userInfo.getUid());
            intent.putExtra("type", 0);
            startActivity(intent);
        });
        View classifyListen = view.findViewById(R.id.classify_listen_bt);
        classifyListen.setOnClickListener((v) -> {
            MusicApplication musicApplication = MusicApplication.the();
            if (musicApplication == null) return;
            Intent intent = new Intent(getContext(), SpeechActivity.class);
            intent.putExtra("uId", musicApplication.userInfo.getUid());
            intent.putExtra("type", 1);
            startActivity(intent);
        });
        View classifyBg = view.findViewById(R.id.classify_bg);
        View classifySong = view.findViewById(R.id.classify_song);
        classifySong.setOnClickListener((v) -> {
            MusicApplication musicApplication = MusicApplication.the();
            if (musicApplication == null) return;
            Intent intent = new Intent(getContext(), SongActivity.class);
            intent.putExtra("uId", musicApplication.userInfo.getUid());
            startActivity(intent);
        });
    }

    /**
     * 请求年级与版本
     */
    private void requestGradeAndPress() {
        YcPostBuild.post()
                .url("https://api.service.example/api_product/category")
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onResponse(String json, int id) {
                        Log.i("class", json);
                        // The response can arrive after the fragment has detached, so without a
                        // context it is dropped.
                        if (getContext() == null) return;
                        // The raw response is cached before it is parsed, so that a later onError
                        // can fall back to the last successful copy.
                        getContext().getSharedPreferences("new_grade", Context.MODE_PRIVATE).edit().putString("NewGrade", json).apply();
                        resolveNewGrade(json);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (getContext() == null) return;
                        // This is null if nothing was ever cached, and it is still passed on to
                        // resolveNewGrade.
                        String NewGrade = getContext().getSharedPreferences("new_grade", Context.MODE_PRIVATE).getString("NewGrade", null);
                        resolveNewGrade(NewGrade);
                    }
                })
                .Build();
    }

    /**
     * 解析 年级和版本
     */
    private void resolveNewGrade(String json) {
        String ret = Utils.getTrueHtmlGson(json);
        Gson gson = new Gson();
        RequestResult<NavGson> requestResult = gson.fromJson(ret, new TypeToken<RequestResult<NavGson>>() {
        }.getType());
        // A ret of "0" builds the list, "2000" calls repeatLogin, any other code passes the
        // server's msg to L.t, and a null parse result does nothing.
        if (requestResult != null && "0".equals(requestResult.ret)) {
            NavGson navGson = requestResult.data;
            // Takes the first nav entry whose id equals gId.
            for (NavUtils gu : navGson.nav) {
                if (gu.id.equals(gId)) {
                    vipPressGsons = gu.category;
                    break;
                }
            }
            adapter = new ClassifyAdapter(getContext(), vipPressGsons, gradeId, pressId, gId);
            // On a choice, saves "gradeId,pressId,gradeName,pressName", updates the names shown in
            // the adapter and opens the grade activity with 0 when gId is "0", otherwise 1.
            adapter.setListener((gradeId1, pressId1, gradeName, pressName) -> {
                getContext().getSharedPreferences("new_grade", Context.MODE_PRIVATE).edit().putString("Free", gradeId1 + "," + pressId1 + "," + gradeName + "," + pressName).apply();
                adapter.initId(gradeName, pressName);
                if (gId.equals("0")) {
                    StartIntentConfig.startToNewGradeActivity(getActivity(), 0);
                } else {
                    StartIntentConfig.startToNewGradeActivity(getActivity(), 1);
                }
            });
            expandableListView.setAdapter(adapter);
            // Expands the first group whose cid equals the saved gradeId, or group 0 if none does.
            // For example, with cids [x, y, z] and gradeId y, group 1 is expanded and scrolled to.
            int group = 0;
            for (int i = 0; vipPressGsons != null && i < vipPressGsons.size(); i++) {
                if (vipPressGsons.get(i).cid.equals(gradeId)) {
                    group = i;
                    break;
                }
            }
            expandableListView.expandGroup(group);
            expandableListView.setSelectedGroup(group);
        } else if (requestResult == null) {
            return;
        } else if ("2000".equals(requestResult.ret)) {
            repeatLogin();
        } else {
            L.t(getContext(), requestResult.msg);
        }
    }
}
