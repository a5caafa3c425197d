/*
 * Carries one public ticket string and has no behavior.
 */
package com.alvonor.yctlw.entity;

public class WXTokenEntity {
    public String ticket;
}
