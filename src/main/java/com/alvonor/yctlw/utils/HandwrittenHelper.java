/*
 * Sends a stroke sequence to the handwriting endpoint in URL and reports either candidate strings
 * or an error text through a ResultListener. getWordResult joins the stroke keys into one string.
 * It then issues a GET through YcGetBuild with the language code and the multi value, and parses
 * the reply as a HandwrittenEntity.
 */
package com.alvonor.yctlw.utils;

import com.alvonor.yctlw.entity.HandwrittenEntity;

import java.util.List;

import okhttp3.Call;

public class HandwrittenHelper {
    private static final String URL = "http://handwriting.dwinput.com:4555/temp";
    private static final String[] WRITTEN = new String[]{"zh-CN","en","jp","ko"};

    private ResultListener resultListener;
    /**
     * Sent as the multi query parameter. It is read when getWordResult runs, so setMulti must be
     * called first to take effect.
     */
    private int multi = 1;
    public HandwrittenHelper(ResultListener resultListener){
        this.resultListener = resultListener;
    }

    public void setMulti(int multi){
        this.multi = multi;
    }

    /**
     * strokekKeys must be non-empty and hold no nulls, and lang must be an index from 0 to 3 into
     * WRITTEN (0 gives zh-CN). Keys [3, -1, 5] become 3,-1,5 once the trailing comma is cut.
     */
    public void getWordResult(List<Short> strokekKeys,int lang){
        String strokes = "";
        for (short i : strokekKeys) {
            strokes += String.valueOf(i) + ",";
        }
        strokes = strokes.substring(0, strokes.length() - 1);
        YcGetBuild.get().url(URL)
                .addParams("os","android")
                .addParams("sk",strokes)
                .addParams("json","1")
                .addParams("lang",WRITTEN[lang])
                .addParams("multi",String.valueOf(multi))
                .execute(new InterfaceUtil.GetBuildListener() {
            @Override
            public void onError(Call call, Exception e,int id) {
                resultListener.onFail("网络请求出错");
            }

            @Override
            public void onResponse(String response,int id) {
                HandwrittenEntity entity;
                // Malformed JSON throws a RuntimeException from Gson, and an empty response yields
                // null; both end in the data-error failure below.
                try {
                    entity = GsonUtils.stringToBean(response, HandwrittenEntity.class);
                } catch (RuntimeException e) {
                    entity = null;
                }
                if(entity!=null){
                    // Code 0 marks success; any other code forwards the entity's own error text.
                    if(entity.getCode()==0){
                        resultListener.onSuccess(entity.getCands());
                    }else{
                        resultListener.onFail(entity.getError());
                    }
                }else{
                    resultListener.onFail("数据错误");
                }
            }
        }).Build();
    }

    public interface ResultListener{
        void onSuccess(List<String> list);
        void onFail(String error);
    }
}
