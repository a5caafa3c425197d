/*
 * Wraps Baidu translation behind one object: text translation goes out as a signed form POST and
 * its JSON reply is parsed into a TransResultGson or an error code, while speech and image (OCR)
 * translation go through Baidu SDK clients. initAsrSDK must run before startRecognize,
 * stopRecognize and cancelRecognize, and initOcrSDK before startOrcTrans, because those methods
 * return early while the client fields are unset. Speech and OCR results are reshaped into the
 * same TransResultGson form, with a single src/dst pair, so one listener type can consume all
 * three. The static maps turn Chinese language names into service language codes.
 */
package com.alvonor.yctlw.utils;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.translate.asr.TransAsrClient;
import com.baidu.translate.asr.TransAsrConfig;
import com.baidu.translate.ocr.OcrClient;
import com.baidu.translate.ocr.OcrClientFactory;
import com.alvonor.yctlw.entity.TransResultUtil;
import com.alvonor.yctlw.gson.TransResultErrorGson;
import com.alvonor.yctlw.gson.TransResultGson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 类描述：百度翻译工具类
 */
public class TranslateUtil {
    private final String TRANSLATE_APP_ID = "YOUR_BAIDU_TRANSLATE_APP_ID"; //翻译的APPID
    private final String TRANSLATE_SECRET_KEY = "YOUR_BAIDU_TRANSLATE_SECRET_KEY";//翻译的密钥
    private Context context;
    /**
     * Set only by the first initAsrSDK call; the recognize listener reads it through
     * TranslateUtil.this each time an event arrives.
     */
    private InterfaceUtil.VoiceTransListener voiceTransListener;
    private OcrClient ocrClient;
    private TransAsrClient asrClient;
    /**
     * Also serves as the "speech translation initialized" flag: initAsrSDK builds it only when
     * null, and the three recognize methods return early while it is null.
     */
    private TransAsrConfig asrConfig;
    public TranslateUtil(Context context){
        this.context = context;
    }

    //初始化百度语音识别翻译SDK
    public void initAsrSDK(InterfaceUtil.VoiceTransListener voiceTransListener){
        // Only the first call builds the config, client and listener; later calls have no effect,
        // including their voiceTransListener argument.
        if(asrConfig == null){
            asrConfig = new TransAsrConfig(TRANSLATE_APP_ID, TRANSLATE_SECRET_KEY);
            // Partial results are on so the eventType 1 branch receives interim recognition text;
            // automatic playback of the translation is off.
            asrConfig.setPartialCallbackEnabled(true);
            asrConfig.setAutoPlayTts(false);
            asrClient = new TransAsrClient(context, asrConfig);
            this.voiceTransListener = voiceTransListener;
            asrClient.setRecognizeListener((eventType, result) -> {
                // Event types other than 1 and 0 are ignored.
                if (eventType == 1) {
                    //实时的
                    if(TranslateUtil.this.voiceTransListener != null){
                        TranslateUtil.this.voiceTransListener.onBegin(result.getAsrResult());
                    }
                } else if (eventType == 0) {
                    //最终的
                    if(result.getError() == 0){
                        if(TranslateUtil.this.voiceTransListener != null){
                            TransResultGson gson = new TransResultGson();
                            List<TransResultUtil> transResultUtilList = new ArrayList<>();
                            TransResultUtil transResultUtil = new TransResultUtil();
                            transResultUtil.src = result.getAsrResult();
                            transResultUtil.dst = result.getTransResult();
                            transResultUtilList.add(transResultUtil);
                            gson.from = result.getFrom();
                            gson.to = result.getTo();
                            gson.trans_result = transResultUtilList;
                            TranslateUtil.this.voiceTransListener.onResult(gson);
                        }
                    }else{
                        if(TranslateUtil.this.voiceTransListener != null){
                            TranslateUtil.this.voiceTransListener.onError("错误码" + result.getError());
                        }
                    }
                }
            });
        }
    }

    //初始化百度OCR SDK
    public void initOcrSDK(){
        if(ocrClient == null){
            // The OCR client uses the same app id and key as text translation; repeated calls keep
            // the first client.
            ocrClient = OcrClientFactory.create(context, TRANSLATE_APP_ID, TRANSLATE_SECRET_KEY);
        }
    }

    //翻译方法 from to可填语言简写
    public void getTranslate(String query, String from, String to, InterfaceUtil.TranslateResultListener resultListener) {
        // A null or empty query fails at once through the listener and no request is sent.
        if(TextUtils.isEmpty(query)){
            if(resultListener != null){
                resultListener.onError("翻译文本不能为空");
            }
            return;
        }
        query = Utils.toUtf8(query);
        //翻译参数
        String salt = String.valueOf(System.currentTimeMillis());
        String src = TRANSLATE_APP_ID + query + salt + TRANSLATE_SECRET_KEY; // 加密前的原文
        String sign = Utils.getMD5String(src);
        // q is sent as the converted query itself, while from, to, appid, salt and sign each go
        // through Utils.encode first.
        OkHttpUtils.post().url("http://api.fanyi.baidu.com/api/trans/vip/translate").addParams("q", query).addParams("from", Utils.encode(from))
                .addParams("to", Utils.encode(to)).addParams("appid", Utils.encode(TRANSLATE_APP_ID))
                .addParams("salt", Utils.encode(salt)).addParams("sign", Utils.encode(sign))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                if(resultListener != null){
                    resultListener.onError("请求失败");
                }

            }

