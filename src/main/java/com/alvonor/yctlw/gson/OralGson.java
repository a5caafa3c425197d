/*
 * Data holder for a read-only list of entries, each pairing a cn string with a list of word
 * strings.
 */
package com.alvonor.yctlw.gson;

import java.util.List;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class OralGson {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String cn;
        private List<String> word;

        public String getCn() {
            return cn;
        }

        public List<String> getWord() {
            return word;
        }
    }
}
