/*
 * Public string fields for an exam entry: proid, title, start and end times, qid.
 */
package com.alvonor.yctlw.entity;

public class ExamEntity {
    public String proid;
    public String title;
    public String starttime;
    public String endtime;
    public String qid;
}
