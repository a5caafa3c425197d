/*
 * Plain bean that ties one exam item to a parent, question, chapter, resource and test id, plus a
 * page position. It has a full constructor, an empty one, and getters and setters with no logic.
 */
package com.alvonor.yctlw.dao;

public class GroupExamBean {
    /**
     * Boxed, so it can be null until an id is assigned; the other ids are strings.
     */
    private Long id;
    private String pId;//父id
    private String qId;//问题id
    private String lId;//章节id
    private String mId;//资源id
    private String tId;//试题id
    /**
     * A primitive, so it is 0 rather than null after the empty constructor.
     */
    private int tPosition;//试题页码
    public GroupExamBean(Long id, String pId, String qId, String lId, String mId,
            String tId, int tPosition) {
        this.id = id;
        this.pId = pId;
        this.qId = qId;
        this.lId = lId;
        this.mId = mId;
        this.tId = tId;
        this.tPosition = tPosition;
    }
    /**
     * Leaves id and every string id null and tPosition at 0.
     */
    public GroupExamBean() {
    }
    public Long getId() {
        return this.id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public String getPId() {
        return this.pId;
    }
    public void setPId(String pId) {
        this.pId = pId;
    }
    public String getQId() {
        return this.qId;
    }
    public void setQId(String qId) {
        this.qId = qId;
    }
    public String getLId() {
        return this.lId;
    }
    public void setLId(String lId) {
        this.lId = lId;
    }
    public String getMId() {
        return this.mId;
    }
    public void setMId(String mId) {
        this.mId = mId;
    }
    public String getTId() {
        return this.tId;
    }
    public void setTId(String tId) {
        this.tId = tId;
    }
    public int getTPosition() {
        return this.tPosition;
    }
    public void setTPosition(int tPosition) {
        this.tPosition = tPosition;
    }
}
