/*
 * Holds a handwriting recognition reply: an int code, a list of candidate strings and an error
 * string, all read-only.
 */
package com.alvonor.yctlw.entity;

import java.util.List;

public class HandwrittenEntity {
    private int code;
    private List<String> cands;
    private String error;

    public int getCode() {
        return code;
    }

    public List<String> getCands() {
        return cands;
    }

    public String getError() {
        return error;
    }
}
