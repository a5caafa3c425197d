/*
 * Builds Youdao text-to-speech request URLs: getPlayUrl signs the word with a key and a timestamp
 * and returns a GET URL for an mp3 of it, and getDigest supplies the uppercase hex MD5 used as the
 * signature. initTtsDBHelper creates one shared instance on its first call and returns that same
 * instance afterwards.
 */
package com.alvonor.yctlw.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class TtsDBHelperUtil {
    private String APP_KEY = "YOUR_YOUDAO_APP_KEY";
    private String APP_SECRET = "YOUR_YOUDAO_APP_SECRET";
    private String NEW_APP_KEY = "YOUR_YOUDAO_NEW_APP_KEY";
    private String NEW_APP_SECRET = "YOUR_YOUDAO_NEW_APP_SECRET";
    private String APP_URL = "https://openapi.youdao.com/ttsapi?";
    private static TtsDBHelperUtil ttsDBHelperUtil;

    public static TtsDBHelperUtil initTtsDBHelper(){
        if(ttsDBHelperUtil == null){
            ttsDBHelperUtil = new TtsDBHelperUtil();
        }
        return ttsDBHelperUtil;
    }

    public String getPlayUrl(String word, String langType) {
        String q = word;
        // The timestamp is both the salt parameter and part of the signed text, so both must come
        // from this one value.
        String time = String.valueOf(System.currentTimeMillis());
        // The sign covers the raw word; the word is URL-encoded only afterwards, for the query
        // string, and if encoding throws, the raw word goes into the URL.
        String text = NEW_APP_KEY + q + time + NEW_APP_SECRET;
        try {
            word = URLEncoder.encode(word, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // On failure getDigest returns null, and string concatenation then writes the text "null"
        // as the sign.
        String digest = getDigest(text);
        String url = APP_URL +
                "q=" + word +
                "&langType=" + langType +
                "&salt=" + time +
                "&sign=" + digest +
                "&format=mp3&appKey=" + NEW_APP_KEY + "&speed=1";
        return url;
    }

    /**
     * 计算字符串的MD5值，返回大写十六进制
     */
    private String getDigest(String string) {
        if (string == null) {
            return null;
        }
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B',
                'C', 'D', 'E', 'F'};
        byte[] btInput;
        try {
            btInput = string.getBytes("UTF-8");
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            mdInst.update(btInput);
            byte[] md = mdInst.digest();
            int j = md.length;
            char strs[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // Each byte becomes two hex digits, high nibble first; masking with 0xf keeps the
                // index in 0..15 even for negative bytes, e.g. byte -85 (0xAB) gives 'A' then 'B',
                // so MD5's 16 bytes give 32 characters.
                strs[k++] = hexDigits[byte0 >>> 4 & 0xf];
                strs[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(strs);
        } catch (NoSuchAlgorithmException e) {
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void getPlayUrl(String text, OnJapanUrlListener listener){

    }

    public interface OnJapanUrlListener{
        void onUrl(String url);
        void onError();
    }

}
