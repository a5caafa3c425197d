/*
 * Fetches a question list for one id and type from the server and hands it to a listener. The JSON
 * reply is parsed with Gson into RequestResult<QuestionGson>. A ret of "0" means success, any
 * other ret is passed to onError, and a transport failure is reported as "1". For types "0", "12"
 * and "2", each question is prepared before delivery: answers reset to -1, a short id taken from
 * qid, and timing marks split out of each answer string. The listener must be set before the reply
 * arrives to be told anything.
 */
package com.alvonor.yctlw.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.gson.QuestionGson;
import com.alvonor.yctlw.gson.RequestResult;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class OkhttpQuestionUtil {
    private String mId;
    private String type;
    private OnOkhttpQuestionLister onOkhttpQuestionLister;

    public OkhttpQuestionUtil(String mId, String type) {
        this.mId = mId;
        this.type = type;
    }

    /**
     * Sends a GET request carrying id and type parameters; the result arrives later in one of the
     * two callbacks below.
     */
    public void postOkhttpQuestion() {
        YcGetBuild.get()
                .url("https://api.app.example/api_product/question")
                .addParams("id", mId)
                .addParams("type", type)
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (onOkhttpQuestionLister != null) {
                            // A failure at network level carries no server code, so "1" is sent in
                            // its place.
                            onOkhttpQuestionLister.onError("1");
                        }
                    }

                    @Override
                    public void onResponse(String s, int id) {
                        Log.d("Question", s);
                        Gson gson = new Gson();
                        // The TypeToken keeps the generic type at run time, so Gson can build
                        // QuestionGson inside RequestResult.
                        RequestResult<QuestionGson> requestResult = gson.fromJson(s, new TypeToken<RequestResult<QuestionGson>>() {
                        }.getType());
                        if ("0".equals(requestResult.ret)) {
                            List<QuestionUtils> questionUtilsList = requestResult.data.list;
                            // A null list skips the preparation but is still passed to onSuccess.
                            if (questionUtilsList != null) {
                                if (type.equals("0") || type.equals("12") || type.equals("2")) {
                                    for (int j = 0; j < questionUtilsList.size(); j++) {
                                        QuestionUtils questionUtils = questionUtilsList.get(j);
                                        questionUtils.setMyAnswer(-1);
                                        questionUtils.setMyAnswer2(-1);
                                        // tId is the last three characters of qid, so "Q1023"
                                        // gives "023"; qid must hold at least three characters or
                                        // substring throws.
                                        questionUtils.settId(questionUtils.getQid().substring(questionUtils.getQid().length() - 3));
                                        List<List<String>> wordTimes0 = new ArrayList<>();
                                        for (int k = 0; k < questionUtils.getAnswer().size(); k++) {
                                            String timesStr = questionUtils.getAnswer().get(k);
                                            List<String> wordTimes = new ArrayList<>();
                                            // Splitting on "[" separates the word from its timing
                                            // marks: "apple [1.2] [3.4]" gives "apple ", "1.2] "
                                            // and "3.4]". Piece 0 with spaces removed replaces the
                                            // answer, giving "apple". The other pieces lose "]"
                                            // and spaces and become the times ["1.2", "3.4"].
                                            String[] times = timesStr.split("\\[");
                                            for (int l = 0; l < times.length; l++) {
                                                if (l == 0) {
                                                    questionUtils.getAnswer().set(k, times[l].replace(" ", ""));
                                                } else {
                                                    wordTimes.add(times[l].replace("]", "").replace(" ", ""));
                                                }
                                            }
                                            // One timing list is added per answer, even when an
                                            // answer has no "[", so times stays aligned with
                                            // answers by index.
                                            wordTimes0.add(wordTimes);
                                        }
                                        questionUtils.setTimes(wordTimes0);
                                    }
                                }
                            }
                            if (onOkhttpQuestionLister != null) {
                                onOkhttpQuestionLister.onSuccess(questionUtilsList, type);
                            }
                        } else {
                            if (onOkhttpQuestionLister != null) {
                                // Passes the server's own ret code through unchanged.
                                onOkhttpQuestionLister.onError(requestResult.ret);
                            }
                        }
                    }
                }).Build();
    }

    public void setOnOkhttpQuestionLister(OnOkhttpQuestionLister onOkhttpQuestionLister) {
        this.onOkhttpQuestionLister = onOkhttpQuestionLister;
    }

    public interface OnOkhttpQuestionLister {
        void onSuccess(List<QuestionUtils> questionUtilsList, String type);

        void onError(String ret);
    }
}
