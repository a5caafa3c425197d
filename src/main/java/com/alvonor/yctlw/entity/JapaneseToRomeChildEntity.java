/*
 * Single public field holding one romaji string; no behavior.
 */
package com.alvonor.yctlw.entity;

public class JapaneseToRomeChildEntity {
    public String romaji;
}
