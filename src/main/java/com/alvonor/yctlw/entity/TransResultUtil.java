/*
 * Two public strings, a source and a result, with no methods or checks.
 */
package com.alvonor.yctlw.entity;

public class TransResultUtil {

    public String src;
    public String  dst;
}
