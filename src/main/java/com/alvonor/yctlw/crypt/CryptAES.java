package com.alvonor.yctlw.crypt;

import android.util.Base64;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 (ECB, PKCS5 padding) of the app's lyric and audio files and of scanned addresses.
 * Texts are Base64; files are ciphertext bytes. Errors are logged and never thrown.
 */
public class CryptAES {

    private static final String TAG = "CryptAES";
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * 文件加密的密钥 (16 bytes)
     */
    private static final String FILE_KEY = "LRC_FILE_KEY_16B";

    private static Cipher cipher(int mode, String key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(key.getBytes(UTF_8), "AES"));
        return cipher;
    }

    /**
     * 解密 a Base64 text with a 16-character key; null when the text or key is not valid.
     */
    public static String AES_Decrypt(String key, String text) {
        if (key == null || text == null) {
            return null;
        }
        try {
            byte[] encrypted = Base64.decode(text.trim(), Base64.DEFAULT);
            return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(encrypted), UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.e(TAG, "AES_Decrypt failed: " + e);
            return null;
        }
    }

    /**
     * 加密文件: writes src encrypted into dst.
     */
    public static void encodeFile(File src, File dst) {
        crypt(Cipher.ENCRYPT_MODE, src, dst, "encodeFile");
    }

    /**
     * 解密文件: writes src decrypted into dst; from names the caller in the log.
     */
    public static void decodeFile(File src, File dst, String from) {
        crypt(Cipher.DECRYPT_MODE, src, dst, from);
    }

    private static void crypt(int mode, File src, File dst, String from) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new CipherOutputStream(new FileOutputStream(dst), cipher(mode, FILE_KEY));
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException | GeneralSecurityException e) {
            Log.e(TAG, from + ": " + src + " -> " + dst + " failed: " + e);
        } finally {
            close(in);
            close(out);
        }
    }

    private static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                Log.e(TAG, "close failed: " + e);
            }
        }
    }
}
