/*
 * Mutable holder for one named part with three boolean flags, each false by default and read
 * through is-prefixed getters.
 */
package com.alvonor.yctlw.entity;

public class JapanLrcChildDetailsEntity {

    private String lrcPartName;

    /**
     * Setters drop the is prefix: setEvaluate, setShow and setSign pair with the matching is
     * getters.
     */
    private boolean isEvaluate;
    private boolean isShow;
    private boolean isSign;

    public String getLrcPartName() {
        return lrcPartName;
    }

    public void setLrcPartName(String lrcPartName) {
        this.lrcPartName = lrcPartName;
    }

    public boolean isEvaluate() {
        return isEvaluate;
    }

    public void setEvaluate(boolean evaluate) {
        isEvaluate = evaluate;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean show) {
        isShow = show;
    }

    public boolean isSign() {
        return isSign;
    }

    public void setSign(boolean sign) {
        isSign = sign;
    }
}
