/*
 * Holds one study record: ids and names, int level and flags, a qualification time and a score
 * string. Only score has a setter.
 */
package com.alvonor.yctlw.entity;

public class NewStudyRecordEntity {
    private String cid;
    private String unit_name;
    private String product_name;
    private int level;
    private int is_imp;
    private int qualified;
    private String qualified_time;
    /**
     * The score is a String, not a number, and it is the only field that can be replaced after
     * construction.
     */
    private String score;

    public String getCid() {
        return cid;
    }

    public String getUnit_name() {
        return unit_name;
    }

    public String getProduct_name() {
        return product_name;
    }

    public int getLevel() {
        return level;
    }

    public int getIs_imp() {
        return is_imp;
    }

    public int getQualified() {
        return qualified;
    }

    public String getQualified_time() {
        return qualified_time;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }
}
