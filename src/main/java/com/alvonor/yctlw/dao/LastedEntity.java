package com.alvonor.yctlw.dao;

/**
 * 最近播放: one played music id; the row id gives the order.
 */
public class LastedEntity {
    private Long id;
    private String mid;

    public LastedEntity() {
    }

    public LastedEntity(Long id, String mid) {
        this.id = id;
        this.mid = mid;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }
}
