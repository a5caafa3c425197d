package com.alvonor.yctlw.utils;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 类描述：登录和修改密码时的密码参数
 * The server takes the password AES-128 encrypted (ECB, PKCS5 padding) with the key below and
 * Base64 encoded without line breaks.
 */
public class AESUtil {
    private static final String KEY = "YOUR_PWD_KEY_16B";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static String encrypt(String plain) {
        if (plain == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(UTF_8), "AES"));
            return Base64.encodeToString(cipher.doFinal(plain.getBytes(UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("AES encrypt failed", e);
        }
    }
}
