/*
 * Public fields for one question: word, phonogram, translate, qid, audio_url, and opt as nested
 * string lists.
 */
package com.alvonor.yctlw.entity;

import java.util.List;

/**
 * 英汉互译问题 entity
 */

public class EnCnQuestionEntity {
    public List<List<String>> opt;
    public String word;
    public String phonogram;
    public String translate;
    public String qid;
    public String audio_url;
}
