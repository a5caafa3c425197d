/*
 * Holds the constants and helpers for speech and essay scoring through the SingEngine library: a
 * lookup from phone codes to IPA text, a routine that configures and starts one recorded
 * evaluation, and a table from essay error categories to Chinese labels. The methods share no
 * state. Each lookup map is rebuilt on every call, and the evaluation routine only touches the
 * engine it is given.
 */
package com.alvonor.yctlw.utils;

import com.xs.SingEngine;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SSoundUtil {

    public static final String url = "http://v3.aes.ssapi.cn/api/v3/essayEvalute";
    public static final String appKey = "YOUR_APP_KEY";
    public static final String appKey1  = "YOUR_APP_KEY_1";
    public static final String secretKey = "YOUR_SECRET_KEY";
    /**
     * Core-type strings sent as coreType in the start config. strtEvaluate compares its argument
     * with wordCoreType to decide whether to add the phone-detail flag.
     */
    public static final String cantoType = "en.pred.score";
    public static final String sentenceCoreType = "en.sent.score";
    public static final String wordCoreType = "en.word.score";

    /**
     * Returns the IPA spelling for one phone code such as "sh" or "ch", or null when the code is
     * not a key. Multi-token keys such as "y uw" match only the exact spaced string. The whole map
     * is rebuilt on each call, so converting many phones repeats that work each time.
     */
    public static String getIPA88UK(String ipa) {
        Map<String, String> map = new HashMap<>();
        map.put("ih", "\u026A");
        map.put("ax", "\u04D9");
        map.put("oo", "\u0252");
        map.put("aa", "\u0251" + ":");
        map.put("uh", "\u028A");
        map.put("ah", "\u028C");
        map.put("eh", "e");
        map.put("ae", "\u00E6");
        map.put("iy", "i" + ":");
        map.put("er", "\u025C" + ":");
        map.put("axr", "");
        map.put("ao", "\u0254" + ":");
        map.put("ao r", "");
        map.put("uw", "u" + ":");
        map.put("y uw", "j" + "u" + ":");
        map.put("aa r", "");
        map.put("ey", "e\u026A");
        map.put("ay", "a\u026A");
        map.put("oy", "\u0254\u026A");
        map.put("aw", "a\u028A");
        map.put("ow", "\u04D9\u028A");
        map.put("ir", "\u026A\u0259");
        map.put("ih r", "");
        map.put("ar", "e\u0259");
        map.put("eh r", "");
        map.put("ur", "\u028A\u0259");
        map.put("uh r", "");
        map.put("p", "p");
        map.put("k", "k");
        map.put("m", "m");
        map.put("s", "s");
        map.put("f", "f");
        map.put("sh", "\u0283");
        map.put("ts", "ts");
        map.put("b", "b");
        map.put("g", "g");
        map.put("n", "n");
        map.put("z", "z");
        map.put("v", "v");
        map.put("zh", "\u0292");
        map.put("dz", "dz");
        map.put("t", "t");
        map.put("l", "l");
        map.put("ng", "\u014B");
        map.put("th", "\u03B8");
        map.put("w", "w");
        map.put("ch", "t\u0283");
        map.put("tr", "tr");
        map.put("d", "d");
        map.put("r", "r");
        map.put("hh", "h");
        map.put("dh", "\u00F0");
        map.put("y", "j");
        map.put("jh", "d\u0292");
        map.put("dr", "dr");
        return map.get(ipa);
    }

    /**
     * Configures and starts a single evaluation on the given engine. The cantoType parameter hides
     * the field of the same name. Any exception, including a NullPointerException from a null
     * cantoType, is printed and swallowed, so the caller gets no signal that the start failed.
     */
    public static void strtEvaluate(String RecText, String cantoType, SingEngine singEngine, String getMyUrl) {
        try {
            JSONObject cfg = new JSONObject();
            cfg.put("coreType", cantoType);
            cfg.put("refText", RecText);
            cfg.put("rank", 100);
            // Phone-level detail is requested only for word scoring. Sentence and other core types
            // omit the flag.
            if (cantoType.equals(wordCoreType)){
                cfg.put("phdet", 1);
            }
            // The recording goes to the user dir plus "SSound/" plus getMyUrl plus ".wav", so
            // getMyUrl "w12" gives ...SSound/w12.wav. The path and the start config must both be
            // set before start() is called.
            singEngine.setWavPath(MusicUtil.getUserDir() + "SSound/" + getMyUrl + ".wav");
            // Wraps cfg in the engine's start JSON under the user id "guest".
            singEngine.setStartCfg(singEngine.buildStartJson("guest", cfg));
            singEngine.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh map from essay error category keys to Chinese display prefixes. Each prefix
     * ends with a full-width colon so the offending text can follow it. An unknown category yields
     * null from get.
     */
    public static Map<String,String> initErrorString() {
        Map<String, String> result = new HashMap<>();
        result.put("uppercase", "大小写错误：");
        result.put("article", "冠词错误：");
        result.put("singular-plural", "单复数错误：");
        result.put("verb-form", "动词形式错误：");

        result.put("preposition", "介词错误：");
        result.put("typo", "拼写错误：");
        result.put("pos-error", "词性错误：");
        result.put("modal-verbs", "情态动词错误：");

        result.put("deletion", "删除多余词：");
        result.put("insertion", "丢失目标单词：");
        result.put("punctuation", "标点错误：");
        result.put("pronoun", "代词错误：");

        result.put("deletion-multiple", "多词连续删除：");
        result.put("substitution", "多词对多词替换：");
        result.put("conjunction", "连词错误：");
        result.put("deletion-conjunction", "删除连词：");

        result.put("insertion-conjunction", "丢失目标连词：");
        result.put("deletion-others", "其他错误：");
        return  result;
    }
}
