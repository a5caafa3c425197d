package com.danikula.videocache.file;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for AndroidVideoCache's Md5FileNameGenerator (not served), written from this app's
 * calls: the cache file name of a URL, the MD5 hex of the URL plus the URL's file extension, so
 * the app can find (and delete) the cached copy that HttpProxyCacheServer keeps.
 */
public class Md5FileNameGenerator {
    public String generate(String url) {
        String path = url.split("[?#]")[0];
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        String ext = dot > slash && path.length() - dot <= 5 ? path.substring(dot) : "";
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex + ext;
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
