/*
 * Carries one user's profile as plain fields with a getter and, for most of them, a setter, and
 * does nothing beyond storing and returning values. Some fields are public as well as having
 * accessors, so code can read or change them either way; the rest are private. Text values,
 * including numbers such as age, are kept as strings. iswx, status and the three capacity fields
 * use numeric types, and grade_id can also be set from an int through an overload.
 */
package com.alvonor.yctlw.dao;

/**
 * 用户信息. Stored in USER_ENTITY (key uid) and read from the server's JSON;
 * real_name, remark, all, yesterday, last_week, last_month and hits come only with friend and group lists.
 */
public class UserEntity {
    /**
     * Nothing in this class validates uid or any other field; every setter stores the value as
     * passed, null included.
     */
    private String uid;
    private String nickname;
    private String face;
    private String logintype;
    private String openid;
    private String unionid;
    private String mobile;
    /**
     * Public, so it can be read or written directly as well as through getGid and setGid.
     */
    public String gid;
    private String grade_id;
    private String grade_name;
    private String grade_id_new;
    private String grade_name_new;
    private String vipcourseid;
    private String vipcoursename;
    private String freecourseid;
    private String freecoursename;
    /**
     * jp_courseid and zh_courseid are public, while the vip and free course ids above them are
     * private.
     */
    public String jp_courseid;
    public String zh_courseid;
    /**
     * isvip is a String rather than a boolean, so checks on it compare text.
     */
    private String isvip;
    private String vipend;
    public String pop;
    public String pop_mid;
    /**
     * A primitive int, so it reads 0 when never set, unlike status below, which is an Integer and
     * stays null until set; unboxing a null status into an int throws NullPointerException.
     */
    public int iswx;
    private Integer status;
    /**
     * Primitive doubles default to 0.0 when never set, so a missing capacity cannot be told apart
     * from a real zero; capacity and capacity_jp are public, capacity_zh private.
     */
    public double capacity;
    public double capacity_jp;
    private double capacity_zh;
    /**
     * scores_all is text, unlike the numeric capacity fields next to it.
     */
    public String scores_all;
    /**
     * Age is a String, so any arithmetic on it needs parsing first.
     */
    private String age;
    private String sex;
    private String school;
    private String school_name;
    private String qq;
    private String weixin;
    private String vip_price;
    private String code_url;
    private String real_name;
    private String remark;
    /**
     * all, yesterday, last_week and last_month have getters but no setters in this class.
     */
    private String all;
    private String yesterday;
    private String last_week;
    private String last_month;
    /**
     * hits is public and, like the other reference fields, starts as null.
     */
    public String hits;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getLogintype() {
        return logintype;
    }

    public void setLogintype(String logintype) {
        this.logintype = logintype;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getGrade_id() {
        return grade_id;
    }

    /**
     * Stores the text as given; the int overload at the end of the class writes the same field.
     */
    public void setGrade_id(String grade_id) {
        this.grade_id = grade_id;
    }

    public String getGrade_name() {
        return grade_name;
    }

    public void setGrade_name(String grade_name) {
        this.grade_name = grade_name;
    }

    public String getGrade_id_new() {
        return grade_id_new;
    }

    public void setGrade_id_new(String grade_id_new) {
        this.grade_id_new = grade_id_new;
    }

    public String getGrade_name_new() {
        return grade_name_new;
    }

    public void setGrade_name_new(String grade_name_new) {
        this.grade_name_new = grade_name_new;
    }

    public String getVipcourseid() {
        return vipcourseid;
    }

    public void setVipcourseid(String vipcourseid) {
        this.vipcourseid = vipcourseid;
    }

    public String getVipcoursename() {
        return vipcoursename;
    }

    public void setVipcoursename(String vipcoursename) {
        this.vipcoursename = vipcoursename;
    }

    public String getFreecourseid() {
        return freecourseid;
    }

    public void setFreecourseid(String freecourseid) {
        this.freecourseid = freecourseid;
    }

    public String getFreecoursename() {
        return freecoursename;
    }

    public void setFreecoursename(String freecoursename) {
        this.freecoursename = freecoursename;
    }

    public String getJp_courseid() {
        return jp_courseid;
    }

    public void setJp_courseid(String jp_courseid) {
        this.jp_courseid = jp_courseid;
    }

    public String getZh_courseid() {
        return zh_courseid;
    }

    public void setZh_courseid(String zh_courseid) {
        this.zh_courseid = zh_courseid;
    }

    public String getIsvip() {
        return isvip;
    }

    public void setIsvip(String isvip) {
        this.isvip = isvip;
    }

    public String getVipend() {
        return vipend;
    }

    public void setVipend(String vipend) {
        this.vipend = vipend;
    }

    public String getPop() {
        return pop;
    }

    public void setPop(String pop) {
        this.pop = pop;
    }

    public String getPop_mid() {
        return pop_mid;
    }

    public void setPop_mid(String pop_mid) {
        this.pop_mid = pop_mid;
    }

    public int getIswx() {
        return iswx;
    }

    public void setIswx(int iswx) {
        this.iswx = iswx;
    }

    /**
     * May return null; callers expecting an int must check first.
     */
    public Integer getStatus() {
        return status;
    }

    /**
     * Accepts null, which clears the status.
     */
    public void setStatus(Integer status) {
        this.status = status;
    }

    public double getCapacity() {
        return capacity;
    }

    /**
     * Writes the public field; direct assignment to capacity has the same effect.
     */
    public void setCapacity(double capacity) {
        this.capacity = capacity;
    }

    public double getCapacity_jp() {
        return capacity_jp;
    }

    public void setCapacity_jp(double capacity_jp) {
        this.capacity_jp = capacity_jp;
    }

    public double getCapacity_zh() {
        return capacity_zh;
    }

    public void setCapacity_zh(double capacity_zh) {
        this.capacity_zh = capacity_zh;
    }

    public String getScores_all() {
        return scores_all;
    }

    public void setScores_all(String scores_all) {
        this.scores_all = scores_all;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getSchool_name() {
        return school_name;
    }

    public void setSchool_name(String school_name) {
        this.school_name = school_name;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getWeixin() {
        return weixin;
    }

    public void setWeixin(String weixin) {
        this.weixin = weixin;
    }

    public String getVip_price() {
        return vip_price;
    }

    public void setVip_price(String vip_price) {
        this.vip_price = vip_price;
    }

    public String getCode_url() {
        return code_url;
    }

    public void setCode_url(String code_url) {
        this.code_url = code_url;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getAll() {
        return all;
    }

    public String getYesterday() {
        return yesterday;
    }

    public String getLast_week() {
        return last_week;
    }

    public String getLast_month() {
        return last_month;
    }

    /**
     * The grade picker hands its grade id over as a number.
     */
    public void setGrade_id(int grade_id) {
        // The int is turned into its decimal text, e.g. 12 becomes "12", and stored in the same
        // grade_id field the String setter writes, so getGrade_id returns "12" either way.
        this.grade_id = String.valueOf(grade_id);
    }
}
