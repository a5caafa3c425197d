/*
 * Record of eight values in which only qid and score have setters; cid, course_name, unit_id,
 * unit_name, no and name are read-only and stay null unless reflection fills them.
 */
package com.alvonor.yctlw.entity;

public class StudyRecordEntity {
    private String qid;
    private String cid;
    private String course_name;
    private String unit_id;
    private String unit_name;
    private String no;
    private String name;
    /**
     * A primitive double, so a record whose score was never set reads 0.0, not null.
     */
    private double score;

    public String getQid() {
        return qid;
    }

    public void setQid(String qid) {
        this.qid = qid;
    }

    public String getCid() {
        return cid;
    }

    public String getCourse_name() {
        return course_name;
    }

    public String getUnit_id() {
        return unit_id;
    }

    public String getUnit_name() {
        return unit_name;
    }

    public String getNo() {
        return no;
    }

    public String getName() {
        return name;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }
}
