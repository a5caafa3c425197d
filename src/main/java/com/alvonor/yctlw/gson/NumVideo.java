/*
 * Data holder for a list of entries with two strings, an int is_dubbing and a double score. Only
 * score has a setter.
 */
package com.alvonor.yctlw.gson;

import java.util.List;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class NumVideo {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String cid;
        private String diff;
        private int is_dubbing;
        private double score;

        public String getCid() {
            return cid;
        }

        public String getDiff() {
            return diff;
        }

        public int getIs_dubbing() {
            return is_dubbing;
        }

        public double getScore() {
            return score;
        }

        /**
         * Takes an int and widens it, so setScore(3) stores 3.0; a fractional score cannot be set
         * this way.
         */
        public void setScore(int score) {
            this.score = score;
        }
    }
}
