/*
 * Four public string fields, en, cn, make and comment, with no behavior.
 */
package com.alvonor.yctlw.entity;

public class LrcEntity {
    public String en;
    public String cn;
    public String make;
    public String comment;
}
