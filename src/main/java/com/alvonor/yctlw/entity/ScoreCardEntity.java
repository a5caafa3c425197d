/*
 * Score card that gathers ScoreCardPositionEntity entries under a name and four ids. The
 * constructor sums the entries' scores once through Utils.doubleSum and stores the total, so the
 * score field does not follow later edits to the list or a list passed to setCardPositionEntities.
 * getCId builds a composite key from the four ids.
 */
package com.alvonor.yctlw.entity;

import com.alvonor.yctlw.utils.Utils;

import java.util.List;

public class ScoreCardEntity {

    private String cardName;
    private double score;

    private String mId;
    private String pId;
    private String qId;
    private String lId;

    private List<ScoreCardPositionEntity> cardPositionEntities;

    public ScoreCardEntity(String cardName, List<ScoreCardPositionEntity> cardPositionEntities, String pId, String qId, String mId, String lId) {
        this.cardName = cardName;
        this.cardPositionEntities = cardPositionEntities;
        // Must run after cardPositionEntities is assigned, because getAllScore reads that field;
        // run earlier, it would see null and store 0.
        score = getAllScore();
        this.pId = pId;
        this.qId = qId;
        this.mId = mId;
        this.lId = lId;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public double getScore() {
        return score;
    }

    /**
     * Overwrites the computed total; no recomputation from the entries happens afterwards.
     */
    public void setScore(double score) {
        this.score = score;
    }

    public List<ScoreCardPositionEntity> getCardPositionEntities() {
        return cardPositionEntities;
    }

    /**
     * Replacing the list leaves score at its old value; it is recalculated only in the
     * constructor.
     */
    public void setCardPositionEntities(List<ScoreCardPositionEntity> cardPositionEntities) {
        this.cardPositionEntities = cardPositionEntities;
    }

    public String getpId() {
        return pId;
    }

    public void setpId(String pId) {
        this.pId = pId;
    }

    public String getqId() {
        return qId;
    }

    public void setqId(String qId) {
        this.qId = qId;
    }

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getlId() {
        return lId;
    }

    public void setlId(String lId) {
        this.lId = lId;
    }

    /**
     * Starts at 0 and folds each entry's score into the running total with Utils.doubleSum; a null
     * or empty list gives 0. With entries scoring 1.5 and 2.0 it calls doubleSum(0, 1.5) and then
     * doubleSum on that result and 2.0.
     */
    private double getAllScore(){
        double score = 0;
        if (cardPositionEntities != null){
            for (ScoreCardPositionEntity entity : cardPositionEntities){
                score = Utils.doubleSum(score,entity.getScore());
            }
        }
        return score;
    }

    /**
     * Joins mId, pId, qId and lId in that order with no separator, so "ab"+"c" and "a"+"bc" give
     * the same key, and a null id appears as the text "null".
     */
    public String getCId(){
        return mId+pId+qId+lId;
    }
}
