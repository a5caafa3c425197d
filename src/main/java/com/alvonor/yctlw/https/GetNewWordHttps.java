/*
 * Fetches word and question data over HTTP with YcGetBuild and parses each JSON reply with Gson
 * into a RequestResult. It then routes the outcome to whichever listener was set for that request
 * type. Each public fetch method pairs with its own listener field. The field is read when the
 * callback fires, so a listener must be set before the response arrives. Server ret "0" means
 * success. Failures carry the server's ret and msg, or local codes: "1" for network errors, "2"
 * for an unparseable or empty reply, and "-1" for an empty course text. getNewWord alone first
 * tries a per-id local cache before going to the network.
 */
package com.alvonor.yctlw.https;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.gson.CourseWordGson;
import com.alvonor.yctlw.gson.NewWordGson;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.gson.SentenceSortQuestionGson;
import com.alvonor.yctlw.gson.SentenceWordQuestionGson;
import com.alvonor.yctlw.gson.WordQuestionGson;
import com.alvonor.yctlw.interances.InterfaceUtils;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.utils.CourseWordUtil;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.WordUtil;
import com.alvonor.yctlw.utils.YcGetBuild;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class GetNewWordHttps {
    /**
     * Receives getNewWord results. Without it the fetched words are neither delivered nor cached.
     */
    private DownLoaderListener downLoaderListener;
    private InterfaceUtils.OnWordQuestionListener wordQuestionListener;
    private InterfaceUtils.OnSentenceWordQuestionListener onSentenceWordQuestionListener;
    private InterfaceUtils.OnSentenceSortQuestionListener onSentenceSortQuestionListener;
    /**
     * getWords returns at once when this is null, so its callbacks use it without null checks.
     */
    private InterfaceUtils.WordLisntener wordLisntener;



    public void getNewWord(final Context context, final String mId) {
        // A cached raw response for this id skips the network entirely. Only null counts as a
        // cache miss.
        String newWordJson = Utils.getNewWordJson(context, mId);
        if (newWordJson == null) {
            YcGetBuild.get()
                    .url("https://api.only-for-english.com/api_product/make")
                    .addParams("id", mId)
                    .execute(new InterfaceUtil.GetBuildListener() {
                        @Override
                        public void onResponse(String response, int id) {
                            Gson gson = new Gson();
                            Type type = new TypeToken<RequestResult<NewWordGson>>() {
                            }.getType();
                            RequestResult<NewWordGson> fromJson = gson.fromJson(response, type);
                            // Only ret "0" is treated as success. Any other value is passed
                            // through to onError with the server message.
                            if (fromJson.ret.equals("0")) {
                                List<String> wordUtils = fromJson.data.make;
                                List<WordUtil> newWords = new ArrayList<>();
                                for (String wordUtil : wordUtils) {
                                    // Each string in make is parsed into a WordUtil, and entries
                                    // the parser rejects (null) are dropped. For example, five
                                    // strings with one rejected give four words.
                                    WordUtil newWord = LrcParser.getWordUtil(wordUtil, mId);
                                    if (newWord != null) {
                                        newWords.add(newWord);
                                    }
                                }
                                // The response is cached only inside this branch: a listener must
                                // be set and at least one word must have parsed. Otherwise the
                                // next call fetches again.
                                if (downLoaderListener != null) {
                                    if (newWords.size() != 0) {
                                        // The listener is called before the raw response is
                                        // stored, so the cache is written after onComplete
                                        // returns.
                                        downLoaderListener.onComplete(newWords);
                                        //缓存
                                        Utils.setNewWordJson(context, response, mId);
                                    } else {
                                        downLoaderListener.onError(fromJson.ret, "没有生词");
                                    }

                                }

                            } else {
                                if (downLoaderListener != null) {
                                    downLoaderListener.onError(fromJson.ret, fromJson.msg);
                                }
                            }


                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            if (downLoaderListener != null) {
                                // Transport failures report code "1" with the exception's message.
                                downLoaderListener.onError("1", e.getMessage());
                            }
                        }


                    })
                    .Build();
        } else {
            // The cache path repeats the network parsing but never calls onError. A cached reply
            // with ret other than "0", or with no parsable words, produces no callback at all.
            Gson gson = new Gson();
            Type type = new TypeToken<RequestResult<NewWordGson>>() {
            }.getType();
            RequestResult<NewWordGson> fromJson = gson.fromJson(newWordJson, type);
            if (fromJson.ret.equals("0")) {
                List<String> wordUtils = fromJson.data.make;
                List<WordUtil> newWords = new ArrayList<>();
                for (String wordUtil : wordUtils) {
                    WordUtil newWord = LrcParser.getWordUtil(wordUtil, mId);
                    if (newWord != null) {
                        Log.d("WordUtil", newWord.getWordName());
                        newWords.add(newWord);
                    }
                }
                if (downLoaderListener != null) {
                    if (newWords.size() != 0) {
                        downLoaderListener.onComplete(newWords);
                    }

                }

            }


        }

    }

    public void setDownLoaderListener(DownLoaderListener downLoaderListener) {
        this.downLoaderListener = downLoaderListener;
    }

    public void setWordQuestionListener(InterfaceUtils.OnWordQuestionListener wordQuestionListener) {
        this.wordQuestionListener = wordQuestionListener;
    }

    public InterfaceUtils.OnWordQuestionListener getWordQuestionListener() {
        return wordQuestionListener;
    }

    /**
     * Fetches word questions for a course id. Success passes data.list to the listener, and other
     * ret values pass the server's ret and msg.
     */
    public void getWordQuestions(final Context context, String cid) {
        YcGetBuild.get()
                .url("https://api.only-for-english.com/api_question/word")
                .addParams("cid", cid)
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onResponse(String response, int id) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<RequestResult<WordQuestionGson>>() {
                        }.getType();
                        RequestResult<WordQuestionGson> fromJson = gson.fromJson(response, type);
                        if (wordQuestionListener != null) {
                            if (fromJson.ret.equals("0")) {
                                wordQuestionListener.onSuccess(fromJson.data.list);
                            } else {
                                wordQuestionListener.onFail(fromJson.ret, fromJson.msg);
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (wordQuestionListener != null) {
                            // Network failures report "1" with a localized message rather than the
                            // exception text.
                            wordQuestionListener.onFail("1", context.getString(R.string.intent_error));
                        }

                    }
                })
                .Build();

    }

    public DownLoaderListener getDownLoaderListener() {
        return downLoaderListener;
    }

    public void setOnSentenceWordQuestionListener(InterfaceUtils.OnSentenceWordQuestionListener onSentenceWordQuestionListener) {
        this.onSentenceWordQuestionListener = onSentenceWordQuestionListener;
    }

    public InterfaceUtils.OnSentenceWordQuestionListener getOnSentenceWordQuestionListener() {
        return onSentenceWordQuestionListener;
    }

    /**
     * 获取单句问题
     */
    public void getSentenceWordQuestions(final Context context, String cid, final String type) {
        // Fetches sentence questions for a course id and type. The type is echoed back in
        // onSuccess so the caller can tell which request a result belongs to.
        YcGetBuild.get()
                .url("https://api.only-for-english.com/api_question/hear")
                .addParams("cid", cid)
                .addParams("type", type)
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onResponse(String response, int id) {
                        Gson gson = new Gson();
                        // Named type1 so the enclosing parameter type stays visible for the
                        // onSuccess call below.
                        Type type1 = new TypeToken<RequestResult<SentenceWordQuestionGson>>() {
                        }.getType();
                        RequestResult<SentenceWordQuestionGson> fromJson = gson.fromJson(response, type1);

                        if (onSentenceWordQuestionListener != null) {
                            // A null parse result is reported as "2", keeping it apart from
                            // network errors ("1").
                            if (fromJson != null) {
                                if (fromJson.ret.equals("0")) {
                                    onSentenceWordQuestionListener.onSuccess(fromJson.data.list, type);
                                } else {
                                    onSentenceWordQuestionListener.onFail(fromJson.ret, fromJson.msg);
                                }
                            } else {
                                onSentenceWordQuestionListener.onFail("2", context.getString(R.string.intent_error));
                            }

                        }

                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (onSentenceWordQuestionListener != null) {
                            onSentenceWordQuestionListener.onFail("1", context.getString(R.string.intent_error));
                        }
                    }
                })
                .Build();
    }

    /**
     * This overload takes a sort-question listener and stores it in the sort field. That field is
     * what getSentenceSortUtilQuestion reports to.
     */
    public void setOnSentenceWordQuestionListener(InterfaceUtils.OnSentenceSortQuestionListener onSentenceWordQuestionListener) {
        this.onSentenceSortQuestionListener = onSentenceWordQuestionListener;
    }

    public InterfaceUtils.OnSentenceSortQuestionListener getOnSentenceSortQuestionListener() {
        return onSentenceSortQuestionListener;
    }

    /**
     * 获取排序问题
     */
    public void getSentenceSortUtilQuestion(final Context context, final String cid) {
        // Fetches sorting questions for a course id. It uses the same ret handling as the other
        // question calls, but its messages are fixed strings instead of resources.
        YcGetBuild.get()
                .url("https://api.only-for-english.com/api_question/sort")
                .addParams("cid", cid)
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onResponse(String response, int id) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<RequestResult<SentenceSortQuestionGson>>() {
                        }.getType();
                        RequestResult<SentenceSortQuestionGson> fromJson = gson.fromJson(response, type);

                        if (onSentenceSortQuestionListener != null) {
                            if (fromJson != null) {
                                if (fromJson.ret.equals("0")) {
                                    onSentenceSortQuestionListener.onSuccess(fromJson.data.list);

                                } else {
                                    onSentenceSortQuestionListener.onFail(fromJson.ret, fromJson.msg);
                                }
                            } else {
                                // A null parse result is reported as "2" with a fixed message.
                                onSentenceSortQuestionListener.onFail("2", "后台数据格式错误");
                            }

                        }

                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (onSentenceSortQuestionListener != null) {
                            onSentenceSortQuestionListener.onFail("1", "请检查网络是否连接");
                        }
                    }
                })
                .Build();
    }

    public void setWordLisntener(InterfaceUtils.WordLisntener wordLisntener) {
        this.wordLisntener = wordLisntener;
    }

    /**
     * 获取课文文本
     */
    public void getWords(String courseId) {
        // Returns with no request and no callback when no listener is set.
        if (wordLisntener == null) {
            return;
        }
        YcGetBuild.get()
                .url("https://api.only-for-english.com/api_product/word")

                .addParams("courseid", courseId)
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onResponse(String response, int id) {
                        // An empty or error page becomes ret "1", which Gson parses as a failure.
                        String trueHtmlGson = Utils.getTrueHtmlGson(response);
                        // The response is first passed through Utils.getTrueHtmlGson. An empty
                        // result skips parsing and fails with "2".
                        if (!TextUtils.isEmpty(trueHtmlGson)) {
                            Gson gson = new Gson();
                            Type type = new TypeToken<RequestResult<CourseWordGson>>() {
                            }.getType();
                            RequestResult<CourseWordGson> fromJson = gson.fromJson(trueHtmlGson, type);
                            // A ret of "0" only means the server accepted the request. The list
                            // itself may still be null or empty, and that case is handled below.
                            if (fromJson.ret.equals("0")) {
                                List<CourseWordUtil> list = fromJson.data.make;
                                if (list != null) {
                                    for (int j = 0; j < list.size(); j++) {
                                        // Each item gets an id derived from its position, assigned
                                        // in list order before delivery. Reordering the list
                                        // afterwards does not change the ids.
                                        list.get(j).settId(Utils.getThreeDigits(j));
                                    }
                                }

                                // A null or empty list under ret "0" fails with "-1" rather than
                                // delivering nothing.
                                if (list != null && list.size() > 0) {
                                    wordLisntener.onSuccess(list);
                                } else {
                                    wordLisntener.onFail("-1", "课文格式制作错误");
                                }

                            } else {
                                wordLisntener.onFail(fromJson.ret, fromJson.msg);
                            }
                        } else {
                            wordLisntener.onFail("2", "获取数据错误");
                        }

                    }


                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Network failures report "1". wordLisntener is known to be non-null here
                        // because of the guard at the start of getWords.
                        wordLisntener.onFail("1", "网络连接错误");

                    }
                })
                .Build();

    }

    /**
     * Callback for getNewWord. onComplete always receives at least one word, and onError carries
     * either the server ret or "1".
     */
    public interface DownLoaderListener {
        void onComplete(List<WordUtil> wordUtils);

        void onError(String ret, String msg);

    }


}
