/*
 * Data holder for a list of entries, each with a string qid, two ints and a double score. qid and
 * score have setters; add_type and rights are read-only.
 */
package com.alvonor.yctlw.gson;

import java.util.List;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class UserSubmitGson {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String qid;
        private int add_type;
        private int rights;
        /**
         * A double, so it keeps fractions that the int fields beside it cannot.
         */
        private double score;

        public String getQid() {
            return qid;
        }

        public void setQid(String qid) {
            this.qid = qid;
        }

        public int getAdd_type() {
            return add_type;
        }

        public int getRights() {
            return rights;
        }

        public double getScore() {
            return score;
        }

        public void setScore(double score) {
            this.score = score;
        }
    }
}
