/*
 * Two public fields, a String token and an int password, with no accessors.
 */
package com.alvonor.yctlw.entity;

public class PhoneLoginEntity {
    public String token;
    public int password;
}
