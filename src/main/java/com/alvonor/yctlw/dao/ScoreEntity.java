/*
 * Holds one score row of the SCORE_ENTITY table as a greenDAO entity. Each field maps to the
 * column named in its annotation, and ScoreEntityDao reads and writes the fields in that same
 * order through the getters, setters and the full constructor.
 */
package com.alvonor.yctlw.dao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Keep;
import org.greenrobot.greendao.annotation.Property;

/**
 * 各个题得分的实体  tid代表时间目标  qId代表最后一级普通标题  sType代表所处的题是哪一级  cid代表子级标题
 */
@Entity(
        nameInDb = "SCORE_ENTITY"
)
public class ScoreEntity {
    /**
     * Stays null until the row is inserted, when the DAO writes the new row id back through setId.
     */
    @Id(autoincrement = true)
    private Long id;
    @Property(
            nameInDb = "C_ID"
    )
    private String cId;
    @Property(
            nameInDb = "M_ID"
    )
    private String mId;
    @Property(
            nameInDb = "P_ID"
    )
    private String pId;
    @Property(
            nameInDb = "Q_ID"
    )
    private String qId;
    @Property(
            nameInDb = "L_ID"
    )
    private String lId;

    @Property(
            nameInDb = "T_ID"
    )
    private String tId;
    /**
     * Stored as INTEGER NOT NULL, so an unset value is saved as 0, not NULL.
     */
    @Property(
            nameInDb = "S_TYPE"
    )
    private int sType;
    /**
     * Filled from the title argument of ScoreDaoHelper.getScoreEntity.
     */
    @Property(
            nameInDb = "TITLE_ORDER"
    )
    private int titleOrder;
    /**
     * Stored as REAL NOT NULL; ScoreDaoHelper totals these values per question.
     */
    @Property(
            nameInDb = "SCORE"
    )
    private double score;
    @Property(
            nameInDb = "USER_ID"
    )
    private String userId;
    /**
     * The default of 1 applies only to the no-argument constructor; the full constructor always
     * overwrites it.
     */
    @Property(
            nameInDb = "ADD_TYPE"
    )
    private int addType = 1; //1代表正式做题数据， 2代表测试数据,
    @Keep
    public ScoreEntity(Long id, String cId, String mId, String pId, String qId,
                       String lId, String tId, int sType, int titleOrder, double score,
                       String userId, int addType) {
        this.id = id;
        this.cId = cId;
        this.mId = mId;
        this.pId = pId;
        this.qId = qId;
        this.lId = lId;
        this.tId = tId;
        this.sType = sType;
        this.titleOrder = titleOrder;
        this.score = score;
        this.userId = userId;
        this.addType = addType;
    }
    /**
     * Leaves every field at its default: null ids and strings, 0 for the numbers, and addType 1.
     */
    @Keep
    public ScoreEntity(){

    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCId() {
        return cId;
    }

    public void setCId(String cId) {
        this.cId = cId;
    }

    public String getMId() {
        return mId;
    }

    public void setMId(String mId) {
        this.mId = mId;
    }

    public String getPId() {
        return pId;
    }

    public void setPId(String pId) {
        this.pId = pId;
    }

    public String getQId() {
        return qId;
    }

    public void setQId(String qId) {
        this.qId = qId;
    }

    public String getLId() {
        return lId;
    }

    public void setLId(String lId) {
        this.lId = lId;
    }

    public String getTId() {
        return tId;
    }

    public void setTId(String tId) {
        this.tId = tId;
    }

    public int getSType() {
        return sType;
    }

    public void setSType(int sType) {
        this.sType = sType;
    }

    public int getTitleOrder() {
        return titleOrder;
    }

    public void setTitleOrder(int titleOrder) {
        this.titleOrder = titleOrder;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getAddType() {
        return addType;
    }

    public void setAddType(int addType) {
        this.addType = addType;
    }


}
