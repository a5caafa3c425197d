/*
 * Carries a question's id, title, options, answers, parse text, is_right flag and error_type as
 * public fields.
 */
package com.alvonor.yctlw.entity;

import java.util.List;

public class ErrorEntity {
    public int is_right;
    public String parse;
    public String qid;
    public String title;
    public List<String> answer;
    public List<String> option;
    public String error_type;

}
