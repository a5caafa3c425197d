/*
 * Mutable holder for an int position and a list of nested Child records. Each Child carries two
 * ChildEnWriteEntity references, a double score, an mp3Url string, a tId string and two boolean
 * flags. Every field is set only through its setter and starts at its Java default of 0, 0.0,
 * false or null. Lists and entities are stored by reference, so a change made through one holder
 * shows in every other holder that shares them.
 */
package com.alvonor.yctlw.model;

import com.alvonor.yctlw.entity.ChildEnWriteEntity;

import java.util.List;

/**
 * 点击答案后封装的model
 */
public class ChildEnWriteModel {

    private int position;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Stays null until setChildren runs, so readers must handle a missing list.
     */
    private List<Child> children;

    public List<Child> getChildren() {
        return children;
    }

    public void setChildren(List<Child> children) {
        this.children = children;
    }

    /**
     * Static nested class, so a Child can be created without an enclosing ChildEnWriteModel
     * instance.
     */
    public static class Child{
        private ChildEnWriteEntity childEnWriteEntity1, childEnWriteEntity2;
        private double score;
        private String mp3Url;

        public double getScore() {
            return score;
        }

        public void setScore(double score) {
            this.score = score;
        }

        public ChildEnWriteEntity getChildEnWriteEntity1() {
            return childEnWriteEntity1;
        }

        public void setChildEnWriteEntity1(ChildEnWriteEntity childEnWriteEntity1) {
            this.childEnWriteEntity1 = childEnWriteEntity1;
        }

        public ChildEnWriteEntity getChildEnWriteEntity2() {
            return childEnWriteEntity2;
        }

        public void setChildEnWriteEntity2(ChildEnWriteEntity childEnWriteEntity2) {
            this.childEnWriteEntity2 = childEnWriteEntity2;
        }


        public String getMp3Url() {
            return mp3Url;
        }

        public void setMp3Url(String mp3Url) {
            this.mp3Url = mp3Url;
        }

        private boolean submit;//判断当前空是否提交
        private boolean right;//判断当前空表示完成度

        public boolean isSubmit() {
            return submit;
        }

        public void setSubmit(boolean submit) {
            this.submit = submit;
        }

        public boolean isRight() {
            return right;
        }

        public void setRight(boolean right) {
            this.right = right;
        }

        /**
         * Its accessors are named gettId and settId, with the lower-case t kept after get and set.
         */
        private String tId;

        public String gettId() {
            return tId;
        }

        public void settId(String tId) {
            this.tId = tId;
        }
    }
}
