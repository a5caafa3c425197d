/*
 * Public int score fields plus a list of OralDetailEntity details; every int defaults to 0.
 */
package com.alvonor.yctlw.entity;

import java.util.List;

public class OralResponseEntity {
    public int origin_score;
    public int topic_score;
    public int grammar_score;
    public int lexicon_score;
    public int readability_score;
    public int total_score;
    public List<OralDetailEntity> details;


}
