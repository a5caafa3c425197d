/*
 * Mutable pair of a question id and an integer rate; before a setter runs they are null and 0.
 */
package com.alvonor.yctlw.utils;

public class Rate {

    private String qid;
    private int rate;

    public String getQid() {
        return qid;
    }

    public void setQid(String qid) {
        this.qid = qid;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }
}
