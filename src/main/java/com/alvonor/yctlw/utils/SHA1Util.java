/*
 * Returns the SHA-1 digest of a string as lowercase hex. The string's bytes in the platform
 * default charset are hashed, and each of the 20 digest bytes becomes two hex digits, giving 40
 * characters.
 */
package com.alvonor.yctlw.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA1Util {

    /**
     * 方法说明  得到SHA1码
     *
     * @param source 字符串
     * @return 十六进制码
     */
    public static String getSHA(String source) {
        MessageDigest messageDigest = null;
        byte[] source0 = null;
        try {
            messageDigest = MessageDigest.getInstance("SHA-1");
            messageDigest.update(source.getBytes());
            //完成哈希计算，得到result
            source0 = messageDigest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return byteToHex(source0);
    }

    private static String byteToHex(byte[] source) {
        String s = "";
        for (byte aSource : source) {
            // Masking with 0xFF maps negative bytes to 0..255 (-1 becomes 255, "ff"). One-digit
            // results get a leading zero, so 0x0A gives "0a".
            String hex = Integer.toHexString(aSource & 0xFF);
            if (hex.length() == 1) {
                s = s + "0" + hex;
            } else {
                s = s + hex;
            }
        }
        return s;
    }

}
