/*
 * Three-level review record: a ReviewEntity holds five Review sections, each Review holds a play
 * position and a list of ReviewChild items, and each ReviewChild carries one item's id, two
 * scores, status flags and a word list. Callers build the tree through setters, and getters return
 * the same objects, so changes made through a returned Review or list show up in the entity.
 * Default values come only from field initializers: spotType 1, playPosition 1, all other numbers
 * 0 and all flags false.
 */
package com.alvonor.yctlw.entity;

import java.util.List;

public class ReviewEntity {

    /**
     * The setter takes any int; nothing checks it against the listed codes.
     */
    private int spotType=1; //随堂练习类型 1口语 2词汇 3听力
    /**
     * Starts at 0 through Java's int default, which is the first of the listed codes.
     */
    private int spotReadType;// 口语朗读 0正常 1只显示回音 2只显示抽屉

    /**
     * All five sections are null until set, so callers must null-check each getter's result.
     */
    private Review reviewEn; //背景故事
    private Review reviewWord;//重点单词
    private Review reviewCn;  //中文背景
    private Review reviewNotes; //注意事项
    private Review reviewXx; //拓展知识

    public int getSpotType() {
        return spotType;
    }

    public void setSpotType(int spotType) {
        this.spotType = spotType;
    }

    public int getSpotReadType() {
        return spotReadType;
    }

    public void setSpotReadType(int spotReadType) {
        this.spotReadType = spotReadType;
    }

    public Review getReviewEn() {
        return reviewEn;
    }

    public void setReviewEn(Review reviewEn) {
        this.reviewEn = reviewEn;
    }

    public Review getReviewWord() {
        return reviewWord;
    }

    public void setReviewWord(Review reviewWord) {
        this.reviewWord = reviewWord;
    }

    public Review getReviewCn() {
        return reviewCn;
    }

    public void setReviewCn(Review reviewCn) {
        this.reviewCn = reviewCn;
    }

    public Review getReviewNotes() {
        return reviewNotes;
    }

    public void setReviewNotes(Review reviewNotes) {
        this.reviewNotes = reviewNotes;
    }

    public Review getReviewXx() {
        return reviewXx;
    }

    public void setReviewXx(Review reviewXx) {
        this.reviewXx = reviewXx;
    }

    /**
     * Static nested class, so a Review can be created without a ReviewEntity instance.
     */
    public static class Review{

        /**
         * Starts at 1 rather than the int default 0; the setter accepts any value.
         */
        private int playPosition=1; // 播放的位置
        private List<ReviewChild> reviewChild;

        public int getPlayPosition() {
            return playPosition;
        }

        public void setPlayPosition(int playPosition) {
            this.playPosition = playPosition;
        }

        public List<ReviewChild> getReviewChild() {
            return reviewChild;
        }

        public void setReviewChild(List<ReviewChild> reviewChild) {
            this.reviewChild = reviewChild;
        }
    }


    /**
     * One scored item inside a Review; static, so it can be created on its own.
     */
    public static class ReviewChild{

        private String tId;

        /**
         * score (double) and eScore (int) are independent fields; nothing here converts one into
         * the other.
         */
        private double score;
        private int eScore;
        private boolean isError;
        private boolean isRead;
        /**
         * A plain stored flag: isNull() returns this boolean and does not test any field for null.
         */
        private boolean isNull;
        private List<String> evaWords;

        public List<String> getEvaWords() {
            return evaWords;
        }

        public void setEvaWords(List<String> evaWords) {
            this.evaWords = evaWords;
        }

        public boolean isRead() {
            return isRead;
        }

        public void setRead(boolean read) {
            isRead = read;
        }

        public boolean isError() {
            return isError;
        }

        public void setError(boolean error) {
            isError = error;
        }

        public double getScore() {
            return score;
        }

        public void setScore(double score) {
            this.score = score;
        }

        public boolean isNull() {
            return isNull;
        }

        public void setNull(boolean aNull) {
            isNull = aNull;
        }

        /**
         * Accessor names keep the lowercase letter after get/set (gettId, geteScore), matching the
         * field names tId and eScore.
         */
        public String gettId() {
            return tId;
        }

        public void settId(String tId) {
            this.tId = tId;
        }

        public int geteScore() {
            return eScore;
        }

        public void seteScore(int eScore) {
            this.eScore = eScore;
        }

    }
}
