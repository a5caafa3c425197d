/*
 * Flat record of mostly string fields plus a list of OnlineUtils, all public and mutable.
 */
package com.alvonor.yctlw.gson;

import com.alvonor.yctlw.utils.OnlineUtils;

import java.util.List;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class GradeGson {


    public String nid;
    public String name;
    public String cover;
    public String press;
    public String description;
    public String course;
    public String grade;
    /**
     * The only field given a starting value; it reads "0.00" until assigned.
     */
    public String price = "0.00";
    public String diff;
    public String all;
    public String new_num;
    public String group_num;
    public String isbuy;
    public String add_time;
    public String id;
    public String word;
    public String selectId;
    /**
     * An int, unlike most fields here, so it reads 0 until set.
     */
    public int isfav;
    /**
     * Null until assigned, so callers must check before iterating.
     */
    public List<OnlineUtils> onlineUtils;
    public String copy_id;
    public String ref;//推荐来源
    public int is_imp;//是否为重点教材 0否 1是
    public boolean isExpand;//列表项是否展开(仅本地)
}
