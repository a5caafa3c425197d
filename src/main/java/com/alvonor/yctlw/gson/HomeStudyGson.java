/*
 * Data holder for a list of entries, each with two strings, two ints and two doubles. start,
 * capacity and score can be changed after loading; the rest are read-only.
 */
package com.alvonor.yctlw.gson;

import java.util.List;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class HomeStudyGson {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String start;
        private String time;
        private int capacity;
        private int qualified;
        /**
         * score and scores_valid are doubles, so displaying one without rounding gives decimals
         * such as 85.0.
         */
        private double score;
        private double scores_valid;

        public String getStart() {
            return start;
        }

        public void setStart(String start) {
            this.start = start;
        }

        public String getTime() {
            return time;
        }

        public int getCapacity() {
            return capacity;
        }

        public void setCapacity(int capacity) {
            this.capacity = capacity;
        }

        public int getQualified() {
            return qualified;
        }

        public double getScore() {
            return score;
        }

        public void setScore(double score) {
            this.score = score;
        }

        public double getScores_valid() {
            return scores_valid;
        }
    }
}
