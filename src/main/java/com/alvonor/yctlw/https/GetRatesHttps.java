/*
 * Requests rating data for a course id and type and turns the Gson-parsed reply into one of two
 * listener calls. A ret of "0" delivers data.list to onSuccess. A null parse, any other ret, or a
 * network failure goes to onError with a message only, and no code.
 */
package com.alvonor.yctlw.https;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.gson.RateGson;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.YcGetBuild;

import java.lang.reflect.Type;

import okhttp3.Call;

public class GetRatesHttps {
    /**
     * Read when the response arrives, and checked for null before every call, so setting it is
     * optional.
     */
    private InterfaceUtil.OnRateListener onRateListener;

    /**
     * 获取评分
     */
    public void getRates(String cid, String type) {
        // cid and type are sent as query parameters, and the result is delivered only through
        // onRateListener.
        YcGetBuild.get()
                .url("https://api.only-for-english.com/api_question/rate")
                .addParams("cid", cid)
                .addParams("type", type)
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (onRateListener != null) {
                            onRateListener.onError(e.getMessage());
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Gson gson = new Gson();
                        Type type1 = new TypeToken<RequestResult<RateGson>>() {
                        }.getType();
                        RequestResult<RateGson> fromJson = gson.fromJson(response, type1);
                        // A null parse result, for example from an empty body, goes to onError
                        // with a fixed text and stops before the ret check.
                        if (fromJson == null) {
                            if (onRateListener != null) {
                                onRateListener.onError("Empty response");
                            }
                            return;
                        }
                        if (fromJson.ret.equals("0")) {
                            if (onRateListener != null) {
                                // Only data.list is passed on. Other fields of the parsed reply
                                // are dropped.
                                onRateListener.onSuccess(fromJson.data.list);
                            }
                        } else {
                            if (onRateListener != null) {
                                // Server failures pass only msg to the listener. The ret value is
                                // not forwarded.
                                onRateListener.onError(fromJson.msg);
                            }
                        }

                    }
                })
                .Build();
    }

    public void setOnRateListener(InterfaceUtil.OnRateListener onRateListener) {
        this.onRateListener = onRateListener;
    }




}
