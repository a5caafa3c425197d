/*
 * Holds an int position and a list of LineChild records, each storing one question id, its score,
 * right and submitted flags, and three bean lists. The LinkLineBean lists are kept as separate new
 * and old fields, so a caller can hold two sets of lines at once. No logic ties the flags, score
 * and lists together.
 */
package com.alvonor.yctlw.entity;

import com.alvonor.yctlw.views.link_line_view.LinkDataBean;
import com.alvonor.yctlw.views.link_line_view.LinkLineBean;

import java.util.List;

public class LinkLineEntity {

    /**
     * Defaults to 0; callers must keep it within lineChildList, as nothing here checks it.
     */
    private int position;

    private List<LineChild>lineChildList;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public List<LineChild> getLineChildList() {
        return lineChildList;
    }

    public void setLineChildList(List<LineChild> lineChildList) {
        this.lineChildList = lineChildList;
    }

    /**
     * Static nested class, so it can be created without an outer LinkLineEntity.
     */
    public static class LineChild{

        private String qid;

        /**
         * score, isRight and isSubmit default to 0.0, false and false.
         */
        private double score;

        private boolean isRight;

        private boolean isSubmit;

        private List<LinkDataBean>linkDataBeans;
        /**
         * newLinkLineBean and oldLinkLineBean are set independently; setting one never touches the
         * other.
         */
        private List<LinkLineBean>newLinkLineBean;
        private List<LinkLineBean>oldLinkLineBean;

        public boolean isSubmit() {
            return isSubmit;
        }

        public void setSubmit(boolean submit) {
            isSubmit = submit;
        }

        public boolean isRight() {
            return isRight;
        }

        public void setRight(boolean right) {
            isRight = right;
        }

        public double getScore() {
            return score;
        }

        public void setScore(double score) {
            this.score = score;
        }

        public String getQid() {
            return qid;
        }

        public void setQid(String qid) {
            this.qid = qid;
        }

        public List<LinkDataBean> getLinkDataBeans() {
            return linkDataBeans;
        }

        public void setLinkDataBeans(List<LinkDataBean> linkDataBeans) {
            this.linkDataBeans = linkDataBeans;
        }

        public List<LinkLineBean> getNewLinkLineBean() {
            return newLinkLineBean;
        }

        public void setNewLinkLineBean(List<LinkLineBean> newLinkLineBean) {
            this.newLinkLineBean = newLinkLineBean;
        }

        public List<LinkLineBean> getOldLinkLineBean() {
            return oldLinkLineBean;
        }

        public void setOldLinkLineBean(List<LinkLineBean> oldLinkLineBean) {
            this.oldLinkLineBean = oldLinkLineBean;
        }
    }

}
