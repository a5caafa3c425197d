/*
 * Plain bean that pairs a mobile string with an end-time string, exposed both as public fields and
 * through matching getters and setters.
 */
package com.alvonor.yctlw.entity;

public class UserSub {
    public String mobile;
    public String endtime;

    public UserSub() {
    }

    public String getEndtime() {
        return this.endtime;
    }

    public String getMobile() {
        return this.mobile;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
