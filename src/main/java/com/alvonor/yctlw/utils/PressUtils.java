/*
 * Holds two public string fields, cid and catname, and has no behavior.
 */
package com.alvonor.yctlw.utils;

public class PressUtils {

    public String cid;
    public String catname;
}
