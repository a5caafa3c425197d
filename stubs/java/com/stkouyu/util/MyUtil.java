package com.stkouyu.util;

/**
 * Stand-in for the SkEgn oral-evaluation SDK's string helper (written from this app's calls).
 */
public class MyUtil {
    public static boolean isNull(String s) {
        return s == null || s.trim().isEmpty() || "null".equals(s);
    }
}