            @Override
            public void onResponse(String response, int id) {
                // Any reply containing the text error_code is parsed as an error object and only
                // its code is passed on; otherwise the whole reply is parsed as a translation
                // result.
                if(response.contains("error_code")){
                    TransResultErrorGson gson = GsonUtils.stringToBean(response, TransResultErrorGson.class);
                    if(resultListener != null){
                        resultListener.onError("错误码:" + gson.error_code);
                    }
                }else{
                    TransResultGson gson = GsonUtils.stringToBean(response, TransResultGson.class);
                    if(resultListener != null){
                        resultListener.onSuccess(gson);
                    }
                }
            }
        });
    }

    //开启语音翻译
    public void startRecognize(String fromType, String toType){
        // fromType and toType are passed straight to the SDK client.
        if(asrConfig == null){
            if(voiceTransListener != null){
                voiceTransListener.onError("未初始化语音翻译器");
            }
            return;
        }
        asrClient.startRecognize(fromType, toType);
    }

    //结束识别，等待结果
    public void stopRecognize(){
        if(asrConfig == null){
            if(voiceTransListener != null){
                voiceTransListener.onError("未初始化语音翻译器");
            }
            return;
        }
        asrClient.stopRecognize();
    }

    //取消结束识别，立即停止
    public void cancelRecognize(){
        if(asrConfig == null){
            if(voiceTransListener != null){
                voiceTransListener.onError("未初始化语音翻译器");
            }
            return;
        }
        asrClient.cancelRecognize();
    }

    //图片翻译
    public void startOrcTrans(String fromLanguage, File imagePath, InterfaceUtil.TranslateResultListener resultListener){
        // Without initOcrSDK the listener gets an error and no image is sent.
        if(ocrClient == null){
            if(resultListener != null){
                resultListener.onError("未初始化翻译对象");
            }
            return;
        }
        // The target defaults to Chinese and switches to English when the source is already
        // Chinese, e.g. fromLanguage "zh" gives target "en" and "jp" gives "zh"; the comparison
        // uses the short codes from getLanguageMap.
        String tempTo = TranslateUtil.getLanguageMap().get("中文");
        if(fromLanguage.equals(tempTo)){
            tempTo = TranslateUtil.getLanguageMap().get("英语");
        }
        ocrClient.getOcrResult(fromLanguage, tempTo,
                imagePath,
                result -> {
                    if(resultListener != null){
                        // Success yields one entry holding the combined source and translated text
                        // of the whole image; failure reports the error code followed by its
                        // message.
                        if(result.getError() == 0){
                            TransResultGson gson = new TransResultGson();
                            List<TransResultUtil> transResultUtilList = new ArrayList<>();
                            TransResultUtil transResultUtil = new TransResultUtil();
                            transResultUtil.src = result.getSumSrc();
                            transResultUtil.dst = result.getSumDst();
                            transResultUtilList.add(transResultUtil);
                            gson.from = result.getFrom();
                            gson.to = result.getTo();
                            gson.trans_result = transResultUtilList;
                            resultListener.onSuccess(gson);
                        }else{
                            resultListener.onError(String.format("%s%s", result.getError(), result.getErrorMsg()));
                        }
                    }
                });
    }

    /**
     * Returns the short code for a Chinese language name, e.g. "日语" gives "jp", or null for any
     * name not in the map.
     */
    public static String getLanguage(String language){
        return getLanguageMap().get(language);
    }

    public static Map<String, String> getLanguageMap(){
        // A new LinkedHashMap is built on each call, so callers may change it freely, and its
        // iteration order is the insertion order below.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("中文", "zh");
        map.put("英语", "en");
        map.put("粤语", "yue");
        map.put("日语", "jp");
        map.put("韩语", "kor");
        map.put("法语", "fra");
        map.put("泰语", "th");
        map.put("俄语", "ru");
        map.put("德语", "de");
        return map;
    }

    public static Map<String, String> getOrcLanguageMap(){
        // Values here are the literal strings such as "Language.ZH", not the short codes above,
        // and this map has seven entries, lacking Cantonese and Thai.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("中文", "Language.ZH");
        map.put("英语", "Language.EN");
        map.put("日语", "Language.JP");
        map.put("韩语", "Language.KOR");
        map.put("法语", "Language.FRA");
        map.put("俄语", "Language.RU");
        map.put("德语", "Language.DE");
        return map;
    }
}
