/*
 * Holds the optin string and a list of option strings; setters store the references they are
 * given, so later changes to a passed list show through getOptions.
 */
package com.alvonor.yctlw.utils;

import java.util.List;

/**
 * The options of one word question.
 */
public class OptionUtil {
    private String optin;
    private List<String> options;

    public String getOptin() {
        return optin;
    }

    public void setOptin(String optin) {
        this.optin = optin;
    }

    public List<String> getOptions() {
        return options;
    }

    public void setOptions(List<String> options) {
        this.options = options;
    }
}

