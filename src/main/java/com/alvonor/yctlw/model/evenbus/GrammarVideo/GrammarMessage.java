/*
 * Event carrying a three-level nested list of strings and an int model. The list is kept by
 * reference, so the receiver sees any later changes the sender makes to it.
 */
package com.alvonor.yctlw.model.evenbus.GrammarVideo;

import java.util.List;

public class GrammarMessage {
    public List<List<List<String>>> times;
    public int model;

    public GrammarMessage(List<List<List<String>>> times, int model) {
        this.times = times;
        this.model = model;
    }

    public static GrammarMessage getInstance(List<List<List<String>>> times, int model) {

        return new GrammarMessage(times, model);
    }

}
