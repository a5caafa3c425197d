package com.alvonor.yctlw.utils;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.alvonor.yctlw.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 类描述：题目结果、收藏、加群等零散的服务器请求
 * Every answer is the {ret, msg, data} envelope; ret "0" is success.
 */
public class OkhttpUtil {
    private static final String HOST = "https://api.app.example";

    /**
     * Uploads results: data is "id-score" entries joined by commas, as GradeDialog sends them.
     */
    public static void submitOneQuestion(String data, int addType) {
        OkHttpUtils.post().url("https://api.quizhost.example/api_question/addresult")
                .addParams("add_type", String.valueOf(addType))
                .addParams("data", data)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
            }
        });
    }

    /**
     * The user's submitted results of one lesson (cid) and question model (qid); the caller
     * parses RequestResult&lt;UserSubmitGson&gt;.
     */
    public static void getUserSubmitQuestion(String cid, String qid, int addType, InterfaceUtil.GetBuildListener listener) {
        YcGetBuild.get().url(HOST + "/api_question/submitted")
                .addParams("cid", cid)
                .addParams("qid", qid)
                .addParams("add_type", String.valueOf(addType))
                .execute(listener).Build();
    }

    /**
     * The score the user holds for a question model (qid); data is the number or {score}.
     */
    public static void getQuestionScore(String qid, final InterfaceUtil.QuestionScoreListener listener) {
        YcGetBuild.get().url(HOST + "/api_question/score")
                .addParams("qid", qid)
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        listener.onError(e == null ? "" : e.getMessage());
                    }

                    @Override
                    public void onResponse(String data, int id) {
                        try {
                            JsonObject result = new JsonParser().parse(data).getAsJsonObject();
                            String ret = result.has("ret") ? result.get("ret").getAsString() : "";
                            if (!"0".equals(ret)) {
                                listener.onError(result.has("msg") ? result.get("msg").getAsString() : ret);
                                return;
                            }
                            JsonElement score = result.get("data");
                            if (score != null && score.isJsonObject()) {
                                score = score.getAsJsonObject().get("score");
                            }
                            listener.onSuccess(score == null || score.isJsonNull() ? 0 : score.getAsDouble());
                        } catch (RuntimeException e) {
                            listener.onError(e.getMessage());
                        }
                    }
                }).Build();
    }

    /**
     * Favourites a textbook (state "1") or removes it from the favourites (state "2").
     */
    public static void collectionGrade(String state, String id, final InterfaceUtil.CollectionResultGradeListener listener) {
        YcGetBuild.get().url(HOST + "/api_product/fav")
                .addParams("id", id)
                .addParams("type", state)
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        listener.onError(e == null ? "" : e.getMessage());
                    }

                    @Override
                    public void onResponse(String data, int id) {
                        String[] result = retAndMsg(data);
                        if ("0".equals(result[0])) {
                            listener.onSuccess();
                        } else {
                            listener.onError(result[1]);
                        }
                    }
                }).Build();
    }

    /**
     * Asks to join the group gid; the toast tells whether the request was sent.
     */
    public static void addGroup(final Context context, String gid) {
        YcGetBuild.get().url(HOST + "/api_group/join")
                .addParams("gid", gid)
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(context, R.string.intent_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String data, int id) {
                        String[] result = retAndMsg(data);
                        Toast.makeText(context, "0".equals(result[0]) ? "已发送请求" : result[1], Toast.LENGTH_SHORT).show();
                    }
                }).Build();
    }

    /**
     * Reports an option of question id as one to be removed.
     */
    public static void optionDelete(final Context context, String id, String option) {
        YcPostBuild.post().url(HOST + "/api_question/optiondel")
                .addParams("id", id)
                .addParams("option", option)
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(context, R.string.intent_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String data, int id) {
                        String[] result = retAndMsg(data);
                        Toast.makeText(context, "0".equals(result[0]) ? "已提交" : result[1], Toast.LENGTH_SHORT).show();
                    }
                }).Build();
    }

    /**
     * Saves the words ("a|b|c") the user spelt under the question key id.
     */
    public static void addWord(String id, String words) {
        YcPostBuild.post().url(HOST + "/api_word/add")
                .addParams("id", id)
                .addParams("word", words)
                .execute(null).Build();
    }

    /**
     * Marks the lesson cid as known (all its drills passed).
     */
    public static void submitClassQualified(String cid) {
        YcGetBuild.get().url(HOST + "/api_question/qualified")
                .addParams("cid", cid)
                .execute(null).Build();
    }

    /**
     * Records the lessons read aloud; cids are joined by commas.
     */
    public static void submitReadClass(String cids) {
        YcGetBuild.get().url(HOST + "/api_question/read")
                .addParams("cids", cids)
                .execute(null).Build();
    }

    private static String[] retAndMsg(String data) {
        try {
            JsonObject result = new JsonParser().parse(data).getAsJsonObject();
            return new String[]{result.has("ret") ? result.get("ret").getAsString() : "",
                    result.has("msg") && !result.get("msg").isJsonNull() ? result.get("msg").getAsString() : ""};
        } catch (RuntimeException e) {
            return new String[]{"", e.getMessage()};
        }
    }
}
