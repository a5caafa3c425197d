/*
 * Holder for one course or book record with progress counts and product fields. Most counts are
 * kept as strings exactly as assigned; fin_num and is_imp are ints. Nothing is parsed or checked
 * here.
 */
package com.alvonor.yctlw.utils;

public class MusicCount {
    private String course;
    private String word;
    /**
     * String fields are null until set; the counts are not converted to numbers, so callers must
     * parse them.
     */
    private String all;
    private String new_num;
    private String group_num;
    private String diff;
    private String product_id;
    private String product_name;
    private String nid;
    /**
     * cid, is_imp, press and cover have getters but no setters, so this class gives no way to
     * assign them directly.
     */
    private String cid;
    /**
     * Defaults to 0 when never assigned, the same value as the not-passed state.
     */
    private int fin_num;
    /**
     * 0 when never assigned.
     */
    private int is_imp;
    private String press;
    private String cover;

    public String getCourse() {
        return course;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getAll() {
        return all;
    }

    public void setAll(String all) {
        this.all = all;
    }

    public String getNew_num() {
        return new_num;
    }

    public void setNew_num(String new_num) {
        this.new_num = new_num;
    }

    public String getGroup_num() {
        return group_num;
    }

    public void setGroup_num(String group_num) {
        this.group_num = group_num;
    }

    public String getDiff() {
        return diff;
    }

    public void setDiff(String diff) {
        this.diff = diff;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getNid() {
        return nid;
    }

    public void setNid(String nid) {
        this.nid = nid;
    }

    public String getCid() {
        return cid;
    }

    /**
     * 0 until the whole book is passed (qualified).
     */
    public int getFin_num() {
        return fin_num;
    }

    public void setFin_num(int fin_num) {
        this.fin_num = fin_num;
    }

    public int getIs_imp() {
        return is_imp;
    }

    public String getPress() {
        return press;
    }

    public String getCover() {
        return cover;
    }
}
