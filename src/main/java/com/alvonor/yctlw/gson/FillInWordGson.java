/*
 * Holds a public list of Bean items, each with public string fields and two string lists, option
 * and answer.
 */
package com.alvonor.yctlw.gson;

import java.util.List;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class FillInWordGson {
    public List<Bean> list;

    public static class Bean {
        public String qid;
        public String title;
        public String show;
        public List<String> option;
        public List<String> answer;
        public String parse;
    }
}
