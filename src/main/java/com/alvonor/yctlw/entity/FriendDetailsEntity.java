/*
 * Public-field data holder for one user's profile and score figures, with no methods; score and
 * rate values are strings, so any arithmetic on them needs parsing by the caller.
 */
package com.alvonor.yctlw.entity;

import com.alvonor.yctlw.utils.GroupUtil;

import java.util.List;

public class FriendDetailsEntity {

    public String uid;
    public int sex;
    public int age;
    public String real_name;
    public String city;
    public String nickname;
    public String face;
    public String remark;
    public int is_friend;
    public String school;
    public String grade_name;
    public String teacher;
    public String exam_rate;
    public int likes;
    public int medal;

    public String scores_all_01;
    public String scores_all_02;
    public String scores_all_03;

    public String province;

    public String scores_all_01_rate;
    public String scores_all_02_rate;
    public String scores_all_03_rate;

    public String exam;
    public String scores_all;

    /**
     * Null unless assigned.
     */
    public List<GroupUtil> group;

}
